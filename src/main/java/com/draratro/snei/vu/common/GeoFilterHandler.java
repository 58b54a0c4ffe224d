/*
 * Decides whether a country passes a geo filter by sending an HTTP GET to an address built from
 * the country code. Status 200 maps to GEOFILTER_OK and 403 to GEOFILTER_NG; other statuses and
 * exceptions map to negative error codes. Outside commercial mode with the geo filter disabled,
 * every country passes without a request. checkGeoFilterAsync runs the check on an AsyncTask and
 * keeps at most one pending task with its country code. A new country cancels that task, and tasks
 * whose cancel returns false are remembered by hash code so their late result is dropped instead
 * of reaching the observer.
 */
package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.snei.vu.common.config.SolsConfig;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GeoFilterHandler {

    private static final String GEOFILTER_PREFIX = "http://video.dl.playstation.net/cdn/video/";
    private static final String GEOFILTER_APPENDIX = "/g";

    /**
     * The pending task; set to null once it completes, is cancelled or is replaced.
     */
    private AsyncTask<String, Void, Integer> mGeoFilterTask = null;
    /**
     * Country of the pending task, used to ignore a repeated request for it; cleared to empty by
     * that task's onPostExecute.
     */
    private String mCountryCode = "";
    private Context mContext = null;
    /**
     * Hash codes of tasks whose cancel(true) returned false. Access is synchronized on the vector
     * itself, so adds and the scan-and-remove in isCancelledTask do not interleave.
     */
    private Vector<Integer> mCancelTasks = null;

    public GeoFilterHandler(Context context) {
        mContext = context;
        mCancelTasks = new Vector<Integer>();
    }

    public void checkGeoFilterAsync(String countryCode, final GeoFilterInterface observer) {
        log("checkGeoFilterAsync(" + countryCode + ")");

        if(mGeoFilterTask != null) {
            // A request for the country already pending is dropped, and the observer passed now is
            // never called; only the first observer gets the result.
            if(mCountryCode.equals(countryCode)) {
                return ;
            }

            // AsyncTask.cancel returns false when the task can no longer be cancelled, for
            // instance after it completed. Its onPostExecute may still run, so its hash is
            // recorded to silence it.
            boolean cancel = mGeoFilterTask.cancel(true);
            int hashCode = 0;
            if(!cancel) {
                synchronized (mCancelTasks) {
                    hashCode = mGeoFilterTask.hashCode();
                    mCancelTasks.add(hashCode);
                }
            }
            mGeoFilterTask = null;
            log(String.format(Locale.US, "checkGeoFilterAsync(%s) cancel:%s hash:0x%x count:%d",
                    countryCode, cancel, hashCode, mCancelTasks.size()));
        }

        mGeoFilterTask = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String countryCode = params[0];
                return checkGeoFilterSynchronous(countryCode);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // hashCode() here is that of this task object, the same value stored from
                // mGeoFilterTask.hashCode(), so a recorded task finds its own entry and removes
                // it.
                boolean cancelled = isCancelledTask(hashCode());
                log("onPostExecute(" + result + ") cancelled:" + cancelled);
                // Only a live task clears the pending state, so a stale task cannot reset fields
                // that now belong to a newer request.
                if(!cancelled) {
                    mCountryCode = "";
                    mGeoFilterTask = null;

                    // Nothing is delivered when the observer or the result is null.
                    if (observer != null && result != null) {
                        observer.geoFilterResult(result);
                    }
                }
            }
        };
        mGeoFilterTask.execute(countryCode);
        // Set after execute on the caller's thread; a later call with the same code returns early
        // until onPostExecute clears it.
        mCountryCode = countryCode;
    }

    /**
     * Blocks for the network round trip and creates a new DefaultHttpClient on each call.
     */
    public int checkGeoFilterSynchronous(String countryCode) {
        HttpClient httpClient = new DefaultHttpClient();
        return doCheckGeoFilter(countryCode, httpClient);
    }

    /**
     * Cancels the pending task, if any, and returns true when there was none; a failed cancel
     * records the task's hash so its result is dropped. mCountryCode is left as is, but with no
     * pending task the next request is not compared against it.
     */
    public boolean cancel() {
        boolean cancel = true;
        int hashCode = 0;
        if(mGeoFilterTask != null) {
            cancel = mGeoFilterTask.cancel(true);
            if(!cancel) {
                synchronized (mCancelTasks) {
                    hashCode = mGeoFilterTask.hashCode();
                    mCancelTasks.add(hashCode);
                }
            }
            mGeoFilterTask = null;
        }
        log(String.format(Locale.US, "cancel cancel:%s hash:0x%x  size:%d", cancel, hashCode, mCancelTasks.size()));
        return cancel;
    }

    /* This is a synchronous method and we do not call this function on main thread */
    private int doCheckGeoFilter(String countryCode, HttpClient httpClient) {
        log("doCheckGeoFilter(" + countryCode + ")");

        int geofilterCheckResult = GeoFilterInterface.GEOFILTER_OK;

        // We always allow if test mode
        if ((!SolsConfig.commercialMode()) && (!SolsConfig.geoFilterEnabled(mContext))) {
            SolsLog.d("SOLS", "GeoFilterHandler:(" + countryCode + ") Always OK");
            geofilterCheckResult = GeoFilterInterface.GEOFILTER_OK;
        } else {

            // The country code goes into the path between the fixed prefix and appendix; a code
            // that makes an invalid URI ends as GEOFILTER_ERR_SYNTAX.
            String uri = GEOFILTER_PREFIX + countryCode + GEOFILTER_APPENDIX;
            HttpGet httpget;
            try {
                httpget = new HttpGet();
                SolsCommonUtility.setHttpTimeout(httpClient);
                httpget.setURI(new URI(uri));
                HttpResponse response = httpClient.execute(httpget);
                int res = response.getStatusLine().getStatusCode();
                if (res == 200) {
                    geofilterCheckResult = GeoFilterInterface.GEOFILTER_OK;
                } else {
                    if (res == 403) {
                        geofilterCheckResult = GeoFilterInterface.GEOFILTER_NG;
                    } else {
                        geofilterCheckResult = GeoFilterInterface.GEOFILTER_ERR_RESPONSE;
                        log("http Response = "+res);                    }
                }
            } catch (URISyntaxException use) {
                geofilterCheckResult = GeoFilterInterface.GEOFILTER_ERR_SYNTAX;
                log("URISyntaxException = "+use.getMessage());
            } catch (ClientProtocolException cpe) {
                geofilterCheckResult = GeoFilterInterface.GEOFILTER_ERR_PROTOCOL;
                log("ClientProtocolException = "+cpe.getMessage());
            } catch (IOException ioe) {
                geofilterCheckResult = GeoFilterInterface.GEOFILTER_ERR_IO;
                log("IOException = "+ioe.getMessage());
            }
        }
        return geofilterCheckResult;
    }

    /**
     * Removes only the first matching entry, so each recorded hash silences exactly one result.
     */
    private boolean isCancelledTask(Integer hashCode) {
        boolean cancelled = false;

        synchronized (mCancelTasks) {
            for(int i = 0;i < mCancelTasks.size();i++) {
                if(hashCode.intValue() == mCancelTasks.elementAt(i).intValue()) {
                    cancelled = true;
                    mCancelTasks.remove(i);
                    break;
                }
            }
        }
        log(String.format(Locale.US, "isCancelledTask(0x%x)=%s count:%d", hashCode, cancelled, mCancelTasks.size()));
        return cancelled;
    }

    private void log(String log) {
        SolsLog.d("SOLS", "GeoFilterHandler:" + log);
    }
}
