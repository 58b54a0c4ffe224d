/*
 * Holds the string constants used by the analytics tracker, so callers and GASessionManager share
 * one set of names. It covers page paths for trackPageView(), custom-dimension indexes with their
 * data-layer keys, and the values pushed for those dimensions. getSampleRate() reads the sample
 * rate at runtime from a string resource looked up by name.
 */
package com.draratro.snei.vu.tracker;

import android.content.Context;

import com.draratro.snei.vu.common.config.SolsConfig;

public class GATrackerConstants {

    public static final String TRACKING_ID_FOR_DEBUG = "UA-XXXXXXXX-X";
    public static final String GA_TRACK_EVENT_CATEGORY_BIDI_LAUNCH = "Bidi launch";

    /**
     * This is the name of the string resource that getSampleRate() looks up. It is not the rate
     * itself.
     */
    public static final String GA_ANALYTICS_CONST_SAMPLE_FREQUENCY =
            "ga_sampleFrequency";

    /**
     * Pages code for Tracking usage for Android components.
     */
    public static class PageView {
        /**
         * Page paths are passed to trackPageView(), which appends an orientation suffix before
         * sending.
         */
        public static final String WELCOME = "entry/welcome";
        public static final String ENTRY_SUBUSER = "entry/subuser";
        public static final String DEEPLINK_BRIDGE = "deeplink/bridge";

        public static final String WIDGET_MAIN = "widget/main";

        public static final String DATE_OF_BIRTH = "entry/welcome/birthday";
        public static final String ENTER_ACCOUNT_INFO = "entry/welcome/enteraccount";

        public static final String DATA_USAGE_WARNING = "entry/datausagewarn";
        public static final String APP_UPDATE = "entry/appupdate";
        public static final String HOME = "browse/home";

        public static final String BROWSE_PIVOT = "browse/pivot";
        public static final String BROWSE_RECOMMENDED = "browse/recommended";

        public static final String CATEGORY = "browse/category";

        public static final String SUBCATEGORY = "browse/subcateogry";

        public static final String CATEGORY_DETAIL = "browse/detail";

        public static final String WISHLIST = "browse/wishlist";

        public static final String ACCOUNT = "browse/account";

        public static final String REDEMPTION_VOUCHER_CODE = "browse/redemptionvouchercode";
        public static final String UIDSUPPORT_PUT_INFO = "browse/uidsupport";

        public static final String SETTINGS = "browse/settings";
        public static final String HELP = "browse/help";
        public static final String SHARE_INFO = "browse/shareinfo";
        public static final String LEGAL_TERMS = "browse/legalterms";


        public static final String SEARCH_MAIN = "search/main";
        public static final String ACTIVATION_ENTRY = "settings/activation/entry";
        public static final String SEARCH_RESULTS = "search/result";
        public static final String CREATE_ACCOUNT = "browse/createaccount";
        public static final String FORGOT_PASSWORD = "browse/forgotpassword";

        public static final String MEDIA_INFO = "browse/mediainfo";

        public static final String EDIT_BILLING_INFO = "browse/editbillinginfo";
        public static final String SELECT_PAYMENT_METHOD = "browse/selectpaymentmethod";
        public static final String PURCHASE_CONFIRM = "purchase/confirm";
        public static final String PURCHASE_COMPLETE = "purchase/complete";
        public static final String VIDEO_DOWNLOADED_PLAYBACK = "video/downloadedplayback";
        public static final String VIDEO_PROGRESSIVE_PLAYBACK = "video/progressiveplayback";
        public static final String VIDEO_PREVIEW_PLAYBACK = "video/previewplayback";

        /**
         * These are package-private and are appended by GASessionManager.addOrientationParam().
         */
        static final String ORIENTATION_PORTRAIT = "_portrait";
        static final String ORIENTATION_LANDSCAPE = "_landscape";
    }

    public static class CustomDimension {

        /**
         * Each constant carries the data-layer key that setCustomDimension() pushes under.
         */
        public static enum Index {
            MODEL("vu-model"),
            BUILD("vu-build"),
            SAMPLE_RATE("vu-sampleRate"),
            REPEAT_USERS("vu-repeatUsers"),
            INSTALL_LOCATION("vu-installLocation"),
            DEVICE_VARIANT("vu-deviceVariant"),
            CUSTOMIZATION("gagtm-deviceCustomization"),
            ;

            final String mKey;

            Index(String key) {
                mKey = key;
            }

            /**
             * This is the 1-based position of the constant: MODEL is 1, BUILD is 2 and
             * CUSTOMIZATION is 7. Reordering or inserting constants changes these numbers.
             */
            int convert() {
                return (ordinal() + 1);
            }

            /**
             * Package-private, so only the tracker package reads the data-layer key.
             */
            String key() {
                return mKey;
            }
        }

        public static final String MODEL = "model";
        public static final String BUILD = "build";
        public static final String REPEAT_USERS = "repeat_users";
        public static final String APP_VERSION = "app_version";
        /**
         * The three session values are pushed under REPEAT_USERS according to the store session
         * type.
         */
        public static final String SIGNED = "signed";
        public static final String GUEST = "guest";
        public static final String AUTO_GUEST = "auto_guest";

        /**
         * Pushed under DEVICE_VARIANT. Red is the default, and brown is used when the config says
         * the device is not a red phone.
         */
        public static final String DEVICE_VARIANT_RED = "red";

        public static final String DEVICE_VARIANT_BROWN = "brown";

        public static final String INSTALL_LOCATION = "install_location";
        /**
         * Pushed under INSTALL_LOCATION: "internal" unless the FLAG_EXTERNAL_STORAGE bit is set.
         */
        public static final String PHONE_MEMORY = "internal";
        public static final String SDCARD = "external";

    }

    /**
     * The private constructor keeps this a holder of constants and static helpers only.
     */
    private GATrackerConstants() {
    }

    /**
     * Returns an empty string while auto tests run, without touching resources. Otherwise it
     * returns the resource value, which is also empty when the resource is missing.
     */
    public static final String getSampleRate(Context context) {
        String sampleRate = "";
        if (!SolsConfig.isAutoTestRunning(context)) {
            sampleRate = getString(context,
                    GA_ANALYTICS_CONST_SAMPLE_FREQUENCY);
        }
        return sampleRate;
    }

    /**
     * Helper method to get the specified string.
     */
    private static String getString(Context context, String id) {
        // getIdentifier resolves the resource by name at runtime and returns 0 when none exists.
        // Checking for 0 avoids the NotFoundException that getString(0) would throw.
        int identifier = context.getResources().getIdentifier(id, "string",
                context.getPackageName());
        if (identifier == 0) {
            return "";
        } else {
            return context.getString(identifier);
        }
    }
}
