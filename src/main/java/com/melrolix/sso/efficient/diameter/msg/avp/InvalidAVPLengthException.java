package com.melrolix.sso.efficient.diameter.msg.avp;

/**
 * Thrown when the data of a fixed-size AVP has another length.
 */
public class InvalidAVPLengthException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every conversion to a fixed-size AVP must handle a wrong length.
	 */
	public InvalidAVPLengthException(String message) {
		super(message);
	}
}
