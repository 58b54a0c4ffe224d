package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;
import android.content.Intent;

/**
 * Send intent to broadcast
 */
class DLMgrBroadcaster {

    private final Context mContext;

    DLMgrBroadcaster(Context context) {
        mContext = context;
    }

    /**
     * Broadcast the fact that download has started.
     *
     * @param itemId
     *            The id of downloading item.
     */
    void broadcastItemStarted(String itemId) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_START");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", itemId);
        // These are implicit broadcasts with no permission, so any receiver that registers for the
        // action gets them.
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast the progress of download.
     *
     * @param itemId
     *            The id of downloading item.
     * @param totalSize
     *            The size of total content in bytes.
     * @param downloadedSize
     *            The size of downloaded content in bytes
     * @param readyToPlay
     *            Flag which represents the status for playing the content
     * @param path
     *            Path to which the data has downloaded
     */
    void broadcastItemProgress(String itemId, long totalSize, long downloadedSize, boolean readyToPlay, String path) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_PROGRESS");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", itemId);
        // Sizes are long extras; receivers must read them with getLongExtra, or they get the
        // default value.
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.TOTAL_SIZE", totalSize);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.DOWNLOADED_SIZE", downloadedSize);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.READY_TO_PLAY", readyToPlay);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_PATH", path);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast that there is an error
     *
     * @param itemId
     *            The id of downloading item.
     * @param errCode
     *            Error code
     */
    void broadcastItemError(String itemId, int errCode) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_ERROR");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", itemId);
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.ERROR_CODE", errCode);
        mContext.sendBroadcast(intent);
    }

    /**
     * Broadcast the fact that the content has been downloaded
     *
     * @param itemId
     *            The id of downloading item.
     */
    void broadcastItemCompletion(String itemId) {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION");
        intent.putExtra("com.draratro.snei.vu.vuplugin.extra.CONTENT_ID", itemId);
        mContext.sendBroadcast(intent);
    }
}
