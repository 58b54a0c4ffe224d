/*
 * Builds category ID strings for the store catalogue by joining fixed service and product codes
 * with a country code, a content type and a category name. The root and banner helpers fix the
 * category name, and the global-settings and store-config helpers pass the request on to
 * SolsConfig.
 */
package com.draratro.snei.vu.common;

import android.content.Context;

import com.draratro.snei.vu.common.config.SolsConfig;

public class SolsCategoryIdCreator {
    public static class ContentType {
        public static final String VIDEO = "VIDEO";
        public static final String COMIC = "COMIC";
        public static final String GAME = "GAME";
        public static final String INGAME = "INGAME";
    };

    public static class CategoryName {
        public static final String BASE = "BASE";
        public static final String TEMP = "BASE";
        public static final String WHATSNEW = "WHATSNEW";
        public static final String BASEQ = "BASE-Q";
    };

    private static final String SERVICE_TYPE = "PN";
    private static final String PRODUCT_TYPE = "PC";

    public SolsCategoryIdCreator() {
    }

    /**
     * The country code appears twice, once in the prefix and again just before the category name.
     * For "US", "VIDEO" and "BASE" the result is "PN.PC.US-PN.PC.VIDEO.US-BASE". StringBuilder
     * appends a null argument as the text "null".
     */
    public static String getSpecificCategoryId(String countryCode, String contentType, String categoryName) {

        String categoryID = new StringBuilder(SERVICE_TYPE).append(".").append(PRODUCT_TYPE).append(".")
                .append(countryCode).append("-").append(SERVICE_TYPE).append(".").append(PRODUCT_TYPE).append(".")
                .append(contentType).append(".").append(countryCode).append("-").append(categoryName).toString();

        return categoryID;
    }

    public static String getRootCategoryId(String countryCode, String contentType) {
        return getSpecificCategoryId(countryCode, contentType, CategoryName.BASE);
    }

    public static String getBannerCategoryId(String countryCode, String contentType) {
        // Same layout as the root ID, but the string ends in "BASE-Q" instead of "BASE".
        return getSpecificCategoryId(countryCode, contentType, CategoryName.BASEQ);
    }

    public static String getGlobalSettingsCategoryId(Context context, String countryCode) {
        return SolsConfig.getGlobalSettingsCategoryId(context, countryCode);
    }

    public static String getStoreConfigCategoryId(Context context, String countryCode) {
        return SolsConfig.getStoreConfigCategoryId(context, countryCode);
    }
}
