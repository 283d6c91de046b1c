/*
 * Gives the security layer a shared, pooled Apache HttpClient, a GET call that turns each HTTP
 * outcome into a ResultHolder, localized SecurityError JSON bodies for servlet responses, and
 * attribute maps for the SLF4J MDC. The client is built once, on first use, from
 * security-filter.properties or built-in defaults, and every later request reuses it.
 * executeRequest sends the GET and yields either the body string or an error JSON with its HTTP
 * status. getInfoFromUrl parses that body with the shared Gson, and writeError copies a failed
 * result onto the servlet response. Error JSON takes its request id from the calling thread's MDC.
 */
package com.valmeto.cloud.service.security.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeto.cloud.commons.logmon.ctx.CTX;
import com.valmeto.cloud.errorutil.error.model.ErrorData;
import com.valmeto.cloud.errorutil.error.model.ErrorInfo;
import com.valmeto.cloud.localization.util.LocalizationUtil;
import com.valmeto.cloud.service.security.agent.IAgentInfo;
import com.valmeto.cloud.service.security.error.SecurityError;
import com.valmeto.cloud.service.security.service.IServiceInfo;
import com.valmeto.cloud.service.security.user.IUserInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpCoreContext;
import org.apache.http.util.EntityUtils;
import org.owasp.encoder.Encode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Holds only static members; the Gson instance and the lazily built HTTP client are shared by
 * every caller and thread.
 */
public class HelperUtil {

	/**
	 * Connection pool limits read by buildHttpClient; with both defaults at 250, requests to one
	 * host may occupy the whole pool.
	 */
	private static final int DEFAULT_MAX_HTTP_CONNS = 250;
	private static final String AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PROP = "authfilter.httpclient.maxconnection";

	private static final int DEFAULT_MAX_HTTP_CONNS_PER_ROUTE = 250;
	private static final String AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PERROUTE_PROP = "authfilter.httpclient.maxconnection.perroute";

	/**
	 * Timeouts are in milliseconds and default to 30000 each: connect covers opening the socket,
	 * socket covers waiting for data, and connection request covers leasing a pooled connection.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
	private static final String AUTHFILTER_HTTPCLIENT_CONNECT_TIMEOUT_PROP = "authfilter.httpclient.connect.timeout";

	private static final int DEFAULT_SOCKET_TIMEOUT = 30000;
	private static final String AUTHFILTER_HTTPCLIENT_SOCKET_TIMEOUT_PROP = "authfilter.httpclient.socket.timeout";

	private static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = 30000;
	private static final String AUTHFILTER_HTTPCLIENT_CONNECTION_REQUEST_TIMEOUT_PROP = "authfilter.httpclient.connection.request.timeout";

	/**
	 * When true, buildHttpClient calls disableConnectionState, so the client does not track
	 * per-connection user state when leasing pooled connections.
	 */
	private static final boolean DEFAULT_DISABLE_CONNECTION_STATE = true;
	private static final String AUTHFILTER_HTTPCLIENT_DISABLE_CONNECTION_STATE_PROP = "authfilter.httpclient.disable.connection.state";

	/**
	 * Has no default here; buildHttpClient falls back to
	 * IICSConnectionKeepAliveStrategy.DEFAULT_KEEP_ALIVE_TIMEOUT when the key is absent or not a
	 * number.
	 */
	private static final String AUTHFILTER_HTTPCLIENT_KEEP_ALIVE_TIMEOUT_PROP = "authfilter.httpclient.keepalive.timeout";

	// Default to retry enabled
	private static final boolean DEFAULT_HTTPCLIENT_RETRY_ENABLE = true;
	private static final String AUTHFILTER_HTTPCLIENT_RETRY_ENABLE_PROP = "authfilter.httpclient.retry.enable";

	// Maximum number of retries.
	private static final int DEFAULT_HTTPCLIENT_RETRY_MAX_COUNT = 3;
	/**
	 * The retry count, bad-gateway sleep and max elapsed time go to HTTPClientRetryHandler only
	 * when retry is enabled; otherwise they are read and logged but not used.
	 */
	private static final String AUTHFILTER_HTTPCLIENT_RETRY_MAX_COUNT_PROP = "authfilter.httpclient.retry.maxcount";

