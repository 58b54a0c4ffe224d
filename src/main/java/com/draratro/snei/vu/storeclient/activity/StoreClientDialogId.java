/*
 * Base dialog ids, declared as distinct multiples of 4096 from one to nine times, so ids formed by
 * adding an offset below 4096 to different bases never overlap.
 */
package com.draratro.snei.vu.storeclient.activity;

public class StoreClientDialogId {
	
    public static final int BASEACTIVITY_BASEID = 4096;

    public static final int SESSIONOPERATOR_BASEID = 8192;

    public static final int STARTUPOPERATOR_BASEID = 12288;

    public static final int PASSWORDCONFIRMOPERATOR_BASEID = 16384;
    
    public static final int PRODUCTMEDIATORACTIVITY_BASEID = 32768;
    
    public static final int PURCHASECOMPLETEACTIVITY_BASEID = 36864;
    
    public static final int PREVIEWOPERATOR_BASEID = 20480;
    
    public static final int ADDWISHLISTOPERATOR_BASEID = 24576;
    
    public static final int DELETECONTENTOPERATOR_BASEID = 28672;
    
}
