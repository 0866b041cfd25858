/*
 * Wraps a signed 32-bit value as a four-byte Enumerated AVP.
 */
package com.melrolix.sso.efficient.diameter.msg.avp;

import java.nio.ByteBuffer;

/**
 * An Enumerated AVP: a signed 32-bit value.
 */
public class AvpEnumerated extends AVP {

	public AvpEnumerated(int code, int value) {
		super(code, ByteBuffer.allocate(4).putInt(value).array());
	}

	public AvpEnumerated(AVP avp) throws InvalidAVPLengthException {
		super(avp, 4);
	}

	public int getValue() {
		// Read signed, so -1 comes back as -1.
		return ByteBuffer.wrap(data).getInt();
	}
}
