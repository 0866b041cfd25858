/*
 * Base for request handlers that each answer one command code. Factories call isCommandCode to
 * pick a handler, and excute forwards to the subclass's doExcute. The code stays 0 until it is
 * set.
 */
package com.melrolix.sso.efficient.diameter.server.app;

import com.melrolix.sso.efficient.diameter.msg.Message;

import java.util.Map;

public abstract class Commander {
	private int commandCode;

	public void setCommandCode(int commandCode) {
		this.commandCode = commandCode;
	}
	
	public boolean isCommandCode(int commandCode) {
        if( this.commandCode != commandCode )
            return false;
        return true;
    }
	
	public Message excute(Message request,Map parameters){
		return this.doExcute(request, parameters);
	}
	
	public abstract Message doExcute(Message request,Map parameters);
}
