/*
 * Fetches and caches one access token for service-to-service calls, replacing it once its expiry
 * time has passed. The nested builder collects HTTP client, endpoint and cache settings, and its
 * build() wires an HttpClient, a JWTTokenValidator and a Guava LoadingCache into a new instance.
 * getServiceToken runs a CacheLookupJob on the caller's thread, and a cache miss makes the loader
 * run a TokenFetchJob. That job sends a GET to the login URL, parses the JSON body, validates the
 * token and records its expiry claim. A cached entry whose expiry has passed is invalidated and
 * looked up once more, which loads a fresh token.
 */
package com.valmeto.cloud.service.security.tokenbasedauth.service.token.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmeto.cloud.commons.logmon.ctx.CTX;
import com.valmeto.cloud.service.security.TokenType;
import com.valmeto.cloud.service.security.tokenbasedauth.JWTTokenValidator;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.nimbusds.jwt.JWTClaimsSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServiceTokenCache is a HttpClient based LoadingCache to retrieve access tokens for service to service communication.
 * This cache will retrieve service token from the IDS through HttpClient, or use
 * cached version if available and not expired.
 * 
 * NOTE: This cache works under the assumption that content of service token is immutable, till it gets
 *       selected for revocation in the cache.
 */
public class ServiceTokenCache {
    private final static Logger LOG = LoggerFactory.getLogger(ServiceTokenCache.class);
    /**
     * Every lookup and invalidation uses this one key, so the cache never holds more than one
     * entry.
     */
    private static final String SERVICE_TOKEN_CACHE_ENTRY_NAME = "SERVICE_TOKEN";

    /**
     * Created once when the class loads and kept as Object, because either may be null. build()
     * adds each one to the client only when it is non-null.
     */
    private final static Object tracingHttpInterceptor = HelperUtil
            .createInstanceNonBlocking("com.valmeto.cloud.service.opentracing.OpenTracingHttpRequestInterceptor");
    private final static Object metricsHttpInterceptor = HelperUtil
            .createInstanceNonBlocking("com.valmeto.cloud.service.metrics.MetricsHttpRequestInterceptor");
            
    /**
     * The base URL with its trailing slash removed, joined to the login path by build(). The cache
     * loader reads it again on every miss.
     */
    private String svcLoginAsUrl;
    private CloseableHttpClient httpClient;
    /**
     * Only set and read here. ServiceTokenCacheSingleton.dinit() shuts it down when it is
     * non-null.
     */
    private ExecutorService service;
    private ServiceTokenCacheBuilder builder;
    /**
     * Keyed by SERVICE_TOKEN_CACHE_ENTRY_NAME. It is filled by the loader built in
     * ServiceTokenCacheBuilder.build().
     */
    private LoadingCache<String, ServiceTokenCacheEntry> tokenCache;
    /**
     * Checks each fetched token and supplies the expiry claim that CacheLookupJob compares against
     * the current time.
     */
    private JWTTokenValidator tokenValidator;


    /**
     * ServiceTokenCacheBuilder is used to configure parameters for the ServiceTokenCache.
     */
    public static class ServiceTokenCacheBuilder {
        boolean keepAlive = true;
        boolean reUseAddress = true;

        /**
         * These three values feed getRequestConfig(): the time to open a connection, the time to
         * wait for a pooled connection, and the read inactivity timeout, all in milliseconds.
         */
        int connectTimeoutMilli = 60000;
        int connectRequestTimeoutMilli = 60000;
        int socketTimeoutMilli = 6000;

        boolean tcpNoDelay = true;
        int ioThreadCount = 4;
        int maxConnectionTotal = 200;
        int maxConnectionPerRoute = 100;

        /**
         * The base address of the token service. build() strips one trailing slash before
         * appending the login and key-set paths.
         */
        String idsUrl = "https://auth-host.example/identity-service";
        String svcLoginAs = "/podlink/api/v1/Token/LoginAsService";

