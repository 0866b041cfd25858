/*
 * Creates, checks and closes pooled MINA client sessions as a commons-pool PoolableObjectFactory.
 * The constructor builds one shared socket connector whose thread count comes from a property;
 * init must then supply the handler, connector config and target address before makeObject can
 * connect. Each new object is a wrapper connected through that shared connector, validation
 * accepts only connected wrappers, and destroying one closes its session, while activation and
 * passivation do nothing.
 */
package com.melrolix.sso.efficient.common.pool;

import com.melrolix.sso.efficient.common.util.PropUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.mina.common.IoHandler;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.apache.mina.util.NewThreadExecutor;

public class MinaSessionPoolableObjectFactory implements PoolableObjectFactory {

	/**
	 * Logger for this class
	 */
	private static final Log log = LogFactory.getLog(MinaSessionPoolableObjectFactory.class);
	private SocketConnector connector;
	private SocketAddress address;
	private IoHandler ioHandler;
	private SocketConnectorConfig config;
	
	
	public MinaSessionPoolableObjectFactory() {
		 connector = new SocketConnector(PropUtil.getInt("mina.cpuNum")  // 设置运行时要使用的线程数
				                         , new NewThreadExecutor());  // 创建一个连接器
	}
	
	public void init(IoHandler ioHandler , SocketConnectorConfig config , String socketAdr) {
		this.ioHandler = ioHandler;
		this.config = config;
		// When the node.port system property is set it replaces the address passed in, so it may
		// hold either host:port or just a port.
		String socketPort = System.getProperty("node.port");
		System.out.println("*********************************read saml port from java vm:" + socketPort);
		System.out.println("*********************************read saml port from spring properties file:" + socketAdr);
		if(socketPort != null){
			socketAdr = socketPort;
		}
		address = parseSocketAddress(socketAdr);
	}
	
	
	//激活对象
	public void activateObject(Object obj) throws Exception {
	}

	//销毁对象
	public void destroyObject(Object obj) throws Exception {
		if (obj instanceof MinaSessionWrapper) {
			MinaSessionWrapper minaSess = (MinaSessionWrapper) obj;
			minaSess.close();
		}
	}

	/**
	 * Return a new connected MinaSessionWrapper instance.
	 * @exception Exception
	 */
	public Object makeObject() throws Exception {
			MinaSessionWrapper minaSessionWrap = new MinaSessionWrapper();
			minaSessionWrap.connect(connector , address  , ioHandler , config);
			return minaSessionWrap;
	}

	//反激活对象
	public void passivateObject(Object obj) throws Exception {
		
	}

	//验证对象有效性
	public boolean validateObject(Object obj) {
		// Any object that is not a wrapper is reported invalid, as is a wrapper whose connection
		// check throws.
		if (obj instanceof MinaSessionWrapper) {
			MinaSessionWrapper minaSessionWrapper = (MinaSessionWrapper) obj;
			
			try {				
				if (!minaSessionWrapper.isConnected()) {
					return false;
				}
				
				return true;
			} catch (Exception e) {				
				log.error(e.getMessage());
				return false;  //验证失败 
			}
			
		} else {
			return false; //验证失败
		}  //~ end if (obj instanceof MinaSessionWrapper);
	}
	
	private static SocketAddress parseSocketAddress(String socketAddress) {
        socketAddress = socketAddress.trim();
        int colon = socketAddress.indexOf(":");
        // A colon after index zero means host and port, e.g. "localhost:8080" gives host localhost
        // and port 8080. With no colon indexOf returns -1 and substring(0) keeps the whole text as
        // the port, so "8080" gives the wildcard address on 8080; a leading colon as in ":8080"
        // also takes this branch and skips the colon.
        if (colon > 0) {
            // Host and port
            String host = socketAddress.substring(0, colon);
            int port = parsePort(socketAddress.substring(colon + 1));
            return new InetSocketAddress(host, port);
        } else {
            // Port only
            int port = parsePort(socketAddress.substring(colon + 1));
            return new InetSocketAddress(port);
        }
    }
	
	
	/**
	 * Non-numeric text becomes an IllegalArgumentException naming it; the port range is checked by
	 * InetSocketAddress, which rejects values outside 0 to 65535.
	 */
	private static int parsePort(String port) {
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Illegal port number: " + port);
        }
    }

}
