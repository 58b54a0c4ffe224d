/*
 * Shared keys and codes for the widget. They cover Intent extra names and action prefixes, Bundle
 * keys for item data, and integer codes grouped by base values so that each family sits in its own
 * range. The update intervals and the component of the external storefront widget provider are
 * also defined here.
 */
package com.draratro.snei.vu.videowidget;

public class VideoWidgetConstants {
    /**
     * Only one retrieval method exists, so a VideoWidgetGroup can only carry REMOTE.
     */
    public static enum WidgetRetrievingMethod {
        /*
         * REMOTE --> a remote server
         */
        REMOTE
    }

    /**
     * Base for events sent to the service; each event is this base plus a small offset, so the
     * boot event is 100011.
     */
    private static final int INTENT_EVENT_BASE = 100000;

    /**
     * Equal to the base itself, a value that no named event uses.
     */
    public static final int INVALID_INTENT_EVENT = 100000;

    /**
     * The broadcast, select and product-id keys are the ones written by the receivers and the
     * bridge activity.
     */
    public static final String INTENT_EXTRA_BROADCAST_EVENT = "extra_broadcast_event";
    public static final String INTENT_EXTRA_WIDGET_EVENT = "extra_widget_event";
    public static final String INTENT_EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String INTENT_EXTRA_PERODIC_EVENT = "extra_perodic_event";
    public static final String INTENT_EXTRA_SELECT_EVENT = "extra_select_event";
    public static final String INTENT_EXTRA_PRODUCT_ID = "extra_product_id";
    public static final String INTENT_EXTRA_WIDGET_THEME = "extra_theme";

    /**
     * Senders append a timestamp, and for selections also the item id, so the full action is never
     * exactly one of these strings.
     */
    public static final String INTENT_ACTION_BROADCAST = "com.draratro.snei.vu.videowidget.ACTION_BROADCAST";
    public static final String INTENT_ACTION_PERODIC = "com.draratro.snei.vu.videowidget.ACTION_PERODIC";
    public static final String INTENT_ACTION_SELECT = "com.draratro.snei.vu.videowidget.ACTION_SELECT";
    public static final String INTENT_ACTION_STOREFRONT_SELECT = "com.draratro.snei.vu.videowidget.ACTION_STOREFRONT_SELECT";

    public static final String INTENT_ACTION_STOREFRONT_SHOW_HOME = "com.draratro.snei.vu.videowidget.ACTION_STOREFRONT_SHOW_SOLS_HOME";

    public static final String DEFAULT_CHARSET = "UTF-8";

    /* ADAPTER_RESULT */
    private static final int ADAPTER_RESULT_BASE = 200000;
    /**
     * Each result and message family has its own base; for example ADAPTER_RESULT_FAIL is 200001
     * and SERVICE_MESSAGE_RETRIEVING_DONE is 300001.
     */
    public static final int ADAPTER_RESULT_SUCCESS = ADAPTER_RESULT_BASE + 0;
    public static final int ADAPTER_RESULT_FAIL = ADAPTER_RESULT_BASE + 1;
    public static final int ADAPTER_RESULT_NOT_PERMITTED = ADAPTER_RESULT_BASE + 2;

    /* SERVICE_MESSAGE */
    private static final int SERVICE_MESSAGE_BASE = 300000;
    public static final int SERVICE_MESSAGE_RETRIEVING_DONE = SERVICE_MESSAGE_BASE + 1;
    public static final int SERVICE_MESSAGE_RETRIEVING_FAILED = SERVICE_MESSAGE_BASE + 2;
    public static final int SERVICE_MESSAGE_RETRIEVING_NOT_PERMITTED = SERVICE_MESSAGE_BASE + 3;

