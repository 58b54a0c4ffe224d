/*
 * Constants shared by the commerce package: purchase result codes, intent extra keys, activity
 * request codes, purchase intent actions and numeric commerce error codes.
 */
package com.draratro.snei.vu.commerce;

public class CommerceUtil {
	
	/** Return code on purchase. */
	public static final int RESULT_SUCCESS = 1;
	/**
	 * Failure and user cancel use 0 and -1, so only RESULT_SUCCESS is positive.
	 */
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_CANCEL = -1;
	
	/*Extras names*/
	public static final String STORE = "STORETYPE";
	public static final String SKU = "SKUID";
	public static final String CURRENCY = "CURRENCY";
	public static final String ERROR_CODE = "ERROR_CODE";
	public static final String THUMBNAIL = "THUMBNAIL";
	public static final String TITLE = "TITLE";
	public static final String LAUNCHED_FROM_INTERNAL = "LAUNCHED_FROM_INTERNAL";
	
	/* Activity request codes */
	enum DialogId{SIGNIN, PASSWORD};
	/**
	 * Request codes are distinct so a caller's onActivityResult can tell which page returned;
	 * CommerceUtilCommons passes 3, 4, 5, 6 and 16 with its page launches.
	 */
	public static final int COMMERCEUTIL_REQ_CREATE_ACCOUNT  = 1;
	public static final int COMMERCEUTIL_REQ_CREATE_ACCOUNT_FREE  = 2;
	public static final int COMMERCEUTIL_REQ_ACCOUNT_PAGE = 3;
	public static final int COMMERCEUTIL_REQ_CREDITCARD_PAGE = 4;
	public static final int COMMERCEUTIL_REQ_REDEEM_VOUCHER_PAGE = 5;
	public static final int COMMERCEUTIL_REQ_SELECT_PAYMENT_METHOD_PAGE = 6;
	public static final int COMMERCEUTIL_REQ_LEGAL_PAGE = 16;
	
	/* Intent Actions */
	public static final String ACTION_PURCHASE_FREE = "com.draratro.snei.vu.commerce.action.SOLS_PURCHASE_FOR_FREE";
	public static final String ACTION_PURCHASE = "com.draratro.snei.vu.commerce.action.SOLS_PURCHASE";
	
	/**
	 * ALREADY_PURCHASED (220) sits in the same numeric space as the error codes below, just above
	 * DIFFERENT_ACCOUNT_ERROR and COMMERCE_CANCEL.
	 */
	public static final int ALREADY_PURCHASED = 220;
	public static final int TASK_STILL_PROCESSING = 213;
	/**
	 * COMMERCE_ERROR_LOW and COMMERCE_ERROR_END bound the codes here: each specific code, 209
	 * through 220 plus 254, lies between 208 and 255.
	 */
	public static final int COMMERCE_ERROR_LOW = 208;
	public static final int COMMERCE_ERROR_END = 255;
	public static final int COMMERCE_CREATE_FAILED = 212;
	public static final int UNDEFINED_SERVER_ERROR = 211;
	public static final int NATIVE_CLIENT_ERROR = 210;
	public static final int CONNECTION_UNAVAILABLE = 209;
	public static final int CURRENCY_CREATE_FAILED = 216;
	public static final int NOT_SUPPORTED_ERROR = 215;
	public static final int DIFFERENT_COUNTRY_ERROR = 214;
	public static final int SIGN_IN_FAILED = 217;
	public static final int DIFFERENT_ACCOUNT_ERROR = 218;//For Trying to buy with a different account
	public static final int COMMERCE_CANCEL = 219;//for a cancellation by the user
	
	public static final int OTHER_ERROR = 254;
}
