/*
 * Defines the request-code constants. Each value is a distinct single bit from 0x01000000 to
 * 0x40000000, so no two constants share a bit.
 */
package com.draratro.snei.vu.storeclient.activity;

/**
 * Request codes used with startActivityForResult.
 */
public class StoreClientRequestCode {

    // Request Code
    public static final int STARTUPOPERATOR_BASEID = 0x08000000;
    public static final  int SWUPDATE = 0x10000000;
    public static final  int PREVIEWOPERATOR_BASEID = 0x40000000;
    public static final  int SESSIONOPERATOR_BASEID = 0x02000000;
    public static final  int SHAREINFO = 0x20000000;
    public static final  int TRANSLATOR_BASEID = 0x04000000;
    public static final  int BASEACTIVITY_BASEID = 0x01000000;
}
