/*
 * Dispatches a request to a handler chosen in two steps: the first factory whose application id
 * equals the header's applicationId, then that factory's first commander whose code equals the
 * header's commandCode. The commander's reply is returned. The factory list must be set before
 * excute is called.
 */
package com.melrolix.sso.efficient.diameter.server.app;

import com.melrolix.sso.efficient.diameter.msg.Message;

import java.util.List;
import java.util.Map;

public class AppCommandExcuter {
	private List<CommanderFactory> appCommanderFactorys = null;
	
	public void setAppCommanderFactorys(List<CommanderFactory> appCommanderFactorys) {
		this.appCommanderFactorys = appCommanderFactorys;
	}

	public Message excute(Message request,Map parameters){
		CommanderFactory commanderFactory=findCommanderFactory(request.getHdr().applicationId);
		Commander commander=commanderFactory.findCommander(request.getHdr().commandCode);
		return commander.excute(request,parameters);
	}
	
	/**
	 * Scans in list order and returns at the first match, so later factories with the same id are
	 * never reached; returns null when none matches.
	 */
	private CommanderFactory findCommanderFactory(int applicationId) {
		for(CommanderFactory commanderFactory : appCommanderFactorys) {
			if(commanderFactory.isApplicationId(applicationId)) {
				return commanderFactory;
			}
		}
        return null;
    }
}
