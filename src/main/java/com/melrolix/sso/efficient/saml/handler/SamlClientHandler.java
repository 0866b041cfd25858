/*
 * Client-side MINA handler that hands a received string reply to a thread waiting on the session's
 * SamlClientSupport object: the reply is stored under MINA_SESSION_CLIENT_RECEIVED and every
 * thread waiting on that object's monitor is woken to read it; decode failures close the session.
 */
package com.melrolix.sso.efficient.saml.handler;

import com.melrolix.sso.efficient.saml.client.SamlClientSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;

public class SamlClientHandler extends IoHandlerAdapter {
	
	private static final Log log = LogFactory.getLog(SamlClientHandler.class);
	
	public static final String MINA_SESSION_CLIENT_RECEIVED = "MINA_SESSION_CLIENT_RECEIVED_KEY";
	
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
		// Only decode errors close the connection; other exceptions are passed to the superclass
		// and the session stays open.
		if(cause instanceof ProtocolDecoderException){
			session.close();
			log.error("报文解析异常，连接被关闭！");
		}
	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		if(!(message instanceof String)){
			return;
		}
		SamlClientSupport clientSupport = (SamlClientSupport)session.getAttribute(SamlClientSupport.MINA_SESSION_CLIENT_SUPPORT);
		if(clientSupport==null){
			return;
		}
		synchronized(clientSupport){
			// The attribute is checked again under the lock because it may have been replaced or
			// removed between the first read and acquiring the monitor; in that case the reply is
			// dropped.
			if(session.getAttribute(SamlClientSupport.MINA_SESSION_CLIENT_SUPPORT)!=clientSupport){
				return ;
			}
			session.setAttribute(MINA_SESSION_CLIENT_RECEIVED, message);
			clientSupport.notifyAll();
		}
	}

}
