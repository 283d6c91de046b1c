/*
 * Reads the service-token settings from the Spring environment and turns them into the
 * service-token-cache bean. After injection, init fills the properties map through
 * SpringPropertyUtils with the settings under the service.token.properties. prefix. Each getter
 * reads one entry by its short name and falls back to a built-in default when it is absent.
 * initServiceTokenCache reads all seven getters once and passes the values to the cache builder,
 * so it relies on init having run first; before that the map is empty and every getter returns its
 * default.
 */
package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;

@Configuration
public class ServiceTokenConfig {

	private final static Logger logger = LoggerFactory.getLogger(ServiceTokenConfig.class);
	
	private final static String IDS_URL_PROP_NAME = "ids.url";
	private final static String TOKEN_BLACKLIST_URL_PROP_NAME = "token.blacklist.file.url";
	
	private final static String CONNECT_TIMEOUT_PROP_NAME = "connection.timeout";
	private final static String CONNECT_REQUEST_TIMEOUT_PROP_NAME = "connection.request.timeout";
	private final static String SOCKET_TIMEOUT_PROP_NAME = "socket.timeout";
	private final static String MAX_CONNECTION_TOTAL_PROP_NAME = "max.connection.total";
	private final static String MAX_CONNECTION_PER_ROUTE_PROP_NAME = "max.connection.per.route";
	
	@Autowired
	private ConfigurableEnvironment env ;
	
	/**
	 * Starts empty and is replaced wholesale by init, so it holds no settings until Spring has run
	 * the post-construct step.
	 */
	private Map<String, Object> properties = new HashMap <>();
	
	/**
	 * Returns an empty string when the entry is absent; the cast assumes the stored value is a
	 * String and throws ClassCastException otherwise.
	 */
	public String getIDSUrl() {
		return (String)properties.getOrDefault(IDS_URL_PROP_NAME, "");
	}
	
	public String getTokenBlacklistFileUrl() {
		return (String)properties.getOrDefault(TOKEN_BLACKLIST_URL_PROP_NAME, "");
	}
	
	/**
	 * Stored values are parsed from strings, so a non-numeric setting throws NumberFormatException
	 * when the cache bean is built; with nothing set the connect timeout is 10000 ms, the request
	 * timeout 30000 ms and the socket timeout 10000 ms.
	 */
	public int getConnectTimeoutMilliseconds() {
		return Integer.parseInt((String)properties.getOrDefault(CONNECT_TIMEOUT_PROP_NAME, "10000"));
	}
	
	public int getConnectRequestTimeoutMilliseconds() {
		return Integer.parseInt((String)properties.getOrDefault(CONNECT_REQUEST_TIMEOUT_PROP_NAME, "30000"));
	}
	
	public int getSocketTimeoutMilliseconds() {
		return Integer.parseInt((String)properties.getOrDefault(SOCKET_TIMEOUT_PROP_NAME, "10000"));
	}
	
	/**
	 * Pool limits default to 300 connections overall and 75 per route when unset.
	 */
	public int getMaxConnectionTotal() {
		return Integer.parseInt((String)properties.getOrDefault(MAX_CONNECTION_TOTAL_PROP_NAME, "300"));
	}
	
	public int getMaxConnectionPerRoute() {
		return Integer.parseInt((String)properties.getOrDefault(MAX_CONNECTION_PER_ROUTE_PROP_NAME, "75"));
	}
	
	/**
	 * Runs once, after env has been injected; any getter called before it sees only the defaults.
	 */
	@PostConstruct
	public  void init () {
		properties = SpringPropertyUtils.getPropertiesStartingWith(env, "service.token.properties.");
		logger.debug ("Initialized ServiceTokenConfig properties.");
	}
	/**
	 * Spring passes the configuration bean itself as the argument, so the getters read the map
	 * that init filled.
	 */
	@Bean(name="service-token-cache")
	public ServiceTokenCache initServiceTokenCache(ServiceTokenConfig serviceTokenConfig) {

		ServiceTokenCache.ServiceTokenCacheBuilder builder = ServiceTokenCache.builder();
		final String idsUrl = serviceTokenConfig.getIDSUrl();
		final String tokenBlacklistFile = serviceTokenConfig.getTokenBlacklistFileUrl();
		final int connTimeout= serviceTokenConfig.getConnectTimeoutMilliseconds();
		final int connReqTimeout= serviceTokenConfig.getConnectRequestTimeoutMilliseconds();
		final int sockTimeout = serviceTokenConfig.getSocketTimeoutMilliseconds();
		final int maxConnTotal = serviceTokenConfig.getMaxConnectionTotal();
		final int maxConnPerRoute = serviceTokenConfig.getMaxConnectionPerRoute();
		
		logger.debug ("Initializing ServiceTokenCache with following properties. idsUrl = {}, tokenBlacklistFile = {}, connTimeout = {}, sockTimeout = {}, connReqTimeout = {}, maxConnTotal = {}, maxConnPerRoute = {}" , idsUrl, tokenBlacklistFile,
				connTimeout,
				sockTimeout,
				connReqTimeout,
				maxConnTotal,
				maxConnPerRoute);
		
		// Each setter returns the builder, which lets all seven values be chained before build().
		builder.setIdsUrl(idsUrl)
		.setTokenBlacklistFileUrl(tokenBlacklistFile)
		.setConnectTimeoutMilli(connTimeout)
		.setSocketTimeoutMilli(sockTimeout)
		.setConnectRequestTimeoutMilli(connReqTimeout)
		.setMaxConnectionTotal(maxConnTotal)
		.setMaxConnectionPerRoute(maxConnPerRoute);
		
        ServiceTokenCache svcTokenCache = builder.build(); 
        logger.debug ("Initialized ServiceTokenCache.");
        return svcTokenCache;
	}
}
