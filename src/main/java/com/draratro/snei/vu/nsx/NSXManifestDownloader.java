/*
 * Fetches an NSX manifest XML for a content ID on a background thread, parses it, and hands the
 * result to a completion listener through a Handler. The public getManifest builds the URL and
 * starts a worker thread. The worker checks trusted time, performs the GET and passes the response
 * to handleResponse, which parses the body. For the two virtual-category LTIDs, it also fetches
 * country-information and presentation-settings XML into the same data object. Results travel as a
 * Message whose arg1 is the HTTP status, arg2 the trusted-time flag and obj the parsed data or
 * null.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.SolsTimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;

public class NSXManifestDownloader {
    /**
     * Values carried in the message's arg2 and passed to the listener; success means a trusted
     * time was obtained before the request was made.
     */
    public static final int TRUSTED_TIME_FAILURE = 0;
    public static final int TRUSTED_TIME_SUCCESS = 1;
    private static final String EXTENSION_XML = ".xml";
    private static final String SLASH = "/";
    /** The NSX access key in the manifest URLs; the plug-in's NSXConfig uses it too. */
    public static final String ACCESS_KEY = "Xz18BFZ5Ri24SKQz";
    /**
     * Format string whose single %s takes the env argument in buildUrl; the access key is fixed
     * into the path.
     */
    private static final String PREFIX = "https://nsx.sec.%s.dl.playstation.net/nsx/sec/" + ACCESS_KEY + "/";
    private Context mContext;
    private WebSettings mWebSettings;
    /**
     * Shared by the calling thread and the worker: set by the public getManifest after the worker
     * starts, and cleared by the worker once a response is in. While it is true, further calls are
     * refused.
     */
    private boolean mIsRunning = false;
    private OnManifestCompletionListener mListener;

    /**
     * Starts downloading the manifest in a background thread.
     * A download is started only when this object is not currently downloading and
     * both the content ID and the category are given.
     *
     * @return true if the download got started, otherwise false
     */
    public boolean getManifest( final String contentId, final String category, final String env, final boolean isSSLIgnored) {
        boolean ret = true;
        final InnerHandler handler = new InnerHandler(this, contentId); // delivers the result to the listener on the calling thread
        // A call made while another is running, or one with a missing ID or category, gets a
        // made-up 500 response with no entity. The listener later receives status 500,
        // TRUSTED_TIME_FAILURE and null data, when the handler's looper processes the message
        // rather than inside this call.
        if (mIsRunning || contentId == null || category == null) {
            final HttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR"
                    + "Download is still running");
            handleResponse(response, TRUSTED_TIME_FAILURE, handler);
            ret = false;
        }
        else {
            // The URL is built on the calling thread, so a content ID without a hyphen throws here
            // rather than in the worker.
            final String url = buildUrl(contentId, category, env);
            new Thread() {
                public void run()  {
                    getManifest(url, isSSLIgnored, handler);
                }
            }.start();

            mIsRunning = true;
        }
        return ret;
    }

    public NSXManifestDownloader(Context context, WebSettings webSettings) {
        mContext = context;
        mWebSettings = webSettings;
    }

    public void setOnCompletionListener(OnManifestCompletionListener listener) {
        mListener = listener;
    }

    private void getManifest(String url, boolean isSSLIgnored, Handler handler) {
        // Checked on the worker thread before the request; the result only labels the response and
        // never stops the download.
        int hasTrustedTime = hasTrustedTime();

        NSXHttpHelper helper = new NSXHttpHelper();
        try {
            HttpResponse response = getManifestFile(helper, url, isSSLIgnored);
            // Cleared before parsing and the follow-up XML downloads, so a new getManifest call
            // may be accepted while this response is still being processed.
            mIsRunning = false;
            handleResponse(response, hasTrustedTime, handler);
        }
        finally {
            // Closed only after handleResponse has read the body and finished any follow-up
            // downloads.
            helper.close();
        }
    }

    private String buildUrl(String contentId, String category, String env) {
        // Example: contentId "AB1234-CONTENT", category "cat" and env "e1" give the prefix with e1
        // substituted, then cat/AB1234/AB1234-CONTENT.xml. Without a hyphen, indexOf returns -1
        // and substring throws StringIndexOutOfBoundsException.
        int aOccurence = contentId.indexOf("-");
        String spId = contentId.substring(0, aOccurence);
        String prefix = String.format(PREFIX, env);
        return prefix + category + SLASH + spId + SLASH + contentId + EXTENSION_XML;
    }

    /**
     * Returns TRUSTED_TIME_SUCCESS only when SolsTimeUtils returns a non-null date; a null date or
     * any exception yields TRUSTED_TIME_FAILURE.
     */
    private int hasTrustedTime() {
        int hasTrustedTime = TRUSTED_TIME_FAILURE;
        try {
            Date date = SolsTimeUtils.getInstance().getTrustedTime(mContext);

            if (date != null)
            {
                hasTrustedTime = TRUSTED_TIME_SUCCESS;
            }
        } catch (Exception e) {
        }
        return hasTrustedTime;
    }

    private HttpResponse getManifestFile(NSXHttpHelper helper, String url, boolean isSSLIgnored) {
        if (isSSLIgnored) {
            helper.setIgnoreSslCertificationVerification();
        }
        Map<String, String> headers = new HashMap<String, String>();
        // The WebView user agent is sent only when WebSettings were supplied; with null settings
        // the request carries no User-Agent entry.
        if (mWebSettings != null) {
            headers.put("User-Agent", mWebSettings.getUserAgentString());
        }
        return helper.httpRequestGet(mContext, url, headers);
    }

    private void handleResponse(HttpResponse response, int hasTrustedTime, Handler handler)
    {
        int statusCode = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        Header[] contentLength = response.getHeaders("Content-Length");
        Message msg = handler.obtainMessage();
        msg.arg1 = statusCode;
        msg.arg2 = hasTrustedTime;
        msg.obj = null;

        // The body is parsed only when an entity exists and at least one Content-Length header is
        // present. Otherwise the message goes out with null data, whatever the status code.
        if (entity != null && contentLength.length > 0) {
            NSXManifestParser parser = new NSXManifestParser();
            InputStream is = null;
            try {
                is = entity.getContent();
                // A null parse result skips the follow-up downloads and is sent as a null obj.
                NSXManifestData data = parser.parse(is);
                if (data != null) {
                    downloadCntryInfoAndPresentationSettings(data);
                }
                msg.obj = data;
                handler.sendMessage(msg);
            }
            catch (Exception e) {
                // Failures are logged and the message is still sent, so the listener always hears
                // back. obj stays null because it is assigned only after parsing and the follow-up
                // downloads finish.
                SolsLog.e("SOLS", getClass().getSimpleName() + ":" + e.getMessage());
                handler.sendMessage(msg);
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // close failure
                    }
                }
            }

        }
        else {
            handler.sendMessage(msg);
        }
    }

    /**
     * This function checks if it needs to download country information XML and download it. It checks the LTID first and
     * loop through spaceId information to find country information. If found, it loops through materials to look for any
     * country information. If the country information is found, it downloads the XML file and save the constructed
     * {@code NSXManifestCntryInfoData} class abject to the manifest data pass in.
     *
     * @param data
     *            NSX manifest data to look for country information
     */
    private void downloadCntryInfoAndPresentationSettings(NSXManifestData data) {
        // Only the two virtual-category LTIDs trigger follow-up downloads. These run synchronously
        // on the worker thread, so the listener gets the manifest with the extra lists already
        // filled.
        if (NSXManifestMapper.isLtidVirtualCategory(data.ltId)) {
            for (NSXManifestSpace space : data.spaces) {
                if (NSXManifestMapper.isSpcIdCountryInfoXML(space.id)) {
                    for (NSXManifestMaterial material : space.materials) {
                        loadCountryInfoXml(data, material);
                    }
                } else if (NSXManifestMapper.isSpaceIdPresentationSettingXML(space.id)) {
                    for (NSXManifestMaterial material : space.materials) {
                        loadPresentationSettingsXml(data, material);
                    }
                }
            }
        }
    }

    /**
     * Load data from the URL of data of a material objects and parse them into CountryInformation objects XML.
     */
    private void loadCountryInfoXml(NSXManifestData data, NSXManifestMaterial material) {
        NSXManifestCntryInfoParser parser = new NSXManifestCntryInfoParser();
        NSXXmlDownloader xmlDwonloader = new NSXXmlDownloader(parser);
        NSXManifestCntryInfoData cntryInfo = null;

        // A URL material takes precedence over inline data: the download gets 0 with the URL
        // value, or 1 with the data value. A material whose type matches neither adds nothing.
        if (material.url != null && NSXManifestMapper.isMaterialTypeCountryInfoXML(material.url.type)) {
            cntryInfo = (NSXManifestCntryInfoData) xmlDwonloader.download(mContext, material.url.value,
                    0, mWebSettings);
        } else if (material.data != null && NSXManifestMapper.isMaterialTypeCountryInfoXML(material.data.type)) {
            cntryInfo = (NSXManifestCntryInfoData) xmlDwonloader.download(mContext, material.data.value,
                    1, mWebSettings);
        }
        if (cntryInfo != null) {
            // The list is created lazily, so data.cntryInfo stays null when nothing was loaded;
            // each entry keeps the ID of the material it came from.
            if (data.cntryInfo == null) {
                data.cntryInfo = new ArrayList<NSXManifestCntryInfoData>();
            }
            cntryInfo.id = material.id;
            data.cntryInfo.add(cntryInfo);
        }
    }

    /**
     * Load presentation settings XML from the URL or data of a material and parse it into Presentation Settings objects
     */
    private void loadPresentationSettingsXml(NSXManifestData data, NSXManifestMaterial material) {
        NSXManifestPresentationSettingsParser parser = new NSXManifestPresentationSettingsParser();
        NSXXmlDownloader xmlDwonloader = new NSXXmlDownloader(parser);
        NSXManifestPresentationSettings presentationSettings = null;

        // Same rule as country information: a URL of the right type first with 0, then inline data
        // with 1.
        if (material.url != null && NSXManifestMapper.isMaterialTypePresentationSettingsXML(material.url.type)) {
            presentationSettings = (NSXManifestPresentationSettings) xmlDwonloader.download(mContext,
                    material.url.value, 0, mWebSettings);
        } else if (material.data != null && NSXManifestMapper.isMaterialTypePresentationSettingsXML(material.data.type)) {
            presentationSettings = (NSXManifestPresentationSettings) xmlDwonloader.download(mContext,
                    material.data.value, 1, mWebSettings);
        }
        if (presentationSettings != null) {
            // Created lazily like cntryInfo, so it remains null when no presentation settings were
            // loaded.
            if (data.presentationSettings == null) {
                data.presentationSettings = new ArrayList<>();
            }
            presentationSettings.id = material.id;
            data.presentationSettings.add(presentationSettings);
        }
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that calls the public
     * getManifest, which must have one. Messages sent from the worker are delivered there.
     */
    static class InnerHandler extends Handler {
        private final NSXManifestDownloader mSelf;
        private final String mId;

        public InnerHandler(NSXManifestDownloader self, String id) {
            mSelf = self;
            mId = id;
        }

        @Override
        public void handleMessage(Message msg) {
            // The listener is read at delivery time, so one set after getManifest still gets the
            // result; with no listener the result is dropped. mId tells the listener which content
            // the result belongs to.
            if (mSelf.mListener != null) {
                mSelf.mListener.onManifestCompletion(mId,
                    (NSXManifestData) msg.obj, msg.arg1, msg.arg2);
            }
        }
    }

}
