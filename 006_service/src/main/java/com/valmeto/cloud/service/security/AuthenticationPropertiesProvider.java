/*
 * Shared, eagerly created provider that loads the filter properties file and lets JVM system
 * properties override its entries; both authentication filters call it from init with the
 * authfilter. prefix.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.util.HelperUtil;

import java.util.Properties;

import javax.servlet.FilterConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationPropertiesProvider {

	private static final AuthenticationPropertiesProvider INSTANCE = new AuthenticationPropertiesProvider();
	private static final Logger logger = LoggerFactory.getLogger(AuthenticationPropertiesProvider.class);

	public static AuthenticationPropertiesProvider getInstance() {
		return INSTANCE;
	}

	public Properties getProperties(String propertyPrefix, FilterConfig filterConfig) {
		Properties prop;
		String configFile = filterConfig
				.getInitParameter(AuthenticationFilter.PROPERTY_FILE_NAME_KEY);
		// A configFile init parameter replaces the default security-filter.properties entirely,
		// and using it is logged at error level on each call.
		if (configFile != null && !configFile.isEmpty()) {
			logger.error(
					"The security filter property file - {}, "
							+ "please don't specify this config file so default config file - {} can be used",
					configFile, AuthenticationFilter.DEFAULT_PROPERTY_FILE_NAME);
			prop = HelperUtil.readProperties(configFile);
		} else {
			logger.info("Using default security filter property file.");
			prop = HelperUtil
					.readProperties(AuthenticationFilter.DEFAULT_PROPERTY_FILE_NAME);
		}

		overrideWithSystemProperties(propertyPrefix, prop);

		return prop;
	}

	public void overrideWithSystemProperties(String propertyPrefix,
			Properties prop) {
		// override properties from a system property
		Properties systemProperties = System.getProperties();
		for (String property : systemProperties.stringPropertyNames()) {
			// Any system property whose name starts with the prefix replaces or adds the entry
			// under its full name, so -Dauthfilter.ma-service.url=X sets authfilter.ma-service.url
			// to X.
			if (property.startsWith(propertyPrefix)) {
				logger.info("Overriding property {} from a system property",
						property);

				prop.setProperty(property,
						systemProperties.getProperty(property));
			}
		}
	}

}
