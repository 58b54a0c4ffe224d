/*
 * Appends fixed cc and pcc values and a lowercased country to a URL. For example, country "JP"
 * ends the URL with "&country=jp", and a null country gives "country=null".
 */
package com.draratro.snei.vu.vuplugin.config;

import android.os.Build;

import java.util.Locale;

public class VUQueryParameters {
    private static final String COMPANY_CODE = "sony";
    private static final String PRODUCT_CODE = Build.PRODUCT;

    private static final String format = "?cc=%s&pcc=%s&country=%s";

    public static String addQueryParameters(String url, String countryCode) {
        if (url == null) {
            throw new NullPointerException();
        }

        if (countryCode != null) {
            countryCode = countryCode.toLowerCase(Locale.ENGLISH);
        }

        return url + String.format(format, COMPANY_CODE, PRODUCT_CODE, countryCode);
    }

}
