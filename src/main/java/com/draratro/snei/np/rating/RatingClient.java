/*
 * Holds one Apache HttpClient for a rating server, plus the vote settings, and performs the form
 * POST that ApiGetRating and ApiVoteStar both go through. post adds the region, checks the HTTP
 * status and then the X-NP-Status header, and then turns the body into results matched line by
 * line against the product IDs it was given. Client-side failures come out as
 * RatingClientException, and server error statuses as RatingServerException with the parsed reason
 * code. The shutdown flag closes the shared connection manager.
 */
package com.draratro.snei.np.rating;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;


import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.nativeclient.net.CustomSSLSocketFactory;

/**
 * Connection to the five-star rating server of an NP environment,
 * https://rating.&lt;env&gt;.ac.playstation.net/np/rating/&lt;action&gt;, used by
 * {@link ApiGetRating} and {@link ApiVoteStar}.<p>
 * Each request is an url-encoded form POST that carries the region. The answer's status is in
 * the X-NP-Status header: "OK", or an error with "reason=" and a {@link RatingServerResponseCode}
 * in hexadecimal. An OK answer's body has one line per product, in the order asked: product ID,
 * score and vote count, split by tabs.
 */
public class RatingClient {

    private static final String STATUS_HEADER = "X-NP-Status";
    private static final String OK = "OK";
    private static final String REASON = "reason=";
    private static final String REGION = "region";

    private final DefaultHttpClient client;
    /**
     * Ends with a slash so the action name is simply appended, e.g. .../np/rating/vote.
     */
    private final String baseUrl;
    private final int region;

    /**
     * Both stay null until setParamToVote; ApiGetRating never needs them, and ApiVoteStar refuses
     * to run without them.
     */
    private AuthGatewayAPI authGateway = null;
    private String deviceId = null;

    /**
     * @param npEnv the environment label in the server's host name
     * @param region the region of the store session, sent with every request
     * @param retryEnabled whether a request that fails before it is sent is tried again
     * @param connectTimeout in milliseconds
     * @param socketTimeout in milliseconds
     */
    public RatingClient(String npEnv, int region, boolean retryEnabled, int connectTimeout, int socketTimeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        client = new DefaultHttpClient(params);
        // Allows three retries or none; the false means a request already sent is not retried, so
        // the handler never posts a vote twice.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(retryEnabled ? 3 : 0, false));
        baseUrl = "https://rating." + npEnv + ".ac.playstation.net/np/rating/";
        this.region = region;
    }

    /**
     * Registers an HTTPS socket factory on the platform's default SSL context, as the gateway
     * and native clients do.
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     */
    public void ignoreSslCertificationVerification() throws NoSuchAlgorithmException, KeyManagementException {
        CustomSSLSocketFactory sf = CustomSSLSocketFactory.create(null);
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
    }

    /**
     * Sets what a vote needs.
     * @param authGateway the sign-in gateway, with the voter's sign-in parameters set; each vote
     *            gets a new ticket from it
     * @param deviceId the device ID, sent with the vote
     */
    public void setParamToVote(AuthGatewayAPI authGateway, String deviceId) {
        this.authGateway = authGateway;
        this.deviceId = deviceId;
    }

    AuthGatewayAPI getAuthGateway() {
        return authGateway;
    }

    String getDeviceId() {
        return deviceId;
    }

    /**
     * Posts the form with the region to the action and reads one result for each product ID,
     * in that order.
     * @param shutdown whether the client's connections are closed afterwards
     */
    List<RatingResult> post(String action, List<NameValuePair> form, List<String> productIds, boolean shutdown)
            throws RatingClientException, RatingServerException {
        // Copied so the region is added without changing the caller's form; the region always goes
        // last.
        List<NameValuePair> params = new ArrayList<NameValuePair>(form);
        params.add(new BasicNameValuePair(REGION, Integer.toString(region)));
        HttpPost post = new HttpPost(baseUrl + action);
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RatingClientException(RatingClientError.INTERNAL_ERROR, e);
        }
        try {
            HttpResponse res = client.execute(post);
            // The body is read in every case, which frees the connection for the next request.
            String body = res.getEntity() == null ? "" : EntityUtils.toString(res.getEntity(), "UTF-8");
            int status = res.getStatusLine().getStatusCode();
            // A non-200 answer is reported before the status header is looked at, as a client
            // error rather than a server one.
            if (status != HttpStatus.SC_OK) {
                throw new RatingClientException(RatingClientError.SERVER_STATUS_CODE, "HTTP status " + status);
            }
            // If the header appears more than once, the last one decides.
            Header statusHeader = res.getLastHeader(STATUS_HEADER);
            if (statusHeader == null || statusHeader.getValue() == null) {
                throw new RatingClientException(RatingClientError.BAD_RESPONSE, "no status");
            }
            // Anything starting with OK counts as success; anything else is a server error whose
            // code comes from reasonCode.
            if (!statusHeader.getValue().startsWith(OK)) {
                throw new RatingServerException(reasonCode(statusHeader.getValue()));
            }
            return parse(body, productIds);
        } catch (IOException e) {
            // Only I/O failures are wrapped here; the exceptions thrown above pass straight out,
            // and the finally block still runs for them.
            throw new RatingClientException(RatingClientError.NETWORK_CONNECTION, e);
        } finally {
            // Shutting down closes every connection of this client's manager, so true belongs only
            // on the last request made through it.
            if (shutdown) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Parses everything after reason= to the end of the status as hexadecimal: a status ending
     * reason=8205 gives 0x8205, NP_FSR_RATING_OUT_OF_BOUNDS. A status with no reason=, or with
     * extra text after the digits, gives -1.
     */
    private static int reasonCode(String status) {
        int at = status.indexOf(REASON);
        if (at < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(status.substring(at + REASON.length()).trim(), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<RatingResult> parse(String body, List<String> productIds) throws RatingClientException {
        // split drops trailing empty strings, so a final newline adds no line; an empty body still
        // gives one empty line, which then fails the field check.
        String[] lines = body.split("\n");
        if (lines.length != productIds.size()) {
            throw new RatingClientException(RatingClientError.BAD_RESPONSE,
                    lines.length + " lines for " + productIds.size() + " products");
        }
        List<RatingResult> results = new ArrayList<RatingResult>();
        for (int i = 0; i < lines.length; i++) {
            // The -1 limit keeps empty fields, so an empty score still yields three fields; p1,
            // tab, 4.5, tab, 120 becomes score "4.5" with count 120.
            String[] fields = lines[i].split("\t", -1);
            // Each line must name the product asked for at the same position.
            if (fields.length != 3 || !fields[0].equals(productIds.get(i))) {
                throw new RatingClientException(RatingClientError.BAD_RESPONSE, "line " + (i + 1));
            }
            try {
                // The score stays text as sent; only the count is parsed, and a count that is not
                // a decimal int fails the whole answer.
                results.add(new RatingResult(fields[1], Integer.parseInt(fields[2])));
            } catch (NumberFormatException e) {
                throw new RatingClientException(RatingClientError.BAD_RESPONSE, e);
            }
        }
        return results;
    }
}
