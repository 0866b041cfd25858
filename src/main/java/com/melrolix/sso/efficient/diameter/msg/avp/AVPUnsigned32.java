package com.melrolix.sso.efficient.diameter.msg.avp;

import java.nio.ByteBuffer;

/**
 * An Unsigned32 AVP: four bytes, read back as a long from 0 to 4294967295.
 */
public class AVPUnsigned32 extends AVP {

	/**
	 * Only the low 32 bits of value are sent.
	 */
	public AVPUnsigned32(int code, long value) {
		// Example: -1 and 4294967295 both send FF FF FF FF.
		super(code, ByteBuffer.allocate(4).putInt((int) value).array());
	}

	public AVPUnsigned32(AVP avp) throws InvalidAVPLengthException {
		super(avp, 4);
	}

	public long getValue() {
		// The mask keeps the value non-negative: FF FF FF FF reads as 4294967295, not -1.
		return ByteBuffer.wrap(data).getInt() & 0xFFFFFFFFL;
	}
}
