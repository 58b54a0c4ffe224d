package com.draratro.snei.vu.common;

import android.os.Build;

import java.util.Locale;

/**
 * Appends the client query parameters to server urls.
 */
public class SolsQueryParameters {
    private static final String COMPANY_CODE = "sony";
    private static final String PRODUCT_CODE = Build.PRODUCT;
    private static final String format = "?cc=%s&pcc=%s&country=%s";

    /**
     * Appends the appropriate query parameters to the url for
     * mobile clients.
     *
     * It is assumed that the baseUrl has no parameters provided.
     *
     * @param baseUrl
     * @param isoCountryCode
     * @return url with parameters attached
     *
     * @exception NullPointerException
     */
    public static String addQueryParameters(String baseUrl, String isoCountryCode) {
        if (baseUrl == null) {
            throw new NullPointerException();
        }

        String lowerCaseISOCountryCode = null;
        if (isoCountryCode != null) {
            lowerCaseISOCountryCode = isoCountryCode.toLowerCase(Locale.ENGLISH);
        }
        // Locale.ENGLISH is used for lower-casing so locale-specific case rules cannot change the
        // code.
        return baseUrl + String.format(format, COMPANY_CODE, PRODUCT_CODE, lowerCaseISOCountryCode);
    }
}