        /**
         * Null unless set. It is passed unchanged to the JWTTokenValidator constructor.
         */
        String tokenBlacklistFileUrl;

        // default cache size
        long tokenCacheSize = 1;

        // default cache timeout in milliseconds (for cleaning up stale-entry after going over the time-limit)
        long tokenCacheTimeoutMilliseconds = 298 * 60 * 1000;

        public long getTokenCacheSize() {
            return tokenCacheSize;
        }

        /**
         * The default of 298 * 60 * 1000 works out to 17,880,000 ms, or 298 minutes. It is passed
         * to expireAfterWrite, so an entry is dropped that long after it was loaded, whatever its
         * expiry claim says.
         */
        public long getTokenCacheTimeoutMilliseconds() {
            return tokenCacheTimeoutMilliseconds;
        }

        public ServiceTokenCacheBuilder setServiceLoginAs(final String svcLoginAs) {
            this.svcLoginAs = svcLoginAs;
            return this;
        }

        public ServiceTokenCacheBuilder setTokenCacheSize(long tokenCacheSize) {
            this.tokenCacheSize = tokenCacheSize;
            return this;
        }

        public ServiceTokenCacheBuilder setTokenCacheTimeoutMilliseconds(long tokenCacheTimeoutMilliseconds) {
            this.tokenCacheTimeoutMilliseconds = tokenCacheTimeoutMilliseconds;
            return this;
        }

        public String getIdsUrl() {
            return idsUrl;
        }

        public String getServiceLoginAs() {
            return svcLoginAs;
        }

        public String getTokenBlacklistFileUrl() {
            return tokenBlacklistFileUrl;
        }
        public int getMaxConnectionTotal() {
            return maxConnectionTotal;
        }


        public int getMaxConnectionPerRoute() {
            return maxConnectionPerRoute;
        }


        public boolean isKeepAlive() {
            return keepAlive;
        }


        public boolean isReUseAddress() {
            return reUseAddress;
        }


        public int getConnectTimeoutMilli() {
            return connectTimeoutMilli;
        }


        public int getConnectRequestTimeoutMilli() {
            return connectRequestTimeoutMilli;
        }


        public int getSocketTimeoutMilli() {
            return socketTimeoutMilli;
        }
        public boolean isTcpNoDelay() {
            return tcpNoDelay;
        }


        public int getIoThreadCount() {
            return ioThreadCount;
        }

        public ServiceTokenCacheBuilder setKeepAlive(boolean keepAlive) {
            this.keepAlive = keepAlive;
            return this;
        }

        public ServiceTokenCacheBuilder setReUseAddress(boolean reUseAddress) {
            this.reUseAddress = reUseAddress;
            return this;
        }

        public ServiceTokenCacheBuilder setConnectTimeoutMilli(int connectTimeoutMilli) {
            this.connectTimeoutMilli = connectTimeoutMilli;
            return this;
        }

        public ServiceTokenCacheBuilder setConnectRequestTimeoutMilli(int connectRequestTimeoutMilli) {
            this.connectRequestTimeoutMilli = connectRequestTimeoutMilli;
            return this;
        }

        public ServiceTokenCacheBuilder setSocketTimeoutMilli(int socketTimeoutMilli) {
            this.socketTimeoutMilli = socketTimeoutMilli;
            return this;
        }

        public ServiceTokenCacheBuilder setTcpNoDelay(boolean tcpNoDelay) {
            this.tcpNoDelay = tcpNoDelay;
            return this;
        }

        public ServiceTokenCacheBuilder setIoThreadCount(int ioThreadCount) {
            this.ioThreadCount = ioThreadCount;
            return this;
        }
        public ServiceTokenCacheBuilder setMaxConnectionTotal(int maxConnectionTotal) {
            this.maxConnectionTotal = maxConnectionTotal;
            return this;
        }
        public ServiceTokenCacheBuilder setMaxConnectionPerRoute(int maxConnectionPerRoute) {
            this.maxConnectionPerRoute = maxConnectionPerRoute;
            return this;
        }
        public ServiceTokenCacheBuilder setIdsUrl(final String idsUrl) {
            this.idsUrl = idsUrl;
            return this;
        }

