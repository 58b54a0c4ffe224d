package com.draratro.snei.vu.storeclient.model;

/**
 * Plain holder for the values of one ABS playback. Nothing is checked or copied, and every field
 * stays null, false or 0 until its setter runs.
 */
public class StoreClientAbsPlayParams {
    private String mProductId = null;
    private String mContentId = null;
    private String mContnentUrl = null;
    private boolean mIsFirstTimeAbsPlay = false;
    private long mExpireTime = 0;
    private String mTitle = null;

    /**
     * @param productId
     *            The mProductId to set.
     */
    public void setProductId(final String productId) {
        mProductId = productId;
    }

    /**
     * @param contentId
     *            The mContentId to set.
     */
    public void setContentId(final String contentId) {
        mContentId = contentId;
    }

    /**
     * @param contentUrl
     *            The mContnentUrl to set.
     */
    public void setContentUrl(final String contentUrl) {
        mContnentUrl = contentUrl;
    }

    /**
     * @param isFirstTimeAbsPlay
     *            The value of mIsFirstTimeAbsPlay to set.
     */
    public void setIsFirstTimeAbsPlay(final boolean isFirstTimeAbsPlay) {
        mIsFirstTimeAbsPlay = isFirstTimeAbsPlay;
    }

    /**
     * @param expireTime
     *            The mExpireTime to set.
     */
    public void setExpireTime(final long expireTime) {
        // The value is stored as given. Because the default is also 0, a zero here cannot be told
        // apart from a time that was never set.
        mExpireTime = expireTime;
    }

    /**
     * @param title
     *            The mTitle to set.
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    /**
     * @return The mProductId.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * @return The mContentId.
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * @return The mContnentUrl.
     */
    public String getContnentUrl() {
        // The URL is read back through getContnentUrl, while it is written through setContentUrl.
        return mContnentUrl;
    }

    /**
     * @return The value of mIsFirstTimeAbsPlay.
     */
    public boolean isFirstTimeAbsPlay() {
        return mIsFirstTimeAbsPlay;
    }

    /**
     * @return The value of mExpireTime.
     */
    public long getExpireTime() {
        return mExpireTime;
    }

    /**
     * @return The value of mTitle.
     */
    public String getTitle() {
        return mTitle;
    }
}
