package com.fenvidor;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Kontroler wątków<br>
 * Zabija wątki jak zacną się zawieszać
 */
public class ThreadsCtrl {
	protected int rate = 100;      // ms - stala czestotliwosc kontroli watkow
	private int length;            // ms - dlugosc czekania (0=zawsze)
	private int elapsed;           // ms - ile czekaliśmy
	private ThreadExt ct;          // kontrolowany watek
	public boolean debug = false;  // komunikaty logowania

	public ThreadsCtrl() {
		setTimeout(0);
		resetTimer();
	}

	public ThreadsCtrl(int timeOut) {
		setTimeout(timeOut);
		resetTimer();
	}

	public ThreadsCtrl(int timeOut, int rate) {
		setTimeout(timeOut);
		setRate(rate);
		resetTimer();
	}

	public ThreadsCtrl(int timeOut, ThreadExt ct) {
		setCtrlThread(ct);
		setTimeout(timeOut);
		resetTimer();
	}

	public ThreadsCtrl(int timeOut,int rate, ThreadExt ct) {
		setCtrlThread(ct);
		setTimeout(timeOut);
		setRate(rate);
		resetTimer();
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setTimeout(int timeOut) {
		length = timeOut;
	}

	public void resetTimer() {
		elapsed = 0;
	}

	public void setCtrlThread(ThreadExt ct) {
		this.ct = ct;
	}

	/**
	 * runCtrl()<br>
	 * Kontroluje stan watka w zadanych okresach czasu i w razie potrzeby ubija go<br>
	 * czas oczekiwania mierzony jest od ostatniego resetTimer()<br>
	 * Parametr IN: length=0 oznacza czekanie do skutku<br>
	 * RETURN: -1 - brak odpowiedzi, nie udalo sie ubic watka<br>
	 *          0 - watek zakonczyl sie normalnie<br>
	 *          1 - brak odpowiedzi, watek ubity<br>
	 */
	public int runCtrl() {
		// The controlled thread must be set before this call. Returns 0 once it finishes by
		// itself.
		while (ct.isAlive()) {
			if (debug) printDebug("runCtrl()");
			try {
				if (!ct.isActive())
					return timeout()?1:-1;

				Thread.sleep(rate);  // bardzo takie sobie rozwiazanie...
			}
			catch(InterruptedException e) {}

			// Counts rate per pass, not real time, and an interrupted sleep still adds a full
			// rate. With rate 100 and length 1000, the limit trips when elapsed reaches 1100.
			elapsed = elapsed + rate;
			if (length > 0 && elapsed > length)
				return timeout()?1:-1;  // Zbyt długo czekamy...
		}
		return 0;  // Normalne zakonczenie (watek zdeaktywowany)
	}

	/**
	 * Zabijamy to, co sie zawiesło...<br>
	 * Najpierw przerywa watek (interrupt), potem zatrzymuje go (stop)
	 */
	public boolean timeout() {
		int errCount = 0;
		int interruptCount = 0;
		int stopCount = 0;
		while (ct.isAlive()) {
			try {
				// Up to 10 interrupts, each followed by a 3 s wait (about 30 s), then up to 10
				// stop calls with no wait. After that it gives up and returns false.
				if (interruptCount<10) {
					printDebug("timeout().interrupt() "+(++interruptCount));
					ct.interrupt();
					Thread.sleep(3000);
				}
				else if (stopCount<10) {
					stopCount++;
					printDebug("timeout().stop()");
					ct.stop();
				}
				else {
					printDebug("timeout() false");
					return false;
				}
			}
			catch(Exception e) {
				errCount++;
				System.out.println("\n["+errCount+"] InterruptedException: "+e.getMessage());
			}
		}
		printDebug("timeout() true");
		return true;
	}

	public void printDebug(String desc) {
		SimpleDateFormat javaDateFormatter = new SimpleDateFormat("HH:mm:ss");
		// Reads the controlled thread, so it needs one to be set.
		System.out.print(ct.getName()+" [LR="+javaDateFormatter.format(ct.getLastRespondDate())+"]");
		System.out.print("[NOW="+javaDateFormatter.format(new Date())+"]");
		System.out.println("[KILL="+javaDateFormatter.format(ct.getKillDate())+"] "+desc);
	}
}
