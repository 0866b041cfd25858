/*
 * Answers an AA request by wrapping it in AAMessage only to log its session id. It then sets
 * result code 2001 on the same request object and returns that object, so the reply is the changed
 * request.
 */
package com.melrolix.sso.efficient.diameter.server.app.nas;

import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.support.AAMessage;
import com.melrolix.sso.efficient.diameter.server.app.Commander;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AACommander extends Commander {
	private static final Log log = LogFactory.getLog(AACommander.class);

	@Override
	public Message doExcute(Message request,Map parameters) {
		AAMessage aa=new AAMessage(request);
		log.info("服务端接受："+aa.getSessionId());
		try{
			//模拟返回,真实是由处理获得
			request.setResultCode(2001L);
		}catch(Exception e){
			log.error(e);
		}
		return request;
	}
}
