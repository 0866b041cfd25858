/*
 * Lends pooled MINA client sessions to callers: a factory builds connected session wrappers and an
 * abandoned-object pool holds them. init must run first, since it gives the factory its handler,
 * connector config and address, sets the pool limits from properties and pre-creates ten
 * connections. Borrowing and returning then go through the pool, which tests each session on
 * borrow and on return.
 */
package com.melrolix.sso.efficient.common.pool;

import com.melrolix.sso.efficient.common.util.PropUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IoHandler;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

public class MinaSessionManager {

	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory.getLog(MinaSessionManager.class);
	
	private MinaSessionPoolableObjectFactory factory = new MinaSessionPoolableObjectFactory();
	
	private AbandonedObjectPool connectionPool = new AbandonedObjectPool(factory, 
			new AbandonedConfig());
	
	/**
	 * You can initialize before call service method in the special situations. 
	 */
	public void init(IoHandler ioHandler , SocketConnectorConfig config , String socketAdr) {
		
		try {
			factory.init(ioHandler , config ,socketAdr);
			connectionPool.setMaxActive(PropUtil.getInt("mina.client.maxactive"));
			connectionPool.setMaxIdle(PropUtil.getInt("mina.client.maxidle"));
			// Ten matches the number of sessions created in the loop below, so the idle floor is
			// met as soon as init ends.
			connectionPool.setMinIdle(10);
			connectionPool.setMaxWait(PropUtil.getInt("mina.client.socket.maxwait"));
			//pool配置
			connectionPool.setTestOnBorrow(true);
			connectionPool.setTestOnReturn(true);
			connectionPool.setTimeBetweenEvictionRunsMillis(-1);
			for(int i = 0; i < 10; i++) { connectionPool.addObject();}
		} catch (Exception e) {
			log.error("初始化mina session失败", e);
		}
	}
	
	public MinaSessionWrapper getMinaSession() throws Exception {
		MinaSessionWrapper minaSessionWrapper = (MinaSessionWrapper) connectionPool.borrowObject();
		log.debug("--------------------------------------------after get active & idle" + getNumActive() + " & " +getNumIdle());
		return minaSessionWrapper;
	}
	
	public void returnMinaSession(MinaSessionWrapper minaSessionWrapper) throws Exception{
		// A null wrapper is skipped, but the active and idle counts are still logged.
		if (minaSessionWrapper != null) {
			connectionPool.returnObject(minaSessionWrapper);			
		}			
		log.debug("--------------------------------------------after return active & idle" + getNumActive() + " & " +getNumIdle());
	}
	
	public int getNumIdle() {
		return connectionPool.getNumIdle();
	}
	public int getNumActive(){
		return connectionPool.getNumActive();
	}
	
}
