package com.melrolix.sso.efficient.common.util;

import org.apache.mina.common.IoFilterChain;
import org.apache.mina.common.ThreadModel;

/**
 * A {@link ThreadModel} that does not spawn any thread.
 * <p>
 * No extra thread will be spawned to perform event queuing and processing.
 * However, please note that <b>your application may be dead-locked if you
 * write a filter or a handler which blocks and waits for any thread which
 * must run in a thread group (e.g. read or write a message with
 * synchronous {@link WriteFuture})</b>.
 */
public class NoThreadModel implements ThreadModel {
	
	/**
	 * Returning no filters keeps events on the I/O thread, so handlers must not block waiting on
	 * that same thread.
	 */
	public NoThreadModel() {
        // Do nothing.
    }

    public void buildFilterChain( IoFilterChain chain ) throws Exception {
        // Do nothing.
    }
}
