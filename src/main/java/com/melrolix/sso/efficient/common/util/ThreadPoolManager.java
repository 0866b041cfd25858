/*
 * Holds two static executors built at class load from properties, one run through excuteServer and
 * one through excuteClient.
 */
package com.melrolix.sso.efficient.common.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	
	
	private static Executor threadPoolServer = getServerExecutor();
	
	private static Executor threadPoolClient = getClientExecutor();
	
	public static void excuteServer(Runnable command){
		threadPoolServer.execute(command);
	}
	public static void excuteClient(Runnable command){
		threadPoolClient.execute(command);
	}
	
	
	public static Executor getServerExecutor(){
		
		// Core size is the client connection limit, while maximum size and queue capacity are
		// mina.server.maxNum; e.g. 50 and 200 give 50 threads, then 200 queued tasks, then up to
		// 200 threads, then rejection.
		int maximumPoolSize = PropUtil.getInt("mina.client.maxactive");// connection pool max
		int accept = PropUtil.getInt("mina.server.maxNum");
		
	    ThreadPoolExecutor executor = new ThreadPoolExecutor(
	    										maximumPoolSize, 
	    										accept, 
	    										60, 
	    										TimeUnit.SECONDS,
	                                            new ArrayBlockingQueue<Runnable>(accept));
	    //使用有限的任务队列(如 ArrayBlockingQueue)时,最大池大小最好设置为大于或等于核心池大小
	    
	    return executor;
		
	}
	public static Executor getClientExecutor(){
		
		// Four core threads; further tasks queue up to mina.client.maxactive, then threads grow to
		// that same limit.
		int coreThreads = 4;
		int maximumPoolSize = PropUtil.getInt("mina.client.maxactive");// connection pool max
	    
	    ThreadPoolExecutor executor = new ThreadPoolExecutor(
				    					coreThreads, 
				    					maximumPoolSize, 
				    					60, 
				    					TimeUnit.SECONDS,
				                        new ArrayBlockingQueue<Runnable>(maximumPoolSize));
	    //使用有限的任务队列(如 ArrayBlockingQueue)时,最大池大小最好设置为大于或等于核心池大小
	    
	    return executor;
		
	}

}
