/*
 * Holds one list entry: a type, id and image URL fixed at construction, plus mutable display
 * fields (title, positions, preview URL, year, company name) and an untyped auxiliary object. The
 * type string drives the four type checks, each comparing the whole string case-insensitively and
 * returning false when the type is null.
 */
package com.draratro.snei.vu.storeclient.model;

public class StoreClientListItemInfo {

    /**
     * Compared against the type by isPivotType, so "PIVOT_CATEGORY" in any letter case also
     * matches.
     */
    public static final String PIVOT_CATEGORY  = "pivot_category";

    public static final String MORE = "more";

    public static final String DRAWER_ROOT_CATEGORY = "drawer_root_category";

    public static final String DRAWER_MY_VIDEOS = "drawer_my_videos";
    public static final String DRAWER_SIGN_IN = "drawer_sign_in";

    /**
     * May be null; every type check then returns false instead of throwing.
     */
    private final String mType;
    private final String mId;
    private final String mImgUrl;

    private String mTitle;
    private int mPos;
    private int mRootCategoriesPos;
    private String mPreviewUrl;
    private String mYear;
    private String mCompanyName;

    /**
     * Never read or cast by this class, so whoever sets it and whoever reads it must agree on its
     * runtime type.
     */
    private Object mAuxObject;

    public StoreClientListItemInfo(final String type, final String id, final String imgUrl) {
        mType = type;
        mId = id;
        mImgUrl = imgUrl;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPos(final int pos) {
        mPos = pos;
    }

    public int getPos() {
        return mPos;
    }

    public void setRootCategoriesPos(final int rootCategoriesPos) {
        mRootCategoriesPos = rootCategoriesPos;
    }

    public int getRootCategoriesPos() {
        return mRootCategoriesPos;
    }

    public void setPreviewUrl(final String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public void setYear(final String year) {
        mYear = year;
    }

    public String getYear() {
        return mYear;
    }

    public void setCompanyName(final String companyName) {
        mCompanyName = companyName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setAuxObject(final Object obj) {
        mAuxObject = obj;
    }

    public Object getAuxObject() {
        return mAuxObject;
    }

    /**
     * Matches only the one-letter string "c" or "C"; a type such as "category" does not match,
     * because equalsIgnoreCase compares the whole string.
     */
    public boolean isCategoryType() {
        return mType != null && mType.equalsIgnoreCase("c");
    }

    /**
     * Same rule as the category check, for "p" or "P".
     */
    public boolean isProductType() {
        return mType != null && mType.equalsIgnoreCase("p");
    }

    public boolean isPivotType() {
        return mType != null && mType.equalsIgnoreCase(PIVOT_CATEGORY);
    }

    public boolean isMoreType() {
        return mType != null && mType.equalsIgnoreCase(MORE);
    }
}
