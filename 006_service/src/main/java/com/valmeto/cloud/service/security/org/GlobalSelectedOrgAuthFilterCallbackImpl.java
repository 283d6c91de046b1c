/*
 * Selected-org callback that reads the IDS URL from security-filter.properties when constructed.
 * isLicActive always answers true and getParentOrgId always answers null. getParentOrgInfo does
 * the only remote work: a GET to the IDS podlink parent-org endpoint, run through
 * HelperUtil.getInfoFromUrl.
 */
package com.valmeto.cloud.service.security.org;

import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.client.methods.HttpGet;

public class GlobalSelectedOrgAuthFilterCallbackImpl implements ISelectedOrgAuthFilterCallback{

	private String idsServiceUrl;
	public GlobalSelectedOrgAuthFilterCallbackImpl(){
		Properties props = HelperUtil.readProperties("security-filter.properties");

		// A missing property leaves idsServiceUrl null; a present one is passed through
		// HelperUtil.sanitize first.
		this.idsServiceUrl  = props.getProperty("authfilter.ids.url") == null ? null : HelperUtil.sanitize(props.getProperty("authfilter.ids.url"));
	}

	@Override
	public boolean isLicActive(String orgId, String licId, String incomingSessionId, Locale locale) {
		// Because this always returns true, only the parent match and the denyMasterAccess flag
		// decide access in validateSelectedOrgIdAccess.
		return true;
	}

	@Override
	public String getParentOrgId(String selectedOrgId, String incomingSessionId, Locale locale) {
		return null;
	}

    @Override
    public ParentOrgInfo getParentOrgInfo(String selectedOrgId, String incomingSessionId, Locale locale) {

        String url = idsServiceUrl + "/podlink/api/v1/Orgs('" + encodeKey(selectedOrgId) + "')/Parent";
        // No session header is set here; incomingSessionId goes unused.
        HttpGet getReq = new HttpGet(url);
        ParentOrgInfo parentOrgInfo = executeReq(getReq, locale, ParentOrgInfo.class);
        // A null result is treated as an error, so callers always get a non-null ParentOrgInfo or
        // an exception.
        if ( parentOrgInfo == null ){
            throw new RuntimeException("Internal Error. Unexpected null response while executing request " + getReq.toString() );
        }
        return parentOrgInfo;
    }

    /**
     * Works as in the default callback: an error result or any exception becomes a
     * RuntimeException, and a null result is returned as is.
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

	/**
	 * Doubles single quotes for the quoted key, form-encodes with UTF-8 and turns "+" into "%20".
	 * A null key becomes the text "null".
	 */
	private static String encodeKey(String key) {
		try {
			return URLEncoder.encode(String.valueOf(key).replace("'", "''"), "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Internal Error. Exception while encoding org id.", e);
		}
	}

}
