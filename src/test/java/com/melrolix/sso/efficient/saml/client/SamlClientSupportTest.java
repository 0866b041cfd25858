/*
 * Exercises SamlClientSupport against the running server, which is expected to echo each SOAP
 * envelope text. It covers sends with and without waiting, an echo that arrives after the wait has
 * ended, texts sent in pieces or after a newline over a raw socket, and a text without the start
 * mark that gets no answer.
 */
package com.melrolix.sso.efficient.saml.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melrolix.sso.efficient.SSOEfficientServerTest;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SamlClientSupportTest {

	@BeforeClass
	public static void startServer() throws Exception {
		SSOEfficientServerTest.startServer();
	}

	@Test
	public void textsAreEchoedOrOnlyWritten() throws Exception {
		SamlClientSupport client = new SamlClientSupport();
		for (String text : new String[] { "<SOAP-ENV:Envelope>我们是中国人</SOAP-ENV:Envelope>",
				"<SOAP-ENV:Envelope>second</SOAP-ENV:Envelope>" }) {
			// The answer must equal the text sent, non-ASCII characters included.
			assertEquals(text, client.messageSend(text, true));
		}
		// With false, the text is only written and null comes back; the next send that waits must
		// still get its own echo.
		assertNull(client.messageSend("<SOAP-ENV:Envelope>no answer</SOAP-ENV:Envelope>", false));
		String next = "<SOAP-ENV:Envelope>next</SOAP-ENV:Envelope>";
		assertEquals(next, client.messageSend(next, true));
	}

	@Test
	public void aLateEchoDoesNotAnswerTheNextText() throws Exception {
		final SamlClientSupport client = new SamlClientSupport();
		// A wait of 1 ms ends before the echo comes.
		SSOEfficientServerTest.withSetting("mina.client.maxwait", "1", () -> {
			// Up to 20 tries, since a single echo may come within 1 ms; the first timeout ends the
			// body, and withSetting then restores the wait.
			for (int i = 0; i < 20; i++) {
				try {
					client.messageSend("<SOAP-ENV:Envelope>late</SOAP-ENV:Envelope>", true);
				} catch (Exception timeout) {
					return;
				}
			}
			fail("no wait of 1 ms ended before its echo");
		});
		String next = "<SOAP-ENV:Envelope>next</SOAP-ENV:Envelope>";
		// The late echo must not be taken as the answer to this text.
		assertEquals(next, client.messageSend(next, true));
	}

	@Test
	public void textsInPiecesOrAfterANewlineAreEchoedWhole() throws Exception {
		String first = "<SOAP-ENV:Envelope>我们是中国人</SOAP-ENV:Envelope>";
		String second = "<SOAP-ENV:Envelope>second</SOAP-ENV:Envelope>";
		// The leading newline is expected to be dropped, since the echo read below holds only
		// first followed by second.
		byte[] bytes = ("\n" + first).getBytes("UTF-8");
		try (Socket socket = new Socket()) {
			socket.connect(SSOEfficientServerTest.address("mina.client.saml.remoteAddress"));
			OutputStream out = socket.getOutputStream();
			// The first piece ends inside 我.
			for (byte[] piece : new byte[][] { Arrays.copyOfRange(bytes, 0, 22), Arrays.copyOfRange(bytes, 22, bytes.length),
					second.getBytes("UTF-8") }) {
				// Each piece is flushed and then followed by a pause, so the server likely gets it
				// as a read of its own.
				out.write(piece);
				out.flush();
				Thread.sleep(300);
			}
			socket.setSoTimeout(3000);
			byte[] echo = (first + second).getBytes("UTF-8");
			// Within the 3-second timeout, readFully must receive exactly the bytes of both texts.
			new DataInputStream(socket.getInputStream()).readFully(echo);
			assertEquals(first + second, new String(echo, "UTF-8"));
		}
	}

	@Test
	public void textWithoutStartMarkEndsInTimeout() throws Exception {
		try {
			new SamlClientSupport().messageSend("<Envelope>this text does not begin with a start mark</Envelope>", true);
			fail("answered");
		} catch (Exception e) {
			// When no echo comes, the client is expected to give up with this timeout message.
			assertEquals("查询超时！", e.getMessage());
		}
	}
}
