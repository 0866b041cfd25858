package com.melrolix.sso.efficient.common.pool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * A GenericObjectPool that keeps the objects on loan and, when a borrow finds no idle object,
 * reclaims those lent longer than the abandoned timeout of its AbandonedConfig.
 */
public class AbandonedObjectPool extends GenericObjectPool {

	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory.getLog(AbandonedObjectPool.class);

	/**
	 * Read on every borrow: whether to reclaim, the timeout in seconds, and whether to log the
	 * borrow trace.
	 */
	private final AbandonedConfig config;

	/**
	 * The objects on loan.
	 */
	private final List<Object> trace = new ArrayList<Object>();

	public AbandonedObjectPool(PoolableObjectFactory factory, AbandonedConfig config) {
		super(factory);
		this.config = config;
	}

	public Object borrowObject() throws Exception {
		// Reclaiming runs only when no idle object is left, so an object on loan past its timeout
		// stays lent while idle ones remain.
		if (config.getRemoveAbandoned() && getNumIdle() == 0) {
			removeAbandoned();
		}
		// If this throws, nothing is added to trace.
		Object obj = super.borrowObject();
		if (obj instanceof AbandonedTrace) {
			((AbandonedTrace) obj).lent(config.getLogAbandoned());
		}
		// trace is a plain ArrayList, so every access to it holds its lock.
		synchronized (trace) {
			trace.add(obj);
		}
		return obj;
	}

	/**
	 * An object already reclaimed as abandoned is not taken back.
	 */
	public void returnObject(Object obj) throws Exception {
		// False when the object was already reclaimed or returned, so the parent pool never takes
		// the same object back twice.
		if (forget(obj)) {
			super.returnObject(obj);
		}
	}

	public void invalidateObject(Object obj) throws Exception {
		if (forget(obj)) {
			super.invalidateObject(obj);
		}
	}

	/**
	 * True only for an object still recorded as on loan.
	 */
	private boolean forget(Object obj) {
		synchronized (trace) {
			return trace.remove(obj);
		}
	}

	/**
	 * Invalidates every object on loan for longer than removeAbandonedTimeout seconds.
	 */
	private void removeAbandoned() {
		// Example: a timeout of 300 gives the objects lent more than 300000 ms ago; a timeout of 0
		// gives anything lent before this millisecond.
		long lentBefore = System.currentTimeMillis() - config.getRemoveAbandonedTimeout() * 1000L;
		List<AbandonedTrace> abandoned = new ArrayList<AbandonedTrace>();
		// Collected under the lock and invalidated after it, because invalidateObject removes from
		// trace and would break this iteration.
		synchronized (trace) {
			for (Object obj : trace) {
				// Objects that are not an AbandonedTrace are never reclaimed.
				if (obj instanceof AbandonedTrace && ((AbandonedTrace) obj).getLastUsed() < lentBefore) {
					abandoned.add((AbandonedTrace) obj);
				}
			}
		}
		for (AbandonedTrace obj : abandoned) {
			if (config.getLogAbandoned()) {
				log.warn("回收被遗弃的对象：" + obj, obj.getBorrowTrace());
			}
			try {
				// Through invalidateObject, so the object leaves trace first and a later return of
				// it is ignored.
				invalidateObject(obj);
			} catch (Exception e) {
				// One failure does not stop the remaining objects from being reclaimed.
				log.error("回收被遗弃的对象失败", e);
			}
		}
	}
}
