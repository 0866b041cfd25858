/*
 * Sends a request message over a pooled MINA connection and blocks until the reply arrives or a
 * configured timeout passes. A static initializer builds one connector filter chain shared by
 * every pool, and each constructor makes sure a MinaSessionManager exists for its remote address
 * in a static map. messageSend borrows a session, tags it with this object, writes, then waits on
 * this object's monitor until DiamClientHandler stores the reply on the session and notifies. The
 * finally block clears both attributes and hands the session back to the pool.
 */
package com.melrolix.sso.efficient.diameter.client;

import com.melrolix.sso.efficient.common.pool.MinaSessionManager;
import com.melrolix.sso.efficient.common.pool.MinaSessionWrapper;

import com.melrolix.sso.efficient.common.util.PropUtil;
import com.melrolix.sso.efficient.diameter.filter.codec.msg.DiamCodecFactory;
import com.melrolix.sso.efficient.diameter.handler.DiamClientHandler;
import com.melrolix.sso.efficient.diameter.msg.Message;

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

public class DiamClientSupport
{
	private static final Log		log							= LogFactory.getLog(DiamClientSupport.class);

	public static final String		MINA_SESSION_CLIENT_SUPPORT	= "MINA_SESSION_CLIENT_SUPPORT_KEY";

	private static SocketConnectorConfig	config						= new SocketConnectorConfig();
	private static IoFilter				LOGGING_FILTER				= new LoggingFilter();
	private static IoFilter				CODEC_FILTER				= new ProtocolCodecFilter(new DiamCodecFactory());

	// 初始化连接池使用
	private static Map						minaSessionManagers			= new HashMap();

	private static void initSocketPool(String socketAddress)
	{
		synchronized (minaSessionManagers)
		{
			// Check and insert happen under one lock, so two instances built at once for the same
			// address create only one manager, and later ones reuse it.
			if (minaSessionManagers.get(socketAddress) != null)
				return;
			MinaSessionManager minaSessionManager = new MinaSessionManager();
			minaSessionManager.init(new DiamClientHandler(), config, socketAddress);
			minaSessionManagers.put(socketAddress, minaSessionManager);
		}
	}

	/**
	 * The field initializer for socketAddress runs before this body, so the pool is keyed by the
	 * mina.client.diam.remoteAddress property.
	 */
	public DiamClientSupport()
	{
		initSocketPool(socketAddress);
	}

	public DiamClientSupport(String socketAddress)
	{
		this.socketAddress = socketAddress;
		initSocketPool(this.socketAddress);
	}

	private String	socketAddress	= PropUtil.getString("mina.client.diam.remoteAddress");	// 远程地址

	static
	{
		// 判断是否支持SSL
		if (PropUtil.getBoolean("mina.client.useSsl"))
		{
			try
			{
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, null, null);
				SSLFilter sslFilter = new SSLFilter(context);
				sslFilter.setUseClientMode(true);
				// Added before the codec, so incoming bytes are decrypted before they are decoded.
				// If TLS setup throws, the error is only logged and connections run without TLS.
				config.getFilterChain().addLast("sslFilter", sslFilter);
			}
			catch (Exception e)
			{
				log.error("初始化ssl失败",e);
			}
		}
		config.getFilterChain().addLast("codec", CODEC_FILTER);
		// Placed after the codec, so decoded messages reach the handler on executor threads.
		config.getFilterChain().addLast("thread", new ExecutorFilter());
	}

	/** 获得一个链接 */
	IoSession getIoSession() throws Exception
	{
		// A manager always exists here because both constructors call initSocketPool. Storing this
		// on the session lets DiamClientHandler find which object to notify.
		IoSession ioSession = ((MinaSessionManager) minaSessionManagers.get(socketAddress)).getMinaSession().getSession();
		ioSession.setAttribute(MINA_SESSION_CLIENT_SUPPORT, this);
		return ioSession;
	}

	/** 归还会话 */
	void returnSession(IoSession ioSession) throws Exception
	{
		if (ioSession == null)
			return;

		// Clearing both attributes stops the next borrower from reading this reply as its own, or
		// from notifying this object.
		ioSession.removeAttribute(MINA_SESSION_CLIENT_SUPPORT);
		ioSession.removeAttribute(DiamClientHandler.MINA_SESSION_CLIENT_RECEIVED);
		MinaSessionWrapper minaSessionWrapper = (MinaSessionWrapper) ioSession.getAttribute(MinaSessionWrapper.MINA_SESSION_WRAPPER);

		((MinaSessionManager) minaSessionManagers.get(socketAddress)).returnMinaSession(minaSessionWrapper);
	}

	public Message messageSend(Message diamMessage) throws Exception
	{
		return messageSend(diamMessage, true);
	}

	/** 发送 */
	public Message messageSend(Message diamMessage, boolean isResponse) throws Exception
	{
		IoSession ioSession = null;
		try
		{
			ioSession = getIoSession();
			// 等待消息发送成功
			WriteFuture writeFuture = ioSession.write(diamMessage);
			writeFuture.join();

			// 不等应答: the answer still to come would reach the next borrower, so the session is closed
			if (!isResponse)
			{
				ioSession.close().join();
				return null;
			}
			// 等待消息返回结果, checked under the lock that the handler notifies with
			synchronized (this)
			{
				// The attribute is tested under the same monitor the handler notifies on, so a
				// reply that arrives before the wait starts is not missed. The wait is bounded by
				// mina.client.maxwait milliseconds.
				if (ioSession.getAttribute(DiamClientHandler.MINA_SESSION_CLIENT_RECEIVED) == null)
					this.wait(PropUtil.getInt("mina.client.maxwait"));
			}
			Object result = ioSession.getAttribute(DiamClientHandler.MINA_SESSION_CLIENT_RECEIVED);

			if (result == null)
			{
				// A late answer would reach the next borrower, so the session is closed.
				ioSession.close().join();
				throw new Exception("查询超时！");
			}

			return (Message) result;
		}
		finally
		{
			try
			{
				// Runs on every path, including after a close. A failure here is logged so it does
				// not replace the result or the original exception.
				returnSession(ioSession);
			}
			catch (Exception e)
			{
				log.error("归还连接失败!",e);
			}
		}
	}
}
