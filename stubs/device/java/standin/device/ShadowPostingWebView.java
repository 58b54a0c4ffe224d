/*
 * Stand-in for the device WebView's form POST (WebView.postUrl), which Robolectric's ShadowWebView
 * leaves undone: a shadow that keeps the URL and body of the last POST, as ShadowWebView keeps the
 * URL of the last load. Nothing is sent.
 */
package standin.device;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {

    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // This only records the request; a real WebView sends this POST and loads the page
        // returned.
        postedUrl = url;
        postedData = postData;
    }

    /** The URL of the last POST, or null. */
    public String getPostedUrl() {
        return postedUrl;
    }

    /** The body of the last POST as text, or null. */
    public String getPostedData() {
        return postedData == null ? null : new String(postedData, StandardCharsets.UTF_8);
    }
}
