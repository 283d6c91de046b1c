/*
 * Decides how long a pooled HTTP connection may stay idle, using the server's Keep-Alive header
 * and otherwise a configured fallback.
 */
package com.valmeto.cloud.service.security.util;

import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.protocol.HttpContext;

public class IICSConnectionKeepAliveStrategy implements ConnectionKeepAliveStrategy {
	public static long DEFAULT_KEEP_ALIVE_TIMEOUT = 5*60*1000;
	private long defaultKeepAliveTimeout;
	
	public IICSConnectionKeepAliveStrategy(long defaultKeepAliveTimeout) {
		this.defaultKeepAliveTimeout = defaultKeepAliveTimeout;
	}

	@Override
	public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		long keepAlive = DefaultConnectionKeepAliveStrategy.INSTANCE.getKeepAliveDuration(response, context);
		// The default strategy returns -1 when no Keep-Alive timeout is given; e.g. timeout=10
		// gives 10000 ms, none gives the fallback.
		if (keepAlive == -1) {
			keepAlive = defaultKeepAliveTimeout; // default timeout
		}

		return keepAlive;
	}
}
