/*
 * Builds a new Apache HttpClient on each call, set for HTTP/1.1, UTF-8 content and the caller's
 * user agent, with schemes registered for plain and TLS sockets.
 */
package com.cyrimex.trustmile.helpers;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Builds the Apache HttpClient that OwnHttpClientStack sends through.
 */
public class MySSLSocketFactory {

    /**
     * @return a client for http and https that sends the given user agent
     */
    public static HttpClient getNewHttpClient(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, userAgent);

        // The registry maps each URL scheme to the socket factory and to the default port used
        // when the URL gives none: 80 for http, 443 for https.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe connection manager lets one client serve requests from several threads at
        // once, as Volley's network threads do.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
        return new DefaultHttpClient(connectionManager, params);
    }
}
