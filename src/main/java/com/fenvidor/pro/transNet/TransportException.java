/*
 * Checked exception that carries only a message, for transport failures.
 */
package com.fenvidor.pro.transNet;

public class TransportException extends Exception {

	public TransportException(String msg) {
		super(msg);
	}
}
