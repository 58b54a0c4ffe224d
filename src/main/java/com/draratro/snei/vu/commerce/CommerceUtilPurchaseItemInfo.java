package com.draratro.snei.vu.commerce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the information of Purchase  item
 */
@SuppressWarnings("PMD.TooManyMethods")
class CommerceUtilPurchaseItemInfo {
    /**
     * items to enumerate the type of DRM
     */
    public enum DrmType {
        /**
         * unknown
         */
        UNKNOWN(0x0),
        /**
         * SD DRM
         */
        VIDEO_SD(0x6),
        /**
         * MPEG-DASH SD
         */
        MPEG_DASH_SD(0x10);

        /**
         * Numeric id of each DRM type; get() and setPurchaseItemInfo compare against it, so ids
         * must stay distinct.
         */
        private long mValue = 0;

        /**
         * Get on enum id
         * @return id
         */
        public long id() {
            return mValue;
        }

        /**
         * get one enum object from id
         * @param id of enum
         * @return enum object with the id, UNKNOWN if none matches
         */
        public static DrmType get(long id) {
            // Linear scan over the constants; an id with no match, e.g. 0x7, yields UNKNOWN
            // instead of failing.
            for (DrmType v : values()) {
                if (v.id() == id) {
                    return v;
                }
            }
            return UNKNOWN;
        }

        DrmType(long value) {
            mValue = value;
        }
    }

    private String mTitle = null;
    private long mPrice = 0;
    private long mTax = 0;
    private long mTotalPrice = 0;
    private long mWallet = 0;
    private Integer mWalletAfter = null;
    private String mThumbnailURL = null;
    private List<DrmType> mDrmTypes = null;
    private long mSalesType = 0;
    private Map<DrmType, String> mContentIds = null;
    private long mTopupAmount = 0;
    private String mProductionCompany = null;
    private String mCopyrightNotice = null;
    private String mRatingImageUrl = null;
    private String mReleaseYear = null;

    /**
     * constructor
     */
    CommerceUtilPurchaseItemInfo() {
        // Strings start empty and collections start non-null, so most getters do not return null
        // before being set; mCopyrightNotice and mWalletAfter stay null.
        mTitle = "";
        mPrice = 0;
        mTax = 0;
        mTotalPrice = 0;
        mWallet = 0;
        mThumbnailURL = "";
        // Empty until setDrmTypes runs, so getDrmtype() called before then throws
        // IndexOutOfBoundsException.
        mDrmTypes = new ArrayList<DrmType>();
        mSalesType = 0;
        mContentIds = new HashMap<DrmType, String>();
        mTopupAmount = 0;
        mProductionCompany = "";
        mCopyrightNotice = null;
        mRatingImageUrl = "";
        mReleaseYear = "";
    }

    /**
     * Set the information of item to purchase
     * @param title product　title
     * @param price the price of product
     * @param tax tax
     * @param totalPrice total price
     * @param wallet wallet
     * @param walletAfterTransaction after buying
     * @param thumbnailURL URL of thumbnail
     * @param drmType DRM type
     * @param salesType sales type
     * @param contentId content ID
     * @param topupAmount topup amount
     * @param productionCompany production company
     * @param copyrightNotice copyright notice
     * @param ratingImageUrl rating image url
     * @param releaseYear release year
     */
    void setPurchaseItemInfo(String title, long price, long tax, long totalPrice, long wallet,
            Integer walletAfterTransaction, String thumbnailURL, long drmType, long salesType,
            String contentId, long topupAmount, String productionCompany, String copyrightNotice,
            String ratingImageUrl, String releaseYear) {
        // Each setter stores its value as passed, without range or null checks; each writes only
        // its own field, so the call order has no effect.
        setTitle(title);
        setPrice(price);
        setTotalPrice(totalPrice);
        setTax(tax);
        setWallet(wallet);
        setWalletAfterTransaction(walletAfterTransaction);
        setThumbnailURL(thumbnailURL);
        // Always a one-element list: 0x6 gives VIDEO_SD, 0x10 gives MPEG_DASH_SD, and any other id
        // gives UNKNOWN, whose id() is 0.
        List<DrmType> drmTypeList = new ArrayList<CommerceUtilPurchaseItemInfo.DrmType>();
        if (drmType == DrmType.VIDEO_SD.id()) {
            drmTypeList.add(DrmType.VIDEO_SD);
        } else if (drmType == DrmType.MPEG_DASH_SD.id()) {
            drmTypeList.add(DrmType.MPEG_DASH_SD);
        } else {
            drmTypeList.add(DrmType.UNKNOWN);
        }
        setDrmTypes(drmTypeList);
        setSalesType(salesType);
        Map<DrmType, String> contentIdMap = new HashMap<CommerceUtilPurchaseItemInfo.DrmType, String>();
        // The key is VIDEO_SD whatever drmType is, so getContentId() finds this ID while
        // getContentId(MPEG_DASH_SD) returns null.
        contentIdMap.put(DrmType.VIDEO_SD, contentId); // Set
                                                       // single
                                                       // content
                                                       // ID
        setContentIds(contentIdMap);
        setTopupAmount(topupAmount);
        setProductionCompany(productionCompany);
        setCopyrightNotice(copyrightNotice);
        setRatingImageUrl(ratingImageUrl);
        setReleaseYear(releaseYear);
    }

