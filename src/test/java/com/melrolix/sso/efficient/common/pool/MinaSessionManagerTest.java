/*
 * Checks the pool of MINA sessions against the running server, then the reclaiming done by
 * AbandonedObjectPool, using a factory whose objects are plain AbandonedTrace instances and whose
 * destroyed ones are recorded.
 */
package com.melrolix.sso.efficient.common.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melrolix.sso.efficient.SSOEfficientServerTest;
import com.melrolix.sso.efficient.common.util.PropUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.junit.Test;

public class MinaSessionManagerTest {

	@Test
	public void opensLendsTakesBackAndDropsAClosedConnection() throws Exception {
		SSOEfficientServerTest.startServer();
		MinaSessionManager manager = new MinaSessionManager();
		manager.init(new IoHandlerAdapter(), new SocketConnectorConfig(), PropUtil.getString("mina.client.diam.remoteAddress"));
		// After init, ten idle sessions are expected at once.
		assertEquals(10, manager.getNumIdle());

		MinaSessionWrapper wrapper = manager.getMinaSession();
		assertEquals(1, manager.getNumActive());
		manager.returnMinaSession(wrapper);
		assertEquals(10, manager.getNumIdle());

		wrapper = manager.getMinaSession();
		wrapper.getSession().close().join();
		// The session was closed before its return, so the pool is expected to drop it rather than
		// keep it idle, leaving 9.
		manager.returnMinaSession(wrapper);
		assertEquals(0, manager.getNumActive());
		assertEquals(9, manager.getNumIdle());
	}

	/**
	 * With one object at most and fail-when-exhausted, a second borrow either reclaims the first
	 * loan or throws NoSuchElementException.
	 */
	private static AbandonedObjectPool pool(AbandonedConfig config, final List<Object> destroyed) {
		AbandonedObjectPool pool = new AbandonedObjectPool(new BasePoolableObjectFactory() {
			public Object makeObject() {
				return new AbandonedTrace();
			}

			public void destroyObject(Object obj) {
				destroyed.add(obj);
			}
		}, config);
		pool.setMaxActive(1);
		pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_FAIL);
		return pool;
	}

	@Test
	public void reclaimsAnObjectOnLoanPastItsTimeoutWhenShort() throws Exception {
		List<Object> destroyed = new ArrayList<Object>();
		// With a default AbandonedConfig, the first loan is not yet past its timeout, so the
		// second borrow is expected to fail.
		AbandonedObjectPool pool = pool(new AbandonedConfig(), destroyed);
		pool.borrowObject();
		try {
			pool.borrowObject();
			fail("reclaimed before its timeout");
		} catch (NoSuchElementException expected) {
		}

		AbandonedConfig config = new AbandonedConfig();
		// With a timeout of 0, the first loan is past it after the 5 ms sleep, so the next borrow,
		// finding no idle object, invalidates it and the factory destroys it.
		config.setRemoveAbandonedTimeout(0);
		pool = pool(config, destroyed);
		Object abandoned = pool.borrowObject();
		Thread.sleep(5);
		pool.borrowObject();
		assertEquals(Collections.singletonList(abandoned), destroyed);
		// The reclaimed object is no longer in trace, so forget returns false and the return is
		// ignored: one active, none idle.
		pool.returnObject(abandoned);
		assertEquals(1, pool.getNumActive());
		assertEquals(0, pool.getNumIdle());
	}
}
