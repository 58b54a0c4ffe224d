/*
 * Runs one DRM-related HTTP(S) exchange on a worker thread and hands the result back to the caller
 * as a Response. execute calls runAsThread, which registers an HttpThread under the session id,
 * starts it and waits on its latch with an overall time limit. The thread takes the method, URL,
 * headers and body from the RequestParser and loops over attempts, following redirects and
 * retrying on 503, 408 and I/O failures, until it gets a 200, hits a limit or is cancelled.
 * prepareCancel can stop a running thread through the shared static map of session ids.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.ByteArrayBuffer;

/** This class controls sending and receiving related to Marlin DRM plugin. */
public class HttpClient {

    /**
     * Session id to running thread, guarded by synchronizing on the map itself. Arrays use
     * identity equality, so prepareCancel finds a thread only when it is given the same byte[]
     * object that was passed to execute, not a copy with equal contents.
     */
    private static HashMap<byte[], HttpThread> mIdMap = new HashMap<byte[], HttpThread>(1);

    /**
     * Worker that performs the request loop; its results are published through response and latch,
     * and are read by runAsThread once the latch is released or the wait times out.
     */
    private static class HttpThread extends Thread {
        /**
         * Counted down exactly once, at the end of run, whether the request succeeded, failed or
         * was cancelled.
         */
        public  CountDownLatch        latch = new CountDownLatch(1);
        public  Response              response = null;

        /**
         * Result code of the loop itself: 0 on success, -7 for a request error, -3 for too many
         * redirects, -1 for too many 503 retries.
         */
        private int                   innerStatusCode = 0;
        private int                   statusCode      = 0;
        /**
         * Set only after a followed redirect; from then on it replaces the parser URL on every
         * later attempt, and it is reported in the Response.
         */
        private URI                   redirect_url    = null;
        /**
         * Extra attempts allowed after the first, so the default of 5 gives at most 6 attempts
         * that are not redirects.
         */
        private int                   retry_count     = 5;
        /**
         * In seconds; used for connect and read timeouts, for the pause after a 503, and for the
         * pause after an I/O error.
         */
        private int                   timeout         = 60;
        private int                   redirect_limit  = 20;
        private boolean               keepRunning     = true;
        private String                sslCertStr      = null;

        private RequestParser          mParser;

        /**
         * Bundle values override the defaults only when in range: retries and redirect limit must
         * be zero or more and timeout must be positive, so a timeout of 0 leaves 60. A null bundle
         * keeps all defaults.
         */
        public HttpThread(final Context context,
                          final Bundle param,
                          final RequestParser parser) {
            mParser = parser;

            if (param != null) {
                String key;

                key = Constants.MARLIN_DRM_KEYPARAM_RETRY_COUNT;
                if (param.containsKey(key)) {
                    int val = param.getInt(key);
                    if (val >= 0) {
                        retry_count = val;
                    }
                }
                key = Constants.MARLIN_DRM_KEYPARAM_TIME_OUT;
                if (param.containsKey(key)) {
                    int val = param.getInt(key);
                    if (val > 0) {
                        timeout = val;
                    }
                }
                key = Constants.MARLIN_DRM_KEYPARAM_REDIRECT_LIMIT;
                if (param.containsKey(key)) {
                    int val = param.getInt(key);
                    if (val >= 0) {
                        redirect_limit = val;
                    }
                }

                key = Constants.MARLIN_DRM_KEYPARAM_SSL_CERT;
                if (param.containsKey(key)) {
                    sslCertStr = param.getString(key);
                }
            }
        }

        /**
         * Only clears the flag; run checks it at the loop head and before waiting, so an attempt
         * already on the network finishes first.
         */
        public void prepareCancel() {
            keepRunning = false;
        }

        public boolean getKeepRunning() {
            return keepRunning;
        }

