/*
 * Builds a new Apache HttpClient for every request, runs a single GET or form-encoded POST with
 * it, and returns either the server response or a synthetic 500 response when execution throws.
 * createClient sets 90-second connect and read timeouts and HTTP/1.1. It registers plain http on
 * port 80, and registers https on 443 only when a socket factory can be built from the app key
 * store. Extra headers go through a request interceptor that adds each one only if the request
 * lacks it. Callers therefore test one status code for both server errors and transport failures.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {
    private static final String SCHEMENAME_HTTP = "http";
    private static final String SCHEMENAME_HTTPS = "https";
    private static final int HTTP_BASEPORT = 80;
    private static final int HTTPS_BASEPORT = 443;
    /**
     * This status is given to the synthetic responses built when execute throws, so callers see a
     * transport failure as a server error.
     */
    private static final int HTTP_STATUS_500 = 500;

    public HttpHelper() {
    }

    /**
     * Make the http GET request to a URL.
     */
    public HttpResponse httpRequestGet(Context context, String url) {
        HttpResponse response = null;
        // No additional header.(Default header only.)
        // No auth.

        HttpClient client = createClient(context, url, null, null, null);

        if (client != null) {
            response = executeGet(url, client);
        }
        return response;
    }

    /**
     * Headers are added through the interceptor, and params are sent as a UTF-8 form body. Null or
     * empty params send a POST with no body.
     */
    public HttpResponse httpRequestPost(Context context, String url,
            final Map<String, String> additionalHeaders,
            final Map<String, String> params) {
        HttpResponse response = null;
        // No auth.
        HttpClient client = createClient(context, url, additionalHeaders, null,
                null);

        if (client != null) {
            response = executePost(url, client, params);
        }
        return response;
    }

    private HttpClient createClient(Context context, String url,
            Map<String, String> headers, String user, String password) {
        HttpClient client;
        HttpParams params = new BasicHttpParams();

        // 90 * 1000 = 90000 ms, i.e. 90 seconds, for both connecting and waiting for data on the
        // socket.
        final int connectionTimeout = 90 * 1000;
        final int socketTimeout = 90 * 1000;
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // If the https scheme is not registered below, executing an https URL throws, and
        // executeGet/executePost turn that into the synthetic 500 response.
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme(SCHEMENAME_HTTP, PlainSocketFactory
                .getSocketFactory(), HTTP_BASEPORT));
        org.apache.http.conn.ssl.SSLSocketFactory sslFactory = SceHttpsURLConnectionFactory.createSSLSocketFactory(context);
        if (sslFactory != null) {
            schReg.register(new Scheme(SCHEMENAME_HTTPS, sslFactory, HTTPS_BASEPORT));
        }

        // A new pooled connection manager is built for each call, so connections are not shared
        // between separate requests made through this helper.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schReg);
        client = new DefaultHttpClient(cm, params);

        // Set credentials to the client
        if (user != null && password != null) {
            // Credentials are registered for any host and realm (AuthScope.ANY), and only when
            // both user and password are non-null.
            DefaultHttpClient nc = (DefaultHttpClient) client;
            nc.getCredentialsProvider().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(user, password));
        }

        // Add headers to the request using an interceptor without
        // overriding any existing headers
        final Map<String, String> sendHeaders = new HashMap<String, String>();
        if (headers != null && headers.size() > 0) {
            sendHeaders.putAll(headers);
        }

        if (sendHeaders.size() > 0) {
            DefaultHttpClient dnc = (DefaultHttpClient) client;
            dnc.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context)
                        throws HttpException, IOException {
                    for (String key : sendHeaders.keySet()) {
                        // A header already on the request keeps its value. For example, if the
                        // request already carries Content-Type, the map's Content-Type entry is
                        // skipped.
                        if (!request.containsHeader(key)) {
                            request.addHeader(key, sendHeaders.get(key));
                        }
                    }
                }
            });
        }
        return client;
    }

    private HttpResponse executeGet(String url, HttpClient client) {
        HttpResponse response = null;
        // Get request
        HttpGet method = new HttpGet(url);

        // Execute
        try {
            response = client.execute(method);
        } catch (Exception e) {
            Logger.w(e.getMessage());
            // Aborting releases the connection held by the failed request back to the connection
            // manager.
            method.abort();
            // The protocol name "HTTP_ERROR" marks this response as locally made. The reason
            // phrase is "ERROR : " followed by the exception message.
            response = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR",
                    1, 1), HTTP_STATUS_500, "ERROR : " + e.getMessage());
        }
        return response;
    }

    private HttpResponse executePost(String url, HttpClient client,
            Map<String, String> params) {
        HttpResponse response = null;

        // Post request
        HttpPost method = new HttpPost(url);

        // Set post parameters if any
        List<NameValuePair> nameValuePairs = null;
        // Pairs are added in the map's iteration order, which becomes the field order of the form
        // body.
        if (params != null && params.size() > 0) {
            nameValuePairs = new ArrayList<NameValuePair>();
            Iterator<Entry<String, String>> itr = params.entrySet().iterator();
            while (itr.hasNext()) {
                Entry<String, String> entry = itr.next();
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
                        .getValue()));
            }
        }

        if (nameValuePairs != null) {
            // If UTF-8 encoding is unavailable, the warning is logged and the request is still
            // sent, without a body.
            try {
                // encoding must be utf-8 here.
                method.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                // Exception occurred but do nothing (no post data)...
                Logger.w(e.getMessage());
            }
        }

        // Execute
        try {
            response = client.execute(method);
        } catch (Exception e) {
            Logger.w(e.getMessage());
            method.abort();
            // The reason phrase here is "ERROR:" with no spaces, unlike the GET path, so code that
            // parses it must allow both forms.
            response = new BasicHttpResponse(new ProtocolVersion(
                    "HTTP_ERROR", 1, 1), HTTP_STATUS_500, "ERROR:"
                    + e.getMessage());
        }
        return response;
    }
}
