/*
 * Creates a uniquely named empty temporary folder, and deletes a folder tree depth first.
 */
package com.fenvidor;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	/** Tworzy nowy katalog tymczasowy i zwraca jego sciezke */
	public static String createTempDir(String prefix, String suffix) throws IOException {
		// createTempFile reserves a unique name as a file; deleting it and making a folder in its
		// place reuses that name.
		File dir = File.createTempFile(prefix, suffix);
		if (!dir.delete() || !dir.mkdir())
			throw new IOException("Nie mozna utworzyc katalogu " + dir.getPath());
		return dir.getPath();
	}

	/** Usuwa katalog razem z zawartoscia */
	public static boolean deleteDirWithSubdirs(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) for (int i=0; i<files.length; i++) {
			if (files[i].isDirectory()) deleteDirWithSubdirs(files[i].getPath());
			else files[i].delete();
		}
		return new File(path).delete();
	}
}
