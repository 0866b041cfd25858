package com.melrolix.sso.efficient.diameter.msg;

import com.melrolix.sso.efficient.diameter.msg.avp.AVP;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPUTF8String;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPUnsigned32;
import com.melrolix.sso.efficient.diameter.msg.avp.InvalidAVPLengthException;
import com.melrolix.sso.efficient.diameter.msg.util.EndToEndIdentifier;
import com.melrolix.sso.efficient.diameter.msg.util.HopByHopIdentifier;
import com.melrolix.sso.efficient.diameter.msg.util.ProtocolConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A Diameter message in the wire format of RFC 6733: a 20-byte header followed by its AVPs.
 */
public class Message {

	/**
	 * decoded: one message was read; notEnough: wait for more bytes; garbage: these bytes cannot
	 * start a message.
	 */
	public enum DecodeStatus {
		decoded, notEnough, garbage
	}

	private static final int VERSION = 1;

	private static final int HEADER_SIZE = 20;

	/**
	 * Shared by every new message, so that two requests never carry the same identifiers.
	 */
	private static final HopByHopIdentifier hopByHop = new HopByHopIdentifier(Integer.MAX_VALUE);

	private static final EndToEndIdentifier endToEnd = new EndToEndIdentifier(1 << 20);

	protected MessageHeader hdr;

	protected List<AVP> avps;

	/**
	 * A new request with its own hop-by-hop and end-to-end identifiers.
	 */
	public Message() {
		hdr = new MessageHeader();
		hdr.setRequest(true);
		hdr.hopByHopIdentifier = (int) hopByHop.get();
		hdr.endToEndIdentifier = (int) endToEnd.get();
		avps = new ArrayList<AVP>();
	}

	/**
	 * Shares the header and AVPs of msg, so that a subclass reads them through its own getters.
	 */
	public Message(Message msg) {
		// Nothing is copied: a change through either message shows in both.
		hdr = msg.hdr;
		avps = msg.avps;
	}

	public MessageHeader getHdr() {
		return hdr;
	}

	/**
	 * Returns the first AVP with this code, or null.
	 */
	public AVP find(int code) {
		// With duplicate codes only the first AVP is seen.
		for (AVP avp : avps) {
			if (avp.code == code) {
				return avp;
			}
		}
		return null;
	}

	/**
	 * Puts the AVP in place of the first one with its code, or at the end.
	 */
	private void set(AVP avp) {
		AVP old = find(avp.code);
		if (old == null) {
			avps.add(avp);
		} else {
			// AVP does not override equals, so indexOf finds this very object.
			avps.set(avps.indexOf(old), avp);
		}
	}

	private String getString(int code) {
		AVP avp = find(code);
		// The data are read as UTF-8 whatever type the AVP was decoded as.
		return avp == null ? null : new AVPUTF8String(avp).getValue();
	}

	public String getSessionId() {
		return getString(263);
	}

	public void setSessionId(String sessionId) {
		set(new AVPUTF8String(263, sessionId));
	}

	public String getHostId() {
		return getString(264);
	}

	public String getRealm() {
		return getString(296);
	}

	/**
	 * Null when the AVP is absent; throws when its data are not four bytes.
	 */
	public Long getResultCode() throws InvalidAVPLengthException {
		AVP avp = find(268);
		return avp == null ? null : new AVPUnsigned32(avp).getValue();
	}

	public void setResultCode(long resultCode) {
		set(new AVPUnsigned32(268, resultCode));
	}

