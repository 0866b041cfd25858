/*
 * Starts the server by building a Spring application context from one classpath XML file; any
 * startup exception is only printed before main returns.
 */
package com.melrolix.sso.efficient;

import java.io.IOException;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SSOEfficientServer {

	public static void main(String[] args) throws IOException {

		try {
			String[] configLocations = new String[] { "spring-cfg/applicationContext-efficient.xml" };
			new ClassPathXmlApplicationContext(configLocations);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
