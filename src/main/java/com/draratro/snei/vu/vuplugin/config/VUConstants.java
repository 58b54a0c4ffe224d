package com.draratro.snei.vu.vuplugin.config;

public class VUConstants {
    /**
     * Number of retries when an HTTP connection fails.
     */
    public final static int HTTP_RETRY_TIMES = 2;
    /**
     * 3 * 1000 = 3,000 ms. The timeout below is 90,000 ms.
     */
    public final static long HTTP_RETRY_WAITING_TIME = 3 * 1000L; // ms

    /** timeout for HTTP access */
    public final static int HTTP_TIMEOUT = 90 * 1000; /* millisec */
}
