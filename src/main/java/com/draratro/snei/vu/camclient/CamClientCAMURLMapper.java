/*
 * Resolves a category key, one of the public CATEGORY_ string constants, to a URL. The constructor
 * stores the Context and then fills a HashMap once, looking up each category's URL through
 * SolsConfig.getUrlOfGRC with a matching string resource id. After that, getUrl only reads the
 * map. Each of the twelve constants has exactly one entry, and the URLs are fixed when the object
 * is constructed.
 */
package com.draratro.snei.vu.camclient;

import android.content.Context;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.HashMap;

/**
 * A mapper of category and url.
 * 
 *
 */
public final class CamClientCAMURLMapper {

    /**
     * These strings are used only as map keys, in setupHashMap and getUrl.
     */
    public static final String CREATE_ACCOUNT = "CATEGORY_CREATE_ACCOUNT";
    public static final String CREATE_ACCOUNT_WITHOUT_BILLING = "CATEGORY_CREATE_ACCOUNT_WITHOUT_BILLING";
    public static final String ENTER_EDIT_BILLING_INFO = "CATEGORY_ENTER_EDIT_BILLING_INFO";
    public static final String SELECT_PAYMENT_METHOD = "CATEGORY_SELECT_PAYMENT_METHOD";
    public static final String FORGOT_PASSWORD = "CATEGORY_FORGOT_PASSWORD";
    public static final String ACCOUNT_MANAGEMENT_HOME = "CATEGORY_ACCOUNT_MANAGEMENT_HOME";
    public static final String REDEMPTION_VOUCHER_CODE = "CATEGORY_REDEMPTION_VOUCHER_CODE";
    public static final String UIDSUPPORT_PUT_INFO = "CATEGORY_UIDSUPPORT_PUT_INFO";
    public static final String LEGAL_TERMS = "CATEGORY_LEGAL_TERMS";
    public static final String TERMS_OF_SERVICE = "CATEGORY_TERMS_OF_SERVICE";
    public static final String PRIVACY_POLICY = "CATEGORY_PRIVACY_POLICY";
    public static final String HEALTH_WARNINGS = "CATEGORY_HEALTH_WARNINGS";

    /**
     * setupHashMap fills this map once and getUrl reads it; nothing in this class changes it after
     * construction.
     */
    private HashMap<String, String> urlMap;
    private Context mContext;

    public CamClientCAMURLMapper(final String aEnv, Context context) {
        // mContext must be set before setupHashMap runs, because every URL lookup passes mContext
        // to SolsConfig.
        mContext = context;
        setupHashMap();
    }

    /**
     * Each put pairs a category constant with the URL SolsConfig derives from one string resource.
     * A new category needs both a constant and a put here; otherwise getUrl returns null for it.
     */
    private void setupHashMap() {

        // build the map
        urlMap = new HashMap<String, String>();

        urlMap.put(CREATE_ACCOUNT
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_create_account));
        urlMap.put(CREATE_ACCOUNT_WITHOUT_BILLING
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_create_account_without_billing));
        urlMap.put(ENTER_EDIT_BILLING_INFO
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_edit_billing));
        urlMap.put(FORGOT_PASSWORD
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_forgot_password));
        urlMap.put(ACCOUNT_MANAGEMENT_HOME
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_account_management));
        urlMap.put(REDEMPTION_VOUCHER_CODE
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_redemption_voucher_code));
        urlMap.put(LEGAL_TERMS
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_legal_terms));
        urlMap.put(TERMS_OF_SERVICE
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_terms_of_service));
        urlMap.put(PRIVACY_POLICY
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_privacy_policy));
        urlMap.put(HEALTH_WARNINGS
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_health_warnings));
        urlMap.put(SELECT_PAYMENT_METHOD
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_select_payment_instrument));
        urlMap.put(UIDSUPPORT_PUT_INFO
                , SolsConfig.getUrlOfGRC(mContext, R.string.grc_uid_update));

    }

    /**
     * Returns the stored URL, or null for any key that setupHashMap did not put, including null.
     */
    public String getUrl(final String aCategory) {
        return urlMap.get(aCategory);
    }
}