        public ServiceTokenCacheBuilder setTokenBlacklistFileUrl(final String tokenBlacklistFileUrl) {
            this.tokenBlacklistFileUrl = tokenBlacklistFileUrl;
            return this;
        }
        /**
         * Maps the three timeout fields onto HttpClient's connection-request, connect and socket
         * timeouts. This becomes the default for every request the built client sends.
         */
        RequestConfig getRequestConfig() {
            final RequestConfig requestConfig = RequestConfig.custom()
                                                             .setConnectionRequestTimeout(connectRequestTimeoutMilli)
                                                             .setConnectTimeout(connectTimeoutMilli)
                                                             .setSocketTimeout(socketTimeoutMilli)
                                                             .build();
            return requestConfig;
        }

        /**
         * Each call creates a new HttpClient, validator and cache, so two calls give two
         * independent caches and connection pools.
         */
        public ServiceTokenCache build() {
            final ServiceTokenCache svcTokenCache = new ServiceTokenCache();

            // Compression is disabled, and system properties such as proxy settings are honoured.
            // The pool is capped at maxConnectionTotal overall and maxConnectionPerRoute per host.
            final HttpClientBuilder builder = HttpClients.custom()
                                                         .disableContentCompression()
                                                         .useSystemProperties()
                                                         .setMaxConnTotal(getMaxConnectionTotal())
                                                         .setMaxConnPerRoute(getMaxConnectionPerRoute())
                                                         .setDefaultRequestConfig(getRequestConfig());

            // Add interceptors if there are any
            if (ServiceTokenCache.tracingHttpInterceptor != null) {
                // The same object is registered as both a request and a response interceptor, so a
                // non-null instance must implement both interfaces or these casts throw
                // ClassCastException.
                builder.addInterceptorLast((HttpRequestInterceptor)tracingHttpInterceptor);
                builder.addInterceptorLast((HttpResponseInterceptor)tracingHttpInterceptor);
            }
            if (ServiceTokenCache.metricsHttpInterceptor != null) {
                builder.addInterceptorLast((HttpRequestInterceptor)metricsHttpInterceptor);
                builder.addInterceptorLast((HttpResponseInterceptor)metricsHttpInterceptor);
            }

            // The loader below captures this local client, so a later setHttpClient call does not
            // change which client fetches tokens.
            final CloseableHttpClient httpClient = builder.build();
            svcTokenCache.setHttpClient(httpClient);
            svcTokenCache.setBuilder(this);

            // Removes only a single slash at the end; for example "base/" becomes "base", while
            // "base//" becomes "base/".
            final String idsUrl = getIdsUrl().replaceAll("/$", "");
            svcTokenCache.setServiceLoginAsUrl(idsUrl + getServiceLoginAs());

            // The key-set URL is built from the stripped base. The third argument is the
            // configured value as given, so it still carries any trailing slash.
            svcTokenCache.setTokenValidator(new JWTTokenValidator(idsUrl + "/podlink/api/v1/Token/jwks.json",
                                                                  tokenBlacklistFileUrl, this.idsUrl));

            // Initialize the token cache
            final LoadingCache<String, ServiceTokenCacheEntry> tokenCache = CacheBuilder.newBuilder()
                                                                                        .maximumSize(getTokenCacheSize())
                                                                                        .concurrencyLevel(20)
                                                                                        .expireAfterWrite(getTokenCacheTimeoutMilliseconds(),
                                                                                                          TimeUnit.MILLISECONDS)
                                                                                        .build(new CacheLoader<String, ServiceTokenCacheEntry>() {
                // Guava runs this only on a miss, and concurrent callers asking for the same key
                // wait for this single load instead of fetching in parallel.
                @Override
                public ServiceTokenCacheEntry load(final String svcTokenIdentifier) throws Exception {
                    LOG.debug(
                            "[Cache-Miss]--> loading service token. Thread Name: " + Thread.currentThread().getName());
                    // A new job is made for every load. The login URL and validator are read from
                    // the instance at this moment, so setters called after build() take effect on
                    // the next load.
                    final TokenFetchJob tokenFetchJob = new TokenFetchJob(httpClient, svcTokenCache.getServiceLoginAsUrl(), svcTokenCache.getTokenValidator());
                    return tokenFetchJob.loadServiceTokenCacheEntry();
                }
            });

            // Set token cache on the instance
            svcTokenCache.setTokenCache(tokenCache);

            // The instance returned here is fully wired; no further setter calls are needed before
            // getServiceToken.
            return svcTokenCache;
        }
    }