        /**
         * Each pass of the loop is one attempt; the status codes and the redirect target persist
         * across passes, while the stream and error state are reset at the top of every pass.
         */
        @Override
        public void run() {
            String method = null;
            byte[] req_data = null;
            Map<String, String> header_list = null;
            ByteArrayBuffer resp_data = null;
            int tryNumber = 0;
            int redirectNumber = 0;
            boolean httpsflag = false;
            HttpsURLConnection https = null;
            HttpURLConnection http = null;

            while (true) {
                boolean responsed = false;
                method = mParser.getMethod();
                req_data = mParser.getRequest();
                header_list = mParser.getHeader_list();
                Exception lastexception = null;
                OutputStream outstream = null;

                // Checked before every attempt, so cancellation or running out of retries ends the
                // loop with whatever status was recorded by the previous pass.
                if (!getKeepRunning() || tryNumber > retry_count) {
                    break;
                }

                // Start of this attempt, used after an I/O failure to wait only for the rest of
                // the timeout period.
                long beginTime = System.currentTimeMillis();
                try {
                    URL url = new URL(mParser.getUrl());
                    if (redirect_url != null) {
                        url = redirect_url.toURL();
                    }

                    // The pinned-certificate path is used only for https URLs when a certificate
                    // was supplied; an https URL without one goes through the plain branch, where
                    // openConnection still yields an HTTPS connection with the platform's default
                    // trust.
                    if (url.toString().startsWith("https://") && (sslCertStr != null)) {
                        //SSL
                        httpsflag = true;
                        // The supplied string is Base64 of a BKS keystore loaded with no password;
                        // the trust manager built from it is the only one given to the TLS
                        // context, so only servers chaining to those certificates are accepted.
                        KeyStore keyStore = KeyStore.getInstance("BKS");
                        byte[] sslCertDataByte = Base64.decode(sslCertStr, Base64.DEFAULT);
                        keyStore.load(new ByteArrayInputStream(sslCertDataByte), null);

                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                                TrustManagerFactory.getDefaultAlgorithm());
                        tmf.init(keyStore);
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, tmf.getTrustManagers(), null);

                        https = (HttpsURLConnection) url.openConnection();
                        https.setSSLSocketFactory(context.getSocketFactory());

                        https.setRequestMethod(method);
                        https.setConnectTimeout(timeout * 1000);
                        https.setReadTimeout(timeout * 1000);

                        if ((header_list != null) && header_list.size() > 0) {
                            for (Map.Entry<String, String> entry : header_list.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                https.setRequestProperty(key, value);
                            }
                        }

                        if ("POST".equals(method)) {
                            https.setDoOutput(true);
                            https.setDoInput(true);
                            outstream = new BufferedOutputStream(https.getOutputStream());
                            outstream.write(req_data);
                            outstream.flush();
                        }

                        // Statuses of 400 or above have their body in the error stream, not the
                        // input stream, so the body is read from there.
                        statusCode = https.getResponseCode();
                        InputStream ins = (statusCode >= 400)
                                ? https.getErrorStream() : https.getInputStream();
                        // resp_data is null when there is no stream or when reading it failed, and
                        // a null buffer makes the Response carry no data.
                        resp_data = (ins != null) ? inputStreamToBuffer(ins) : null;

                        responsed = true;
                    } else {
                        // NONSSL
                        httpsflag = false;
                        http = (HttpURLConnection) url.openConnection();

                        http.setRequestMethod(method);
                        http.setConnectTimeout(timeout * 1000);
                        http.setReadTimeout(timeout * 1000);
                        if ((header_list != null) && header_list.size() > 0) {
                            for (Map.Entry<String, String> entry : header_list.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                http.setRequestProperty(key, value);
                            }
                        }

                        if ("POST".equals(method)) {
                            http.setDoOutput(true);
                            http.setDoInput(true);
                            outstream = new BufferedOutputStream(http.getOutputStream());
                            outstream.write(req_data);
                            outstream.flush();
                        }

                        statusCode = http.getResponseCode();
                        InputStream ins = (statusCode >= 400)
                                ? http.getErrorStream() : http.getInputStream();
                        resp_data = (ins != null) ? inputStreamToBuffer(ins) : null;

                        responsed = true;
                    }
                } catch (MalformedURLException e) {
                } catch (ProtocolException e) {
                } catch (KeyManagementException e) {
                } catch (KeyStoreException e) {
                } catch (NoSuchAlgorithmException e) {
                } catch (CertificateException e) {
                } catch (IOException e) {
                    // Only IOException and its subclasses not caught above record the exception; a
                    // malformed URL, protocol, key store or certificate failure leaves it null, so
                    // the retry that follows does not wait.
                    lastexception = e;
                } finally {
                    if (outstream != null) {
                        try {
                            outstream.close();
                        } catch (IOException e) {
                            // Silently ignored
                        }
                    }
                }

                // Counted before the status is examined, so the 503 check below already includes
                // the attempt just made.
                tryNumber ++;

