package com.melrolix.sso.efficient.diameter.msg;

/**
 * The header of a Diameter message (RFC 6733, section 3).
 */
public class MessageHeader {

	/**
	 * The R bit of the command flags.
	 */
	private static final int FLAG_REQUEST = 0x80;

	/**
	 * Command flags: R, P, E and T in the high bits of the byte.
	 */
	int flags;

	public int commandCode;

	public int applicationId;

	public int hopByHopIdentifier;

	public int endToEndIdentifier;

	public boolean isRequest() {
		return (flags & FLAG_REQUEST) != 0;
	}

	public void setRequest(boolean request) {
		// Only the R bit changes; the P, E and T bits keep their values.
		flags = request ? flags | FLAG_REQUEST : flags & ~FLAG_REQUEST;
	}
}
