package com.valmeto.cloud.service.security.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmeto.cloud.service.security.error.SecurityError;

import java.util.Locale;

import org.junit.Test;
import org.slf4j.MDC;

public class HelperUtilTest {

	@Test
	public void errorJsonIsLocalizedWithItsArgumentAndRequestId() {
		MDC.put("XILC_req_id", "req-1");
		try {
			JsonObject error = JsonParser.parseString(HelperUtil.getErrorJson(SecurityError.TOKEN_VALIDATION_ERROR,
					Locale.ENGLISH, "signature mismatch")).getAsJsonObject().getAsJsonObject("error");
			assertEquals("AUTH_04", error.get("code").getAsString());
			assertEquals("Token validation failed: signature mismatch", error.get("message").getAsString());
			assertEquals("req-1", error.get("requestId").getAsString());
		} finally {
			MDC.remove("XILC_req_id");
		}
	}
}
