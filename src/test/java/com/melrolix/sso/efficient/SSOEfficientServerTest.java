package com.melrolix.sso.efficient;

import static org.junit.Assert.assertEquals;

import com.melrolix.sso.efficient.common.util.PropUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SSOEfficientServerTest {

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
		// Each port counts from its own loopback address, apart from the other tests' connections;
		// both allow one connection more than their setting.
		assertEquals(1, countClosed("mina.client.saml.remoteAddress", "127.0.0.2", PropUtil.getInt("mina.client.maxactive") + 2));
		assertEquals(1, countClosed("mina.client.diam.remoteAddress", "127.0.0.3", PropUtil.getInt("mina.server.maxNum") + 2));
	}

	private static int countClosed(String key, String from, int connections) throws Exception {
		List<Socket> sockets = new ArrayList<Socket>();
		try {
			for (int i = 0; i < connections; i++) {
				Socket socket = new Socket();
				sockets.add(socket);
				socket.bind(new InetSocketAddress(from, 0));
				socket.connect(address(key));
			}
			Thread.sleep(500);
			int closed = 0;
			for (Socket socket : sockets) {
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