    /**
     * Set title
     * @param title title to set
     */
    void setTitle(String title) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "Title = " + title);
        mTitle = title;
    }

    /**
     * Set price
     * @param price price to set
     */
    void setPrice(long price) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "Price = " + price);
        mPrice = price;
    }

    /**
     * Set tax
     * @param tax tax to set
     */
    void setTax(long tax) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "Tax = " + tax);
        mTax = tax;
    }

    /**
     * set total price
     * @param totalPrice total price to set
     */
    void setTotalPrice(long totalPrice) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "TotalPrice = " + totalPrice);
        mTotalPrice = totalPrice;
    }

    /**
     * Set wallet
     * @param wallet wallet to set
     */
    void setWallet(long wallet) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "Wallet = " + wallet);
        mWallet = wallet;
    }

    /**
     * Set wallet after transaction
     * @param walletAfter money after purchase
     */
    void setWalletAfterTransaction(Integer walletAfter) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "walletAfter = " + walletAfter);
        mWalletAfter = walletAfter;
    }

    /**
     * Set URL of thumbnail
     * @param thumbnailURL URL of thumbnail
     */
    void setThumbnailURL(String thumbnailURL) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "ThmbUrl = " + thumbnailURL);
        mThumbnailURL = thumbnailURL;
    }

    /**
     * Set DRM type
     * @param drmTypes drmTypes to set
     */
    void setDrmTypes(List<DrmType> drmTypes) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "DrmTypes = " + drmTypes);
        // Keeps the caller's list object itself, so later changes to it show through getDrmTypes()
        // and getDrmtype().
        mDrmTypes = drmTypes;
    }

    /**
     * Set sales type
     * @param salesType sales type to set
     */
    void setSalesType(long salesType) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "SalesType = " + salesType);
        mSalesType = salesType;
    }

    /**
     * Content ID
     * @param contentIds id of the corresponding content with the DRM type
     */
    void setContentIds(Map<DrmType, String> contentIds) {
        // Unlike the other setters, this one does not log; the map object passed in is kept as is.
        mContentIds = contentIds;
    }

    /**
     * Set topup amount
     * @param topupAmount topup amount
     */
    void setTopupAmount(long topupAmount) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "toupuAmount = " + topupAmount);
        mTopupAmount = topupAmount;
    }

    /**
     * Set production company
     * @param productionCompany production company
     */
    void setProductionCompany(String productionCompany) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "ProductionCompany = " + productionCompany);
        mProductionCompany = productionCompany;
    }

    /**
     * Set copyright notice
     * @param copyrightNotice copyright
     */
    void setCopyrightNotice(String copyrightNotice) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "copyright = " + copyrightNotice);
        mCopyrightNotice = copyrightNotice;
    }

    /**
     * Set rating image URL
     * @param ratingImageUrl rating image URL to set
     */
    void setRatingImageUrl(String ratingImageUrl) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "rating = " + ratingImageUrl);
        mRatingImageUrl = ratingImageUrl;
    }

    /**
     * Set release year
     * @param releaseYear release year
     */
    void setReleaseYear(String releaseYear) {
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "year = " + releaseYear);
        mReleaseYear = releaseYear;
    }

    /**
     * Return the title
     * @return mTitle title
     */
    String getTitle() {
        return mTitle;
    }

    /**
     * Return price
     * @return mPrice price
     */
    long getPrice() {
        return mPrice;
    }

    /**
     * Return tax
     * @return mTax tax
     */
    long getTax() {
        return mTax;
    }

    /**
     * Return total price
     * @return mTotalPrice totalPrice
     */
    long getTotalPrice() {
        return mTotalPrice;
    }

    /**
     * Return wallet
     * @return mWallet wallet
     */
    long getWallet() {
        return mWallet;
    }

    /**
     * Return mWalletAfter
     * @return mWalletAfter money after purchase
     */
    Integer getWalleAfterTransaction() {
        // Null until a value is set; callers must check before unboxing, unlike the long wallet
        // fields.
        return mWalletAfter;
    }

    /**
     * Return URL of thumbnail
     * @return mThumbnailURL URL of thumbnail
     */
    String getThumbnailURL() {
        return mThumbnailURL;
    }

    /**
     * get DRM type (for single video ID only)
     * @return DRM type
     */
    long getDrmtype() {
        // Reads the first entry only and needs a non-empty list, which setPurchaseItemInfo always
        // supplies; an UNKNOWN entry returns 0.
        return mDrmTypes.get(0).id();
    }

    /**
     * Return DRM type
     * @return mDrmTypes
     */
    List<DrmType> getDrmTypes() {
        return mDrmTypes;
    }

    /**
     * Return Sales Type
     * @return mSalesType
     */
    long getSalesType() {
        return mSalesType;
    }

    /**
     * Return ID (for single videoID to query)
     * @return mContentId
     */
    String getContentId() {
        // Same as getContentId(DrmType.VIDEO_SD); null when no ID is stored under that key.
        return mContentIds.get(DrmType.VIDEO_SD);
    }

    /**
     * Return ID
     * @param drmType DRM type
     * @return mContentId
     */
    String getContentId(DrmType drmType) {
        // Null when no ID is stored for drmType.
        return mContentIds.get(drmType);
    }

    /**
     * Return the amount of Topup
     * @return topup amount
     */
    long getTopupAmount() {
        return mTopupAmount;
    }

    /**
     * return the production company
     * @return production company
     */
    String getProductionCompany() {
        return mProductionCompany;
    }

    /**
     * Return copyrightNotice
     * @return copyright
     */
    String getCopyrightNotice() {
        return mCopyrightNotice;
    }

    /**
     * Return rating image URL
     * @return rating image URL
     */
    String getRatingImageUrl() {
        return mRatingImageUrl;
    }

    /**
     * Return release year
     * @return release year
     */
    String getReleaseYear() {
        return mReleaseYear;
    }
}
