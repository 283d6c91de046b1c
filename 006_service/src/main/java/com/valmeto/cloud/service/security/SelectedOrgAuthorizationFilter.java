/*
 * Guards requests that name a selected org: before the rest of the chain runs, it checks that the
 * caller's session may use that org and records the org id in SecurityContext for downstream code.
 * init wires two collaborators. An ISelectedOrgAuthFilterCallback makes the access decision, and
 * an ISelectedOrgIdProvider reads the org id from the request. Each comes from a setter called
 * beforehand, from a class name in the init parameters, or from a default. doFilter extracts the
 * org id, finds the session id, and hands both to SelectedOrgUtils together with the callback. A
 * denied or failed check writes an error response and stops the chain; otherwise the chain runs
 * and the org id is reset afterwards.
 */
package com.valmeto.cloud.service.security;

import com.valmeto.cloud.service.security.error.SecurityError;
import com.valmeto.cloud.service.security.exception.OrgAccessDeniedException;
import com.valmeto.cloud.service.security.org.DefaultSelectedOrgAuthFilterCallbackImpl;
import com.valmeto.cloud.service.security.org.ISelectedOrgAuthFilterCallback;
import com.valmeto.cloud.service.security.org.ISelectedOrgIdProvider;
import com.valmeto.cloud.service.security.org.SelectedOrgUtils;
import com.valmeto.cloud.service.security.util.HelperUtil;

import java.io.IOException;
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
import org.slf4j.helpers.MessageFormatter;

/**
 * Filter which is used to validate user's access to a particular org.
 * It reads the session id from the incoming request and checks access to the
 * selected org id, if one is present in the request.
 *
 * The filter sets the authorized org id in SecurityContext and allows the request
 * based on the validation done by the service callback.
 */
public class SelectedOrgAuthorizationFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getLogger(SelectedOrgAuthorizationFilter.class);

    /**
     * Makes the org access decision for a session. init keeps it when a setter already filled it;
     * otherwise init creates it from the serviceCallback init parameter or from the URL-based
     * default implementation.
     */
    private ISelectedOrgAuthFilterCallback serviceCallback;

    /**
     * Reads the selected org id from a request, filled by the same rules as serviceCallback; its
     * default delegates to SelectedOrgUtils.
     */
    private ISelectedOrgIdProvider selectedOrgIdProvider;

    /**
     * Passed to SelectedOrgUtils on every check; it stays false unless setIgnoreDenyMasterAccess
     * is called, because init never reads it.
     */
    private boolean ignoreDenyMasterAccess = false;

    public static final String INIT_PARAM_SERVICE_CALLBACK = "serviceCallback";
    public static final String INIT_PARAM_SELECTED_ORG_ID_PROVIDER = "selectedOrgIdProvider";
    /**
     * Property key for the license service URL. When no callback class is configured, it is
     * required together with the session service URL.
     */
    public static final String LIC_SERVICE_URL = "authfilter.lic-service.url";

    public void init(FilterConfig filterConfig) throws ServletException {
        String callbackClassName = filterConfig.getInitParameter(INIT_PARAM_SERVICE_CALLBACK);
        String selectedOrgIdProviderClassName = filterConfig.getInitParameter(INIT_PARAM_SELECTED_ORG_ID_PROVIDER);

        LOG.info("Initializing SelectedOrgAuthorization filter with config serviceCallback: {} selectedOrgIdProvider: {}",
                callbackClassName == null ? "<default>" : callbackClassName,
                selectedOrgIdProviderClassName == null ? "<default>" : selectedOrgIdProviderClassName);

        // The callback is set up before the provider. A failure in either throws ServletException,
        // so the container does not put the filter into service.
        initServiceCallback(callbackClassName, filterConfig);
        initSelectedOrgIdProvider(selectedOrgIdProviderClassName);

        LOG.info("SelectedOrgAuthorization filter initialized.");
    }

    /**
     * If a selected org id is already set in the security context,
     * no org auth validation is done again.
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        //if already authorized nothing to do here.
        if (SecurityContext.getSelectedOrgId() != null) {
            // Some earlier step already stored an org id, so the check is skipped. The value is
            // not reset here either, which leaves cleanup to whatever set it.
            LOG.debug("Already authorized for selected org Id: {}", HelperUtil.sanitize(SecurityContext.getSelectedOrgId()));
            chain.doFilter(request, response);
            return;
        }

        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRes = (HttpServletResponse) response;
        String selectedOrgId = selectedOrgIdProvider.extractSelectedOrgId(httpReq);

        // A null or empty org id means no org was selected: the request continues with no access
        // check and no org in SecurityContext.
        if (selectedOrgId != null && !selectedOrgId.isEmpty()) {
            //We have selected org id
            try {
              // Throws OrgAccessDeniedException when the session may not use the org, so the org
              // id is stored only after this call returns normally.
              SelectedOrgUtils.validateSelectedOrgIdAccess(selectedOrgId, serviceCallback, retrieveSessionId(httpReq), httpReq.getLocale(), ignoreDenyMasterAccess);
                SecurityContext.setSelectedOrgId(selectedOrgId);
            } catch (OrgAccessDeniedException e) {
                //error - not authorized
                HelperUtil.writeError(httpRes, request.getLocale(), SecurityError.ORG_ACCESS_DENIED);
                // Returning without calling the chain ends the request with the error response
                // already written.
                return;
            } catch (Exception e) {
                // Any other failure, including a runtime exception from the callback or from the
                // session lookup, is reported as an internal error rather than a denial.
                LOG.error("Internal Error. Exception while authorizing access to selectedOrgId: " + HelperUtil.sanitize(selectedOrgId) + " using serviceCallback: " +
                        serviceCallback.getClass().getCanonicalName() + " error: " + HelperUtil.sanitize(e.getMessage()), e);
                HelperUtil.writeError(httpRes, request.getLocale(), SecurityError.INTERNAL_SERVER_ERROR);
                return;
            }
        }

        try {
            chain.doFilter(request, response);
        } finally {
            // Runs even when the chain throws, so the org id stored above is always removed once
            // this request's chain finishes.
            SecurityContext.setSelectedOrgId(null);
        }
    }


    public void destroy() {
        LOG.info("SelectedOrgAuthorization filter destroyed.");
    }


    /**
     * Calling this before init makes init keep this provider and ignore the selectedOrgIdProvider
     * init parameter.
     */
    public void setSelectedOrgIdProvider(ISelectedOrgIdProvider selectedOrgIdProvider) {
        this.selectedOrgIdProvider = selectedOrgIdProvider;
    }

    /**
     * Calling this before init makes init skip both the class-name path and the URL-based default.
     */
    public void setServiceCallback(ISelectedOrgAuthFilterCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public void setIgnoreDenyMasterAccess(boolean ignoreDenyMasterAccess) {
        this.ignoreDenyMasterAccess = ignoreDenyMasterAccess;
        LOG.debug("Set ignoreDenyMasterAccess to:{}", this.ignoreDenyMasterAccess);
    }

    //============= Private Methods =====================

    private <T> T createNewInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        Class<T> callbackClass;
        // The cast is unchecked. A class that does not implement the target interface fails with
        // ClassCastException at the caller's assignment, and the init methods' catch turns that
        // into a ServletException. newInstance needs an accessible no-arg constructor.
        callbackClass = (Class<T>) Class.forName(className);
        return  callbackClass.newInstance();
    }

    private String retrieveSessionId(HttpServletRequest httpReq) {
        // Lookup order is the IDS-SESSION-ID header, then the request attribute of the same name,
        // then the first USER_SESSION cookie. An empty header or attribute falls through, but a
        // cookie value is returned as is, even if empty. Returns null when nothing matches, and
        // the access check still runs with that null.
        String sessionId = httpReq.getHeader("IDS-SESSION-ID");
        if (sessionId != null && !sessionId.isEmpty()) {
            return sessionId;
        }

        sessionId = (String) httpReq.getAttribute("IDS-SESSION-ID");
        if (sessionId != null && !sessionId.isEmpty()) {
            return sessionId;
        }

        Cookie[] cookies = httpReq.getCookies();
        if (cookies != null) {
            for (Cookie ck : cookies) {
                if ("USER_SESSION".equals(ck.getName())) {
                    sessionId = ck.getValue();
                    return sessionId;
                }
            }
        }

        return null;
    }

    private void initServiceCallback(String callbackClassName, FilterConfig filterConfig) throws ServletException {
        if (serviceCallback != null) {
            //already set by someone
            LOG.info("Service Callback {} already set.", serviceCallback);
            return;
        }

        // An explicit class name takes precedence over the URL-based default.
        if (callbackClassName != null && !callbackClassName.isEmpty()) {
            try {
                serviceCallback = createNewInstance(callbackClassName);
            } catch (Exception ex) {
                String error = MessageFormatter.format("Could not instantiate an instance of ISelectedOrgAuthFilterCallback with class: {}", callbackClassName).getMessage();
                LOG.error(error, ex);
                throw new ServletException(error, ex);
            }
        } else {
            //service callback not passed. use default callback built from the configured service urls
            Properties prop = AuthenticationPropertiesProvider.getInstance().getProperties("authfilter.",
                    filterConfig);

            String sessionServiceUrl = prop.getProperty("authfilter.session-service.url");
            String licServiceUrl = prop.getProperty(LIC_SERVICE_URL);

            // Both URLs are required; if either is missing or empty, init fails rather than
            // leaving the filter without a callback.
            if ((sessionServiceUrl == null || sessionServiceUrl.isEmpty()) ||
                    (licServiceUrl == null || licServiceUrl.isEmpty())) {
                //error
                String error = "Error while initializing SelectedOrgAuthorizationFilter. Either serviceCallback class should be set or " +
                        "lic-service.url and session-service.url needs to be present as authfilter config.";
                LOG.info(error);
                throw new ServletException(error);
            }

            serviceCallback = new DefaultSelectedOrgAuthFilterCallbackImpl(licServiceUrl, sessionServiceUrl);
        }
    }

    private void initSelectedOrgIdProvider(String selectedOrgIdProviderClassName) throws ServletException {
        if (selectedOrgIdProvider != null) {
            //already set by someone
            LOG.info("Selected Org Id provider {} already set.", selectedOrgIdProvider);
            return;
        }

        if (selectedOrgIdProviderClassName != null && !selectedOrgIdProviderClassName.isEmpty()) {
            try {
                selectedOrgIdProvider  = createNewInstance(selectedOrgIdProviderClassName);
            } catch (Exception ex) {
                String error = MessageFormatter.format("Could not instantiate an instance of ISelectedOrgIdProvider with class: {}", selectedOrgIdProviderClassName).getMessage();
                LOG.error(error, ex);
                throw new ServletException(error, ex);
            }
        } else {
            //selectedOrgIdProvider is not passed. Use default org id provider.
            selectedOrgIdProvider = new ISelectedOrgIdProvider() {
                @Override
                public String extractSelectedOrgId(HttpServletRequest httpReq) {
                    return SelectedOrgUtils.extractSelectedOrgId(httpReq);
                }
            };
        }
    }
}
