/*
 * Holds one MINA IoSession for the pool, either given to the constructor or opened by connect.
 * connect blocks until the TCP connect finishes, throws if it did not succeed, and stores this
 * wrapper as a session attribute so code holding only the session can reach its wrapper.
 * isConnected and close report on and end that session.
 */
package com.melrolix.sso.efficient.common.pool;

import java.net.SocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoServiceConfig;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.SocketConnector;

public class MinaSessionWrapper extends AbandonedTrace {

	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory.getLog(MinaSessionWrapper.class);
	
	public static final String MINA_SESSION_WRAPPER = "MINA_SESSION_WARPPER_KEY";
	
	private IoSession session;
	
	/** The TCP connect request */
	private ConnectFuture future;
	
	public MinaSessionWrapper(IoSession ioSession) {
		this.session = ioSession;
	}

	public MinaSessionWrapper() {
		
	}
	
	void connect(SocketConnector connector, SocketAddress address, IoHandler ioHandler , IoServiceConfig config) throws Exception {
		if (session != null && session.isConnected()) {
            throw new IllegalStateException("Already connected. Disconnect first.");
        }
		//新建一个TCP链接
		this.future = connector.connect(address ,
				                        ioHandler , config);
		// join waits for the connect attempt to settle, so the isConnected check below sees a
		// final result rather than a pending one.
		future.join();
		
		
		if (!future.isConnected()) {
			throw new Exception("获取连接失败！");
		}
		session = future.getSession();	
		session.setAttribute(MINA_SESSION_WRAPPER,this);
	}
	
	public boolean isConnected () {
		if (!session.isConnected()) {
			return false;
		}
		
		return true;
	}
	
	public void close() {
		if (session != null && session.isConnected()) {
			session.close() ;
		}
	}
	
	public IoSession getSession() {
		return this.session;
	}
	
	

}
