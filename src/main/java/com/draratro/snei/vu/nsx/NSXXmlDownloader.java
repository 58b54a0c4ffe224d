/*
 * Turns a manifest material's value into a parsed object through the parser given at construction.
 * TYPE_DATA values are Base64-decoded in memory. TYPE_URL values are fetched with a GET through a
 * fresh NSXHttpHelper, which is always closed when the call ends. Any other type, a null value, a
 * non-200 status, an empty body, a decode error or an I/O error all give null, so callers handle
 * failure with a single null check.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebSettings;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Gets an XML document that a manifest material names, by its URL or from its inline data, and
 * parses it with the given parser. It runs on the caller's thread.
 */
public class NSXXmlDownloader {

    /** The value is the URL of the document. */
    private static final int TYPE_URL = 0;
    /** The value is the document itself, in Base64 (as the plug-in's NSXMgr reads it too). */
    private static final int TYPE_DATA = 1;

    /**
     * The wildcard type means download returns Object, and the caller must cast it to what its
     * parser produces.
     */
    private final NSXXmlParser<?> mParser;

    public NSXXmlDownloader(NSXXmlParser<?> parser) {
        mParser = parser;
    }

    /**
     * @return the parsed object, or null when the document cannot be had or parsed.
     */
    public Object download(Context context, String value, int type, WebSettings webSettings) {
        // A material without a value gives null before the type is even looked at.
        if (value == null) {
            return null;
        }
        if (type == TYPE_DATA) {
            try {
                // Decoding runs entirely in memory, so no stream needs closing on this path.
                return mParser.parse(new ByteArrayInputStream(
                        Base64.decode(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
            } catch (IllegalArgumentException e) {
                SolsLog.e("SOLS", getClass().getSimpleName() + ":" + e.getMessage());
                return null;
            }
        }
        // Any unknown type returns null without making any network call.
        if (type != TYPE_URL) {
            return null;
        }

        // A new helper is made for each download, so connection settings do not leak between
        // calls; the finally block releases it.
        NSXHttpHelper helper = new NSXHttpHelper();
        // The same debug setting as for the manifest itself, which names this URL.
        if (!SolsConfig.commercialMode() && DebugModeUtils.getNavOnlyNp(context)) {
            helper.setIgnoreSslCertificationVerification();
        }
        Map<String, String> headers = new HashMap<String, String>();
        if (webSettings != null) {
            // Sends the WebView's User-Agent so that the server sees the same client string as for
            // the page; with null settings no header is sent.
            headers.put("User-Agent", webSettings.getUserAgentString());
        }
        InputStream in = null;
        try {
            HttpResponse response = helper.httpRequestGet(context, value, headers);
            HttpEntity entity = response.getEntity();
            // A 200 response with no entity is treated the same as an error status, and the status
            // line is logged as a warning.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
                SolsLog.w("SOLS", getClass().getSimpleName() + ":" + response.getStatusLine());
                return null;
            }
            in = entity.getContent();
            // The parser reads from the open entity stream, so the stream has to stay open until
            // parse returns; the finally block closes it afterwards.
            return mParser.parse(in);
        } catch (IOException e) {
            SolsLog.e("SOLS", getClass().getSimpleName() + ":" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // close failure
                }
            }
            helper.close();
        }
    }
}
