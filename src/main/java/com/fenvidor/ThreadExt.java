/*
 * Thread with a heartbeat deadline: keepActive stamps the current time, and isActive stays true
 * until that stamp plus timeout milliseconds.
 */
package com.fenvidor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/***
 * Rozszerzenie klasy wątku na potrzeby kontrolera wątków
 */
public class ThreadExt extends Thread {
	private Date lastRespond = new Date();
	/**
	 * The default of 3000000 ms puts the kill date 50 minutes after the last keepActive.
	 */
	private int timeout = 3000000; // ms

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void keepActive() {
		lastRespond = new Date();
	}

	public boolean isActive() {
		return (new Date()).before(getKillDate());
	}

	public Date getLastRespondDate() {
		return lastRespond;
	}

	public Date getKillDate() {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(lastRespond);
		gc.add(Calendar.MILLISECOND,timeout);
		return gc.getTime();
	}
}
