/*
 * Logs an incoming message for tracing. A message with the AA command code is wrapped as an
 * AAMessage and its one-line summary is logged at info level. Any other command code is logged at
 * error level together with that code. Exceptions from building the summary propagate to the
 * caller.
 */
package com.melrolix.sso.efficient.diameter.msg.util;

import com.melrolix.sso.efficient.diameter.msg.Message;
import com.melrolix.sso.efficient.diameter.msg.support.AAMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessagePrintUtil
{
    private final static Log log = LogFactory.getLog(MessagePrintUtil.class);
    
    public static void transMessage(Message message)
            throws Exception {

        // 265 is the AA command code
        if (265 == message.getHdr().commandCode) {
            AAMessage msg = new AAMessage(message);
            log.info(msg.getMessage());
        }
        else {
            log.error("非正常请求,commandCode:" + message.getHdr().commandCode);
        }
    }
}
