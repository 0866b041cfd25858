/*
 * Turns the incoming byte stream into whole Message objects. It reads a four-byte prefix to get
 * the size and decodes only once that many bytes are buffered.
 */
package com.melrolix.sso.efficient.diameter.filter.codec.msg;

import com.melrolix.sso.efficient.diameter.msg.Message;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class DiamDecoder extends CumulativeProtocolDecoder
{

	protected boolean doDecode(IoSession session, ByteBuffer buffer, ProtocolDecoderOutput out) throws Exception
	{
		byte[] bytes = new byte[4];
		int oldpos = buffer.position();
		int remaining = buffer.limit() - oldpos;
		if (remaining < 4)
			return false;
		buffer.get(bytes);
		int size = Message.decodeSize(bytes, 0);
		// For example, a prefix giving size 100 with 60 bytes buffered rewinds and returns false.
		// The parent keeps those bytes and calls again when more data arrives.
		if (remaining < size)
		{
			// 数据不完整，恢复读取位置等待后续数据
			buffer.position(oldpos);
			return false;
		}

		bytes = new byte[size];
		// Rewinds so the copy starts at the prefix. The code treats size as the whole message
		// length, prefix included.
		buffer.position(oldpos);
		buffer.get(bytes);
		Message message = new Message();
		Message.DecodeStatus decodeStatus = message.decode(bytes, 0, size);
		switch (decodeStatus)
		{
		case decoded:
			out.write(message);
			// Returning true lets the parent call again when another message follows in the same
			// buffer.
			return true;
		case notEnough:
			return false;
		default:
			throw new RuntimeException("[" + session.getRemoteAddress() + "] 请求报文异常！");
		}
	}
}
