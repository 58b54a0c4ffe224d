/*
 * Fetches the contents of one category for a request and removes every entry whose id is on the
 * presentation manager's exclude list before reporting. runTask retries once when the session
 * reports expiry. Each attempt first fetches the exclude list and then the category contents into
 * a scratch builder, whose items are filtered and copied into the builder that is finally sent.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.np.NPSession;
import com.draratro.snei.vu.vuplugin.coreservice.nsx.NSXMgr;

import java.util.Iterator;
import java.util.List;

/**
 * GetCategoryContentsTask
 */
class GetCategoryContentsTask extends BaseTask {

    private final CallbackSender mCallbackSender;
    private final NPSessionHolder mNPSessionHolder;
    private final String mCategoryId;

    /**
     * constructor
     * 
     * @param callbackSender
     * @param npSessionHolder
     * @param categoryId
     */
    GetCategoryContentsTask(CallbackSender callbackSender, NPSessionHolder npSessionHolder,
            String categoryId) {
        // An empty category id is rejected along with null collaborators.
        if (callbackSender == null || npSessionHolder == null
                || TextUtils.isEmpty(categoryId)) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mNPSessionHolder = npSessionHolder;
        mCategoryId = categoryId;
    }

    @Override
    void runTask(TaskStatus taskStatus, int requestId) {
        VUError result = VUError.SUCCESS;
        CategoryContents.Builder tmpBuilder = new CategoryContents.Builder();
        CategoryContents.Builder builder = new CategoryContents.Builder();
        for (int i = 0; i < 2; i++) {
            if (taskStatus.isCancelled()) {
                mCallbackSender.notifyGetCategoryContents(VUError.CANCELED, requestId, null,
                        mCategoryId);
                return;
            }

            NPSession session = mNPSessionHolder.getNPSession();
            if (session == null) {
                result = NPSession.getErrorCode();
                Logger.e("Create session failed: "+result);
            } else {
                List<String> excludeCategories = getExcludeCategories(session);
                // Without an exclude list the category is not fetched at all, and a network error
                // is reported.
                if (excludeCategories == null) {
                    result = VUError.ERROR_NETWORK_CONNECTION;
                } else {
                    result = session.getCategoryContents(tmpBuilder, mCategoryId);
                    // Runs even when getCategoryContents returns an error, so builder receives
                    // whatever tmpBuilder holds at that point.
                    createCategoryContentsForCallback(tmpBuilder, builder, excludeCategories);
                }
            }

            // if there is valid token / excluded categories have gotten,
            // then break this loop
            if (!VUError.ERROR_SESSION_EXPIRED.equals(result)) {
                break;
            }

            // if session is expired, update it
            // NOTE:
            // VU plug-in SDK may fail this attempt due to only one retry.
            // After failing this attempt, it 
            // will create a new session automatically
            mNPSessionHolder.release(session);
        }

        // Late cancellation sends CANCELED with an empty name and no metadata, but still builds
        // and passes a CategoryContents object and the category id.
        if (taskStatus.isCancelled()) {
            result = VUError.CANCELED;
            builder.setVUMetadata(null);
            builder.setCategoryName(null);
        }
        mCallbackSender.notifyGetCategoryContents(result, requestId, builder.build(), mCategoryId);
    }

    /**
     * Null when the session lacks a presentation manager; runTask treats that as a network error.
     */
    private List<String> getExcludeCategories(NPSession session) {
        List<String> ret = null;
        NSXMgr nsxMgr = session.getNSXMgr(NPSession.NSXType.PRESENTATION);
        if (nsxMgr != null) {
            ret = nsxMgr.getExcludeCategories();
        }
        return ret;
    }

    /**
     * Removes entries in place through the iterator, so the list handed in is modified. Example:
     * items with ids a, b and c and an exclude list of [b] leave a and c.
     */
    private void checkExcludeCategories(List<VUMetadata> list, List<String> excludeCategories) {
        Iterator<VUMetadata> itr = list.iterator();
        while (itr.hasNext()) {
            VUMetadata metadata = itr.next();
            if (excludeCategories.contains(metadata.getId())) {
                itr.remove();
            }
        }
    }

    /**
     * Builds src, filters its metadata list and sets the filtered list and the category name on
     * dst.
     */
    private void createCategoryContentsForCallback(CategoryContents.Builder src,
            CategoryContents.Builder dst, List<String> excludeCategories) {
        CategoryContents categories = src.build();
        List<VUMetadata> metadata = categories.getVUMetadata();
        checkExcludeCategories(metadata, excludeCategories);
        dst.setCategoryName(categories.getCategoryName());
        dst.setVUMetadata(metadata);
    }

}