    /* ACCOUNT */
    private static final int ACCOUNT_EVENT_BASE = 400000;
    public static final int ACCOUNT_EVENT_DELETE = ACCOUNT_EVENT_BASE + 1;
    public static final int ACCOUNT_EVENT_CHANGE = ACCOUNT_EVENT_BASE + 2;
    public static final int ACCOUNT_EVENT_NEW = ACCOUNT_EVENT_BASE + 3;

    /* BROADCAST */
    public static final int BROADCAST_EVENT_SYSTEM_BOOT = INTENT_EVENT_BASE + 11;
    /**
     * Values are not in declaration order: network connected is 100008, while boot, above, is
     * 100011.
     */
    public static final int BROADCAST_EVENT_NETWORK_CONNECTED = INTENT_EVENT_BASE + 8;
    public static final int BROADCAST_EVENT_STORECLIENT_STARTED = INTENT_EVENT_BASE + 9;
    public static final int BROADCAST_EVENT_LOCALE_CHANGED = INTENT_EVENT_BASE + 12;
    public static final int BROADCAST_EVENT_ACCOUNT_ADDED = INTENT_EVENT_BASE + 13;
    public static final int BROADCAST_EVENT_ACCOUNT_REMOVED = INTENT_EVENT_BASE + 14;
    public static final int BROADCAST_EVENT_ACCOUNT_CHANGED = INTENT_EVENT_BASE + 15;

    public static final int PERODIC_EVENT_SCHEDULE_UPDATE = INTENT_EVENT_BASE + 7;

    public static final int SELECT_EVENT_OFFSHORECLICK = INTENT_EVENT_BASE + 6;

    /**
     * Keys of each item Bundle built by VideoWidgetGroup.addData.
     */
    public static final String DATA_BUNDLE_KEY_ID = "databundle_id";
    public static final String DATA_BUNDLE_KEY_TITLE = "databundle_title";
    public static final String DATA_BUNDLE_KEY_DESCRIPTION = "databundle_description";
    public static final String DATA_BUNDLE_KEY_IMAGEURI = "databundle_imageuri";

    public static final String IMAGE_PROVIDER_AUTHORITIES = "com.draratro.snei.vu.videowidget.image";

    /**
     * Id 0 is reserved, and VideoWidgetManager only lets the STOREFRONT theme use it.
     */
    public static final int STOREFRONT_WIDGET_UNIVERSAL_ID = 0;

    /**
     * Variants run from 400001 for idle to 400003 for loading, with pending far apart at 400999.
     */
    private static final int WIDGET_OUTPUT_VARIANT_BASE = 400000;
    public static final int WIDGET_OUTPUT_VARIANT_ACTIVE = WIDGET_OUTPUT_VARIANT_BASE + 2;
    public static final int WIDGET_OUTPUT_VARIANT_IDLE = WIDGET_OUTPUT_VARIANT_BASE + 1;
    public static final int WIDGET_OUTPUT_VARIANT_LOADING = WIDGET_OUTPUT_VARIANT_BASE + 3;
    public static final int WIDGET_OUTPUT_SPECIAL_VARIANT_PENDING = WIDGET_OUTPUT_VARIANT_BASE + 999;

    /**
     * The product is computed in int as 604800000, which fits below the int maximum before
     * widening to long.
     */
    public static final long WIDGET_UPDATE_INTERVAL = 1000 * 60 * 60 * 24 * 7; // 7 days.
    /**
     * 1800000 ms, thirty minutes.
     */
    public static final long WIDGET_UPDATE_MIN_INTERVAL = 1000 * 60 * 30;

    public static final String SHORTCUT_ID_HOME = "WIDGET_SHORTCUT_ID_HOME";

    /**
     * Package and class of the external widget provider whose installation VideoWidgetManager
     * checks for.
     */
    public static final String STOREFRONT_WIDGET_PACKAGE = "com.sonyericsson.androidapp.storefront";
    public static final String STOREFRONT_WIDGET_PROVIDER = "com.sonyericsson.androidapp.storefront.widget.StoreFrontWidgetProvider";

}