    /**
     * Return service token builder.
     * 
     * @return ServiceTokenCacheBuilder. ServiceTokenCacheBuilder.
     */
    public static ServiceTokenCacheBuilder builder() {
        // Returns a builder holding the defaults above. Nothing is built until build() is called.
        return new ServiceTokenCacheBuilder();
    }


    /**
     * Gets Token Cache.
     * 
     * @return LoadingCache. LoadingCache.
     */
    public LoadingCache<String, ServiceTokenCacheEntry> getTokenCache() {
        return tokenCache;
    }


    /**
     * Sets Token Cache.
     * 
     * @param tokenCache Token Cache.
     */
    public void setTokenCache(final LoadingCache<String, ServiceTokenCacheEntry> tokenCache) {
        // Replacing the cache discards whatever token the previous cache held. The next
        // getServiceToken then goes through the new cache's loader.
        this.tokenCache = tokenCache;
    }


    /**
     * Creates a new ServiceTokenCache.
     */
    private ServiceTokenCache() {
        // Private, so instances come only from ServiceTokenCacheBuilder.build(), which sets every
        // field that lookups need.
        super();
    }


    /**
     * Gets Service Login As url.
     * 
     * @return String. Service Login As url.
     */
    public String getServiceLoginAsUrl() {
        return svcLoginAsUrl;
    }


    /**
     * Sets Service Login As url.
     * 
     * @param svcLoginAsUrl Service Login As url.
     */
    public void setServiceLoginAsUrl(final String svcLoginAsUrl) {
        // The loader reads this field on each miss, so a change applies from the next token load
        // onward.
        this.svcLoginAsUrl = svcLoginAsUrl;
    }


    /**
     * Gets HttpClient.
     * 
     * @return CloseableHttpClient. HttpClient.
     */
    public CloseableHttpClient getHttpClient() {
        return httpClient;
    }


    /**
     * Sets HttpClient.
     * 
     * @param httpClient HttpClient.
     */
    public void setHttpClient(final CloseableHttpClient httpClient) {
        // Only affects callers of getHttpClient, such as dinit() closing it. The cache loader
        // keeps the client captured in build().
        this.httpClient = httpClient;
    }


    /**
     * Gets Service Executor.
     * 
     * @return ExecutorService. Service Executor.
     */
    public ExecutorService getService() {
        return service;
    }


    /**
     * Sets service executor.
     * 
     * @param service Service executor.
     */
    public void setService(final ExecutorService service) {
        this.service = service;
    }


    /**
     * Gets Token Cache Builder.
     * 
     * @return ServiceTokenCacheBuilder. Token Cache Builder.
     */
    public ServiceTokenCacheBuilder getBuilder() {
        return builder;
    }


    /**
     * Sets Token Cache builder.
     * 
     * @param builder Service Token CacheBuilder.
     */
    public void setBuilder(ServiceTokenCacheBuilder builder) {
        // Holds the builder that created this instance, so its settings stay readable after
        // build().
        this.builder = builder;
    }


    /**
     * Gets JWTTokenValidator.
     * 
     * @return JWTTokenValidator. JWTTokenValidator.
     */
    protected JWTTokenValidator getTokenValidator() {
        return tokenValidator;
    }