	/**
	 * A one-line summary for the log: the header, then each AVP by name and data length.
	 */
	public String getMessage() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(hdr.isRequest() ? "request" : "answer")
			.append(" appId:").append(hdr.applicationId)
			.append(" commandCode:").append(hdr.commandCode)
			.append(" hop:").append(hdr.hopByHopIdentifier)
			.append(" end:").append(hdr.endToEndIdentifier)
			.append(" avps:");
		for (AVP avp : avps) {
			// An AVP without a known name is shown by its code.
			String name = ProtocolConstants.getAttrName(avp.code);
			sb.append(' ').append(name == null ? String.valueOf(avp.code) : name)
				.append('[').append(avp.data.length).append(']');
		}
		return sb.toString();
	}

	/**
	 * Takes the identifiers, codes and flags of the request, with the request flag cleared.
	 */
	public void prepareResponse(Message request) {
		// The flags are copied before the R bit is cleared; in the other order the copy would set
		// it again.
		hdr.flags = request.hdr.flags;
		hdr.commandCode = request.hdr.commandCode;
		hdr.applicationId = request.hdr.applicationId;
		hdr.hopByHopIdentifier = request.hdr.hopByHopIdentifier;
		hdr.endToEndIdentifier = request.hdr.endToEndIdentifier;
		hdr.setRequest(false);
	}

	public byte[] encode() {
		// Header plus each AVP padded to four bytes; for example 20 + 20 + 12 = 52 for a 5-byte
		// vendor AVP and a Result-Code.
		int size = HEADER_SIZE;
		for (AVP avp : avps) {
			size += avp.encodedSize();
		}
		ByteBuffer buf = ByteBuffer.allocate(size);
		// The version goes in the top byte and the length in the low 24 bits, so size must stay
		// below 16777216.
		buf.putInt(VERSION << 24 | size);
		// Masked so a command code above 24 bits cannot overwrite the flags byte.
		buf.putInt(hdr.flags << 24 | hdr.commandCode & 0xFFFFFF);
		buf.putInt(hdr.applicationId);
		buf.putInt(hdr.hopByHopIdentifier);
		buf.putInt(hdr.endToEndIdentifier);
		for (AVP avp : avps) {
			avp.encode(buf);
		}
		// The array is exactly size bytes, since every AVP moves the position by its encodedSize.
		return buf.array();
	}

	/**
	 * The message length in the header that starts at offset; four bytes must be there.
	 */
	public static int decodeSize(byte[] b, int offset) {
		// offset is an absolute index into b; the mask drops the version byte.
		return ByteBuffer.wrap(b).getInt(offset) & 0xFFFFFF;
	}

	/**
	 * Reads one message of size bytes at offset into this one, which is left as it was unless the
	 * result is decoded.
	 */
	public DecodeStatus decode(byte[] b, int offset, int size) {
		// Fewer than four bytes do not yet hold the length.
		if (size < 4) {
			return DecodeStatus.notEnough;
		}
		int length = decodeSize(b, offset);
		// Checked before the size test, so a bad header is reported without waiting for the rest;
		// every AVP is padded to four bytes, so the length must be too.
		if (b[offset] != VERSION || length < HEADER_SIZE || length % 4 != 0) {
			return DecodeStatus.garbage;
		}
		// size may exceed length; the bytes after it are left for the next message.
		if (size < length) {
			return DecodeStatus.notEnough;
		}
		// Limited to this message, so an AVP whose length runs past it fails instead of reading
		// into the next one.
		ByteBuffer buf = ByteBuffer.wrap(b, offset + 4, length - 4);
		MessageHeader header = new MessageHeader();
		int word = buf.getInt();
		// Unsigned shift: flags is 0 to 255.
		header.flags = word >>> 24;
		header.commandCode = word & 0xFFFFFF;
		header.applicationId = buf.getInt();
		header.hopByHopIdentifier = buf.getInt();
		header.endToEndIdentifier = buf.getInt();
		List<AVP> list = new ArrayList<AVP>();
		// A message of only a header decodes to an empty AVP list.
		while (buf.hasRemaining()) {
			AVP avp = AVP.decode(buf);
			if (avp == null) {
				return DecodeStatus.garbage;
			}
			list.add(avp);
		}
		// Assigned only after every AVP decoded, so a garbage result leaves this message
		// unchanged.
		hdr = header;
		avps = list;
		return DecodeStatus.decoded;
	}
}
