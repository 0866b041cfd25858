/*
 * Supplies the SAML codec, handing out one encoder and one decoder instance on every call, so all
 * sessions share the same two objects.
 */
package com.melrolix.sso.efficient.saml.filter.codec.msg;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class SamlCodecFactory implements ProtocolCodecFactory{
	private final SamlEncoder encoder = new SamlEncoder();
	private final SamlDecoder decoder = new SamlDecoder();
	public ProtocolDecoder getDecoder() throws Exception {
		return decoder;
	}

	public ProtocolEncoder getEncoder() throws Exception {
		return encoder;
	}
}
