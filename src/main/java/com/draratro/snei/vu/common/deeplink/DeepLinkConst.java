/*
 * Names shared by the deep link code: the parser checks the scheme, path and product parameter,
 * and the composer writes type and env.
 */
package com.draratro.snei.vu.common.deeplink;

public class DeepLinkConst {
    public static final String SCHEME_PSNS = "psnsv";
    public static final String PATH_BROWSE = "browse";
    public static final String QUERY_PRODUCT = "product";
    public static final String QUERY_TYPE = "type";
    public static final String QUERY_TYPE_VIDEO = "video";
    public static final String QUERY_ENV = "env";
}
