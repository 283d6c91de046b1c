/*
 * Tests HelperUtil: the localised error JSON it builds, and its request execution against a server
 * that sends a Content-Encoding header.
 */
package com.valmeto.cloud.service.security.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.cloud.service.security.error.SecurityError;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.slf4j.MDC;

public class HelperUtilTest {

	@Test
	public void errorJsonIsLocalizedWithItsArgumentAndRequestId() {
		// The request id is taken from the MDC, and removed in finally so later tests on this
		// thread do not see it.
		MDC.put("XILC_req_id", "req-1");
		try {
			JsonObject error = JsonParser.parseString(HelperUtil.getErrorJson(SecurityError.TOKEN_VALIDATION_ERROR,
					Locale.ENGLISH, "signature mismatch")).getAsJsonObject().getAsJsonObject("error");
			assertEquals("AUTH_04", error.get("code").getAsString());
			// The argument fills the message template, giving "Token validation failed: signature
			// mismatch".
			assertEquals("Token validation failed: signature mismatch", error.get("message").getAsString());
			assertEquals("req-1", error.get("requestId").getAsString());
		} finally {
			MDC.remove("XILC_req_id");
		}
	}

	@Test
	public void executeRequestReadsABodySentWithAContentEncoding() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// An identity encoding leaves the two-byte body unchanged, so executeRequest must
			// return exactly {}.
			ex.getResponseHeaders().add("Content-Encoding", "identity");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		server.start();
		try {
			assertEquals("{}", HelperUtil.executeRequest(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/"), null).getResult());
		} finally {
			server.stop(0);
		}
	}
}
