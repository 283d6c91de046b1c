package com.valmeto.cloud.service.security.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * One-way hash of session ids, so that they can be logged without being disclosed.
 */
public class HashUtils {

	public static String getHash(String value) {
		return (value == null) ? null : DigestUtils.sha256Hex(value);
	}
}
