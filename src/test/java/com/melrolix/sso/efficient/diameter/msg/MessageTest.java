/*
 * Round-trips messages through encode and decode, and checks each way decode refuses corrupted
 * bytes. It also checks the range and length rules of the numeric AVPs. Finally it checks that new
 * messages made on several threads never share a hop-by-hop identifier.
 */
package com.melrolix.sso.efficient.diameter.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melrolix.sso.efficient.diameter.msg.Message.DecodeStatus;
import com.melrolix.sso.efficient.diameter.msg.avp.AVP;
import com.melrolix.sso.efficient.diameter.msg.avp.AVPUnsigned32;
import com.melrolix.sso.efficient.diameter.msg.avp.AvpEnumerated;
import com.melrolix.sso.efficient.diameter.msg.avp.InvalidAVPLengthException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class MessageTest {

	/**
	 * Decodes size bytes from offset 0 into a fresh message and returns only the status.
	 */
	private static DecodeStatus decode(byte[] b, int size) {
		return new Message().decode(b, 0, size);
	}

	@Test
	public void decodesVendorAvpsAndRefusesGarbage() {
		Message msg = new Message();
		msg.avps.add(new AVP(1000, AVP.FLAG_VENDOR, 10415, new byte[] { 1, 2, 3, 4, 5 }));
		msg.setResultCode(2001);
		byte[] b = msg.encode();
		// The size is the 20-byte header, plus the vendor AVP (12 header bytes and 5 of data,
		// padded to 20), plus Result-Code (8 header bytes and 4 of data).
		assertEquals(20 + 20 + 12, b.length);

		Message decoded = new Message();
		assertEquals(DecodeStatus.decoded, decoded.decode(b, 0, b.length));
		AVP vendor = decoded.find(1000);
		assertEquals(10415, vendor.vendorId);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, vendor.data);
		assertEquals(msg.getHdr().endToEndIdentifier, decoded.getHdr().endToEndIdentifier);

		// Four bytes short of the 52 the header states.
		assertEquals(DecodeStatus.notEnough, decode(b, b.length - 4));
		byte[] version = b.clone();
		version[0] = 2;
		assertEquals(DecodeStatus.garbage, decode(version, b.length));
		byte[] shortLength = b.clone();
		// Byte 3 is the low byte of the message length; 16 is less than the 20-byte header.
		shortLength[3] = 16;
		assertEquals(DecodeStatus.garbage, decode(shortLength, b.length));
		byte[] oddLength = b.clone();
		// 50 is not a multiple of four.
		oddLength[3] = (byte) (b.length - 2);
		assertEquals(DecodeStatus.garbage, decode(oddLength, b.length));
		byte[] avpPastEnd = b.clone();
		// The first AVP starts at 20, so byte 27 is the low byte of its length; 40 bytes from
		// offset 20 would end at 60, past the 52-byte limit, so AVP.decode returns null.
		avpPastEnd[27] = 40;
		assertEquals(DecodeStatus.garbage, decode(avpPastEnd, b.length));
	}

	@Test
	public void numericAvpsKeepTheirRangeAndRefuseOtherLengths() throws Exception {
		// 4294967295 is stored as the int -1 and comes back unsigned through the 0xFFFFFFFF mask,
		// while the Enumerated -1 comes back signed.
		assertEquals(4294967295L, new AVPUnsigned32(new AVPUnsigned32(268, 4294967295L)).getValue());
		assertEquals(-1, new AvpEnumerated(new AvpEnumerated(1860, -1)).getValue());
		AVP threeBytes = new AVP(268, 0, 0, new byte[3]);
		try {
			new AVPUnsigned32(threeBytes);
			fail("Unsigned32 of 3 bytes");
		} catch (InvalidAVPLengthException expected) {
		}
		try {
			new AvpEnumerated(threeBytes);
			fail("Enumerated of 3 bytes");
		} catch (InvalidAVPLengthException expected) {
		}
	}

	@Test
	public void messagesMadeOnSeveralThreadsHaveDistinctHopByHopIdentifiers() throws Exception {
		final Set<Integer> seen = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 50000; i++) {
					seen.add(new Message().getHdr().hopByHopIdentifier);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// 4 threads making 50000 messages each must produce 200000 distinct values, so no
		// identifier may be handed out twice.
		assertEquals(threads.length * 50000, seen.size());
	}
}
