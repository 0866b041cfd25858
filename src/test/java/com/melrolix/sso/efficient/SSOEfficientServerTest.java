package com.melrolix.sso.efficient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melrolix.sso.efficient.common.util.PropUtil;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class SSOEfficientServerTest {

	/**
	 * Shared by every test class that starts the server, so the server starts only once per JVM.
	 */
	private static boolean started;

	/**
	 * Starts the server once in this JVM, the way its main does.
	 */
	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (!started) {
			SSOEfficientServer.main(new String[0]);
			started = true;
		}
	}

	/**
	 * The host:port setting that a client calls.
	 */
	public static InetSocketAddress address(String key) {
		// The setting must be host:port; one without a colon fails here.
		String[] hostPort = PropUtil.getString(key).split(":");
		return new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1]));
	}

	@Test
	public void listensOnTheDiameterAndSamlPorts() throws Exception {
		new Socket().connect(address("mina.client.diam.remoteAddress"));
		new Socket().connect(address("mina.client.saml.remoteAddress"));
	}

	@Test
	public void refusesConnectionsPastThePerHostLimit() throws Exception {
		// Each port counts from its own loopback address, apart from the other tests' connections.
		assertEquals(1, countClosed("mina.client.saml.remoteAddress", "127.0.0.2", PropUtil.getInt("mina.client.maxactive") + 1));
		// Each port has its own limit: mina.client.maxactive for SAML, mina.server.maxNum for
		// Diameter.
		assertEquals(1, countClosed("mina.client.diam.remoteAddress", "127.0.0.3", PropUtil.getInt("mina.server.maxNum") + 1));
	}

	@Test
	public void closesConnectionsIdlePastTheSetting() throws Exception {
		// Two seconds: the SAML connection is closed at its first idle event, the Diameter one at
		// the first of its one-second events that finds it idle for more than two whole seconds.
		withSetting("mina.server.maxIdleTime", "2", () -> {
			try (Socket diam = new Socket(); Socket saml = new Socket()) {
				// Taken before connecting, so both closings are measured from one start.
				long start = System.currentTimeMillis();
				diam.connect(address("mina.client.diam.remoteAddress"));
				saml.connect(address("mina.client.saml.remoteAddress"));
				for (Socket socket : new Socket[] { diam, saml }) {
					// Longer than the 6000 ms bound, so a connection that is never closed fails on
					// a timeout.
					socket.setSoTimeout(8000);
					// -1 means the server closed the connection.
					assertEquals(-1, socket.getInputStream().read());
					long millis = System.currentTimeMillis() - start;
					// Lower bound: the idle setting of two seconds; upper bound leaves room for
					// the one-second events.
					assertTrue("closed after " + millis + " ms", millis >= 2000 && millis < 6000);
				}
			}
		});
	}

	/**
	 * Unlike Runnable, the body may throw checked exceptions.
	 */
	public interface Body {
		void run() throws Exception;
	}

	/**
	 * Runs the body while PropUtil reads value for key, then puts the settings back.
	 */
	public static void withSetting(final String key, final String value, Body body) throws Exception {
		// Takes effect only while PropUtil keeps its settings in the static field rb and reads it
		// on each lookup.
		Field field = PropUtil.class.getDeclaredField("rb");
		field.setAccessible(true);
		final ResourceBundle settings = (ResourceBundle) field.get(null);
		field.set(null, new ResourceBundle() {
			protected Object handleGetObject(String name) {
				// Only key is replaced; every other name reads the saved settings.
				return key.equals(name) ? value : settings.getObject(name);
			}

			public Enumeration<String> getKeys() {
				return settings.getKeys();
			}
		});
		try {
			body.run();
		} finally {
			// Restored even when the body fails, so later tests see the real settings.
			field.set(null, settings);
		}
	}

	/**
	 * Counts how many of the connections from this address the server closed within half a second.
	 */
	private static int countClosed(String key, String from, int connections) throws Exception {
		List<Socket> sockets = new ArrayList<Socket>();
		try {
			for (int i = 0; i < connections; i++) {
				Socket socket = new Socket();
				// Added before bind and connect, so the finally block closes even a socket that
				// failed to connect.
				sockets.add(socket);
				// Port 0 takes any free local port on the given address.
				socket.bind(new InetSocketAddress(from, 0));
				socket.connect(address(key));
			}
			Thread.sleep(500);
			int closed = 0;
			for (Socket socket : sockets) {
				// A timeout means still open; received data also count as open.
				socket.setSoTimeout(20);
				try {
					closed += socket.getInputStream().read() == -1 ? 1 : 0;
				} catch (SocketTimeoutException open) {
				}
			}
			return closed;
		} finally {
			for (Socket socket : sockets) {
				socket.close();
			}
		}
	}
}
