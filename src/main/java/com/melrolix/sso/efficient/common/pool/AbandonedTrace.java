package com.melrolix.sso.efficient.common.pool;

/**
 * Base of a pooled object: remembers when it was last lent and, when abandoned objects are
 * logged, the stack trace of that borrow.
 */
public class AbandonedTrace {

	/**
	 * When the object was last lent, in milliseconds.
	 */
	private long lastUsed;

	/**
	 * Stack trace of the last borrow, or null when it is not recorded.
	 */
	private Exception borrowTrace;

	/**
	 * Called by the pool each time the object is lent.
	 */
	void lent(boolean logAbandoned) {
		// Set only when lent, so the timeout counts from the borrow, not from the last use.
		lastUsed = System.currentTimeMillis();
		// Null clears the trace of the previous borrow, so a stale one is never logged.
		borrowTrace = logAbandoned ? new Exception("借出位置") : null;
	}

	long getLastUsed() {
		return lastUsed;
	}

	Exception getBorrowTrace() {
		return borrowTrace;
	}
}
