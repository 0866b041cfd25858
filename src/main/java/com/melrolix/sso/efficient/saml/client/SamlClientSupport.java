/*
 * Sends string messages to a remote address over pooled MINA sessions and can block for a reply.
 * Each address gets one MinaSessionManager, created lazily and kept in a static map that all
 * instances share. Every manager uses the same connector config, whose chain is optional SSL, then
 * codec, then executor. A send borrows a session, tags it with this instance, writes, then either
 * closes it or waits on this instance's monitor for the reply attribute. The finally block returns
 * the session to the pool on every path.
 */
package com.melrolix.sso.efficient.saml.client;

import com.melrolix.sso.efficient.common.pool.MinaSessionManager;
import com.melrolix.sso.efficient.common.pool.MinaSessionWrapper;
import com.melrolix.sso.efficient.common.util.PropUtil;
import com.melrolix.sso.efficient.saml.filter.codec.msg.SamlCodecFactory;
import com.melrolix.sso.efficient.saml.handler.SamlClientHandler;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;
import org.apache.mina.filter.LoggingFilter;
import org.apache.mina.filter.SSLFilter;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;

import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

public class SamlClientSupport {
	private static final Log log = LogFactory.getLog(SamlClientSupport.class);
	public final static String MINA_SESSION_CLIENT_SUPPORT = "MINA_SESSION_CLIENT_SUPPORT_KEY";
	/**
	 * Read from properties when an instance is created; the String constructor then overwrites it.
	 */
	private String socketAddress = PropUtil.getString("mina.client.saml.remoteAddress");
	private final static SocketConnectorConfig config;
	private final static IoFilter LOGGING_FILTER = new LoggingFilter();
	private final static IoFilter CODEC_FILTER = new ProtocolCodecFilter( new SamlCodecFactory());
	private final static Map minaSessionManagers = new HashMap();
	
	static {
		config = new SocketConnectorConfig();
		if(PropUtil.getBoolean("mina.client.useSsl")){
			try {
				SSLContext sslc = SSLContext.getInstance("TLS");
				// Null arguments make JSSE use its default key managers, trust managers and random
				// source; if setup throws, the error is logged and the chain is built without SSL.
				sslc.init(null, null, null);
				SSLFilter sslFilter = new SSLFilter(sslc);
				// Client mode because this side opens the connection and starts the handshake.
				sslFilter.setUseClientMode(true);
				config.getFilterChain().addLast("sslFilter",sslFilter);
			} catch (Exception e) {
				log.error( "初始化ssl失败", e);
			}
		} 
		// On reads, SSL decrypts before the codec sees bytes, and the executor comes last so
		// decoded messages reach the handler off the I/O thread.
		config.getFilterChain().addLast("codec", CODEC_FILTER);
		config.getFilterChain().addLast("thread", new ExecutorFilter());
	}
	
	private static void initSocketPool(String socketAddress) {
		
		// The lock makes the check and the put one step, so concurrent constructors for one
		// address create a single manager.
		synchronized (minaSessionManagers) {
			if (minaSessionManagers.get(socketAddress) == null) {
				MinaSessionManager minaSessionManager = new MinaSessionManager();
				minaSessionManager.init(new SamlClientHandler(), config, socketAddress);
				minaSessionManagers.put(socketAddress, minaSessionManager);
			}
		}
	}
	    
	public SamlClientSupport(){
		initSocketPool(socketAddress);
	}

	public SamlClientSupport(String socketAddress){
		this.socketAddress = socketAddress;
		initSocketPool(this.socketAddress);
	}
	
	IoSession getSession() throws Exception {
		// A manager exists here because the constructor registered one for this address.
		MinaSessionManager minaSessionManager=(MinaSessionManager)SamlClientSupport.minaSessionManagers.get( this.socketAddress );
		IoSession ioSession = minaSessionManager.getMinaSession().getSession();
		// Lets code holding the session reach the instance that is waiting on it.
		ioSession.setAttribute( MINA_SESSION_CLIENT_SUPPORT, this);
		return ioSession;
	}
	void returnSession(IoSession session) throws Exception {
		if( session == null )
			return ;
		// Clears the owner and any reply so the next borrower starts with neither.
		session.removeAttribute( MINA_SESSION_CLIENT_SUPPORT );
		session.removeAttribute( SamlClientHandler.MINA_SESSION_CLIENT_RECEIVED );
		MinaSessionWrapper minaSessionWrapper = (MinaSessionWrapper)session.getAttribute( MinaSessionWrapper.MINA_SESSION_WRAPPER );
		MinaSessionManager sessionManager=(MinaSessionManager)SamlClientSupport.minaSessionManagers.get(this.socketAddress);
		sessionManager.returnMinaSession(minaSessionWrapper);
	}
	    
	//发送消息，是否需要返回
	public String messageSend(String samlMessage,boolean isResponse) throws Exception{
		IoSession session = null;
		try{
			session = getSession();
			WriteFuture writeFuture = session.write(samlMessage);
			// Waits until the write completes before closing or waiting for a reply.
			writeFuture.join();
			//不同步返回: the reply still to come would reach the next borrower, so the session is closed
			if(!isResponse){
				session.close().join();
				return null;
			}
			//同步的话 Thread 沉睡，获得返回
			synchronized ( this ) {
				// Checked under the lock that the handler notifies with, so a reply cannot come
				// between the check and the wait; a wake-up without a reply is reported as a timeout.
				if (session.getAttribute( SamlClientHandler.MINA_SESSION_CLIENT_RECEIVED ) == null)
					this.wait( PropUtil.getInt( "mina.client.maxwait" ) );
			}
			String result = (String)session.getAttribute( SamlClientHandler.MINA_SESSION_CLIENT_RECEIVED );
			if (result == null) {
				// A late reply would reach the next borrower, so the session is closed.
				session.close().join();
				throw new Exception("查询超时！");
			}
			return result;
		}finally{
			try{
				// returnSession skips a null session, which is left when getSession throws.
				this.returnSession( session );
			}catch(Exception se){
				 log.error( "归还连接失败!");
			}
		}
	}
}
