package com.valmeto.cloud.service.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * False means the context was not populated; the caller decides how to respond.
 */
public interface ISecurityContextPopulator {

	/**
	 * @return returns true if SecurityContext is populated successfully, false otherwise
	 * @throws IOException
	 */
	boolean populate(HttpServletRequest httpReq, HttpServletResponse httpResp, RequestInfo reqInfo)
			throws IOException;

}
