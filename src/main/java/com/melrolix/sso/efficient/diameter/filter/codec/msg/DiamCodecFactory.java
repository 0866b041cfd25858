/*
 * Gives the MINA codec filter a single encoder and a single decoder, created once and returned for
 * every session.
 */
package com.melrolix.sso.efficient.diameter.filter.codec.msg;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class DiamCodecFactory implements ProtocolCodecFactory
{
	/**
	 * Sharing one instance works because CumulativeProtocolDecoder keeps its pending bytes per
	 * session.
	 */
	private final DiamEncoder	encoder;
	private final DiamDecoder	decoder;

	public DiamCodecFactory()
	{
		encoder = new DiamEncoder();
		decoder = new DiamDecoder();
	}

	public ProtocolDecoder getDecoder() throws Exception
	{
		return decoder;
	}

	public ProtocolEncoder getEncoder() throws Exception
	{
		return encoder;
	}

}
