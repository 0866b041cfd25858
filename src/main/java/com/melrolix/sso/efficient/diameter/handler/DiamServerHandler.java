/*
 * Server side of the protocol: it caps open connections per client host, closes long-idle ones and
 * answers requests. Sessions are tracked in a static map from host address to a session list,
 * guarded by the map's lock. Each request gets a SessionFactory record keyed by session id. If
 * that record already holds an answer for the end-to-end id, the stored answer is sent again.
 * Otherwise three command codes get built-in replies and all others go to the AppCommandExcuter.
 */
package com.melrolix.sso.efficient.diameter.handler;

import com.melrolix.sso.efficient.common.util.PropUtil;
import com.melrolix.sso.efficient.diameter.Session;
import com.melrolix.sso.efficient.diameter.SessionFactory;
import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.util.MessagePrintUtil;
import com.melrolix.sso.efficient.diameter.server.app.AppCommandExcuter;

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

public class DiamServerHandler extends IoHandlerAdapter
{
	private static final Log			log							= LogFactory.getLog(DiamServerHandler.class);

	/** 保存所有的会话 */
	private static Map					managedSessions				= new HashMap();
	// 应用执行接口
	private AppCommandExcuter appCommandExcuter;
	public void setAppCommandExcuter(AppCommandExcuter appCommandExcuter)
	{
		this.appCommandExcuter = appCommandExcuter;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception
	{
		super.sessionCreated(session);
		// 请求session已满
		synchronized (managedSessions)
		{
			InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
			// Keyed by host address only, so all connections from one host share one count
			// whatever their port.
			List list = (List) managedSessions.get(socketAddress.getAddress().getHostAddress());
			if (list == null)
			{
				list = new ArrayList();
				managedSessions.put(socketAddress.getAddress().getHostAddress(), list);
			}

			// For example, with mina.server.maxNum 10 the eleventh open connection from one host
			// is closed and the exception reports the limit.
			if (list.size() >= PropUtil.getInt("mina.server.maxNum"))
			{
				session.close();
				throw new RuntimeException("客户端链接已超最大链接数：" + PropUtil.getInt("mina.server.maxNum"));
			}

			list.add(session);
		}
		// Idle events fire every half of mina.server.maxIdleTime seconds, so sessionIdle checks at
		// least twice within each allowed idle span.
		session.setIdleTime(IdleStatus.BOTH_IDLE, PropUtil.getInt("mina.server.maxIdleTime") / 2);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception
	{
		super.sessionIdle(session, status);
		// Elapsed time is truncated to whole seconds. With maxIdleTime 60, 60.9 seconds gives 60
		// and the session stays open, while 61 seconds closes it.
		if ((System.currentTimeMillis() - session.getLastIoTime()) / 1000 > PropUtil.getInt("mina.server.maxIdleTime"))
		{
			InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
			synchronized (managedSessions)
			{
				List list = (List) managedSessions.get(socketAddress.getAddress().getHostAddress());
				if (list != null)
					list.remove(session);
			}
			session.close();
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception
	{
		super.sessionClosed(session);
		// 请求session移除
		InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
		synchronized (managedSessions)
		{
			List list = (List) managedSessions.get(socketAddress.getAddress().getHostAddress());
			if (list != null)
				list.remove(session);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception
	{
		super.exceptionCaught(session, cause);
		// 请求session移除
		if (!session.isConnected())
		{
			InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
			synchronized (managedSessions)
			{
				List list = (List) managedSessions.get(socketAddress.getAddress().getHostAddress());
				if (list != null)
					list.remove(session);
			}
		}
	}

	public void messageReceived(IoSession session, Object obj) throws Exception
	{
		// 仅输出类型为Message的消息
		if (!(obj instanceof Message))
			return;

		Message origin = (Message) obj;	
		try
		{
			// 消息转换
			MessagePrintUtil.transMessage(origin);
			// 处理请求消息
			if (origin.getHdr().isRequest())
			{
				Map map = new HashMap();
				InetSocketAddress socketAddress = (InetSocketAddress) session.getRemoteAddress();
				map.put("remoteAddress", socketAddress.getAddress().getHostAddress());
				// A null result means no answer is sent.
				Message result = doMessageReceived(origin, map);
				
				if (result != null)
					answerMessage(session, origin, result);
			}
			// 处理应答消息
			else
			{
				log.warn("sessionId:" + origin.getSessionId() + " resaultCode:" + origin.getResultCode());
			}
		}
		catch (Exception e)
		{
			// 应用返回错误码：504
			log.error("业务处理异常", e);
			// On failure, the incoming message itself is reused as the reply with code 504.
			// Passing null as the original makes answerMessage only clear the request flag.
			origin.setResultCode(504L);
			answerMessage(session, null, origin);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception
	{
		super.messageSent(session, message);
		// Runs for every Message sent, so the SessionFactory record for that session id is dropped
		// once the answer is written.
		if (!(message instanceof Message))
			return;
		// 发送成功后，移除会话
		SessionFactory.remove(((Message) message).getSessionId());
	}

	private void answerMessage(IoSession session, Message originalMessage, Message targetMessage)
	{
		try
		{
			if (originalMessage != null)
				targetMessage.prepareResponse(originalMessage);
			else
				targetMessage.getHdr().setRequest(false);

			// 设置会话
			Session diamSession = SessionFactory.getSession(targetMessage.getSessionId(), true);
			diamSession.setAnswerMessage(targetMessage);
			MessagePrintUtil.transMessage(targetMessage);
			session.write(targetMessage);
		}
		catch (Exception e)
		{
			log.error("发送信息失败", e);
		}
	}

	// 消息处理
	private Message doMessageReceived(Message msg, Map map) throws Exception
	{
		String sessionId = msg.getSessionId();
		int endToEndIdentifier = msg.getHdr().endToEndIdentifier;
		// A missing session id sends the request itself back with code 505, and answerMessage
		// turns it into a response.
		if (sessionId == null)
		{
			log.error("session id is empty!");
			msg.setResultCode(505L); // 报文异常
			return msg;
		}

		Session session = SessionFactory.getSession(sessionId, true);

		// A request whose end-to-end id already has an answer gets that answer again, and the
		// command is not run twice.
		if(session.hasAnswerMessage(endToEndIdentifier))//上次执行有结果了，把结果重新返回
		{
			return session.getAnswerMessage(endToEndIdentifier);
		}
		else
		{
			// CommandCode为257、280、282的消息没有相应的处理器，直接返回成功
			if(257 == msg.getHdr().commandCode)
			{
				// These replies carry only result code 2001. answerMessage fills in the rest from
				// the request through prepareResponse.
				Message ceaMsg = new Message();
				ceaMsg.setResultCode(2001L);
				return ceaMsg;
			}
			else if(280 == msg.getHdr().commandCode)
			{
				Message dwaMsg = new Message();
				dwaMsg.setResultCode(2001L);
				return dwaMsg;
			}
			//282 断开请求消息，包括DPR和DPA pair 
			else if(282 == msg.getHdr().commandCode)
			{
				Message dpaMsg = new Message();
				dpaMsg.setResultCode(2001L);
				return dpaMsg;
			}
			else
			{
				//应用执行结果
				return appCommandExcuter.excute(msg,map);
			}
		}
	}
}