    /**
     * Sets JWTTokenValidator.
     * 
     * @param tokenValidator JWTTokenValidator.
     */
    public void setTokenValidator(JWTTokenValidator tokenValidator) {
        // Read by the loader on each miss, so the new validator checks the next fetched token.
        this.tokenValidator = tokenValidator;
    }


    /**
     * One fetched token and its expiry. The loader only returns an entry whose token is non-empty
     * and whose expireTime is non-null.
     */
    public static class ServiceTokenCacheEntry {
        String token;
        /**
         * Taken from the token's expiration claim. CacheLookupJob treats the entry as stale once
         * the current time reaches it.
         */
        Date expireTime;

        public String getToken() {
            return token;
        }

        public Date getExpireTime() {
            return expireTime;
        }

        public void setToken(final String token) {
            this.token = token;
        }

        public void setExpireTime(final Date expireTime) {
            this.expireTime = expireTime;
        }

        @Override
        public String toString() {
            // Prints only the expiry time, so log lines and exception messages that include an
            // entry never show the token string.
            return String.format("ServiceTokenCacheEntry={expireTime: %s", expireTime);
        }
    }

    /**
     * Carries the stale entry so the message can report its expiry. Only CacheLookupJob throws and
     * catches it.
     */
    static class TokenExpiredException extends Exception {
        ServiceTokenCacheEntry staleEntry;
        private static final long serialVersionUID = -8948643065811010096L;

        public TokenExpiredException(final ServiceTokenCacheEntry e, final String string) {
            super(string);
            this.staleEntry = e;
        }

        @Override
        public String getMessage() {
            // Appends the entry's toString, for example "token-expired -
            // ServiceTokenCacheEntry={expireTime: ...".
            return super.getMessage() + " - " + staleEntry;
        }
    }

    /**
     * Runs one lookup against the given cache. getServiceToken invokes call() directly rather than
     * submitting it to an executor.
     */
    static class CacheLookupJob implements Callable<String> {
        final LoadingCache<String, ServiceTokenCacheEntry> cache;

        public CacheLookupJob(final LoadingCache<String, ServiceTokenCacheEntry> cache) {
            this.cache = cache;
        }

        /**
         * Returns the cached or freshly loaded entry. If its expiry has been reached, it removes
         * the entry and throws, so the caller can look up again.
         */
        ServiceTokenCacheEntry loadOrInvalidateEntryIfExpiredAndThrowException()
                throws ExecutionException, TokenExpiredException {
            // Loads through the CacheLoader on a miss. Any failure in the loader, such as an HTTP
            // error or an invalid token, reaches the caller wrapped in an ExecutionException.
            ServiceTokenCacheEntry retVal = cache.get(SERVICE_TOKEN_CACHE_ENTRY_NAME);
            final Date now = new Date();
            if (retVal != null) {
                final Date exp = retVal.getExpireTime();
                // Stale when now equals or is after the expiry. For example, an expiry of 12:00:00
                // makes a lookup at exactly 12:00:00 stale. The expiry is never null here, because
                // the loader rejects entries without it.
                if (now.before(exp) == false) {
                    final ServiceTokenCacheEntry staleEntry = retVal;
                    retVal = null;
                    // Invalidate the stale token from the cache.
                    cache.invalidate(SERVICE_TOKEN_CACHE_ENTRY_NAME);
                    throw new TokenExpiredException(staleEntry, "token-expired");
                }
            }
            return retVal;
        }

