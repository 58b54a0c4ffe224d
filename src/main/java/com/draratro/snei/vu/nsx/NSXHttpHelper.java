/*
 * Performs HTTP GET requests with the Apache HttpClient. A new client is built for each request,
 * and any failure during execution comes back as a synthetic 500 response instead of an exception.
 * httpRequestGet calls doHttpRequest, which keeps the new client and the request in fields, so
 * abort and close act on whichever request ran last. Set the SSL flag before the request, because
 * it is read only while the client is built. Call close after the response has been consumed, to
 * shut down that client's connection manager.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;

import com.draratro.snei.vu.common.SolsLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class NSXHttpHelper {

	private boolean mIsSSLIgnored = false;
	private HttpClient mHttpClient;
	private HttpRequestBase mMethod;

	private final static String SCHEMENAME_HTTP = "http";
	private final static String SCHEMENAME_HTTPS = "https";
	private final static int HTTP_BASEPORT = 80;
	private final static int HTTPS_BASEPORT = 443;

	/**
	 * This is the only request type the switch in doHttpRequest handles.
	 */
	private final static int HTTP_GET = 0;


	public HttpResponse httpRequestGet(final Context context, final String url, final Map<String, String> headers) {
		return doHttpRequest(context, url, headers, HTTP_GET);
	}

	private HttpResponse doHttpRequest(final Context context, final String url,
			final Map<String, String> headers, final int requestMethod) {

		// The client and request are kept in fields so that abort and close can reach them from
		// another thread while execute is still blocking.
		mHttpClient = createClient(context, url, headers);

		switch (requestMethod) {
		case HTTP_GET:
			mMethod = new HttpGet(url);
			break;
		}

		return execute();
	}


    private HttpClient createClient(final Context context, final String url, final Map<String, String> headers) {

    	HttpParams params = new BasicHttpParams();
		// The connect timeout and the read timeout are each 90000 ms, which is 90 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 90000);
		HttpConnectionParams.setSoTimeout(params, 90000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme(SCHEMENAME_HTTP, PlainSocketFactory.getSocketFactory(), HTTP_BASEPORT));

		if (url.startsWith(SCHEMENAME_HTTPS)) {
			schReg.register(new Scheme(SCHEMENAME_HTTPS, NSXSSLSocketFactory.create(context, mIsSSLIgnored), HTTPS_BASEPORT));
		}

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schReg);

		HttpClient ret = new DefaultHttpClient(cm, params);

		// The caller's headers are copied into a local map for the interceptor to capture. When
		// the headers are null or empty, no interceptor is added.
		Map<String, String> sendHeaders = new HashMap<String, String>();
		if (headers != null && headers.size() > 0) {
			sendHeaders.putAll(headers);
		}
		if (sendHeaders.size() > 0) {
			// add Header
			DefaultHttpClient defaultClient = (DefaultHttpClient) ret;
			defaultClient.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(HttpRequest httpRequest, HttpContext httpContext) throws HttpException, IOException {
					for(String key : sendHeaders.keySet()){
						// A header already set on the request takes precedence, and the caller's
						// value is added only when that key is absent.
						if (! httpRequest.containsHeader(key)) {
							httpRequest.addHeader(key,(String)sendHeaders.get(key));
						}
					}
				}
			});
		}

		return ret;
    }

    private HttpResponse execute() {
    	
    	HttpResponse ret;

    	try {
        	ret = mHttpClient.execute(mMethod);
		} catch (Exception e) {
			SolsLog.w("SOLS", this.getClass().getSimpleName() + ":" + e.getMessage());
			// Aborting after a failure makes sure the request no longer holds its connection.
			mMethod.abort();
			// The failure becomes a 500 response with protocol name "HTTP_ERROR" and reason "ERROR
			// " plus the exception message, so callers check the status code instead of catching
			// exceptions.
			ret = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1),
					HttpStatus.SC_INTERNAL_SERVER_ERROR, "ERROR " + e.getMessage());
		}

        return ret;
    }

    public void setIgnoreSslCertificationVerification() {
        mIsSSLIgnored = true;
    }

	public void abort() {
		// The null check covers an abort that arrives before any request has been made.
		if (mMethod != null) {
			mMethod.abort();
		}
	}

	public void close() {
    	if (mHttpClient != null) {
    		// Shutting down the connection manager closes its connections. Clearing the field
    		// turns a second close into a no-op.
    		mHttpClient.getConnectionManager().shutdown();
    		mHttpClient = null;
    	}
	}
}
