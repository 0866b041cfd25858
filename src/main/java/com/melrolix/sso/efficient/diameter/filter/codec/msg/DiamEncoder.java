/*
 * Turns an outgoing Message into a MINA buffer that holds its encoded bytes. Any other object is
 * refused with an exception.
 */
package com.melrolix.sso.efficient.diameter.filter.codec.msg;

import com.melrolix.sso.efficient.diameter.msg.Message;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class DiamEncoder extends ProtocolEncoderAdapter
{

	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception
	{
		if (!(message instanceof Message))
			throw new RuntimeException("不是有效消息对象！");
		byte[] msgByte = ((Message) message).encode();
		ByteBuffer buf = ByteBuffer.allocate(msgByte.length);
		buf.setAutoExpand(true);
		buf.put(msgByte);
		// Sets the limit to the bytes written and the position to zero, so the whole message is
		// sent.
		buf.flip();
		out.write(buf);
	}

	
}
