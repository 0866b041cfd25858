/*
 * Load test that submits 10000 tasks, each creating a client and sending one fixed envelope with
 * isResponse true, so each task blocks until a reply arrives or times out.
 */
package com.melrolix.sso.efficient.saml.client;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 简单客户端测试类
 *
 */
public class SSOSamlClient {
	private static final Log log = LogFactory.getLog(SSOSamlClient.class);
	private static long startTime=System.currentTimeMillis();
	/**
	 * Keeps 5 core threads and grows to 290 once the 300-slot queue is full; past that,
	 * CallerRunsPolicy runs the task on the main thread, which slows submission.
	 */
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor( 5, 290, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(300),new ThreadPoolExecutor.CallerRunsPolicy()); 
	public static void main(String[] args) throws Exception {
		try{
			for (int i=0;i<10000;i++){
		    threadPool.execute( new Runnable(){
				public void run() {
					try {
						SamlClientSupport client=new SamlClientSupport();
						client.messageSend("<SOAP-ENV:Envelope>我们是中国人</SOAP-ENV:Envelope>",true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
			}
			// Prints time since class load once all tasks are submitted, not once they finish,
			// since execute does not wait for them.
			System.err.println(System.currentTimeMillis()-startTime);
		}catch(Exception e){
			log.error("客户端请求异常",e);
		}
	}
}
