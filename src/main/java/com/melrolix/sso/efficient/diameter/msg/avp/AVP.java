package com.melrolix.sso.efficient.diameter.msg.avp;

import java.nio.ByteBuffer;

/**
 * A Diameter AVP (RFC 6733, section 4.1): code, flags, vendor id when the V flag is set, and
 * its data; the typed AVPs are built from a plain one.
 */
public class AVP {

	/**
	 * The V bit: a vendor id follows the length.
	 */
	public static final int FLAG_VENDOR = 0x80;

	public final int code;

	public final int flags;

	public final int vendorId;

	/**
	 * Kept as given, not copied, so a change to the array shows in every AVP built from it.
	 */
	public final byte[] data;

	public AVP(int code, int flags, int vendorId, byte[] data) {
		this.code = code;
		this.flags = flags;
		this.vendorId = vendorId;
		this.data = data;
	}

	/**
	 * No V flag, so no vendor id is written.
	 */
	protected AVP(int code, byte[] data) {
		this(code, 0, 0, data);
	}

	/**
	 * Shares the data array of avp.
	 */
	protected AVP(AVP avp) {
		this(avp.code, avp.flags, avp.vendorId, avp.data);
	}

	/**
	 * For the fixed-size types: refuses an AVP whose data is not size bytes long.
	 */
	protected AVP(AVP avp, int size) throws InvalidAVPLengthException {
		this(avp);
		if (data.length != size) {
			throw new InvalidAVPLengthException("AVP " + code + " 长度错误：" + data.length);
		}
	}

	private static int headerSize(int flags) {
		// Code and flags/length words, plus the vendor id word when V is set.
		return (flags & FLAG_VENDOR) != 0 ? 12 : 8;
	}

	/**
	 * Bytes on the wire, padding included.
	 */
	public int encodedSize() {
		// Example: a vendor AVP with 5 data bytes is 12 + 5 = 17, padded to 20; a plain one with 4
		// bytes is 12.
		return (headerSize(flags) + data.length + 3) & ~3;
	}

	public void encode(ByteBuffer buf) {
		int start = buf.position();
		buf.putInt(code);
		// The length excludes the padding: 17 in the example above.
		buf.putInt(flags << 24 | headerSize(flags) + data.length);
		if ((flags & FLAG_VENDOR) != 0) {
			buf.putInt(vendorId);
		}
		buf.put(data);
		// Skips the padding, which stays as it is in buf (zero in a fresh allocate).
		buf.position(start + encodedSize());
	}

	/**
	 * Reads one AVP at the buffer's position; null when it runs past the limit or is shorter than
	 * its own header.
	 */
	public static AVP decode(ByteBuffer buf) {
		int start = buf.position();
		// The code and the flags/length word must both be there.
		if (buf.remaining() < 8) {
			return null;
		}
		int code = buf.getInt();
		int word = buf.getInt();
		int flags = word >>> 24;
		int length = word & 0xFFFFFF;
		int header = headerSize(flags);
		int padded = (length + 3) & ~3;
		// length < header would give a negative data size; the padded end is checked against the
		// limit so the whole AVP is in this message.
		if (length < header || start + padded > buf.limit()) {
			return null;
		}
		int vendorId = header == 12 ? buf.getInt() : 0;
		byte[] data = new byte[length - header];
		buf.get(data);
		// Moves past the padding to the next AVP.
		buf.position(start + padded);
		return new AVP(code, flags, vendorId, data);
	}
}
