package com.valmeto.cloud.commons.logmon.ctx;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.MDC;

/**
 * Logging context handed on to called services: the MDC entries named XILC_*,
 * as "key=value" pairs joined by ";".
 */
public class CTX {

	public static final String PREFIX = "XILC_";

	public static String getCtxString() {
		Map<String, String> mdc = MDC.getCopyOfContextMap();
		StringBuilder ctx = new StringBuilder();
		if (mdc != null) {
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(mdc).entrySet()) {
				if (entry.getKey().startsWith(PREFIX)) {
					if (ctx.length() > 0) {
						ctx.append(';');
					}
					ctx.append(entry.getKey().substring(PREFIX.length())).append('=').append(entry.getValue());
				}
			}
		}
		return ctx.toString();
	}
}
