/*
 * Classifies an incoming deep link and keeps its path and product id as instance state. Because of
 * that state, getProductId is meaningful only after parseUri on the same instance.
 */
package com.draratro.snei.vu.common.deeplink;

import android.net.Uri;

public class DeepLinkParser {

    public static enum LinkType {

        SHOW_HOME,

        SHOW_DETAIL,

        UNEXPECTED_QUERY_PARAM,

        UNEXPECTED_PATH,

        INVALID,
    }

    private static final int MAX_LENGTH = 256;

    private String mProductId;

    private String mPath;
    
    DeepLinkParser() {

    }

    LinkType parseUri(Uri uri) {
        LinkType linkType = LinkType.INVALID;

        if (uri != null) {
            String scheme = uri.getScheme();
            if (DeepLinkConst.SCHEME_PSNS.equals(scheme)) {
                Uri convertedUri = convertToHierarchical(uri);
                String path = convertedUri.getPath();
                mPath = path.substring("/".length());
                mProductId = convertedUri.getQueryParameter(DeepLinkConst.QUERY_PRODUCT);
                if (!DeepLinkConst.PATH_BROWSE.equals(mPath)) {
                    linkType = LinkType.UNEXPECTED_PATH;
                } else {
                    if (mProductId == null) {
                        linkType = LinkType.UNEXPECTED_QUERY_PARAM;
                    } else if (mProductId.length() > MAX_LENGTH) {
                        linkType = LinkType.INVALID;
                    } else {
                        linkType = LinkType.SHOW_DETAIL;
                    }
                }
            }
        }

        return linkType;
    }
    
    String getProductId() {
        return mProductId;
    }

    // Rewrites an opaque "psnsv:..." uri as "psnsv:///..." so path and query can be read
    private Uri convertToHierarchical(Uri uri) {
        String uriStr = uri.toString();
        int len = DeepLinkConst.SCHEME_PSNS.length();
        String scheme = uriStr.substring(0, len);
        String remain = uriStr.substring(len + 1);
        uri = Uri.parse(scheme + ":///" + remain);
        return uri;
    }
}
