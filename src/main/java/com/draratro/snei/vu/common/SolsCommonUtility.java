/*
 * Two static helpers. One applies SolsConstants.HTTP_TIMEOUT (90000 ms) as both the connect
 * timeout and the socket-read timeout of an Apache HttpClient. The other sends an accessibility
 * text-change event so that an enabled screen reader announces a string.
 */
package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SolsCommonUtility {

    /**
     * Set connection time out and read timeout for HttpClient
     * 
     * @param client
     *            HttpClient to be set. (Not null)
     * @return set result(true/false)
     */
    public static boolean setHttpTimeout(HttpClient client) {
        boolean ret = false;

        // The do/while(false) block lets the null check break straight to the single return, with
        // ret still false.
        do {
            if (null == client) {
                SolsLog.w(SolsConstants.TAG, "SolsCommonUtility:setHttpTimeout client is null.");
                break;
            }

            // set connection timeout(milliseconds).
            HttpConnectionParams.setConnectionTimeout(client.getParams(), SolsConstants.HTTP_TIMEOUT);
            // set read timeout(milliseconds).
            HttpConnectionParams.setSoTimeout(client.getParams(), SolsConstants.HTTP_TIMEOUT);
            ret = true;

        } while (false);

        return ret;
    }

    /**
     * Does nothing when the context is null or accessibility is turned off. The description must
     * not be null, because its length is read.
     */
    public static void announceDescription(Context ctx, CharSequence description) {
        if (ctx == null) {
            return;
        }
        AccessibilityManager am = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am != null && am.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED);
            event.setPackageName(ctx.getPackageName());
            event.setClassName(ctx.getClass().getName());
            event.setEventTime(SystemClock.uptimeMillis());
            event.setBeforeText("");
            // The event presents the whole description as inserted text that replaces nothing:
            // empty before-text, no removals, starting at index 0. A 5-character string gives an
            // added count of 5.
            event.setAddedCount(description.length());
            event.setRemovedCount(0);
            event.setFromIndex(0);
            event.getText().add(description);
            am.sendAccessibilityEvent(event);
        }
    }
}
