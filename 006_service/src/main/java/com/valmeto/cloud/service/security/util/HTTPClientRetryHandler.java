package com.valmeto.cloud.service.security.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ServiceUnavailableRetryStrategy;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class is to handle retries of a HTTPClient request
 *
 */
public class HTTPClientRetryHandler implements HttpRequestRetryHandler, ServiceUnavailableRetryStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(HTTPClientRetryHandler.class);
    private final int maxRetryCount;
    private final long sleepBetweenRetryOnBadGatewayInMillis;
    private final long maxTimeInAuthFilterInMillis;

    public HTTPClientRetryHandler(int retryCount, long sleepBetweenRetryOnBadGatewayInMillis, long maxTimeInAuthFilterInMillis) {
        this.maxRetryCount = retryCount;
        this.sleepBetweenRetryOnBadGatewayInMillis = sleepBetweenRetryOnBadGatewayInMillis;
        this.maxTimeInAuthFilterInMillis = maxTimeInAuthFilterInMillis;
    }

    /**
     * Retries a request that failed with a retryable IOException, as long as the retry count
     * and the time spent in the filter stay below their limits.
     *
     * @param e       exception encountered
     * @param counter number of times request is executed
     * @param context context of current request
     * @return could we retry this exception or not
     */
    @Override
    public boolean retryRequest(IOException e, int counter, HttpContext context) {
        boolean retry = false;
        String uri = (String) context.getAttribute(HelperUtil.HTTPCONTEXT_URI);
        LOG.error("Auth filter retry handler. uri: {}, ex: {} ", uri, e);
        if (HelperUtil.isRetryableIOException(context, e)) {
            // Both retry paths read and write this same attribute. IOException retries and
            // response-code retries therefore share one budget, and the attribute must be set
            // before the request runs.
            Integer curRetryCount = (Integer) context.getAttribute(HelperUtil.HTTPCONTEXT_CUR_RETRYCOUNT);
            LOG.error("Auth filter retry handler. uri: {}, got Exception {}, curRetryCount {} ", uri, e != null ? e.getClass() : "null", curRetryCount);
            // The start time must be in the context. The code unboxes it without a null check.
            Long reqStarttimeInMillis = (Long) context.getAttribute(HelperUtil.HTTPCONTEXT_REQ_STARTTIME_MILLIS);
            long elapsedTimeInMillis = System.currentTimeMillis() - reqStarttimeInMillis;
            // Both limits must hold. With maxRetryCount 3, stored counts 0, 1 and 2 allow a retry
            // and 3 stops.
            if (curRetryCount < maxRetryCount && elapsedTimeInMillis < maxTimeInAuthFilterInMillis) {
                retry = true;
            } else {
                LOG.warn("Auth filter retry handler. exhausted retries/timeInFilter. uri: {}, curRetryCount {}, elapsedTimeInMillis {}", uri, curRetryCount, elapsedTimeInMillis);
            }
            // The count rises even when the retry is refused, so later checks keep failing.
            context.setAttribute(HelperUtil.HTTPCONTEXT_CUR_RETRYCOUNT, curRetryCount + 1);
        } else {
            LOG.warn("Auth filter retry handler. Did not retry on IOException. uri: {}, exception {} ", uri, e);
        }
        return retry;
    }

    /**
     * Retries a request whose response code is retryable, as long as the retry count
     * and the time spent in the filter stay below their limits.
     *
     * @param r       response received
     * @param counter number of times request is executed
     * @param context context of current request
     * @return true if the request should be retried
     */
    @Override
    public boolean retryRequest(HttpResponse r, int counter, HttpContext context) {
        boolean retry = false;
        int responseCode = r.getStatusLine().getStatusCode();
        if (HelperUtil.isRetryableResponseCode(responseCode)) {
            Integer curRetryCount = (Integer) context.getAttribute(HelperUtil.HTTPCONTEXT_CUR_RETRYCOUNT);
            String uri = (String) context.getAttribute(HelperUtil.HTTPCONTEXT_URI);
            LOG.error("Auth filter retry strategy. uri: {}, got responseCode {}, curRetryCount {} ", uri, responseCode, curRetryCount);
            Long reqStarttimeInMillis = (Long) context.getAttribute(HelperUtil.HTTPCONTEXT_REQ_STARTTIME_MILLIS);
            long elapsedTimeInMillis = System.currentTimeMillis() - reqStarttimeInMillis;
            // This applies the same two limits as the IOException path, against the shared count.
            if (curRetryCount < maxRetryCount && elapsedTimeInMillis < maxTimeInAuthFilterInMillis) {
                retry = true;
            } else {
                LOG.warn("Auth filter retry strategy. exhausted retries/timeInFilter. uri: {}, curRetryCount {}, elapsedTimeInMillis {}", uri, curRetryCount, elapsedTimeInMillis);
            }
            // The count rises even when the retry is refused, as in the IOException path.
            context.setAttribute(HelperUtil.HTTPCONTEXT_CUR_RETRYCOUNT, curRetryCount + 1);
        }
        return retry;
    }

    /**
     * HttpClient waits this long only between retries triggered by response codes. IOException
     * retries get no delay from this class.
     */
    @Override
    public long getRetryInterval() {
        return sleepBetweenRetryOnBadGatewayInMillis;
    }

}
