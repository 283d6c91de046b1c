/*
 * Returns the client address for a servlet request, preferring the CLIENT-IP header and falling
 * back to the connection's remote address, which is logged as an error.
 */
package com.valmeto.cloud.service.security.util;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPAddressUtils {
	private static final Logger logger = LoggerFactory.getLogger( IPAddressUtils.class);
	public static String CLIENT_IP = "CLIENT-IP";

	public static String getRemoteIP(HttpServletRequest request) {
		String clientIP = request.getHeader(CLIENT_IP);
		// An empty header counts as missing, but a value of only spaces is returned unchanged.
		if(clientIP == null || clientIP.length()==0){
			logger.error("Failed to get remote client IP from request CLIENT-IP header, use request RemoteAddr instead");
			clientIP = request.getRemoteAddr();
		}
		return clientIP;
	}
}
