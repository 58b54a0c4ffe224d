/*
 * Groups the fixed strings passed to the event tracker into one nested class per event category,
 * each holding a CATEGORY plus a nested Actions class and sometimes a Label class. A caller sends
 * a category together with one of its own actions, as StoreClientVideoView does with
 * TrailerPlayback when it loads a trailer. Some actions are format patterns with a %s slot, and
 * some categories add plain strings meant to fill that slot. These values are the text recorded
 * for each event, so editing one changes every event that uses it.
 */
package com.draratro.snei.vu.tracker;

/**
 * A constants class providing defined constants used for calling
 * GoogleAnalytics' event tracking mechanism. 
 */
public class GAEventTrackingConstants {
    /**
     * Two actions under this category separate INTERNAL from EXTERNAL purchases.
     */
    public static class PurchaseFrom {
        public static final String CATEGORY = "Purchase from";
        public static class Actions {
            public static final String INTERNAL = "internal";
            public static final String EXTERNAL = "external";
        }
    }
    
    /**
     * Add and delete events; ContextMenu and Option also have a delete-from-wish-list action, and
     * the category tells them apart.
     */
    public static class WishList {
        public static final String CATEGORY = "Wish list";
        public static class Actions {
            public static final String ADD = "add";
            public static final String DELETE = "delete";
        }
    }
    /**
     * Actions holds one string per menu choice, and Label holds a separate label value.
     */
    public static class Option {
        public static final String CATEGORY = "Option menu selected";
        /**
         * DRAWER has the same text as Drawer.CATEGORY but sits in a Label class, so it fills the
         * event's label rather than its category.
         */
        public static class Label {
            public static final String DRAWER = "Drawer";
        }
        public static class Actions {
            public static final String ADD_TO_WISH_LIST = "add to wish list";
            public static final String REDEEM_VOUCHER = "redeem voucher";
            public static final String DELETE_FROM_WISH_LIST = "delete from wish list";
            public static final String CLEAR_ALL_WISH_LIST = "clear all from wish list";
            public static final String SHARE_CONTENT_INFO = "share content info";
            public static final String ADD_FUNDS = "add funds to wallet";
            public static final String CLOSE_CAM_BROWSER = "close cam browser";
            public static final String GO_HOME = "go home";
            public static final String GO_MOVIE = "go movie";
            public static final String GO_MY_COLLECTION = "go my collection";
            public static final String OPEN_WISHLIST = "open wish list";
            public static final String OPEN_SEARCH = "open search";
            public static final String CLEAR_SEARCH_HISTORY = "clear search history";
            public static final String OPEN_HELP = "open help";
            public static final String OPEN_LEGAL = "open legal";
            public static final String OPEN_ACCOUNT_MANAGEMENT = "open account management";
            public static final String OPEN_SETTINGS = "open settings";
            public static final String SIGN_IN = "sign in";
        }
    }
    
    /**
     * Its action text equals Option.Actions.DELETE_FROM_WISH_LIST, so only CATEGORY separates the
     * two events.
     */
    public static class ContextMenu {
        public static final String CATEGORY = "Context menu";
        public static class Actions {
            public static final String DELETE_FROM_WISH_LIST = "delete from wish list";
        }
    }
    
    /**
     * One fixed action covers any category pick; the chosen item is not part of this string.
     */
    public static class Spinner {
        public static final String CATEGORY = "Spinner drop down";
        public static class Actions {
            public static final String ACTION = "Spinner category selected";
        }
    }
    
    /**
     * ACTION below is a pattern; e.g. String.format(ACTION, "video") gives "Tapped - type video",
     * while sending it unformatted records the literal %s.
     */
    public static class Banner {
        public static final String CATEGORY = "Banner";
        public static class Actions {
            // To embed a string in an action, just use %s in the place,
            // then call format() to get the string eg: String.format(ACTION, "image")
            public static final String ACTION = "Tapped - type %s";
        }
    }
    
    /**
     * Two outcome actions plus a prefix used for filtering.
     */
    public static class Search {
        public static final String CATEGORY = "Search";
        public static class Actions {
            public static final String VALID_KEYWORD = "Hit some contents";
            public static final String INVALID_KEYWORD = "Hit no content";
            /**
             * Ends in a space so appended text stays separate, e.g. FILTER + "date" gives "filter
             * search result by date".
             */
            public static final String FILTER = "filter search result by ";
        }
    }
    
    /**
     * Two actions record the reading direction that was found.
     */
    public static class CheckDirection {
        public static final String CATEGORY = "Check reading direction";
        public static class Actions {
            public static final String LTR = "Left to right";
            public static final String RTL = "Right to left";
        }
    }
    
    /**
     * Two lower-case actions for the setting's on and off values.
     */
    public static class StartTrailerAutomaticallySetting {
        public static final String CATEGORY = "Start trailer automatically setting";
        public static class Actions {
            public static final String ON = "on";
            public static final String OFF = "off";
        }
    }
    
    /**
     * One action per storage target of a download.
     */
    public static class StartDownload {
        public static final String CATEGORY = "Start downloading";
        public static class Actions {
            public static final String DOWNLOAD_TO_INTSTORAGE = "To internal storage";
            public static final String DOWNLOAD_TO_EXTSTORAGE = "To external storage";
        }
    }
    
