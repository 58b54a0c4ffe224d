/*
 * Callback for geo-filter checks: geoFilterResult receives GEOFILTER_OK (1) when allowed,
 * GEOFILTER_NG (0) when refused, or one of the negative error codes.
 */
package com.draratro.snei.vu.common;

public interface GeoFilterInterface {
    /**
     * GEOFILTER Error value
     */
    public static final int GEOFILTER_OK  = 1;
    public static final int GEOFILTER_NG  = 0;
    public static final int GEOFILTER_ERR_RESPONSE = -1;
    public static final int GEOFILTER_ERR_SYNTAX   = -2;
    public static final int GEOFILTER_ERR_PROTOCOL = -3;
    public static final int GEOFILTER_ERR_IO       = -4;

    void geoFilterResult(int result);
}
