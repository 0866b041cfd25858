/*
 * Builds Diameter session ids and keeps a static registry of live sessions by id. The class
 * initializer reads the local realm and local address from properties, keeping the address text
 * before the first semicolon as the identity and parsing the whole text as a URI for its host
 * name. Each new id joins that identity, a two-part counter seeded with node start time in
 * seconds, a caller token and the host name. Registry reads and writes lock the map, while the
 * counter advances under a separate lock.
 */
package com.melrolix.sso.efficient.diameter;

import com.melrolix.sso.efficient.common.util.PropUtil;
import com.melrolix.sso.efficient.diameter.msg.util.URI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DIAMETER会话工厂类
 * 用于管理DIAMETER客户端的会话
 *
 */
public class SessionFactory {

	private static final Log log = LogFactory.getLog(SessionFactory.class);
    
	// 常量，计数器到达此值时归零
    private static final long MAXIMAL_VALUE = 1L << 32;
    // 节点启动时间(秒)
    private static final int NODE_STATE_ID = (int)(System.currentTimeMillis() / 1000);
    // 本地域名
    private static final String localRealm = PropUtil.getString("diam.realm");
    // 本机 DIAMETER URI
    private static String diameterIdentity = null;
    private static URI uri = null;
    
    static {
    	String tempUrl = null;
    	//初始化 DIAMETER URI
		try {
            tempUrl = PropUtil.getString("diam.localAddress");
            int i = tempUrl.indexOf(";");
            uri = new URI(tempUrl);
            // E.g. "node.example.org;transport=tcp" gives the identity "node.example.org"; text
            // without a semicolon is used whole.
            diameterIdentity = (i == -1 ? tempUrl : tempUrl.substring(0, i));
        } catch (Exception e) {
            // A failure is only printed, leaving diameterIdentity and uri null for later id
            // building.
            e.printStackTrace();
        }
	}
    
    //SESSIONID中的计数器: 高32位初始为节点启动时间, 低32位从0开始, 每次生成后自动+1
    private static long low32 = 0L;
    private static long high32 = NODE_STATE_ID;

    // 注册的SESSION，index为sessionId
    private static final Map<String, Session> sessionMap = new HashMap<String, Session>();


    /**
     * 返回一个新的SESSION，它的SESSIONID将根据参数计算出来
     * @param provId 可用于跟踪CDR
     * @return DIAMETER SESSION
     */
    public static Session getNewSession(String provId) {
    	String sessionId = getSessionId(provId);
        Session session = new Session(sessionId);
        synchronized (sessionMap) {
            sessionMap.put(sessionId, session);
        }
        return session;
    }

    /**
     * 根据会话ID新建一个SESSION并注册
     * @param sessionId 
     * @return Session
     */
    static Session getNewSessionById(String sessionId) {
    	Session session = new Session(sessionId);
        synchronized (sessionMap) {
            sessionMap.put(sessionId, session);
        }
        return session;
    }
    
    /**
     * 根据SESSIONID取得已注册的会话
     * @param sessionId: 会话ID
     * @param createNew: 当会话不存在时是否新建SESSION
     * @return Session
     */
    public static Session getSession(String sessionId, boolean createNew) {
    	Session session = null;
        synchronized (sessionMap) {
        	session = sessionMap.get(sessionId);
        
        	// The lookup and the creation hold one lock, so two callers share one new session.
        	if (session == null && createNew){
        		session = getNewSessionById(sessionId);
        	}
        }
        	
        return session;
    }

    /**
     * 从SESSION缓冲中去除一个SESSION
     * @param sessionId
     * @return Session
     */
    public static Session remove(String sessionId) {
    	Session session = null;
        synchronized (sessionMap) {
            session = sessionMap.remove(sessionId);
        }
        return session;
    }

    
    /**
     * 返回SESSION ID
     * @param provId -- 可用于跟踪CDR用
     * @return SESSION ID
     */
    public static String getSessionId(String provId){
    	
    	// SESSIONID的格式为：diameterIdentity;high32;low32;provId@FQDN
    	
    	StringBuilder sessionId = new StringBuilder(diameterIdentity);
    	// Locking on the identity string makes reading and advancing the counters one step, so
    	// concurrent callers never get the same counter pair.
    	synchronized (diameterIdentity) {
    		sessionId.append(';').append(high32);
            sessionId.append(';').append(low32);
            sessionId.append(';').append(provId).append('@').append(uri.getFQDN());
            
            // low/high 位的值指向下一个会话
    		low32 += 1L;
            // The low part runs from 0 to 2^32-1; on reaching 2^32 it resets and carries into the
            // high part, which wraps to 0 the same way, e.g. low 4294967295 and high 5 become low
            // 0 and high 6.
            if (low32 == MAXIMAL_VALUE) {
            	low32 = 0L;
                high32 += 1L;
                if (high32 == MAXIMAL_VALUE) {
                	high32 = 0L;
                }
            }
    	}
    	
        return sessionId.toString();
    }
    
    
    /**
     * 返回节点启动时间
     * @return 节点启动时间
     */
    public static int getStateId() {
        return NODE_STATE_ID;
    }

    /**
     * 返回本机域名
     * @return 本机域名
     */
    public static String getRealm() {
        return localRealm;
    }
   
    /**
     * 返回本机HOST
     * @return 本机HOST
     */
    public static String getHost() {
        return uri.getFQDN();
    }
}
