/*
 * Logs the incoming packet and returns it unchanged, so the server echoes each message; otherInfo
 * is ignored.
 */
package com.melrolix.sso.efficient.saml.server.app;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SamlExcuter {
	
	private static final Log log = LogFactory.getLog(SamlExcuter.class);
	
	public String excute(String packet,Map otherInfo) {
		log.info("服务端接受："+packet);
		return packet;
	}

}
