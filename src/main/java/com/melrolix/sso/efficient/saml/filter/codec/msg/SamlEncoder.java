/*
 * Turns an outgoing String into its UTF-8 bytes in a buffer of exactly that length; any other
 * message type throws.
 */
package com.melrolix.sso.efficient.saml.filter.codec.msg;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class SamlEncoder extends ProtocolEncoderAdapter {
	public void encode( IoSession iosession, Object message, ProtocolEncoderOutput out) throws Exception {
		if (!(message instanceof String)) {
			throw new RuntimeException("不是有效消息对象！");
		}
		byte[] msgByte = ((String) message).getBytes("UTF8");
		ByteBuffer buf = ByteBuffer.allocate(msgByte.length);
		buf.setAutoExpand(true);
		buf.put(msgByte);
		// Sets the limit to the bytes written and the position to 0 so the write sends exactly
		// those bytes.
		buf.flip();
		out.write(buf);
	}
}