                if (responsed) {
                    // Success ends the loop at once; innerStatusCode is reset because an earlier
                    // failed pass may have set it to -7.
                    if (statusCode == 200) {
                        innerStatusCode = 0;
                        break;
                    } else if ((statusCode == 301) || (statusCode == 302) || (statusCode == 303)
                                 || (statusCode == 307)) {
                        String newUriString = null;
                        boolean bGoNext = false;

                        // The Location header is read from the connection type used in this pass,
                        // as recorded by httpsflag.
                        if (httpsflag) {
                            if ((https != null) && ((newUriString = https
                                    .getHeaderField("Location")) != null)) {
                                redirectNumber ++;
                                bGoNext = true;
                            }
                        } else {
                            if ((http != null) && ((newUriString = http
                                    .getHeaderField("Location")) != null)) {
                                redirectNumber ++;
                                bGoNext = true;
                            }
                        }

                        if (bGoNext) {
                            // redirectNumber is raised before this check, so with the default
                            // limit of 20 the 21st redirect ends the loop with -3.
                            if (redirectNumber <= redirect_limit) {
                                try {
                                    // Resolving against the URL that was actually requested lets a
                                    // relative Location such as "/next" become an absolute URI on
                                    // the same host.
                                    redirect_url = (httpsflag ? https : http).getURL().toURI()
                                            .resolve(newUriString);
                                } catch (URISyntaxException e) {
                                    innerStatusCode = -7;
                                    break;
                                } catch (IllegalArgumentException e) {
                                    innerStatusCode = -7;
                                    break;
                                }
                                // Undoes the increment above so that following a redirect does not
                                // use up a retry.
                                tryNumber--;
                                continue;
                            } else {
                                innerStatusCode = -3;
                                break;
                            }
                        } else {
                            // A redirect status without a Location header is retried against the
                            // same URL and does use up a retry.
                            continue;
                        }

                    } else if (statusCode == 503) {
                        // A cancel that arrives here skips the pause; one that arrives during the
                        // sleep interrupts it, and the loop head then exits.
                        if (!getKeepRunning()) {
                            break;
                        }

                        // With retry_count 5, the sixth 503 makes tryNumber 6, which is greater
                        // than 5, so the loop stops with -1 instead of sleeping again.
                        if (tryNumber <= retry_count) {
                            try {
                                Thread.sleep(timeout * 1000);
                            } catch (InterruptedException e) {
                            }
                            continue;
                        } else {
                            innerStatusCode = -1;
                            break;
                        }
                    } else if (statusCode == 408) {
                        // A 408 is retried at once with no pause and uses up a retry.
                        continue;
                    } else {
                        // Any other status, including 500, stops the loop and is reported with -7
                        // next to the real status code.
                        innerStatusCode = -7;
                        break;
                    }
                } else {
                    if (!getKeepRunning()) {
                        break;
                    }

                    // No response was received, so the reported HTTP status is 0.
                    statusCode = 0;
                    innerStatusCode = -7;

                    // Wait out the rest of the timeout period before retrying after an I/O error
                    if ((tryNumber <= retry_count) && (lastexception != null)) {
                        long endTime = System.currentTimeMillis();
                        long duration = endTime - beginTime;
                        // Example: with a timeout of 60 and a failure after 5000 ms, the thread
                        // sleeps 55000 ms, so each attempt takes about a full timeout period. A
                        // negative duration, which can happen if the clock jumps back, skips the
                        // wait.
                        if ((duration >= 0) && (duration < timeout * 1000)) {
                            try {
                                Thread.sleep((timeout * 1000) - duration);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    continue;
                }
            }

            // After a cancel no Response is built, so response stays null and the caller gets
            // null.
            if (getKeepRunning()) {
                response = new Response(statusCode, innerStatusCode, resp_data, redirect_url);
                if (statusCode == 200 || statusCode == 500) {
                    String suffix = "resp";
                    writeDataToFile(suffix, resp_data);
                }
            }
            // Releases runAsThread's wait; if that wait has already timed out, nothing is waiting
            // any more.
            latch.countDown();
        }

        public int getLastStatusCode() {
            return statusCode;
        }

        public URI getLastRedirectUrl() {
            return redirect_url;
        }

        /**
         * Copies the whole stream in 1024-byte reads into a buffer that starts at 4096 bytes and
         * grows as needed. A read failure discards everything read so far and returns null, and
         * both streams are closed either way.
         */
        private ByteArrayBuffer inputStreamToBuffer(InputStream ins) {
            BufferedInputStream bin = new BufferedInputStream(ins);
            ByteArrayBuffer resp_buf = new ByteArrayBuffer(4096);
            int numread;
            byte[] temp = new byte[1024];
            try {
                while ((numread = bin.read(temp, 0, 1024)) != -1) {
                    resp_buf.append(temp, 0, numread);
                }
            } catch (IOException e) {
                resp_buf = null;
            }

            try {
                ins.close();
            } catch (IOException e) {
                // Silently ignored
            }
            try {
                bin.close();
            } catch (IOException e) {
                // Silently ignored
            }

            return resp_buf;
        }
    }

