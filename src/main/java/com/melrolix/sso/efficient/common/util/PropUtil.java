/*
 * Reads string, int and boolean values from the efficient resource bundle, loaded once when the
 * class initializes. A load failure is only logged and leaves the bundle null for later lookups; a
 * missing key throws MissingResourceException.
 */
package com.melrolix.sso.efficient.common.util;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropUtil {

	private static final Log log = LogFactory.getLog(PropUtil.class);
	
	final static String file="efficient";
	
	static ResourceBundle rb;
	
	static{
		try {
			rb=ResourceBundle.getBundle(file);
		} catch (Exception e) {
			log.error("加载efficient文件出错！",e);
		}
	}
	
	
	public static String getString(String key){
		return rb.getString(key);
	}
	
	public static int getInt(String key){
		return Integer.parseInt(rb.getString(key));
	}
	
	public static boolean getBoolean(String key){
		return Boolean.valueOf(rb.getString(key));
	}
	
	public static void main(String[] args) {
		log.error(PropUtil.getString("jdbc.url"));
	}
}
