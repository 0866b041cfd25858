package com.melrolix.sso.efficient.diameter.msg.avp;

import java.nio.charset.StandardCharsets;

/**
 * An OctetString AVP holding the UTF-8 bytes of a String.
 */
public class AVPOctetString extends AVP {

	public AVPOctetString(int code, String value) {
		// value must not be null.
		super(code, value.getBytes(StandardCharsets.UTF_8));
	}

	public AVPOctetString(AVP avp) {
		super(avp);
	}

	public String getValue() {
		// Bytes that are not valid UTF-8 become replacement characters.
		return new String(data, StandardCharsets.UTF_8);
	}
}
