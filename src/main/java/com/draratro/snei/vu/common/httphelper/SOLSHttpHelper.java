package com.draratro.snei.vu.common.httphelper;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.vu.common.SolsLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.apache.http.conn.ssl.SSLSocketFactory;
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

/**
 * HTTP communication get/post<br>
 * 
 */
public class SOLSHttpHelper {

    private static final String SCHEMENAME_HTTP = "http";

    private static final String SCHEMENAME_HTTPS = "https";

    private static final int HTTP_BASEPORT = 80;

    private static final int HTTPS_BASEPORT = 443;

    /**
     * 90 * 1000 ms = 90 seconds, used as both the connect timeout and the socket read timeout.
     */
    private static final int HTTP_TIMEOUT = 90 * 1000;

    /**
     * Status given to the synthetic response built when a request throws, so callers get a
     * response object rather than an exception.
     */
    private static final int HTTP_STATUS_500 = 500;

    private enum RequestMethod {
        HTTP_GET, HTTP_POST
    }

    /**
     * constructor.<br>
     */
    public SOLSHttpHelper() {

    }

    /**
     * Performs an HTTP GET.<br>
     * 
     * @param context Context: Context of calling class
     * @param url String:URL to request
     * @param headers Map<String, String>:Additional request headers
     * @return HttpResponse:Response of getting
     */
    public HttpResponse httpRequestGet(Context context, String url, Map<String, String> headers) {
        HttpResponse response = null;
        response = doHttpRequest(context, url, null, null, headers, null, RequestMethod.HTTP_GET);

        return response;
    }

    /**
     * Performs an HTTP POST.<br>
     * 
     * @param context Context: Context of calling class
     * @param url String:URL to request
     * @param headers Map<String, String>:Additional request headers
     * @param params Map<String, String>:Key-Value pair array
     * @return HttpResponse:Response of posting
     */
    public HttpResponse httpRequestPost(Context context, String url, Map<String, String> headers,
            Map<String, String> params) {
        HttpResponse response = null;

        response = doHttpRequest(context, url, null, null, headers, params, RequestMethod.HTTP_POST);

        return response;
    }

    /**
     * Performs an HTTP GET with Basic Authentication.<br>
     * 
     * @param context Context: Context of calling class
     * @param url String:URL to request
     * @param user String:User name for Basic Authentication
     * @param pass String:Password for Basic Authentication
     * @param headers Map<String, String>:Additional request headers
     * @return HttpResponse:Response of getting
     */
    public HttpResponse httpRequestGet(Context context, String url, String user, String pass, Map<String, String> headers) {
        HttpResponse response = null;

        response = doHttpRequest(context, url, user, pass, headers, null, RequestMethod.HTTP_GET);

        return response;
    }

    /**
     * Performs an HTTP POST with Basic Authentication.<br>
     * 
     * @param context Context: Context of calling class
     * @param url String:URL to request
     * @param user String:User name for Basic Authentication
     * @param pass String:Password for Basic Authentication
     * @param headers Map<String, String>:Additional request headers
     * @param params Map<String, String>:Key-Value pair array
     * @return HttpResponse:Response of posting
     */
    public HttpResponse httpRequestPost(Context context, String url, String user, String pass,
            Map<String, String> headers, Map<String, String> params) {
        HttpResponse response = null;

        response = doHttpRequest(context, url, user, pass, headers, params, RequestMethod.HTTP_POST);

        return response;
    }

    /**
     * createClient as shown always returns a client, so the result is either the server's response
     * or the synthetic 500 response.
     */
    private HttpResponse doHttpRequest(Context context, String url, String user, String pass,
            Map<String, String> headers, Map<String, String> params, RequestMethod requestMethod) {
        HttpResponse response = null;
        HttpClient client = null;

        client = createClient(context, url, headers, user, pass);
        if (client != null) {
            response = execute(url, client, params, requestMethod);
        }

        return response;
    }

    /**
     * A new scheme registry, connection manager and client are built for every request, so no
     * connections or headers carry over between calls.
     */
    private HttpClient createClient(Context context, String url, Map<String, String> headers, String user, String pass) {
        HttpClient client = null;

        // set params
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // set scheme registry
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme(SCHEMENAME_HTTP, PlainSocketFactory.getSocketFactory(), HTTP_BASEPORT));
        // The https factory trusts the bundled keystore and is null when that keystore could not
        // be loaded.
        SSLSocketFactory sslFactory = createSSLSocketFactory(context);
        if (sslFactory != null) {
            schReg.register(new Scheme(SCHEMENAME_HTTPS, sslFactory, HTTPS_BASEPORT));
        }