        @Override
        public String call() throws Exception {
            ServiceTokenCacheEntry svcTokenCacheEntry = null;
            LOG.debug(String.format("Looking up service token."));
            try {
                svcTokenCacheEntry = loadOrInvalidateEntryIfExpiredAndThrowException();
            } catch (final TokenExpiredException see) {
                // The retry below is outside any catch. If the freshly loaded token is also
                // already expired, that second TokenExpiredException propagates to the caller.
                LOG.error(String.format(
                        "Cached Entry for service token is stale, Error-Details: %s, will try to get a new token",
                        see.getMessage()));
                // call the cache lookup again, and this time, the cache would load a fresh token
                // after invalidating the last one
                svcTokenCacheEntry = loadOrInvalidateEntryIfExpiredAndThrowException();
            }

            String retVal = null;
            if (svcTokenCacheEntry != null) {
                retVal = svcTokenCacheEntry.getToken();
            }

            // Must have one token.
            if (retVal == null) {
                // Logged as a warning only; the method still returns null in this case.
                LOG.warn(String.format("Can not obtain token information for service."));
            }
            LOG.debug(String.format("Found token information for service ==> Entry: %s", svcTokenCacheEntry));
            return retVal;
        }
    }

    /**
     * Performs one token request for the cache loader, using the client, login URL and validator
     * supplied at construction.
     */
    static class TokenFetchJob {
        private static final Logger logger = LoggerFactory.getLogger(TokenFetchJob.class);

        private JWTTokenValidator tokenValidator;
        CloseableHttpClient httpClient;
        String url;

        TokenFetchJob(final CloseableHttpClient httpClient, final String url, JWTTokenValidator tokenValidator) {
            this.url = url;
            this.httpClient = httpClient;
            this.tokenValidator = tokenValidator;
        }

        /**
         * A new request is built on each call. The header value comes from CTX.getCtxString() at
         * that moment, so it reflects the calling thread's current logging context.
         */
        HttpGet getHttpGetRequest() throws UnsupportedEncodingException {
            final HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("X_INFA_LOG_CTX", CTX.getCtxString());
            return httpGet;
        }

        String format = "TokenFetchJob={url= %s }";

        String getDescription() {
            return String.format(format, url);
        }

        /**
         * Returns an entry only when the body is a JSON object whose "token" member is a primitive
         * that passes validation and has an expiry. Every other outcome throws.
         */
        public ServiceTokenCacheEntry loadServiceTokenCacheEntry() throws Exception {
            CloseableHttpResponse httpResponse = null;
            try {

                final HttpGet get = getHttpGetRequest();

                // The response must be released in the finally block below, so the pooled
                // connection returns to the pool even when parsing or validation throws.
                httpResponse = httpClient.execute(get);
                String respVal = getResponseStr(httpResponse, url);

                // Some additional null check
                if (respVal == null) {
                    throw new Exception(
                            getDescription() + " --> Call Failed because, we received empty response");
                } 
                
                // Malformed JSON makes parse throw a JsonSyntaxException, which reaches the cache
                // as a load failure.
                final JsonParser parser = new JsonParser();
                JsonElement jsonTree = parser.parse(respVal);
                final ServiceTokenCacheEntry retVal = new ServiceTokenCacheEntry();
                // A body that is valid JSON but not an object, such as an array, skips this block
                // and fails the check below.
                if (jsonTree.isJsonObject()) {
                    JsonObject jo = jsonTree.getAsJsonObject();
                    JsonElement token = jo.get("token");

                    if (token != null && token.isJsonPrimitive()) {
                        final String tokenStr = token.getAsString();
                        retVal.setToken(tokenStr);
                        // A token that fails validation throws here, after setToken, but the entry
                        // is discarded because the exception leaves the method.
                        JWTClaimsSet claims =
                                        tokenValidator.validateTokenAndExtractClaims(tokenStr, TokenType.SERVICE_INFO);
                        retVal.setExpireTime(claims.getExpirationTime());
                    }
                }

                // lets make sure we have things set at this point
                if (retVal.getToken() == null || retVal.getToken().isEmpty() || retVal.getExpireTime() == null) {
                    // Also catches an empty token string and a token without an expiration claim.
                    // The message includes the full response body.
                    throw new Exception(
                            String.format("%s: responseBody: %s, can not find token", getDescription(), respVal));
                } 

                // Got all entries, send the info back
                return retVal;

            } finally {
                // close the http-connection once we finish doing our job.
                if (httpResponse != null) {
                    // Reads any remaining body before closing, so the connection can be reused by
                    // the pool.
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        EntityUtils.consume(entity);
                    }
                    httpResponse.close();
                }
            }
        }

