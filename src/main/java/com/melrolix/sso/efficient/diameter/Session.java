/*
 * Represents one Diameter session and buffers its answer messages keyed by the header's end-to-end
 * identifier, so a caller that sent a request can later check for and fetch the matching answer.
 * Every buffer access is synchronized on the session object. release deregisters the session from
 * SessionFactory by its id.
 */
package com.melrolix.sso.efficient.diameter;

import com.melrolix.sso.efficient.diameter.msg.Message;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类的实例表示Diameter协议的会话
 * 会话中按end-to-end-identifier保存收到的ANSWER消息。
 *
 */
public class Session{

    static final Log log = LogFactory.getLog(Session.class);
    
    private final String sessionId;
    private final Map answerMessages;
  
    /**
     * 通过SessionId构造会话对象
     * @param sessionId - 会话ID
     */
    public Session(String sessionId){
        this.sessionId=sessionId;
        answerMessages = new HashMap();
    }

    /**
     * 返回SESSIONID
     * @return SessionId
     */
    public String getSessionId(){
    	return this.sessionId;
    }
    
    /**
     * 会话释放函数，将此SESSION从SessionFactory中移除
     */
    public void release(){
    	SessionFactory.remove(sessionId);
    }

    /**
     * 将一个ANSWER MESSAGE保存到SESSION的BUFFER内
     * @param msg - diameter消息
     */
    public synchronized void setAnswerMessage(Message msg){
    	// A second answer with the same identifier replaces the first one.
    	answerMessages.put(msg.getHdr().endToEndIdentifier, msg);
    }
    
    /**
     * 将一个ANSWER MESSAGE从SESSION的BUFFER内取出
     * @param endToEndIdentifier - 用于查找答案消息的end-to-end-identifier
     * @return DIAMETER ANSWER消息
     */
    public synchronized Message getAnswerMessage(int endToEndIdentifier){
    	// Returns null when no answer with this identifier is stored; a found answer stays in the
    	// buffer.
    	return (Message)answerMessages.get(endToEndIdentifier);
    }
       
    /**
     * 用于判断是否有一个ANSWER MESSAGE在SESSION的BUFFER内存在
     * @param endToEndIdentifier - 用于查找答案消息的end-to-end-identifier
     * @return 是否有该消息
     */
    public synchronized boolean hasAnswerMessage(int endToEndIdentifier){
    	return answerMessages.containsKey(endToEndIdentifier);
    }
    
}
