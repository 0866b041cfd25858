/*
 * Groups commanders under one application id. The dispatcher first picks a factory with
 * isApplicationId and then calls findCommander. The id defaults to 0, so a factory whose id was
 * never set matches requests with application id 0.
 */
package com.melrolix.sso.efficient.diameter.server.app;

import java.util.List;

public class CommanderFactory {
	private int applicationId=0;
	private List< Commander > commanders = null;
    
	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public void setCommanders(List<Commander> commanders) {
		this.commanders = commanders;
	}

	/**
	 * First match in list order wins, and null comes back when no commander has the code; the list
	 * must be set before this is called.
	 */
	public Commander findCommander(int commandCode) {
		for(Commander commander : commanders) {
			if( commander.isCommandCode(commandCode) ){
	                return commander;
			}
	        }
	        return null;
    }
	
	public boolean isApplicationId(int applicationId){
		if(applicationId!=this.applicationId) {
			return false;
		}
		return true;
	}
}
