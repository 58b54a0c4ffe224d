/*
 * Fetches a manifest URL with HttpHelper's GET and returns the response body stream. It returns
 * null unless the status is 200 OK, an entity exists and a Content-Length header is present. The
 * stream is handed to the caller open.
 */
package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.coreservice.HttpHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

class NSXManifestDownloader {
    InputStream download(Context context, String url) {
        HttpHelper helper = new HttpHelper();
        // handleResponse reads the status line directly, so this depends on httpRequestGet
        // returning a response object.
        final HttpResponse response = helper.httpRequestGet(context, url);
        final InputStream in = handleResponse(response);

        return in;
    }

    private InputStream handleResponse(HttpResponse response) {
        InputStream ret = null;
        final int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            Header[] header = response.getHeaders("Content-Length");
            // A 200 response without a Content-Length header, such as a chunked one, still yields
            // null.
            if (entity != null && header.length > 0) {
                try {
                    // Failures to open the content are logged and give null, the same result as a
                    // bad status.
                    ret = entity.getContent();
                } catch (IllegalStateException e) {
                    Logger.e("handleResponse:" + e.getMessage());
                } catch (IOException e) {
                    Logger.e("handleResponse:" + e.getMessage());
                }
            }
        }
        return ret;
    }
}
