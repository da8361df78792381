package com.fenvidor;

import java.io.IOException;

public class ProcessUtil {

	/**
	 * Uruchamia polecenie; gdy wait, czeka na jego koniec i zwraca kod wyjscia (inaczej 0)
	 */
	public static int exec(String[] cmd, boolean wait) throws IOException, InterruptedException {
		// inheritIO sends the child's output to this process's console, so there are no pipes that
		// must be drained.
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		return wait ? p.waitFor() : 0;
	}
}
