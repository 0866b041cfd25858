package com.melrolix.sso.efficient.diameter.msg.avp;

/**
 * A UTF8String AVP, the OctetString that holds UTF-8 text.
 */
public class AVPUTF8String extends AVPOctetString {

	/**
	 * The data are the UTF-8 bytes of value.
	 */
	public AVPUTF8String(int code, String value) {
		super(code, value);
	}

	/**
	 * Any data length is accepted.
	 */
	public AVPUTF8String(AVP avp) {
		super(avp);
	}
}
