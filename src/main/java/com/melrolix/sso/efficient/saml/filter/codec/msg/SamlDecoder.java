package com.melrolix.sso.efficient.saml.filter.codec.msg;

import com.melrolix.sso.efficient.common.util.PropUtil;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * mina.messageMark holds "start,end" pairs separated by semicolons; a message must begin with one
 * start mark.
 */
public class SamlDecoder extends CumulativeProtocolDecoder {
	public final static CharsetDecoder UTF_8_CHARSETDECODER = Charset.forName( "UTF8" ).newDecoder();
	public final static String[] messageMark = PropUtil.getString( "mina.messageMark" ).split(";");
	
	protected boolean doDecode(IoSession iosession, ByteBuffer bytebuffer, ProtocolDecoderOutput out) throws Exception {
		int oldpos = bytebuffer.position();
		// Bytes available before decoding, compared with each whole pair's length so short buffers
		// are skipped.
		int buffLen = bytebuffer.limit() - oldpos;
		//报文: a decoder of its own for each call, and a character cut at the end of the bytes read
		// so far decodes as a replacement until the rest arrives
		String text = bytebuffer.getString( UTF_8_CHARSETDECODER.charset().newDecoder().onMalformedInput( CodingErrorAction.REPLACE ) );
		String saml = text.trim();
		boolean flag = false;
		int i=0;
		for( int j=0;j<messageMark.length; j++){
			if(buffLen>=messageMark[j].length()){
				String[] unitMark= messageMark[j].split(",");
				// A pair whose start mark is not at offset 0 after trimming counts as absent; a text
				// that begins with no start mark closes the session as malformed.
				int start=saml.indexOf(unitMark[0]);
				if(start<0){
					i++;
					continue;
				}
				if(start==0){
					int end=saml.indexOf(unitMark[1]);
					if(end>=0){
						if(end<start){
							dispose(iosession);
							throw new RuntimeException("["+iosession.getRemoteAddress()+"] 请求报文异常！");
						}
						String tempSaml=saml.substring(0, end+unitMark[1].length());
						// Advances by the trimmed leading bytes and the UTF-8 byte length of the
						// cut text, so multibyte characters stay aligned.
						bytebuffer.position(oldpos + text.indexOf(saml) + tempSaml.getBytes("UTF8").length);
						out.write( tempSaml );
						flag = true;
						break;
					}
				}else{
					i++;
				}
			}
		}
		//废弃
		if(i==messageMark.length){
			dispose(iosession);
			throw new RuntimeException("["+iosession.getRemoteAddress()+"] 请求报文异常！");
		}
		if (!flag)
			bytebuffer.position( oldpos );
		return flag;
	}
}
