package com.valmeto.cloud.service.security.error;

import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the error JSON of the result holder with its HTTP code.
 */
public class DefaultErrorWriter implements IErrorWriter {

	@Override
	public <T> void writeError(HttpServletRequest request, HttpServletResponse response, ResultHolder<T> resultHolder)
			throws IOException {
		HelperUtil.writeError(response, resultHolder);
	}
}
