package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.util.SparseArray;

import com.draratro.snei.vu.vuplugin.VUError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Class for storing a list of DownloadItemInfo.
 */
/* package */class DownloadItemList {
    /**
     * The list of DownloadItemInfo.
     */
    private final Map<String, DownloadItemInfo> mList = new HashMap<String, DownloadItemInfo>();

    /**
     * Adds a DownloadItemInfo item to the list.
     * 
     * @param item Information on the download item.
     */
    void add(final DownloadItemInfo item) {
        synchronized (mList) {
            // Entries are keyed by content ID, so adding an item whose content ID is already
            // present replaces the earlier item.
            mList.put(item.getContentId(), item);
        }
    }

    /**
     * Returns a DownloadItemInfo item of a specific content ID.
     * 
     * @param contentId Unique ID of the content.
     * @return Information on the download item.
     */
    DownloadItemInfo get(final String contentId) {
        // Stays null when no item exists for the content ID.
        DownloadItemInfo ret = null;

        synchronized (mList) {
            if (mList.containsKey(contentId)) {
                // Hands back a new DownloadItemInfo built from the stored one, created while the
                // lock is held, rather than the stored instance itself.
                ret = new DownloadItemInfo(mList.get(contentId));
            }
        }

        return ret;
    }

    /**
     * Removes the DownloadItemInfo item of a specific content ID.
     * 
     * @param contentId Unique ID of the content.
     */
    void remove(final String contentId) {
        synchronized (mList) {
            mList.remove(contentId);
        }
    }

    /**
     * Updates the progress information of the DownloadItemInfo item of a specific content ID.
     * 
     * @param contentId Unique ID of the content.
     * @param totalSize Total size of the contents (bytes).
     * @param downloadedSize Downloaded size of the contents (bytes).
     * @param readyToPlay Whether playback is available or not.
     * @param contentPath Path to which the content was downloaded.
     * @return Result of processing (true:success false:failure).
     */
    boolean updateItemProgress(final String contentId, final long totalSize,
            final long downloadedSize, final boolean readyToPlay, final String contentPath) {
        boolean ret = false;

        synchronized (mList) {
            // An unknown content ID creates no entry; the method just reports false.
            final DownloadItemInfo item = mList.get(contentId);
            if (item != null) {
                item.setProgress(totalSize, downloadedSize, readyToPlay, contentPath);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Updates the error information on a DownloadItemInfo item of a specific content ID.
     * 
     * @param contentId Unique ID of the content.
     * @param error Error information.
     * @return Result of processing (true:success false:failure).
     */
    boolean updateItemError(final String contentId, final VUError error) {
        boolean ret = false;

        synchronized (mList) {
            // An unknown content ID creates no entry; the method just reports false.
            final DownloadItemInfo item = mList.get(contentId);

            if (item != null) {
                item.setError(error);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Returns the list of DownloadItemInfos in ascending order of the task IDs.
     * 
     * @return List of DownloadItemInfo.
     */
    List<DownloadItemInfo> getList() {
        // SparseArray keeps its entries sorted by key (task ID)
        final SparseArray<DownloadItemInfo> tempList = new SparseArray<DownloadItemInfo>();

        synchronized (mList) {
            // Iteration must stay inside the lock, because an add or remove on the HashMap during
            // iteration can throw ConcurrentModificationException.
            final Set<Entry<String, DownloadItemInfo>> entries = mList.entrySet();

            for (final Entry<String, DownloadItemInfo> e : entries) {
                final DownloadItemInfo item = new DownloadItemInfo(e.getValue());
                // Items sharing a task ID overwrite each other here, and HashMap iteration order
                // is unspecified, so which of them survives is not defined.
                tempList.append(item.getTaskId(), item);
            }
        }

        // Runs outside the lock because tempList holds only the new objects built above, not the
        // map itself.
        final List<DownloadItemInfo> ret = new ArrayList<DownloadItemInfo>();
        for (int i = 0; i < tempList.size(); i++) {
            ret.add(tempList.valueAt(i));
        }

        return ret;
    }
}