        // setup ClientConnectionManager
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schReg);

        // setup HttpClient
        client = new DefaultHttpClient(cm, params);

        // user / password ( for Basic Authentication )
        if (user != null && pass != null) {
            // Credentials are set only when both user and pass are non-null. AuthScope.ANY offers
            // them to any host, port or realm that sends a challenge.
            DefaultHttpClient defaultClient = (DefaultHttpClient) client;
            defaultClient.getCredentialsProvider().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(user, pass));
        }

        // copy the header array to bypass when a header has already been
        // attached to HttpRequest object.
        final Map<String, String> sendHeaders = new HashMap<String, String>();
        // The caller's map is copied here, so later changes to it do not reach requests sent by
        // this client.
        if (headers != null && headers.size() > 0) {
            sendHeaders.putAll(headers);
        }
        // With null or empty headers, no interceptor is installed.
        if (sendHeaders.size() > 0) {
            // set HttpRequestInterceptor
            HttpRequestInterceptor interceptor = new HttpRequestInterceptor() {

                @Override
                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    Set<String> keySet = sendHeaders.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // add HttpRequest header
                        // If there is the same header, it will bypass it.
                        if (!request.containsHeader(key)) {
                            // A header already on the request keeps its value. Only names that are
                            // missing are added, so a key here never produces a duplicate header.
                            request.addHeader(key, sendHeaders.get(key));
                        }
                    }
                }
            };

            DefaultHttpClient defaultClient = (DefaultHttpClient) client;
            defaultClient.addRequestInterceptor(interceptor);
        }

        return client;
    }

    private HttpResponse execute(String url, HttpClient client, Map<String, String> params, RequestMethod requestMethod) {
        HttpResponse response = null;

        // Any other method value leaves the response null.
        if (RequestMethod.HTTP_GET == requestMethod) {
            // Get
            response = executeGet(url, client);
        } else if (RequestMethod.HTTP_POST == requestMethod) {
            // Post
            response = executePost(url, client, params);

        }

        return response;
    }

    private HttpResponse executePost(String url, HttpClient client, Map<String, String> params) {
        HttpResponse response = null;
        HttpPost method = new HttpPost(url);
        List<NameValuePair> nameValuePairs = null;

        // set the params
        if (params != null && params.size() > 0) {
            // Each map entry becomes one form field, in the map's iteration order. For example,
            // {"a":"1","b":"x y"} is sent as a=1&b=x+y in UTF-8.
            nameValuePairs = new ArrayList<NameValuePair>();
            Iterator<Map.Entry<String, String>> itr = params.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        // With null or empty params, the POST is sent without a body.
        if (nameValuePairs != null) {
            try {
                method.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                // The request is still executed after this, but without a body.
                Log.w("SOLS", getClass().getSimpleName() + ":UnsupportedEncodingException");
            }
        }

        // execute the Post
        try {
            // Every exception type is caught, including runtime ones, so this method never throws
            // to the caller.
            response = client.execute(method);
        } catch (Exception e) {
            Log.w("SOLS", getClass().getSimpleName() + ":" + e.getMessage());
            // Aborting releases the connection held by the failed request.
            method.abort();
            // The protocol name "HTTP_ERROR" separates this synthetic 500 from a real server 500.
            // A failure with message "timed out" gives the reason "ERROR:timed out".
            response = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), HTTP_STATUS_500, "ERROR:"
                    + e.getMessage());
        }

        return response;
    }

    private HttpResponse executeGet(String url, HttpClient client) {
        HttpResponse response = null;
        HttpGet method = new HttpGet(url);

        // execute the Get
        try {
            response = client.execute(method);
        } catch (Exception e) {
            Log.w("SOLS", getClass().getSimpleName() + ":" + e.getMessage());
            method.abort();
            // This reason prefix is "ERROR : " with spaces, unlike the POST path's "ERROR:".
            response = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), HTTP_STATUS_500, "ERROR : " + e.getMessage());
        }

        return response;
    }

    /**
     * Unregisters every scheme, then shuts the manager down, which closes its pooled connections.
     */
    private void connectionClose(HttpClient client) {

        ClientConnectionManager mgr = client.getConnectionManager();
        if (mgr != null) {

            SchemeRegistry reg = mgr.getSchemeRegistry();
            if (reg != null) {
                for (String name : reg.getSchemeNames()) {
                    reg.unregister(name);
                }
            }

            mgr.shutdown();
        }

    }

    /**
     * Creates SSLSocketFactory with the private KeyStore
     * 
     * @param context The context from which you create SSLSocketFactory.
     * @return The SSLSocketFactory
     */
    public SSLSocketFactory createSSLSocketFactory(Context context) {
        SSLSocketFactory factory = null;

        // Errors are logged and not thrown. Null is returned when the keystore is unavailable or
        // the factory cannot be built from it.
        KeyStore keyStore = SceKeyStore.getInstance(context).getKeyStore();
        if (keyStore != null) {
            try {
                // The keystore is used as the truststore for server certificates.
                factory = new SSLSocketFactory(keyStore);
            } catch (KeyManagementException e) {
                SolsLog.e("Cannot create SSLSocketFactory : " + e);
            } catch (UnrecoverableKeyException e) {
                SolsLog.e("Cannot create SSLSocketFactory : " + e);
            } catch (NoSuchAlgorithmException e) {
                SolsLog.e("Cannot create SSLSocketFactory : " + e);
            } catch (KeyStoreException e) {
                SolsLog.e("Cannot create SSLSocketFactory : " + e);
            }
        }

        return factory;
    }

}
