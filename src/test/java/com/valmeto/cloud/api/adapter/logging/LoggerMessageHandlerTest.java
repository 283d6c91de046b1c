/*
 * Feeds LoggerMessageHandler an in-memory bundle and a lambda that records each log call as
 * prefix, key, level and message joined by '|'.
 */
package com.valmeto.cloud.api.adapter.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmeto.cloud.api.adapter.common.ELogMsgLevel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;

import org.junit.Test;

public class LoggerMessageHandlerTest {

	@Test
	public void formatsBundleMessagesAndWarnsOnBadFormat() throws Exception {
		List<String> logged = new ArrayList<String>();
		LoggerMessageHandler handler = new LoggerMessageHandler(
				new PropertyResourceBundle(new StringReader("CONN_OK=Connected to %s\nROWS_READ=%d rows read")),
				(prefix, key, level, msg) -> logged.add(prefix + "|" + key + "|" + level + "|" + msg), "SFDC");

		// Expected results: the known key is formatted with its argument; the unknown key logs
		// nothing; passing a word for %d makes formatting fail, which must be logged as a warning
		// under LOG_MSG_FAILED instead of thrown. The first call reaches the sink with key CONN.
		handler.info("CONN_OK", "db1");
		handler.debug("NO_SUCH_KEY");
		handler.error("ROWS_READ", "many");

		assertEquals(2, logged.size());
		assertEquals("SFDC|CONN|INFO|Connected to db1", logged.get(0));
		assertTrue(logged.get(1), logged.get(1).startsWith("SFDC|LOG_MSG_FAILED|" + ELogMsgLevel.WARNING
				+ "|Could not log message with key:ROWS_READ due to java.util.IllegalFormatConversionException"));
	}
}
