/*
 * Static helpers that send log lines to SolsLog at debug, warning and error level and read list
 * and thumbnail batch sizes from integer resources. Every read goes to the given Context's
 * resources on each call; nothing is cached.
 */
package com.draratro.snei.vu.storeclient.application;

import android.content.Context;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsLog;

/**
 * The store client's log and the list sizes it takes from its resources.
 */
public final class StoreClientConstants {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private StoreClientConstants() {
    }

    public static void debugLog(String tag, String msg) {
        SolsLog.d(tag, msg);
    }

    public static void warningLog(String tag, String msg) {
        SolsLog.w(tag, msg);
    }

    public static void errorLog(String tag, String msg) {
        SolsLog.e(tag, msg);
    }

    /** @return how many items a list shows at a time. */
    public static int getDisplayedListItemCount(Context context) {
        return context.getResources().getInteger(R.integer.storeclient_displayed_list_item_count_for_product_list);
    }

    /** @return how many items' information a list asks the store for at a time. */
    public static int getContentInfoRequestCountPerList(Context context) {
        // Reuses the displayed item count, so one information request covers as many items as a
        // list shows at a time.
        return getDisplayedListItemCount(context);
    }

    /** @return how many thumbnails a list asks for at a time. */
    public static int getThumbnailRequestCountPerList(Context context) {
        return context.getResources().getInteger(R.integer.storeclient_thumbnail_request_count_for_product_list);
    }

    /** @return how many thumbnails a row of the store top asks for at a time. */
    public static int getThumbnailRequestCountPerHomeRow(Context context) {
        return context.getResources().getInteger(R.integer.storeclient_thumbnail_request_count_for_home_row);
    }
}
