package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.util.HelperUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs cross-site request forgery (CSRF) protection by requiring that the XSRF cookie value
 * matches the XSRF request header whenever an HTTP request arrives with a cookie representing a
 * user session.
 */
public class CsrfFilter implements Filter
{
    /**
     * Writes only at debug level, so the cookie and header values it prints appear in logs only
     * when debug is on.
     */
    private static final Logger log = LoggerFactory.getLogger( CsrfFilter.class );


    /**
     * The name of the XSRF token: it is used both as the name of the HTTP cookie and as the name of the
     * HTTP header that must carry the same value.  Defaults to <code>{@value DEFAULT_XSRF_TOKEN_NAME}</code>.
     */
    public static final String PROP_XSRF_TOKEN_NAME = "csrffilter.xsrf_token_name";

    /**
     * Default xsrf token name/key/cookie, {@value DEFAULT_XSRF_TOKEN_NAME}
     */
    public static final String DEFAULT_XSRF_TOKEN_NAME = "XSRF_TOKEN";

    /**
     * Property prefix for all CsrfFilter properties is <code>{@value PROPERTY_PREFIX}</code>
     */
    public static final String PROPERTY_PREFIX = "csrffilter.";

    /**
     * Attribute name to check in the HttpServletRequest object:
     * If this attribute is present on the request, then the request is not filtered by CsrfFilter,
     * i.e. it bypasses CsrfFilter completely, i.e. it does not cause the CsrfFilter to require a valid
     * XSRF_TOKEN. 
     */
    public static final String CSRF_BYPASS_ATTRIBUTE_NAME = "csrfBypass"; 


    /**
     * Set once in init and used as both the cookie name and the header name; the match is exact
     * and case-sensitive.
     */
    String xsrfTokenName;
    String redirectUrl;

    public CsrfFilter()
    {
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException
    {
        final Properties prop = AuthenticationPropertiesProvider.getInstance().getProperties(PROPERTY_PREFIX, filterConfig);
        xsrfTokenName = getPropertyNonEmptyTrimmed(prop, PROP_XSRF_TOKEN_NAME, DEFAULT_XSRF_TOKEN_NAME);
        // Read from the authfilter.ma-service.url key, not from the csrffilter. prefix, and stays
        // null when that key is absent.
        redirectUrl = prop.getProperty( "authfilter.ma-service.url" ) == null ?
                      null : HelperUtil.sanitize(prop.getProperty("authfilter.ma-service.url"));
    }

    /**
     * Returns defaultValue when the key is missing or only whitespace; otherwise returns the
     * trimmed value, e.g. " MY_TOKEN " gives "MY_TOKEN".
     */
    static String getPropertyNonEmptyTrimmed(Properties properties, String key, String defaultValue) {
        String retVal = properties.getProperty(key);
        if ((retVal == null) || ((retVal = retVal.trim()).length() == 0)) {
            return defaultValue;
        }
        return retVal;
    }

    /**
     * URL-decodes the cookie as UTF-8, so "a%2Fb" becomes "a/b" and '+' becomes a space; a null
     * value stays null and leaves the cookie counted as absent.
     */
    static String getCookieValueDecoded(Cookie ck) throws UnsupportedEncodingException {
        String value = ck.getValue();
        if (value != null) {
            value = URLDecoder.decode(value, "UTF-8");
        }
        return value;
    }

    @Override
    public void doFilter( final ServletRequest request,
                          final ServletResponse response,
                          final FilterChain chain )
        throws IOException, ServletException
    {
        // Checked before the HTTP casts, so an earlier filter can exempt a request by setting this
        // attribute to any non-null value.
        if (request.getAttribute(CSRF_BYPASS_ATTRIBUTE_NAME) != null) {
            // requests carrying the csrfBypass attribute skip the CSRF check entirely
            chain.doFilter(request, response);
            return;
        }
        final HttpServletRequest req = (HttpServletRequest) request;
        final HttpServletResponse res = (HttpServletResponse) response;

        // see if the incoming request has a session id cookie and a matching xsrf cookie and an 
        // xsrf cookie header.

        boolean sessionIdCookiePresent = false;
        boolean xsrfCookiePresent = false;
        String xsrfCookieValue = null;

        // getCookies returns null, not an empty array, when the request has no cookies.
        if (req.getCookies() != null) {
            for (final Cookie ck : req.getCookies()) {
                if ("USER_SESSION".equals(ck.getName())) {
                    sessionIdCookiePresent = true;
                }
                if (xsrfTokenName.equals(ck.getName())) {
                    if ((xsrfCookieValue = getCookieValueDecoded(ck)) != null) {
                        xsrfCookiePresent = true;
                    }
                }
            }
        }
        // a request with a user session must carry an xsrf cookie whose value equals the xsrf header;
        // otherwise it is redirected.
        if (sessionIdCookiePresent) {
            // A request without the USER_SESSION cookie skips this check. A missing header gives
            // null, so equals fails and the request is redirected.
            if (!xsrfCookiePresent || !xsrfCookieValue.equals(req.getHeader(xsrfTokenName))) {
                log.debug("csrf redirect: sessionIdCookiePresent[{}] xsrfCookiePresent[{}] " +
                          "xsrfCookieValue[{}] xsrf header value[{}]",
                          sessionIdCookiePresent, xsrfCookiePresent, HelperUtil.sanitize(xsrfCookieValue),
                          HelperUtil.sanitize(req.getHeader(xsrfTokenName)));
                // The return keeps the chain from running after the redirect has been sent.
                res.sendRedirect(redirectUrl);
                return;
            }
        }
        chain.doFilter( request, response);
    }

    @Override
    public void destroy()
    {
    }
}
