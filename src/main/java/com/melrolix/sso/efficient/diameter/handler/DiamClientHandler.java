/*
 * Delivers a reply to the thread blocked in DiamClientSupport.messageSend. It stores the message
 * on the session, then wakes every thread waiting on the DiamClientSupport object attached to that
 * session.
 */
package com.melrolix.sso.efficient.diameter.handler;

import com.melrolix.sso.efficient.diameter.client.DiamClientSupport;
import com.melrolix.sso.efficient.diameter.msg.Message;

import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class DiamClientHandler extends IoHandlerAdapter
{
	public static final String	MINA_SESSION_CLIENT_RECEIVED	= "MINA_SESSION_CLIENT_RECEIVED_KEY";

	public void messageReceived(IoSession session, Object obj)
	{
		// 仅输出类型为Message的消息
		if (!(obj instanceof Message))
			return;

		// 绑定属性，消息回收使用
		DiamClientSupport clientSupport = (DiamClientSupport) session.getAttribute(DiamClientSupport.MINA_SESSION_CLIENT_SUPPORT);
		// No owner is attached, as happens after returnSession, so the message is dropped.
		if (clientSupport == null)
			return;

		// 写会话
		session.setAttribute(MINA_SESSION_CLIENT_RECEIVED, obj);
		// The reply is stored before notifying, under the monitor the sender checks, so a woken
		// sender finds it.
		synchronized (clientSupport)
		{
			clientSupport.notifyAll();
		}
	}
}
