/*
 * Server-side MINA handler that caps concurrent sessions per remote IP, closes idle sessions and
 * runs each string message through SamlExcuter on a pool thread, writing back any non-null result.
 * managedSessions maps a host address string to its list of open sessions. sessionCreated adds to
 * that list and sessionClosed removes through doClose, both holding the map's lock.
 * messageReceived uses samlExcuter without a null check, so setSamlExcuter must run before traffic
 * arrives; otherwise the task throws and the error is only logged.
 */
package com.melrolix.sso.efficient.saml.handler;

import com.melrolix.sso.efficient.common.util.PropUtil;
import com.melrolix.sso.efficient.common.util.ThreadPoolManager;
import com.melrolix.sso.efficient.saml.server.app.SamlExcuter;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;

public class SamlServerHandler extends IoHandlerAdapter {
	
	private static final Log log = LogFactory.getLog(SamlServerHandler.class);
	
	//已管理连接池（实现连接池管理、限流）
	@SuppressWarnings("unchecked")
	private Map managedSessions = new HashMap();
	
	private SamlExcuter samlExcuter;
	
	public void setSamlExcuter(SamlExcuter samlExcuter) {
		this.samlExcuter = samlExcuter;
	}

	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		//连接生命周期管理
		synchronized(managedSessions){
			InetSocketAddress is = (InetSocketAddress)session.getRemoteAddress();
			List clientSessions = (List)managedSessions.get(is.getAddress().getHostAddress());
			if(clientSessions==null){
				clientSessions = new ArrayList();
				managedSessions.put(is.getAddress().getHostAddress(), clientSessions);
			}
			// The size is checked before adding, so a host may hold maxactive sessions: with max
			// 2, sizes 0 and 1 pass, giving two.
			if(clientSessions.size()>=PropUtil.getInt("mina.client.maxactive")){
				// Closing the rejected session triggers sessionClosed and doClose, which then
				// finds nothing to remove because the session was never added.
				session.close();
				log.error("客户端链接已超最大链接数："+PropUtil.getInt("mina.client.maxactive"));
				return ;
			}
			// The contains check keeps one entry per session even if sessionCreated were to run
			// twice for it.
			if(!clientSessions.contains(session)){
				clientSessions.add(session);
			}
		}
		//连接空闲管理
		session.setIdleTime(IdleStatus.BOTH_IDLE, PropUtil.getInt("mina.server.maxIdleTime"));
	}

	/**
	 * The idle time set in sessionCreated applies to both read and write, so a session with no
	 * traffic either way for that many seconds ends here.
	 */
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		super.sessionIdle(session, status);
		//空闲链接在固定时间内不做任何处理将被关闭
		session.close();
		log.info("客户端链接已超最大空闲链接时间(秒)："+PropUtil.getInt("mina.server.maxIdleTime"));
	}

	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		doClose(session);
	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		if(cause instanceof ProtocolDecoderException){
			session.close();
			log.error("报文解析异常，连接被关闭！");
		}
	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		if(!(message instanceof String)){
			return;
		}
		final String msg = (String)message;
		// Processing runs on the server pool, not the I/O thread, so a slow excute call does not
		// block other sessions; the remote address is read from the session inside the task.
		ThreadPoolManager.excuteServer(new Runnable(){
			public void run() {
				try{
					log.info(msg);
					Map otherInfo = new HashMap();
					InetSocketAddress is = (InetSocketAddress)session.getRemoteAddress();
					otherInfo.put("remoteAddress", is.getAddress().getHostAddress());
					String packet = samlExcuter.excute(msg,otherInfo);
					// A null result from excute means nothing is written back to the client.
					if(packet==null){
						return;
					}
					messageReceivedAfter(session, packet);
				}catch(Exception e){
					log.error("业务处理异常", e);
				}
			}
		});
	}
	
	private void doClose(IoSession session){
		synchronized(managedSessions){
			InetSocketAddress is = (InetSocketAddress)session.getRemoteAddress();
			List socketList = (List)managedSessions.get(is.getAddress().getHostAddress());
			// Host entries are never removed from the map, so an emptied list stays in place for
			// that address.
			if(socketList!=null){
				socketList.remove(session);
			}
		}
	}
	
	private void messageReceivedAfter(IoSession ioSession, String packet){
		log.info(packet);
		ioSession.write(packet);
	}

}
