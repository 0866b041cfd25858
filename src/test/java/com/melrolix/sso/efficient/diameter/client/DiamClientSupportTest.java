/*
 * Sends Diameter requests to the server started by SSOEfficientServerTest, both through
 * DiamClientSupport and over a raw socket. It checks result codes, the header fields copied from
 * each request and the AVPs echoed back. It also checks that a request split across two writes
 * gets exactly one answer.
 */
package com.melrolix.sso.efficient.diameter.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melrolix.sso.efficient.SSOEfficientServerTest;
import com.melrolix.sso.efficient.diameter.SessionFactory;
import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.support.AAMessage;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

public class DiamClientSupportTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SSOEfficientServerTest.startServer();
	}

	/**
	 * An AA request with the fields that each answer is expected to carry back.
	 */
	private static AAMessage aaRequest(String sessionId) {
		AAMessage msg = new AAMessage();
		msg.setSessionId(sessionId);
		msg.setUserName("13612345679");
		msg.setUserPassword("123459");
		msg.setPasswordType(1);
		return msg;
	}

	private static AAMessage send(Message request) throws Exception {
		// Wraps the answer in an AAMessage, which shares its header and AVPs, so the typed getters
		// can read them.
		return new AAMessage(new DiamClientSupport().messageSend(request));
	}

	@Test
	public void aaRequestsAreAnswered2001WithTheirFields() throws Exception {
		String sessionId = SessionFactory.getSessionId("100");
		AAMessage first = aaRequest(sessionId);
		AAMessage second = aaRequest(sessionId);
		// Two messages built one after the other take distinct end-to-end identifiers from the
		// counter shared by every new Message.
		assertNotEquals(first.getHdr().endToEndIdentifier, second.getHdr().endToEndIdentifier);
		for (AAMessage request : new AAMessage[] { first, second }) {
			AAMessage answer = send(request);
			assertEquals(Long.valueOf(2001), answer.getResultCode());
			assertFalse(answer.getHdr().isRequest());
			assertEquals(265, answer.getHdr().commandCode);
			assertEquals(1, answer.getHdr().applicationId);
			// The answer must carry the identifiers of its own request; this is how a reply is
			// matched to what was sent.
			assertEquals(request.getHdr().hopByHopIdentifier, answer.getHdr().hopByHopIdentifier);
			assertEquals(request.getHdr().endToEndIdentifier, answer.getHdr().endToEndIdentifier);
			assertEquals(sessionId, answer.getSessionId());
			assertEquals("13612345679", answer.getUserName());
			assertEquals("123459", answer.getUserPassword());
			assertEquals(Integer.valueOf(1), answer.getPasswordType());
		}
	}

	@Test
	public void anAnswerNotWaitedForDoesNotAnswerTheNextRequest() throws Exception {
		DiamClientSupport client = new DiamClientSupport();
		// Sending without waiting returns null. The answer to that request still arrives, but it
		// must not be taken as the reply to the next request, whose end-to-end identifier must
		// match.
		assertNull(client.messageSend(aaRequest(SessionFactory.getSessionId("100")), false));
		AAMessage next = aaRequest(SessionFactory.getSessionId("100"));
		assertEquals(next.getHdr().endToEndIdentifier, new AAMessage(client.messageSend(next)).getHdr().endToEndIdentifier);
	}

	@Test
	public void missingSessionIdIs505AndUnservedApplicationIs504() throws Exception {
		// No setSessionId, so the request has no Session-Id AVP (code 263).
		AAMessage noSessionId = new AAMessage();
		noSessionId.setUserName("13612345679");
		assertEquals(Long.valueOf(505), send(noSessionId).getResultCode());
		AAMessage otherApplication = aaRequest(SessionFactory.getSessionId("100"));
		// Application 1 is served, as the answers above show; application 4 is not.
		otherApplication.getHdr().applicationId = 4;
		assertEquals(Long.valueOf(504), send(otherApplication).getResultCode());
	}

	@Test
	public void baseMessagesAreAnsweredByTheHandler() throws Exception {
		// Each of these command codes is expected back unchanged in a 2001 answer.
		for (int commandCode : new int[] { 257, 280, 282 }) {
			Message request = new Message();
			request.getHdr().commandCode = commandCode;
			// The handler answers 505 to any request without a Session-Id before it looks at the code.
			request.setSessionId(SessionFactory.getSessionId("100"));
			AAMessage answer = send(request);
			assertEquals(Long.valueOf(2001), answer.getResultCode());
			assertEquals(commandCode, answer.getHdr().commandCode);
		}
	}

	@Test
	public void aMessageInTwoReadsIsDecodedOnceWhole() throws Exception {
		byte[] request = aaRequest(SessionFactory.getSessionId("100")).encode();
		try (Socket socket = new Socket()) {
			socket.connect(SSOEfficientServerTest.address("mina.client.diam.remoteAddress"));
			OutputStream out = socket.getOutputStream();
			// The first 10 bytes hold only part of the 20-byte header, so the server must wait for
			// the rest before it decodes anything.
			out.write(request, 0, 10);
			out.flush();
			// The pause makes it likely that the two writes arrive as separate reads.
			Thread.sleep(300);
			out.write(request, 10, request.length - 10);
			out.flush();

			socket.setSoTimeout(3000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// The first header word is read alone because its low 24 bits give the whole length,
			// which sizes the read of the rest.
			byte[] answer = new byte[4];
			in.readFully(answer);
			int size = Message.decodeSize(answer, 0);
			byte[] whole = new byte[size];
			System.arraycopy(answer, 0, whole, 0, 4);
			in.readFully(whole, 4, size - 4);
			Message msg = new Message();
			assertEquals(Message.DecodeStatus.decoded, msg.decode(whole, 0, size));
			assertEquals(Long.valueOf(2001), msg.getResultCode());

			// This short timeout must expire: any further byte would be a second answer to the
			// single request.
			socket.setSoTimeout(300);
			try {
				fail("second answer: " + in.read());
			} catch (SocketTimeoutException once) {
			}
		}
	}
}
