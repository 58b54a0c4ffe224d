/*
 * Builds an HTTP deep link for a product. The product id is put into the configured scheme
 * template under Locale.US, and that link is URL-encoded and appended to the configured HTTP
 * prefix. A fixed type parameter is added last, plus an env parameter in test environments.
 */
package com.draratro.snei.vu.common.deeplink;

import android.content.Context;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DeepLinkComposer {

    private static final String DEBUG_SUFFIX =
            "&" + DeepLinkConst.QUERY_TYPE + "=" + DeepLinkConst.QUERY_TYPE_VIDEO;

    /**
     * composeProductUrl
     *
     * @param context
     * @return a product url to trigger our ad deep link flow
     *
     */
    public static String composeProductUrl(final Context context,
            final String productId) {
        // Returns null for a null product id, or if UTF-8 encoding throws.
        String ret = null;
        if (productId != null) {
            String productUri = String.format(Locale.US,
                    SolsConfig.getDeepLinkPsnsUri(context), productId);

            try {
                String encodedProductUri = URLEncoder.encode(productUri, "UTF-8");
                ret = SolsConfig.getDeepLinkHttpUrl(context)
                      + encodedProductUri
                      + suffix(context);
            } catch (UnsupportedEncodingException e) {
                SolsLog.d("SOLS", "DeepLinkComposer: " + e.toString());
            }
        }

        return ret;
    }

    private static String suffix(final Context context) {
        // Always starts with &type=video. In a test environment the env text before the first '-'
        // is added, so 'sp-int' gives &type=video&env=sp, while a value with no '-' or one
        // starting with '-' adds nothing.
        String ret = DEBUG_SUFFIX;
        if (SolsConfig.isTestNpEnv(context)) {
            String npEnv = SolsConfig.getNpEnv(context);
            int idx = npEnv.indexOf('-');
            if (idx > 0) {
                npEnv = npEnv.substring(0, idx);
                ret += "&" + DeepLinkConst.QUERY_ENV + "=" + npEnv;
            }
        }
        return ret;
    }
}
