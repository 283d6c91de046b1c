/*
 * Answers the selected-org callback questions over HTTP. isLicActive asks the license service for
 * an org's effective licenses, and getParentOrgInfo asks the session service for an org's parent.
 * Each builds a GET with the caller's session header, runs it through HelperUtil.getInfoFromUrl
 * into the expected type, and turns any failure into a RuntimeException. The deprecated
 * getParentOrgId is a thin wrapper over getParentOrgInfo.
 */
package com.valmeto.cloud.service.security.org;

import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class DefaultSelectedOrgAuthFilterCallbackImpl implements ISelectedOrgAuthFilterCallback{
	private String licServiceBaseUrl;
	private String sessionServiceBaseUrl;
	/**
	 * Both base URLs are used as plain prefixes before paths that start with "/api". A base ending
	 * in "/" therefore produces a double slash.
	 */
	public DefaultSelectedOrgAuthFilterCallbackImpl(String licServiceBaseUrl, String sessionServiceBaseUrl){
		this.licServiceBaseUrl = licServiceBaseUrl;
		this.sessionServiceBaseUrl = sessionServiceBaseUrl;
	}


	@Override
	public boolean isLicActive(String orgId, String licId, String incomingSessionId, Locale locale) {
		HttpGet getReq = null;
		try {
			getReq = constructGetReq(constructLicActiveUrl(orgId, licId), incomingSessionId);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Internal Error. Exception while building HttpGet request to lic service.", e);
		}
		EffectiveLicenses effectiveLicenses = executeReq(getReq, locale, EffectiveLicenses.class);
		if ( effectiveLicenses == null || effectiveLicenses.getActive() == null){
			return false;
		}
		else{
			for( LicenseInfo li : effectiveLicenses.getActive()){
				if(licId.equals(li.getId()) ){
					return true;
				}
			}
		}
		return false;
	}

    /**
     * @deprecated use getParentOrgInfo() instead.
     */
    @Override
    @Deprecated
	public String getParentOrgId(String selectedOrgId,  String incomingSessionId, Locale locale) {
        // Any failure in getParentOrgInfo reaches the caller unchanged. The returned id may still
        // be null if the response had none.
        ParentOrgInfo parentOrgInfo = getParentOrgInfo(selectedOrgId, incomingSessionId, locale);
        return parentOrgInfo.getId();
    }

    @Override
    public ParentOrgInfo getParentOrgInfo(String selectedOrgId,  String incomingSessionId, Locale locale) {
        // Needs no try block: encodeKey already wraps its own encoding failure.
        HttpGet getReq = constructGetReq(constructParentOrgIdReqUrl(selectedOrgId), incomingSessionId);
        ParentOrgInfo parentOrgInfo = executeReq(getReq, locale, ParentOrgInfo.class);
        if ( parentOrgInfo == null ){
            throw new RuntimeException("Internal Error. Unexpected null response while executing request " + getReq.toString() );
        }
        return parentOrgInfo;
    }


    /**
     * Runs the request and returns the typed result. An error result, or any exception, surfaces
     * as a RuntimeException naming the request. A null result is passed back, and each caller
     * decides what it means: isLicActive treats it as false and getParentOrgInfo throws.
     */
    private <T> T executeReq(HttpGet getReq, Locale locale ,Class<T> clz){
		try {
			ResultHolder<T> result = HelperUtil.getInfoFromUrl(getReq, locale, clz);
			if (result.hasError()){
				throw new RuntimeException("Internal Error. Exception while executing request: "
						+ getReq.toString()  + " errorCode: " + result.getErrorCode() + " error: " + result.getErrorJson());
			}
			return result.getResult();
		} catch (Exception e) {
			throw new RuntimeException("Internal Error. Exception while executing request: "
					+ getReq.toString(), e);
		}
	}

	private HttpGet constructGetReq(String url, String sessionId){
		HttpGet getReq = new HttpGet(url);
		// With a null or empty session id the header is left out and the request goes out without
		// it.
		if ( sessionId != null && !sessionId.isEmpty() ){
			getReq.setHeader("IDS-SESSION-ID",  sessionId);
		}
		return getReq;
	}

	private String constructParentOrgIdReqUrl(String orgId) {
		return sessionServiceBaseUrl + "/api/v1/cache/Orgs('" + encodeKey(orgId) + "')/Parent";
	}

	/**
	 * String.valueOf turns a null key into the text "null". Single quotes are doubled for the
	 * quoted key literal, the result is form-encoded, and "+" becomes "%20". Example: a'b c
	 * becomes a''b c, then a%27%27b+c, then a%27%27b%20c.
	 */
	private static String encodeKey(String key) {
		try {
			return URLEncoder.encode(String.valueOf(key).replace("'", "''"), "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Internal Error. Exception while encoding org id.", e);
		}
	}

	/**
	 * Example: licId X gives the text LicenseId=["X"], which encodes to LicenseId%3D%5B%22X%22%5D
	 * and is placed inside the parentheses.
	 */
	private String constructLicActiveUrl(String orgId, String licId) throws UnsupportedEncodingException{
		// the license id filter is url-encoded, including the '[' ']' brackets
		String encodedLicIdQueryParam = URLEncoder.encode( "LicenseId=[\"" + licId + "\"]", "utf-8");
		return licServiceBaseUrl + "/api/v1/OrgLicenseAssignment('" + encodeKey(orgId) + "')/EffectiveLicenses(" + encodedLicIdQueryParam  + ")";

	}





}