        /**
         * Turns a response into its body text or throws. Status 204, any status of 400 or above, a
         * missing status line and a missing entity all raise an exception instead of returning
         * null.
         */
        public String getResponseStr(final CloseableHttpResponse httpResponse, final String uri) throws Exception {
            logger.debug("completed:" + httpResponse);
            logger.debug("Here is entity:" + httpResponse.getEntity());

            if (httpResponse.getStatusLine() == null) {
                logger.error(
                        getDescription() + ": Check connection. " + "Problem while sending get request on  url - "
                                + uri);
                throw new Exception(String.format("%s--> httpResponse: %s", getDescription(), httpResponse));
            }

            final int responseCode = httpResponse.getStatusLine().getStatusCode();

            // For example, 200 passes on, 204 fails even though it is a success code, and 401 or
            // 503 fail with the code in the message.
            if (responseCode == HttpStatus.SC_NO_CONTENT || responseCode >= HttpStatus.SC_BAD_REQUEST) {
                // Instead of sending null, let's throw an exception with the code
                logger.error(String.format("%s: ResponseCode: %s, StatusLine: %sm httpResponse: %s", getDescription(),
                        responseCode, httpResponse.getStatusLine(), httpResponse));
                throw new Exception(String.format("%s: ResponseCode: %s, %s", getDescription(), responseCode,
                        httpResponse.getStatusLine()));
            } 

            final HttpEntity entity = httpResponse.getEntity();
            if (entity == null) {
                // The string is joined first, and SLF4J then fills the two {} placeholders with
                // the response code and the URL.
                logger.error(getDescription() 
                        + "Got invalid HTTP response with code {} from url {}", responseCode, uri);
                throw new Exception(String.format("%s: ResponseCode: %s, %s: HttpEntity is null", getDescription(),
                        responseCode, httpResponse.getStatusLine()));
            }

            // get the response content
            InputStream is = null;
            // Failures to open the content stream are logged with the response and then rethrown
            // unchanged.
            try {
                is = entity.getContent();
            } catch (final UnsupportedOperationException e) {
                logger.error(String.format("%s-> Got Exception: %s HttpResponse: %s", getDescription(), e.getMessage(),
                        httpResponse), e);
                e.printStackTrace();
                throw e;
            } catch (final IOException e) {
                logger.error(String.format("%s-> Got Exception: %s, Response: %s", getDescription(), e.getMessage(),
                        httpResponse), e);
                e.printStackTrace();
                throw e;
            }

            // get the charset from the content type or set it to default
            final ContentType contentType = ContentType.get(entity);
            // Uses the charset from the Content-Type header, such as "application/json;
            // charset=ISO-8859-1". If the header or its charset is absent, UTF-8 is used.
            final String encoding = contentType == null || contentType.getCharset() == null ? "UTF-8" : contentType.getCharset().name();
            String responseStr = null;

            try {
                // Reads the whole body into memory. The stream is not closed here; the caller's
                // EntityUtils.consume and close in the finally block release it.
                responseStr = IOUtils.toString(is, encoding);
            } catch (final IOException e) {
                logger.error(String.format("%s-> Got Exception: %s, Response: %s", getDescription(), e.getMessage(),
                        httpResponse), e);
                e.printStackTrace();
                throw e;
            }

            // Logs only whether the body is null, not its contents, which would include the token.
            logger.debug(
                    String.format("%s--> [string:%s]", getDescription(), responseStr == null));
            return responseStr;
        }
    }


    /**
     * Retrieves the service token, loading it through the cache if needed.
     */
    public String getServiceToken() throws Exception {
        // Runs the lookup on the calling thread. This is the entry point for getting the token: it
        // returns the cached token, loads one on a miss, or reloads once when the cached one has
        // expired.
        return new CacheLookupJob(getTokenCache()).call();
    }
}
