/*
 * Carries what getEraSMSFormData read: cookie, hidden Code, and errCode/errDesc status.
 */
package com.fenvidor;

class SMSFormData {
	public String code;
	public String cookie;
	public int errCode;
	public String errDesc;
}