    /**
     * Each settings entry gets its own action under one category; DEVICE_ACTIVATION and its two
     * suffixed variants remain separate events because their strings differ.
     */
    public static class SettingsItemTapped {
        public static final String CATEGORY = "Settings item tapped";
        public static class Actions {
            public static final String REQUIRE_PASSWORD = "Require password";
            public static final String COMMERCIAL_ONLY_IN_WIFY = "Commercial only under wifi";
            public static final String PREVIEW_ONLY_IN_WIFY = "Preview only under wifi";
            public static final String PLAY_TRAILER_AUTOMATICALLY = "Play trailer automatically";
            public static final String SIGN_IN_AUTOMATICALLY = "Sign in automatically";
            public static final String STORAGE_LOCATION = "Storage location";
            public static final String REDEEM_PREPARED_CARD = "Redeem prepared card";
            public static final String DEVICE_ACTIVATION = "Device activation";
            public static final String ACCOUNT_MANAGEMENT_LOCAL = "Manage your account settings";
            public static final String ACCOUNT_MANAGEMENT = "Account management";
            public static final String BILLING_INFORMATION = "Billing infomation";
            public static final String REMOVE_ACCOUNT = "Remove account";
            public static final String DEVICE_ACTIVATION_ACTIVATE = "Device activation - activate";
            public static final String DEVICE_ACTIVATION_DEACTIVATE = "Device activation - deactivate";
            public static final String LEGAL_TERMS = "Legal terms";
            public static final String OPEN_SOURCE_LICENSES = "Open source licenses";
            public static final String HELP = "Help";
        }
    }
    
    /**
     * Three actions, one of them for a received URL marked invalid.
     */
    public static class LaunchedFromDeeplink {
        public static final String CATEGORY = "Launched from deeplink";
        public static class Actions {
            public static final String HOME = "Home";
            public static final String DETAIL = "Detail";
            public static final String INVALID_URL = "Received invalid url";
        }
    }
    
    /**
     * ACTION is a pattern whose %s takes one of the plain strings defined after it.
     */
    public static class RedeemVoucherButton {
        public static final String CATEGORY = "Redeem voucher button";
        public static class Actions {
            // To embed a string in an action, just use %s in the place,
            // then call format() to get the string eg: String.format(ACTION, "image")
            public static final String ACTION = "Tapped in %s";
            /**
             * e.g. String.format(ACTION, STORE_HOME) gives "Tapped in Store Home".
             */
            public static final String STORE_HOME = "Store Home";
            public static final String COMMERCE_PURCHASE = "Commerce Purchase";
        }
    }
    
    /**
     * Same ACTION pattern text as RedeemVoucherButton, but a separate CATEGORY keeps link taps
     * apart from button taps.
     */
    public static class RedeemVoucherLink {
        public static final String CATEGORY = "Redeem voucher link text";
        public static class Actions {
            // To embed a string in an action, just use %s in the place,
            // then call format() to get the string eg: String.format(ACTION, "image")
            public static final String ACTION = "Tapped in %s";
            /**
             * String.format(ACTION, COMMERCE_PURCHASE) gives "Tapped in Commerce Purchase".
             */
            public static final String COMMERCE_PURCHASE = "Commerce Purchase";
        }
    }
    
    /**
     * Three results of the password dialog; this category text starts in lower case, unlike the
     * others.
     */
    public static class Password {
        public static final String CATEGORY = "result of password dialog";
        public static class Actions {
            public static final String SUCCESS = "Success";
            public static final String CANCEL = "Cancel";
            public static final String INPUT_INCORRECT_PASSWORD = "Input incorrect password";
        }
    }
    
    /**
     * Four actions cover each billing choice combined with success or failure.
     */
    public static class CreateAccount {
        public static final String CATEGORY = "Result of create account";
        public static class Actions {
            public static final String ACCOUNT_CREATED_WITH_BILLING = "Account created with billing info";
            public static final String ACCOUNT_CREATED_WITHOUT_BILLING = "Account created without billing info";
            public static final String ACCOUNT_WITHOUT_BILLING_NOT_CREATED = "Account without billing info not created";
            public static final String ACCOUNT_WITH_BILLING_NOT_CREATED = "Account with billing info not created";
        }
    }

    /**
     * Two actions split connections into WIFI and OTHER.
     */
    public static class ConnectedNetworkType {
        public static final String CATEGORY = "Connected network type";
        public static class Actions {
            public static final String WIFI = "WiFi";
            public static final String OTHER = "Other";
        }
    }
    
    /**
     * StoreClientVideoView.initVideoView sends CATEGORY with START_PLAYBACK once per view
     * instance; PAUSE is not sent by that class.
     */
    public static class TrailerPlayback {
        public static final String CATEGORY = "Trailer playback";
        public static class Actions {
            public static final String START_PLAYBACK = "Start playback";
            public static final String PAUSE = "Pause";
        }
        /**
         * Label values for trailer events, kept apart from the actions.
         */
        public static class Label {
            public static final String SOON = "Soon";
            public static final String LATE = "Late";
        }
    }
    
    /**
     * Drawer opens form their own category, while Option.Label.DRAWER carries the same text as a
     * label.
     */
    public static class Drawer {
        public static final String CATEGORY = "Drawer";
        public static class Actions {
            public static final String OPEN = "open";
        }
    }
}
