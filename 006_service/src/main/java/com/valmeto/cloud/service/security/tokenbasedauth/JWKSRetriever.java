/*
 * Fetches a key set document over HTTP GET for Nimbus, sending the request through
 * HelperUtil.executeRequest with the default locale instead of the library's built-in retriever.
 */
package com.valmeto.cloud.service.security.tokenbasedauth;

import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.cloud.service.security.util.ResultHolder;
import com.nimbusds.jose.util.Resource;
import com.nimbusds.jose.util.ResourceRetriever;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class JWKSRetriever implements ResourceRetriever {

    @Override
    public Resource retrieveResource(URL url) throws IOException {
        HttpGet getRequest = new HttpGet(url.toString());
        ResultHolder<String> resp = HelperUtil.executeRequest(getRequest, Locale.getDefault());
        // Any error result becomes an IOException carrying the status code and error body, which
        // the caller sees as a failed key fetch.
        if (resp.hasError()) {
            throw new IOException("HTTP status code: " + resp.getErrorCode() + ", error: " + resp.getErrorJson());
        }

        return new Resource(resp.getResult(), StandardCharsets.UTF_8.name());
    }

}
