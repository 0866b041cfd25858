package com.melrolix.sso.efficient.saml.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melrolix.sso.efficient.SSOEfficientServerTest;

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
			assertEquals(text, client.messageSend(text, true));
		}
		assertNull(client.messageSend("<SOAP-ENV:Envelope>no answer</SOAP-ENV:Envelope>", false));
		// Lets its echo arrive while the connection is idle, where the handler drops it.
		Thread.sleep(300);
	}

	@Test
	public void textWithoutStartMarkEndsInTimeout() throws Exception {
		try {
			new SamlClientSupport().messageSend("<Envelope>this text does not begin with a start mark</Envelope>", true);
			fail("answered");
		} catch (Exception e) {
			assertEquals("查询超时！", e.getMessage());
		}
	}
}
