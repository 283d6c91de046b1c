/*
 * Selects request headers whose names start with X-SVC-, in any case, from a servlet request, a
 * header map or a list of names, and returns them upper-cased in read-only collections. Each
 * filter returns an empty result when no service info is given, and the one-argument forms read it
 * from SecurityContext. All filters use isHeaderNameServiceHeader as their test.
 */
package com.valmeto.cloud.service.security.util;

import com.valmeto.cloud.service.security.SecurityContext;
import com.valmeto.cloud.service.security.service.IServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ServiceHeaderHelper {

    public static final String SERVICE_HEADER_PREFIX = "X-SVC-";

    public static Map<String, String> getServiceHeaders (HttpServletRequest httpRequest) {
        IServiceInfo serviceInfo = SecurityContext.getServiceInfo();
        return getServiceHeaders(httpRequest,serviceInfo);
    }
    public static Map<String, String> getServiceHeaders (HttpServletRequest httpRequest, IServiceInfo serviceInfo) {
        // The service info is only checked for null here and not read further, so it acts as a
        // switch.
        if(serviceInfo == null)
            return Collections.emptyMap();

        Map<String, String> result = new HashMap<>();
        Enumeration<String> headerNames = httpRequest.getHeaderNames();
        while(headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            if(isHeaderNameServiceHeader(headerName)) {
                // Names are upper-cased, so x-svc-user and X-SVC-User become one key, X-SVC-USER,
                // and the one met later wins. getHeader returns only the first value of a repeated
                // header.
                result.put(headerName.toUpperCase(), httpRequest.getHeader(headerName));
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public static <T> Map<String, T> getServiceHeaders (Map<String, T> requestHeaders) {
        IServiceInfo serviceInfo = SecurityContext.getServiceInfo();
        return getServiceHeaders(requestHeaders,serviceInfo);
    }
    public static <T> Map<String, T> getServiceHeaders (Map<String, T> requestHeaders, IServiceInfo serviceInfo) {
        if(serviceInfo == null)
            return Collections.emptyMap();

        Map<String, T> result = new HashMap<>();
        for (Map.Entry<String, T> header : requestHeaders.entrySet()) {
            if(isHeaderNameServiceHeader(header.getKey())) {
                // Names that differ only in case become one key, and the entry met last in the
                // map's iteration order wins.
                result.put(header.getKey().toUpperCase(), header.getValue());
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public static List<String> getServiceHeaderNames (Iterable<String> requestHeaderNames, IServiceInfo serviceInfo) {
        if(serviceInfo == null)
            return Collections.emptyList();

        List<String> result = new ArrayList<>();
        for (String header : requestHeaderNames) {
            if(isHeaderNameServiceHeader(header) ) {
                // Names that differ only in case are not merged here, so the list can hold the
                // same upper-cased name twice.
                result.add(header.toUpperCase());
            }
        }
        return Collections.unmodifiableList(result);
    }

    public static boolean isHeaderNameServiceHeader (String name) {
        // Null names are rejected, and upper-casing first lets x-svc-id match the prefix.
        return name != null && name.toUpperCase().startsWith(SERVICE_HEADER_PREFIX);
    }
}