	private static final long DEFAULT_HTTPCLIENT_RETRY_SLEEP_ON_BADGW_MILLIS = 0L; // 0sec
	private static final String AUTHFILTER_HTTPCLIENT_RETRY_SLEEP_ON_BADGW_MILLIS_PROP = "authfilter.httpclient.retry.sleeponbadgateway";

	private static final long DEFAULT_HTTPCLIENT_RETRY_MAX_ELAPSED_TIME_MILLIS = 30000L; // 30sec
	private static final String AUTHFILTER_HTTPCLIENT_RETRY_MAX_ELAPSED_TIME_MILLIS_PROP = "authfilter.httpclient.retry.maxelapsedtime";

	// Optional interceptors, instantiated reflectively when present on the classpath.
	public static final String OPEN_TRACING_REQUEST_INTERCEPTOR_CLASSNAME =
			"com.valmeto.cloud.service.opentracing.OpenTracingHttpRequestInterceptor";

	public static final String METRICS_REQUEST_INTERCEPTOR_CLASSNAME =
			"com.valmeto.cloud.service.metrics.MetricsHttpRequestInterceptor";

	/**
	 * Attribute keys that executeRequest seeds on each request's HttpClientContext: the request
	 * URI string, a retry counter starting at 0 and the start time in epoch milliseconds.
	 */
	public static final String HTTPCONTEXT_URI = "Uri";
	public static final String HTTPCONTEXT_CUR_RETRYCOUNT = "RetryCount";
	public static final String HTTPCONTEXT_REQ_STARTTIME_MILLIS = "StartTime";

