/*
 * Captures java.util.logging records on the logger of PropUtil while its main runs, and expects
 * exactly one message: the jdbc.url value of the efficient bundle.
 */
package com.melrolix.sso.efficient.common.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class PropUtilTest {

	@Test
	public void mainLogsTheJdbcUrlSetting() {
		final List<String> logged = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(PropUtil.class.getName());
		logger.addHandler(handler);
		try {
			PropUtil.main(new String[0]);
		} finally {
			// Removed in finally, so the handler collects nothing from later code even when main
			// throws.
			logger.removeHandler(handler);
		}
		assertEquals(Collections.singletonList(ResourceBundle.getBundle("efficient").getString("jdbc.url")), logged);
	}
}
