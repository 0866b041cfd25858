package com.melrolix.sso.efficient.diameter.msg.util;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Diameter URI (RFC 6733, section 4.3.1), such as aaa://host:3868;transport=tcp.
 */
public class URI {

	/**
	 * The whole string must match; aaa and aaas are accepted, and the port and parameters are
	 * optional.
	 */
	private static final Pattern DIAMETER_URI = Pattern.compile("aaas?://([^:;/]+)(:\\d+)?(;.*)?");

	private final String fqdn;

	public URI(String uri) throws URISyntaxException {
		Matcher m = DIAMETER_URI.matcher(uri);
		if (!m.matches()) {
			throw new URISyntaxException(uri, "不是有效的DIAMETER URI");
		}
		fqdn = m.group(1);
	}

	public String getFQDN() {
		return fqdn;
	}
}
