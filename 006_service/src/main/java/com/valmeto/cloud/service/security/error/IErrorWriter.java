package com.valmeto.cloud.service.security.error;

import com.valmeto.cloud.service.security.util.ResultHolder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Callback interface responsible for handling/writing the errors. Service can implement their
 * own error writers to customize the behavior and remove the coupling between security framework
 * and Service error resolution infra.
 *
 */
public interface IErrorWriter {

    /**
     * Writes the failure held in resultHolder to the response. It may throw IOException if writing
     * to the response fails.
     */
    public<T> void writeError(HttpServletRequest request, HttpServletResponse response, ResultHolder<T> resultHolder)  throws IOException;

}