    /**
     * Blocks the calling thread until the worker finishes or the overall wait runs out, and
     * returns the worker's Response, a timeout Response, or null after a cancel.
     */
    private static Response runAsThread(final Context context,
                                        final byte[] sessionId,
                                        final Bundle param,
                                        final RequestParser parser) {
        // These repeat the defaults and range checks of the HttpThread constructor, so the wait
        // below is sized from the same retry and timeout values that the thread uses.
        int retryCount = 5;
        int timeOut   = 60;

        if (param != null) {
            String key;

            key = Constants.MARLIN_DRM_KEYPARAM_RETRY_COUNT;
            if (param.containsKey(key)) {
                int val = param.getInt(key);
                if (val >= 0) {
                    retryCount = val;
                }
            }
            key = Constants.MARLIN_DRM_KEYPARAM_TIME_OUT;
            if (param.containsKey(key)) {
                int val = param.getInt(key);
                if (val > 0) {
                    timeOut = val;
                }
            }
        }

        HttpThread t = new HttpThread(context, param, parser);

        // Registered before start so that a prepareCancel arriving as soon as the thread starts
        // can already find it.
        synchronized (mIdMap) {
            mIdMap.put(sessionId, t);
        }
        t.start();

        try {
            // Allows one timeout plus one second for each possible attempt; with the defaults that
            // is 6 × 61 = 366 seconds. An interrupt of the caller simply ends the wait early.
            t.latch.await((retryCount + 1) * (timeOut + 1), TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }

        // Wait expired, or was interrupted, with no cancel: the caller gets the last HTTP status
        // seen, -2 as the inner status, no data, and any redirect URL.
        if ((t.response == null) && (t.getKeepRunning())) {
            t.response
                = new Response(t.getLastStatusCode(), -2, null, t.getLastRedirectUrl());
        }

        // The entry is removed whatever the outcome, so a later prepareCancel with this id finds
        // nothing.
        synchronized (mIdMap) {
            mIdMap.remove(sessionId);
        }

        return t.response;
    }

    /**
     * Marks the session's thread as cancelled; an id with no running request is ignored.
     */
    public static void prepareCancel(final byte[] sessionId) {
        synchronized (mIdMap) {
            HttpThread t = mIdMap.get(sessionId);
            if (t != null) {
                t.prepareCancel();
                // TIMED_WAITING includes the sleeps after a 503 or an I/O error, and interrupting
                // them lets the loop head see the cancel at once instead of after the full
                // timeout.
                if (t.getState() == Thread.State.TIMED_WAITING) {
                    t.interrupt();
                }
            }
        }
    }

    /**
     * A null parser returns null without starting a thread; otherwise the call blocks until
     * runAsThread returns.
     */
    public static Response execute(final Context context,
                                     final byte[] sessionId,
                                     final Bundle param,
                                     final RequestParser parser) {
        Response res = null;

        if (parser != null) {
            res = runAsThread(context, sessionId, param, parser);
        }

        return res;
    }

    /**
     * Immutable result that holds the HTTP status, the inner status code, the body bytes and the
     * final redirect target as a string.
     */
    public static class Response {
        private int mStatus       = 0;
        private int mInnerStatus  = 0;
        private ByteArrayBuffer mData = null;
        private String redirectUrl = null;

        public Response(final int status, final int innerStatus, ByteArrayBuffer resp_buf,
                final URI uri) {
            mStatus     = status;
            mInnerStatus = innerStatus;

            // An empty body is stored as no data, so getData and getByteData return null both for
            // an empty body and for a missing one.
            if ((resp_buf != null) && (resp_buf.length() > 0)) {
                mData = resp_buf;
            }

            if (uri != null) {
                redirectUrl = uri.toString();
            }
        }

        public int getStatus() {
            return mStatus;
        }

        public int getInnerStatus() {
            return mInnerStatus;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        /**
         * Decodes only the filled part of the buffer, length() bytes of its backing array, as
         * UTF-8, and returns null when there is no data.
         */
        public String getData() {
            String dest = null;
            if (mData != null) {
                try {
                    dest = new String(mData.buffer(), 0, mData.length(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            return dest;
        }

        public ByteArrayBuffer getByteData() {
            return mData;
        }

        @Override
        public String toString() {
            return "Response ["
                    + mStatus + "(" + mInnerStatus + ") "
                    + mData
                    + "]";
        }
    }

    private static void writeDataToFile(final String suffix, final ByteArrayBuffer data) {
    }
}
