/*
 * Runs a small load test. It submits three tasks to a thread pool, and each task builds an
 * AAMessage with a fixed user name, password and password type, sends it through its own
 * DiamClientSupport, and prints the result fields.
 */
package com.melrolix.sso.efficient.diameter.client;

import com.melrolix.sso.efficient.diameter.SessionFactory;
import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.support.AAMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSODiamClient
{
	private static final Log		log			= LogFactory.getLog(SSODiamClient.class);
	/**
	 * 50 core and 100 maximum threads with a 300-slot queue. When all are full, CallerRunsPolicy
	 * runs the task on the submitting thread instead of rejecting it.
	 */
	private static ThreadPoolExecutor threadPool  = new ThreadPoolExecutor( 50, 100, 30, TimeUnit.SECONDS, new ArrayBlockingQueue(300), new ThreadPoolExecutor.CallerRunsPolicy());
	

	public static void main(String[] args) throws Exception
	{
		try
		{
			 long startTime = System.currentTimeMillis();
			for (int i = 0; i < 3; i++)
			{
				threadPool.execute(new Runnable() {
	   				  		public void run(){
	   				  			AAMessage msg = new AAMessage();
	   				  			msg.setSessionId(SessionFactory.getSessionId("100"));
	   				  			msg.setUserName("13612345679");
	   				  			msg.setUserPassword("123459");
	   				  			msg.setPasswordType(1);
	   				  			DiamClientSupport client = new DiamClientSupport();
	   				  			try{
	   				  			Message msg2 = client.messageSend(msg, true);
	   				  			AAMessage m = new AAMessage(msg2);
	   	   				  	// Code 2001 prints the real name. Any other code prints the auth
	   	   				  	// counters instead.
	   	   				  	if (m.getResultCode() == 2001)
	   	   				  		System.out.println(msg2.getResultCode()+"\t"+m.getUserRealName());
	   	   				  	else
	   	   				  		System.out.println("resultCode:"+m.getResultCode()+"\tAuthTimes:"+m.getAuthTimes()+"\tAuthThreshold:"+m.getAuthThreshold());
	   				  			}catch(Exception e){
	   				  				e.printStackTrace();
	   				  			}
	   				  		}
	   				  	   
	   				  	});
				
				}
			// execute returns without waiting for the task, so this measures only submission time
			// and not the three requests.
			long stopTime = System.currentTimeMillis();
			long taskTime =stopTime - startTime; 
			System.out.println("task time "+taskTime);
		}
		catch (Exception e)
		{
			log.error("客户端请求异常", e);
		}
	}
}