	private static final Logger logger = LoggerFactory.getLogger(HelperUtil.class);
	/**
	 * Shared Gson used both to write error JSON and to parse response bodies; Date fields go
	 * through GsonISODateTypeAdapter.
	 */
	private static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonISODateTypeAdapter()).create();
	/**
	 * Volatile so that the double-checked null test in getHttpClient sees a fully built client
	 * once another thread has published it.
	 */
	private static volatile CloseableHttpClient httpClient;

	/**
	 * Builds the shared client on first call under the class lock and returns the same instance
	 * afterwards; the second null check stops two threads that both saw null from building it
	 * twice.
	 */
	private static CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			synchronized (HelperUtil.class) {
				if (httpClient == null) {
					// Starts empty so that, if the file cannot be loaded, every read in
					// buildHttpClient falls back to its default constant.
					Properties configProps = new Properties();
					try {
						configProps = readProperties("security-filter.properties");
					} catch (Exception ex) {
						logger.warn("File:{} not exist, use default values",
								"security-filter.properties");
					}

					httpClient = buildHttpClient(configProps, "Security");
				}
			}
		}
		return httpClient;
	}

	/**
	 * Returns the property parsed as an int, or defaultVal when the key is absent or the text is
	 * not an integer; for example 'abc' under the max connection key gives 250.
	 */
	private static int readConfigIntProperty(final Properties properties, final String propName,
			final int defaultVal) {

		try {
			final String propValStr = properties.getProperty(propName, String.valueOf(defaultVal));
			return Integer.parseInt(propValStr);
		} catch (Exception e) {
			return defaultVal;
		}
	}

	/**
	 * Same lookup as the int reader but parsed with Long.parseLong, and a parse failure is logged
	 * at warn with the default used.
	 */
	private static long readConfigLongProperty(final Properties properties, final String propName,
			final long defaultVal) {

		try {
			final String propValStr = properties.getProperty(propName, String.valueOf(defaultVal));
			return Long.parseLong(propValStr);
		} catch (Exception e) {
			logger.warn("Cannot parse {} due to error, default value is {}", propName, defaultVal, e);
			return defaultVal;
		}
	}

	/**
	 * Boolean.valueOf does not throw on bad text: only 'true' in any letter case gives true, so a
	 * value such as 'yes' reads as false rather than as the default.
	 */
	private static boolean readConfigBooleanProperty(final Properties properties, final String propName,
			final boolean defaultVal) {

		try {
			final String propValStr = properties.getProperty(propName, String.valueOf(defaultVal));
			return Boolean.valueOf(propValStr);
		} catch (Exception e) {
			logger.warn("Cannot parse {} due to error, default value is {}", propName, defaultVal, e);
			return defaultVal;
		}
	}

	/**
	 * @param configProps
	 * @return CloseableHttpClient built using the configProps and the predefined
	 *         constants.
	 */
	public static CloseableHttpClient buildHttpClient(final Properties configProps, final String logPrefix) {
		// Each setting is read from configProps with its own default, so any subset of keys may be
		// present; logPrefix only labels the log lines written at the end.
		final int maxConns = readConfigIntProperty(configProps, AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PROP,
				DEFAULT_MAX_HTTP_CONNS);

		final int maxConnsPerRoute = readConfigIntProperty(configProps,
				AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PERROUTE_PROP, DEFAULT_MAX_HTTP_CONNS_PER_ROUTE);

		final int socketTimeout = readConfigIntProperty(configProps, AUTHFILTER_HTTPCLIENT_SOCKET_TIMEOUT_PROP,
				DEFAULT_SOCKET_TIMEOUT);

		final int connectTimeout = readConfigIntProperty(configProps, AUTHFILTER_HTTPCLIENT_CONNECT_TIMEOUT_PROP,
				DEFAULT_CONNECT_TIMEOUT);

		final int connectionReqTimeout = readConfigIntProperty(configProps,
				AUTHFILTER_HTTPCLIENT_CONNECTION_REQUEST_TIMEOUT_PROP, DEFAULT_CONNECTION_REQUEST_TIMEOUT);

		final long keepAliveTimeout = readConfigLongProperty(configProps,
				AUTHFILTER_HTTPCLIENT_KEEP_ALIVE_TIMEOUT_PROP, IICSConnectionKeepAliveStrategy.DEFAULT_KEEP_ALIVE_TIMEOUT);

		final boolean disableConnectionState = readConfigBooleanProperty(configProps,
				AUTHFILTER_HTTPCLIENT_DISABLE_CONNECTION_STATE_PROP, DEFAULT_DISABLE_CONNECTION_STATE);

		final boolean retryEnable = readConfigBooleanProperty(configProps, AUTHFILTER_HTTPCLIENT_RETRY_ENABLE_PROP,
				DEFAULT_HTTPCLIENT_RETRY_ENABLE);

		final int retryMaxcount = readConfigIntProperty(configProps, AUTHFILTER_HTTPCLIENT_RETRY_MAX_COUNT_PROP,
				DEFAULT_HTTPCLIENT_RETRY_MAX_COUNT);

		final long retrySleepOnBadgwMillis = readConfigLongProperty(configProps,
				AUTHFILTER_HTTPCLIENT_RETRY_SLEEP_ON_BADGW_MILLIS_PROP,
				DEFAULT_HTTPCLIENT_RETRY_SLEEP_ON_BADGW_MILLIS);

		final long retryMaxElapsedTimeMillis = readConfigLongProperty(configProps,
				AUTHFILTER_HTTPCLIENT_RETRY_MAX_ELAPSED_TIME_MILLIS_PROP,
				DEFAULT_HTTPCLIENT_RETRY_MAX_ELAPSED_TIME_MILLIS);

		// building request config
		final RequestConfig defaultRequestConfig = RequestConfig.custom().setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(connectionReqTimeout).setSocketTimeout(socketTimeout).build();

		// Create standard HTTP client configuration
		HttpClientBuilder builder = HttpClients.custom().disableContentCompression().useSystemProperties()
				.setDefaultRequestConfig(defaultRequestConfig).setMaxConnTotal(maxConns)
				.setMaxConnPerRoute(maxConnsPerRoute);

		// The one handler object serves two roles: it decides whether an IOException is retried
		// and whether a response is retried as service-unavailable.
		if (retryEnable) {
			final HTTPClientRetryHandler httpClientRetryHandler = new HTTPClientRetryHandler(retryMaxcount,
					retrySleepOnBadgwMillis, retryMaxElapsedTimeMillis);

			builder.setRetryHandler(httpClientRetryHandler)
					.setServiceUnavailableRetryStrategy(httpClientRetryHandler);
		}

		if (disableConnectionState) {
			builder.disableConnectionState();
		}

		// Always installed; responses without a keep-alive timeout use keepAliveTimeout, which
		// defaults to 300000 ms.
		builder.setKeepAliveStrategy(new IICSConnectionKeepAliveStrategy(keepAliveTimeout));

		// The loaded object is registered as both a request and a response interceptor, so the
		// class must implement both interfaces.
		Object tracingInterceptor =
				HelperUtil.createInstanceNonBlocking(HelperUtil.OPEN_TRACING_REQUEST_INTERCEPTOR_CLASSNAME);
		if (tracingInterceptor != null) {
			builder.addInterceptorLast((HttpRequestInterceptor) tracingInterceptor);
			builder.addInterceptorLast((HttpResponseInterceptor) tracingInterceptor);
		}

		Object metricsInterceptor =
				HelperUtil.createInstanceNonBlocking(HelperUtil.METRICS_REQUEST_INTERCEPTOR_CLASSNAME);
		if (metricsInterceptor != null) {
			builder.addInterceptorLast((HttpRequestInterceptor) metricsInterceptor);
			builder.addInterceptorLast((HttpResponseInterceptor) metricsInterceptor);
		}

		final CloseableHttpClient configuredHttpClient = builder.build();

		logger.info("{} httpClient max connection config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PROP, maxConns);

		logger.info("{} httpClient max connection per route config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_MAXCONNECTION_PERROUTE_PROP, maxConnsPerRoute);

		logger.info("{} httpClient socket timeout config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_SOCKET_TIMEOUT_PROP, socketTimeout);

		logger.info("{} httpClient connect timeout config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_CONNECT_TIMEOUT_PROP, connectTimeout);

		logger.info("{} httpClient connection request timeout config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_CONNECTION_REQUEST_TIMEOUT_PROP, connectionReqTimeout);

		logger.info("{} httpClient retry enable config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_RETRY_ENABLE_PROP, retryEnable);

		logger.info("{} httpClient retry maxRetryCount config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_RETRY_MAX_COUNT_PROP, retryMaxcount);

		logger.info("{} httpClient retry sleepBetweenBadgateway config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_RETRY_SLEEP_ON_BADGW_MILLIS_PROP, retrySleepOnBadgwMillis);

		logger.info("{} httpClient retry maxelapsedtime config:{}, value:{}", logPrefix,
				AUTHFILTER_HTTPCLIENT_RETRY_MAX_ELAPSED_TIME_MILLIS_PROP, retryMaxElapsedTimeMillis);

		return configuredHttpClient;
	}

	/**
	 * @param clzName
	 * @return an instance of the specified clzName or null.
	 *         This allows use of optional classes w/o forcing compile time errors.
	 */
	public static Object createInstanceNonBlocking(final String clzName) {
		// Any Exception, such as a missing class or no accessible no-argument constructor, yields
		// null with a trace-level log, so callers must test the result for null.
		try {
			return Class.forName(clzName).newInstance();
		} catch (Exception e) {
			logger.trace("createInstance() - unable to load/create-instance; class={}, errorMessage={}",
					clzName, e.getMessage());
			return null;
		}
	}

	/**
	 * Loads a classpath resource through this class's loader; a missing resource becomes a
	 * FileNotFoundException and, like any other IOException during load, is rethrown wrapped in a
	 * RuntimeException.
	 */
	public static Properties readProperties(String fileName) {
		Properties prop = new Properties();
		InputStream input = null;
		try {
			logger.info("Loading properties from " + fileName);
			input = HelperUtil.class.getClassLoader().getResourceAsStream(fileName);
			if (input == null) {
				logger.error("Error loading properties, resource " + fileName + " not found");
				throw new FileNotFoundException(fileName + " not found");
			}
			// load a properties file
			prop.load(input);
			logger.info(fileName + " content:{}", prop);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					logger.error("Unable to close input stream from properties file. Still continuing app.");
				}
			}
		}
		return prop;
	}

	/**
	 * Returns false for null and for the empty string; whitespace such as ' ' counts as present.
	 */
	public static boolean isPresent(String value) {
		return value != null && !value.isEmpty();
	}

	@Deprecated
	public static Map<String, String> getUserInfoAttributesMap(String userName, String userId, String orgId,
			String sessionId, String currentOrgId) {
		Map<String, String> userInfoAttrs = new HashMap<String, String>();
		userInfoAttrs.put("XILC_un", userName);
		userInfoAttrs.put("XILC_uid", userId);
		userInfoAttrs.put("XILC_org", orgId);
		if (sessionId != null) {
			userInfoAttrs.put("XILC_sid", HashUtils.getHash(sessionId));
		}
		return userInfoAttrs;
	}

	/**
	 * The session id is stored only as HashUtils.getHash of it, and the XILC_sid key is omitted
	 * when it is null; the other three values are put even when null.
	 */
	public static Map<String, String> getUserInfoAttributesMap(String userName, String userId, String orgId,
			String sessionId) {
		Map<String, String> userInfoAttrs = new HashMap<String, String>();
		userInfoAttrs.put("XILC_un", userName);
		userInfoAttrs.put("XILC_uid", userId);
		userInfoAttrs.put("XILC_org", orgId);
		if (sessionId != null) {
			userInfoAttrs.put("XILC_sid", HashUtils.getHash(sessionId));
		}
		return userInfoAttrs;
	}

	/**
	 * Delegates with the user's name, id, org id and session id, so userInfo itself must not be
	 * null.
	 */
	public static Map<String, String> getUserInfoAttributesMap(IUserInfo userInfo) {
		return getUserInfoAttributesMap(userInfo.getName(), userInfo.getId(), userInfo.getOrgId(),
				userInfo.getSessionId());
	}

	public static Map<String, String> getServiceInfoAttributesMap(String serviceName) {
		Map<String, String> serviceInfoAttrs = new HashMap<String, String>();
		serviceInfoAttrs.put("XILC_sn", serviceName);
		return serviceInfoAttrs;
	}

	public static Map<String, String> getServiceInfoAttributesMap(IServiceInfo serviceInfo) {
		return getServiceInfoAttributesMap(serviceInfo.getName());
	}

	/**
	 * Uses the same XILC_org and XILC_sid keys as the user map, with the session id hashed and
	 * omitted when null.
	 */
	public static Map<String, String> getAgentInfoAttributesMap(String agentId, String orgId, String sessionId) {
		Map<String, String> agentInfoAttrs = new HashMap<String, String>();
		agentInfoAttrs.put("XILC_aid", agentId);
		agentInfoAttrs.put("XILC_org", orgId);
		if (sessionId != null) {
			agentInfoAttrs.put("XILC_sid", HashUtils.getHash(sessionId));
		}
		return agentInfoAttrs;
	}

	public static Map<String, String> getAgentInfoAttributesMap(IAgentInfo agentInfo) {
		return getAgentInfoAttributesMap(agentInfo.getId(), agentInfo.getOrgId(), agentInfo.getSessionId());
	}

	/**
	 * Copies each entry into the SLF4J MDC of the calling thread, writing '-' for null values;
	 * keys already present are overwritten.
	 */
	public static void populateMDCProperties(Map<String, String> mdcProps) {
		for (Map.Entry<String, String> mdcProp : mdcProps.entrySet()) {
			String mdcValue = mdcProp.getValue();
			MDC.put(mdcProp.getKey(), (mdcValue == null) ? "-" : mdcValue);
		}
	}

	/**
	 * Removes only the given keys, so passing the key set of the map given to
	 * populateMDCProperties removes exactly the keys it set.
	 */
	public static void clearMDCProperties(Set<String> mdcKeys) {
		for (String mdcKey : mdcKeys) {
			MDC.remove(mdcKey);
		}
	}

	/**
	 * Builds an ErrorInfo with the error's code, a message localized for locale (the JVM default
	 * when null) with args filled in, and the request id read from the MDC key XILC_req_id.
	 */
	public static String getErrorJson(SecurityError error, Locale locale, Object... args) {
		ErrorInfo info = new ErrorInfo();
		ErrorData eData = new ErrorData();
		eData.setCode(error.getErrorCode());
		eData.setMessage(
				LocalizationUtil.getLocalizedMessage((locale == null) ? Locale.getDefault() : locale, error, args));
		info.setErrorData(eData);
		// When no request id is in the MDC this is null, and Gson, built without serializeNulls,
		// leaves the field out of the JSON.
		eData.setRequestId(MDC.get("XILC_req_id"));
		return gson.toJson(info);
	}

	/**
	 * Runs executeRequest and parses its body into class c; on success the holder has the result,
	 * no error JSON and code -1, otherwise it carries the error JSON and HTTP code from
	 * executeRequest.
	 */
	public static <T> ResultHolder<T> getInfoFromUrl(HttpGet request, Locale locale, Class<T> c) throws IOException {
		ResultHolder<String> resp = executeRequest(request, locale);
		String responseStr = resp.getResult();
		if (responseStr != null) {
			T result;
			try {
				result = gson.fromJson(responseStr, c);
			} catch (Exception e) {
				// A body that is not valid JSON for c is reported as INTERNAL_SERVER_ERROR instead
				// of throwing.
				logger.error("Failed while deserializing object info json", e);
				return new ResultHolder<T>(null,
						getErrorJson(SecurityError.INTERNAL_SERVER_ERROR, locale),
						SecurityError.INTERNAL_SERVER_ERROR.getHttpCode());
			}
			return new ResultHolder<T>(result, null, -1);
		}
		else {
			return new ResultHolder<T>(null, resp.getErrorJson(), resp.getErrorCode());
		}
	}

	/**
	 * Same flow as the Class overload, but the target is a Type so generic shapes such as a list
	 * of a given class can be parsed.
	 */
	public static <T> ResultHolder<T> getInfoFromUrl(HttpGet request, Locale locale, Type type) throws IOException {
		ResultHolder<String> resp = executeRequest(request, locale);
		String responseStr = resp.getResult();
		if (responseStr != null) {
			T result;
			try {
				result = gson.fromJson(responseStr, type);
			} catch (Exception e) {
				logger.error("Failed while deserializing object info json", e);
				return new ResultHolder<T>(null, getErrorJson(SecurityError.INTERNAL_SERVER_ERROR, locale),
						SecurityError.INTERNAL_SERVER_ERROR.getHttpCode());
			}
			return new ResultHolder<T>(result, null, -1);
		}
		else {
			return new ResultHolder<T>(null, resp.getErrorJson(), resp.getErrorCode());
		}
	}

	/**
	 * Sends a GET on the shared client and reduces the outcome to a ResultHolder: the body string
	 * with code -1 on 200, otherwise a localized SecurityError JSON and its HTTP code.
	 */
	public static ResultHolder<String> executeRequest(HttpGet request, Locale locale) throws IOException {
		// Headers are added to the caller's request object: the logging context string from CTX
		// and an Accept of application/json.
		request.addHeader("X_INFA_LOG_CTX", CTX.getCtxString());
		request.addHeader("Accept", ContentType.APPLICATION_JSON.toString());		
		// A fresh context per call, so the URI, retry count and start time are not shared between
		// requests.
		final HttpClientContext localContext = HttpClientContext.create();
		localContext.setAttribute(HTTPCONTEXT_URI, request.getURI().toString());
		localContext.setAttribute(HTTPCONTEXT_CUR_RETRYCOUNT, 0);
		localContext.setAttribute(HTTPCONTEXT_REQ_STARTTIME_MILLIS, System.currentTimeMillis());
		
		CloseableHttpResponse httpResponse = null;
		HttpEntity entity = null;
		
		try
		{
			// Retries, when enabled, happen inside execute; an IOException reaching here means
			// they did not succeed or did not apply, and is reported as RETRYABLE_ERROR.
			httpResponse = getHttpClient().execute(request, localContext);
		}
		catch(IOException ioEx){
			//Case when either exhausted retries, or unhandled IOException
			logger.warn("Either unhandled IOException or exhausted retries.", ioEx);
			return new ResultHolder<String>(null, 
					getErrorJson(SecurityError.RETRYABLE_ERROR, locale),
					SecurityError.RETRYABLE_ERROR.getHttpCode());
		}

		try {
			if(httpResponse.getStatusLine() == null) {
				logger.error("Check connection. Problem while sending get request on  url - " + sanitize(request.getURI().toString()));
				return null;
			}
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// 204, 401 and 400 all map to AUTHENTICATION_FAILURE without reading the body.
			if (responseCode == HttpStatus.SC_NO_CONTENT || responseCode == HttpStatus.SC_UNAUTHORIZED || responseCode == HttpStatus.SC_BAD_REQUEST) {
				logger.info("Invalid response code:{}", sanitize(String.valueOf(responseCode)));
				return new ResultHolder<String>(null, getErrorJson(SecurityError.AUTHENTICATION_FAILURE, locale),
						SecurityError.AUTHENTICATION_FAILURE.getHttpCode());
			} 
			else if(isRetryableResponseCode(responseCode)) {
				// 408, 502, 503 and 504 map to RETRYABLE_ERROR, also without reading the body.
				logger.info("Retryable error code {}.", sanitize(String.valueOf(responseCode)));
				return new ResultHolder<String>(null, getErrorJson(SecurityError.RETRYABLE_ERROR, locale),
						SecurityError.RETRYABLE_ERROR.getHttpCode());
			}
			else {
				// Any other code reads the body; a response with no entity is treated as
				// AUTHENTICATION_FAILURE.
				entity = httpResponse.getEntity();
				if (entity == null) {
					logger.error("Got invalid HTTP response with code {} from url {}", sanitize(String.valueOf(responseCode)),
							sanitize(request.getURI().toString()));
					return new ResultHolder<String>(null,
							getErrorJson(SecurityError.AUTHENTICATION_FAILURE, locale),
							SecurityError.AUTHENTICATION_FAILURE.getHttpCode());
				}
	
				InputStream is = entity.getContent();
				ContentType contentType = ContentType.get(entity);
				// if the content type defines no charset we use UTF-8 as default
				String encoding = contentType == null || contentType.getCharset() == null ? "UTF-8" : contentType.getCharset().name();
				String responseStr = IOUtils.toString(is, encoding);
				// The body is read before this check so it can be logged; for example a 404 or 500
				// with a body logs that body and returns INTERNAL_SERVER_ERROR, and so does 201.
				if (responseCode != HttpStatus.SC_OK) {
					logger.error("Got unexpected HTTP response code {} from {} URL, response body: {}",sanitize(String.valueOf(responseCode)),
							sanitize(request.getURI().toString()), sanitize(responseStr));
					return new ResultHolder<String>(null,
							getErrorJson(SecurityError.INTERNAL_SERVER_ERROR, locale),
							SecurityError.INTERNAL_SERVER_ERROR.getHttpCode());
				}
				else {
					return new ResultHolder<String>(responseStr, null, -1);
				}
			}
		} finally {
			// Runs on every path after execute returned: consuming the entity (a no-op when it is
			// null) and closing the response release the connection back to the pool.
			EntityUtils.consume(entity);
			if (httpResponse != null) {
	            httpResponse.close();
	        }
		}
	}

	/**
	 * @param responseCode
	 * @return true if the responseCode is a retryable response, false if not
	 */
	public static boolean isRetryableResponseCode(int responseCode) {

		// Returns true only for 408, 502, 503 and 504; for example 500 or 429 give false.
		if((responseCode == HttpStatus.SC_BAD_GATEWAY) ||
			(responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE) ||
			(responseCode == HttpStatus.SC_GATEWAY_TIMEOUT) ||
			(responseCode == HttpStatus.SC_REQUEST_TIMEOUT) ){
			return true;
		}
		return false;
	}

	/**
	 * @param context
	 * @param exception
	 * @return true if the exception is retryable based on the REST verb of the request
	 */
	public static boolean isRetryableIOException(final HttpContext context, final IOException exception) {
		
		// Reads the request the client stored in the context; the cast requires it to be an
		// HttpRequestWrapper, and when no request is stored the method returns false.
		final HttpRequestWrapper req = (HttpRequestWrapper) context.getAttribute(HttpCoreContext.HTTP_REQUEST);
		
		//Only GET requests are retried
		if(req != null && "GET".equals(req.getMethod())){
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the status to result's error code and writes its error JSON as the body, so result must
	 * be a failed holder.
	 */
	public static <T> void writeError(HttpServletResponse response, ResultHolder<T> result)
			throws IOException {
		response.setStatus(result.getErrorCode());
		response.getOutputStream().print(result.getErrorJson());
		response.setContentType("application/json");
	}
	

	/**
	 * Renders error through getErrorJson with locale and args and writes it with the error's HTTP
	 * status.
	 */
	public static void writeError(HttpServletResponse response, Locale locale,
			SecurityError error, Object... args)
			throws IOException {
		response.setStatus(error.getHttpCode());
		response.getOutputStream().print(getErrorJson(error, locale, args));
		response.setContentType("application/json");
	}

	public static void writeAuthFailure(HttpServletResponse response, Locale locale)
			throws IOException {
		response.setStatus(SecurityError.SERVICE_AUTH_FAILURE.getHttpCode());
		response.getOutputStream().print(
				getErrorJson(SecurityError.SERVICE_AUTH_FAILURE, locale));
		response.setContentType("application/json");
	}
	
	/**
	 * Escapes the text with the OWASP Java encoder for a Java string context, so control
	 * characters such as CR and LF in URIs, codes or bodies appear escaped in log lines.
	 */
	public static String sanitize(String msg) {
        return Encode.forJava(msg);
    }

}
