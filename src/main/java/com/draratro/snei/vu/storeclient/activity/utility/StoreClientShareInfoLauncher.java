/*
 * Shares a product through the system chooser, after recording a share page view. The plain text
 * is built from the product's name and its composed deep link, with the name also sent as the
 * subject. onActivityResult only logs the result code.
 */
package com.draratro.snei.vu.storeclient.activity.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.draratro.snei.vu.common.deeplink.DeepLinkComposer;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.activity.StoreClientRequestCode;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.tracker.GASessionManager;
import com.draratro.snei.vu.tracker.GATrackerConstants;

/**
 * Shares a product: the user picks an application from the chooser, which gets the product's
 * title and its deep link as plain text. The chooser's result comes back to the activity under
 * StoreClientRequestCode.SHAREINFO.
 */
public class StoreClientShareInfoLauncher {

    private StoreClientShareInfoLauncher() {
    }

    public static void launch(Activity activity, BrowseMwProduct product) {
        GASessionManager.getInstance().trackPageView(GATrackerConstants.PageView.SHARE_INFO, activity);

        String title = product.getName();
        String link = DeepLinkComposer.composeProductUrl(activity, product.getId());
        // The title leads the text; without a link only the title is shared.
        String text = (link == null) ? title : (title == null ? link : title + "\n" + link);

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // The chooser has a null title. If no activity can take the intent, the error is
            // logged and nothing is shared.
            activity.startActivityForResult(Intent.createChooser(send, null),
                    StoreClientRequestCode.SHAREINFO);
        } catch (ActivityNotFoundException e) {
            StoreClientLogger.e(StoreClientShareInfoLauncher.class, "no chooser : " + e);
        }
    }

    /**
     * The chooser reports nothing to act on: the sharing application does the rest.
     */
    public static void onActivityResult(Activity activity, int resultCode, Intent data) {
        StoreClientLogger.d(StoreClientShareInfoLauncher.class, "share chooser closed : " + resultCode);
    }
}
