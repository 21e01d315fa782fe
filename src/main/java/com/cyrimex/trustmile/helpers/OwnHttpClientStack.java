/*
 * Intercepts only DELETE requests: it copies the headers, attaches the body as an entity with the
 * request's content type, sets both timeouts and runs the request on the client passed to the
 * constructor, which HttpClientStack keeps as mClient. All other methods go through
 * HttpClientStack unchanged.
 */
package com.cyrimex.trustmile.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Volley's HttpClientStack, except that a DELETE carries the request's body, which Volley's own
 * stacks drop.
 */
public class OwnHttpClientStack extends HttpClientStack {

    public OwnHttpClientStack(HttpClient client) {
        super(client);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        if (request.getMethod() != Request.Method.DELETE) {
            return super.performRequest(request, additionalHeaders);
        }
        HttpDeleteWithBody delete = new HttpDeleteWithBody(request.getUrl());
        addHeaders(delete, additionalHeaders);
        // Request headers are set after the additional ones, and setHeader replaces by name, so on
        // a clash the request's own value wins.
        addHeaders(delete, request.getHeaders());
        byte[] body = request.getBody();
        // A null body sends the DELETE with no entity.
        if (body != null) {
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType(request.getBodyContentType());
            delete.setEntity(entity);
        }
        HttpParams httpParams = delete.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CommonDef.SOCKET_TIME_OUT);
        // The connection timeout is fixed at CommonDef.SOCKET_TIME_OUT, while the read timeout
        // follows the request's own timeout.
        HttpConnectionParams.setSoTimeout(httpParams, request.getTimeoutMs());
        return mClient.execute(delete);
    }

    private static void addHeaders(HttpDeleteWithBody delete, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            delete.setHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * Extends the entity-enclosing base, since only that base can carry a body, and reports DELETE
     * as its method.
     */
    private static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

        HttpDeleteWithBody(String url) {
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
}
