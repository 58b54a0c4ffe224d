/*
 * Holds one HTTP client and one POST request per instance and runs the request and response checks
 * shared by the gateway subclasses. A subclass constructor calls init to create the client and
 * setUrl to create the post. The subclass then fills the post's body and headers and calls doPost.
 * doPost requires a 200 status and a status header starting with OK before returning the body
 * bytes. The two abstract methods let each subclass name its own status and version headers. The
 * SSL methods register an https scheme on port 443, so they must run after init and before doPost.
 */
package com.draratro.snei.np.gateway;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.draratro.snei.np.nativeclient.net.CustomSSLSocketFactory;

/**
 * TCM根幹処理
 * 
 */
public abstract class BaseAPI
{

    /**
     * Header names and values shared with subclasses so that Content-Type and User-Agent are set
     * the same way everywhere.
     */
    protected final String USER_AGENT = "User-Agent";
    private final String OK = "OK";
    private final String REASON = "reason";
    /**
     * Greedy pattern that removes everything up to and including the last "reason=" in the status
     * value, leaving only the code text.
     */
    private final String REASON_LINE_REGEX_FORMT = "^.*reason=";
    protected String LOG_TAG = "NP-GWAPI";
    
    /** HTTP Client */
    private HttpClient client = null;
    /** HTTP POST */
    protected HttpPost post = null;

    protected final String CONTENT_TYPE_KEY = "Content-Type";
    protected final String CONTENT_TYPE_VALUE = "application/x-www-form-urlencoded";

    public BaseAPI()
    {
        super();
    }

    /**
     * Debug output is dropped unless setLog has supplied a logger.
     */
    private Log log = null;

    /**
     * デバッグ出力
     * 
     * @param msg
     */
    private void printDebug(String msg)
    {
        if (log != null) {
            log.debug(msg);
        }
    }

    /**
     * スキームの登録を解除して、Connection開放
     * 
     */
    public void connectionClose()
    {
        // Throws NullPointerException if init has not yet created the client.
        ClientConnectionManager ccm = client.getConnectionManager();
        if (ccm != null) {
            final SchemeRegistry schemeRegistry = ccm.getSchemeRegistry();
            // Unregisters every scheme before shutting the manager down, so no scheme remains
            // registered on this client.
            if (schemeRegistry != null && schemeRegistry.getSchemeNames().size() > 0) {
                final List<String> names = schemeRegistry.getSchemeNames();
                for (int ix = 0; ix < names.size(); ix++) {
                    schemeRegistry.unregister(names.get(ix));
                }
            }
            ccm.shutdown();
        }
    }

    /**
     * ステータスヘッダを取得
     * 
     * @return ステータスヘッダー
     */
    protected abstract String getStatusHeader();

    /**
     * バージョンヘッダを取得
     * 
     * @return バージョンヘッダ
     */
    protected abstract String getVersionHeader();
    /**
     * HTTPリクエスト実行処理
     * 
     * @return 応答データ
     * @throws GatewayServerException
     * @throws HttpResponseException
     * @throws AuthGatewayException
     */
    protected byte[] doPost(final boolean shutdown)
            throws HttpResponseException, AuthGatewayException, GatewayServerException
    {
        HttpResponse res = null;
        byte[] resBin = null;
        try {
            printDebug("Access target host:" + post.getURI());
            res = client.execute(post);
            // Any status other than 200 is thrown with its code before headers or body are read.
            if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new HttpResponseException("HTTPSTATUS", res.getStatusLine().getStatusCode());
            }
            Header[] requestHeader = post.getAllHeaders();
            for ( Header header : requestHeader ) {
                printDebug("Request Header " + header.getName()+":"+header.getValue());
            }
            Header[] responseHeader = res.getAllHeaders();
            for ( Header header : responseHeader ) {
                printDebug("Response Header " + header.getName()+":"+header.getValue());
            }
            /***
             * NPサーバのステータス確認
             */
            final Header gwStatusHeader = res.getLastHeader(getStatusHeader());
            // A response without the subclass's status header counts as a server error with no
            // code.
            if (gwStatusHeader == null) {
                throw new GatewayServerException();
            }
            final String gwStatus = gwStatusHeader.getValue();
            if (gwStatus != null) {
                // Any value not beginning with OK is an error; a header whose value is null skips
                // the check and the body is returned.
                if (!gwStatus.startsWith(OK)) {
                    int errCode = -1;
                    if (gwStatus.contains(REASON)) {
                        try {
                            // The remaining text is parsed as hexadecimal, e.g. "NG reason=8002"
                            // leaves "8002", which gives 32770. If that text is not valid hex,
                            // errCode stays -1.
                            errCode = Integer.parseInt(
                                gwStatus.replaceFirst(REASON_LINE_REGEX_FORMT, ""), 16);
                        } catch (NumberFormatException e) {
                            printDebug("reason code parse error:" + gwStatus + ":" + e.getMessage());
                        } catch (NullPointerException e) {
                            printDebug("reason code parse error:" + gwStatus + ":" + e.getMessage());
                        }
                    }
                    throw new GatewayServerException(errCode);
                }
            }

            // Reads the whole body into memory, consuming the entity.
            resBin = EntityUtils.toByteArray(res.getEntity());
            return resBin;
        } catch (IOException e) {
            printDebug("I/O Exception." + e.getMessage());
            // Network and read failures, including timeouts, are wrapped so callers see one
            // exception type.
            throw new AuthGatewayException(e);
        } finally {
            // With shutdown true the connection manager is shut down whether the call returned or
            // threw. ConsoleGatewayAPI passes false so its client can serve later calls.
            if (shutdown) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * HTTPS通信時にプラットフォーム標準の証明書検証を使用します。
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public void ignoreSslCertificationVerification() throws NoSuchAlgorithmException, KeyManagementException {
        // Same registration as registerCustomTrustManager, but with null trust managers passed to
        // the factory.
        CustomSSLSocketFactory sf = CustomSSLSocketFactory.create(null);
        
        final int port = 443;
        Scheme httpsScheme = new Scheme("https", sf, port);
        // Registering under the name https replaces any earlier https scheme, so whichever of the
        // two SSL methods runs last decides the factory.
        client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
    }

    /**
     * Creates both client and post in one step; the other overload leaves the post to setUrl.
     */
    protected void init(String url, HttpParams params ) {
        if( params != null ) {
            client = new DefaultHttpClient(params);
        } else {
            client = new DefaultHttpClient();
        }
        post = new HttpPost(url);
    }
    protected void init(HttpParams params ) {
        if( params != null ) {
            client = new DefaultHttpClient(params);
        } else {
            client = new DefaultHttpClient();
        }
    }
    public void registerCustomTrustManager(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
        CustomSSLSocketFactory sf = CustomSSLSocketFactory.create(trustManagers);
        final int port = 443;
        Scheme httpsScheme = new Scheme("https", sf, port);
        client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
    }

    /**
     * デバッグ出力のログ化
     * 
     * @param log
     */
    public void setLog(Log log)
    {
        this.log = log;
    }

    /**
     * ターゲットURL設定
     * 
     * @param url
     */
    protected void setUrl(String url)
    {
        // Builds a new request each time, dropping any entity and headers set on the previous
        // post.
        post = new HttpPost(url);
    }
}
