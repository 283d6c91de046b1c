/*
 * Collects the environment's properties under a name prefix, with the prefix stripped from each
 * key.
 */
package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

public class SpringPropertyUtils {

	/**
	 * Returns the environment's properties whose names start with the prefix, keyed by the rest of the name.
	 */
	public static Map<String, Object> getPropertiesStartingWith(ConfigurableEnvironment env, String prefix) {
		Map<String, Object> result = new HashMap<>();
		for (PropertySource<?> source : env.getPropertySources()) {
			if (source instanceof EnumerablePropertySource) {
				// Only enumerable sources can list their names; the others are skipped, so their
				// properties never appear.
				for (String name : ((EnumerablePropertySource<?>) source).getPropertyNames()) {
					if (name.startsWith(prefix)) {
						// The value comes from env.getProperty, so a name found in several sources
						// gives one entry holding the resolved value; prefix "cache." turns
						// "cache.ttl" into key "ttl".
						result.put(name.substring(prefix.length()), env.getProperty(name));
					}
				}
			}
		}
		return result;
	}
}
