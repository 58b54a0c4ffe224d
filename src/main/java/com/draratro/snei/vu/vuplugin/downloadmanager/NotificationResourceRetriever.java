/*
 * Maps a notification type, plus a VUError reason for paused notifications, to the drawable ID and
 * the strings a download notification shows: ticker, secondary, expanded and tertiary text. Each
 * public getter switches on the type and looks resources up by name through ResUtil, so a
 * misspelled or renamed resource name is only found at run time. For ERROR_PAUSED and AUTO_PAUSED
 * the getters pass the reason to a private per-reason helper, and a null reason then yields null
 * text. COMPLETE's secondary text is the content size, scaled to GB, MB or KB by
 * getContentSizeText. The class keeps no state: its methods are static and the constructor is
 * private.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.ResUtil;
import com.draratro.snei.vu.vuplugin.VUError;

/**
 * Class for obtaining the resources necessary for generating a notification.
 */
/* package */class NotificationResourceRetriever {
    /**
     * Number of bytes used as standard value (when Giga is calculated).
     */
    private static final long BYTES_PER_GB = 1073741824L;
    /**
     * Number of bytes used as standard value (when Mega is calculated).
     */
    private static final long BYTES_PER_MB = 1048576L;
    /**
     * Number of bytes used as standard value (when Kilo is calculated).
     */
    private static final long BYTES_PER_KB = 1024L;

    /**
     * Constructor.
     */
    private NotificationResourceRetriever() {
    }

    /**
     * Returns the resource ID of a small icon according to the notification type.
     * 
     * @param context Context of the download application.
     * @param type Notification type.
     * @return Resource ID of small icon.
     */
    static int getIconResId(final Context context, final NotificationSender.Type type) {
        // Stays 0 for any type without a case below, so callers receive 0 rather than a real
        // drawable ID for such types.
        int resId = 0;

        // STARTING and ONGOING share one icon, and ERROR_PAUSED and AUTO_PAUSED share the failed
        // icon; the two paused states are told apart by their text, not by their icon.
        switch (type) {
            case STARTING:
            case ONGOING:
                // The icon is found by resource name under the "drawable" type, so this name must
                // match a drawable actually packaged with the application.
                resId = ResUtil.getId(context, "vuplugin_notification_download_ongoing_icn",
                        "drawable");
                break;
            case COMPLETE:
                resId = ResUtil.getId(context, "vuplugin_notification_downloaded_icn", "drawable");
                break;
            case READY_TO_WATCH:
                resId = ResUtil.getId(context, "vuplugin_notification_ready_watch_icn", "drawable");
                break;
            case ERROR_PAUSED:
            case AUTO_PAUSED:
                resId = ResUtil.getId(context, "vuplugin_notification_download_failed_icn",
                        "drawable");
                break;
            default:
                // do nothing
                break;
        }

        return resId;
    }

    /**
     * Returns the ticker text according to the notification type.
     * 
     * @param context Context of the download application.
     * @param type Notification type.
     * @return Ticker text.
     */
    static String getTickerText(final Context context, final NotificationSender.Type type) {
        // Null is returned for any type not listed in the switch.
        String tickerText = null;

        switch (type) {
            case STARTING:
            case ONGOING:
                tickerText = ResUtil.getString(context, "sols_strings_ticker_dl_ongoing_txt");
                break;
            case COMPLETE:
                tickerText = ResUtil.getString(context, "sols_strings_ticker_downloaded_txt");
                break;
            case READY_TO_WATCH:
                tickerText = ResUtil.getString(context, "sols_strings_ticker_ready_to_watch_txt");
                break;
            // Unlike the icon, the ticker separates the two paused states: ERROR_PAUSED reads as a
            // failure and AUTO_PAUSED as a pause.
            case ERROR_PAUSED:
                tickerText = ResUtil.getString(context, "sols_strings_ticker_dl_failed_txt");
                break;
            case AUTO_PAUSED:
                tickerText = ResUtil.getString(context, "sols_strings_ticker_dl_paused_txt");
                break;
            default:
                // do nothing
                break;
        }

        return tickerText;
    }

    /**
     * Returns the secondary text according to the notification type.
     * 
     * @param context Context of the download application.
     * @param type Notification type.
     * @param contentSize Content size.
     * @param reason Error factor (null unless type is ERROR_PAUSED or AUTO_PAUSED).
     * @return Secondary text.
     */
    static String getSecondaryText(final Context context,
            final NotificationSender.Type type, final long contentSize, final VUError reason) {
        // Null is returned for any type not handled below, and also for a paused type whose reason
        // is null.
        String secondaryText = null;

        switch (type) {
            case STARTING:
                secondaryText = ResUtil.getString(context,
                        "sols_strings_dls_status_starting_download_txt");
                break;
            case ONGOING:
                secondaryText = ResUtil.getString(context,
                        "sols_strings_dls_status_downloading_txt");
                break;
            // COMPLETE shows the downloaded size instead of a status string; contentSize is read
            // only in this case.
            case COMPLETE:
                secondaryText = getContentSizeText(context, contentSize);
                break;
            case READY_TO_WATCH:
                secondaryText = ResUtil.getString(context,
                        "sols_strings_detail_view_status_ready_to_watch_txt");
                break;
            // Both paused types share one reason-based text, so the wording depends on the VUError
            // value and not on which paused type was given.
            case ERROR_PAUSED:
            case AUTO_PAUSED:
                secondaryText = getSecondaryErrorText(context, reason);
                break;
            default:
                // do nothing
                break;
        }

        return secondaryText;
    }

    /**
     * Returns the expanded notification text according to the notification type.
     * 
     * @param context Context of the download application.
     * @param type Notification type.
     * @param reason Error factor (null unless type is ERROR_PAUSED or AUTO_PAUSED).
     * @return Expanded notification text.
     */
    static String getExpandableText(final Context context,
            final NotificationSender.Type type, final VUError reason) {
        // There is no COMPLETE case here, so a COMPLETE notification gets null expanded text and
        // shows only its secondary text (the size).
        String expandableText = null;

        switch (type) {
            case STARTING:
                expandableText = ResUtil.getString(context,
                        "sols_strings_dls_status_starting_download_txt");
                break;
            case ONGOING:
                expandableText = ResUtil.getString(context,
                        "sols_strings_dls_status_downloading_txt");
                break;
            case READY_TO_WATCH:
                expandableText = ResUtil.getString(context,
                        "sols_strings_detail_view_status_ready_to_watch_txt");
                break;
            case ERROR_PAUSED:
            case AUTO_PAUSED:
                // This helper returns null for a null reason and for the four PAUSED_* reasons, so
                // paused notifications for those reasons get no expanded text.
                expandableText = getExpandableErrorText(context, reason);
                break;
            default:
                // do nothing
                break;
        }

        return expandableText;
    }

    /**
     * Returns the tertiary text according to the notification type.
     * 
     * @param context Context of the download application.
     * @param type Notification type.
     * @param reason Error factor (null unless type is ERROR_PAUSED or AUTO_PAUSED).
     * @return Tertiary text.
     */
    static String getTertiaryText(final Context context,
            final NotificationSender.Type type, final VUError reason) {
        // The tertiary line is the tap hint; the targets it names match NotificationIntentCreator,
        // where STARTING and ONGOING open the video collection and COMPLETE and READY_TO_WATCH
        // open the player.
        String tertiaryText = null;

        switch (type) {
            case STARTING:
            case ONGOING:
                tertiaryText = ResUtil.getString(context,
                        "sols_strings_tap_here_to_go_to_mycollection_mvideos_txt");
                break;
            // COMPLETE and READY_TO_WATCH share the same "tap to watch" hint even though their tap
            // intents use different actions.
            case COMPLETE:
            case READY_TO_WATCH:
                tertiaryText = ResUtil.getString(context, "sols_strings_tap_here_to_watch_txt");
                break;
            case ERROR_PAUSED:
            case AUTO_PAUSED:
                tertiaryText = getTertiaryErrorText(context, reason);
                break;
            default:
                // do nothing
                break;
        }

        return tertiaryText;
    }

    /**
     * Returns the secondary text according to the error factor.
     * 
     * @param context Context of the download application.
     * @param reason Error factor.
     * @return Secondary text.
     */
    private static String getSecondaryErrorText(final Context context, final VUError reason) {
        // A null reason skips the switch and returns null, so the notification then has no
        // secondary text.
        String reasonText = null;

        if (reason != null) {
            switch (reason) {
                case ERROR_NETWORK_CONNECTION:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_network_error_nt_txt");
                    break;
                case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_activation_conflict_nt_txt");
                    break;
                case ERROR_REGISTERED_MAX_NUM_OF_DEVICE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_max_number_account_registred_nt_txt");
                    break;
                case PAUSED_WIFI_DISCONNECT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_out_of_wifi_range_txt");
                    break;
                case PAUSED_NETWORK_DISCONNECT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_offline_mode_dialog_title_txt");
                    break;
                case PAUSED_LOW_BATTERY:
                    reasonText = ResUtil.getString(context, "sols_strings_error_low_battery_txt");
                    break;
                case PAUSED_DURING_CALL:
                    reasonText = ResUtil.getString(context, "sols_strings_error_during_call_nt_txt");
                    break;
                // Both storage-full reasons share one short message here; the expanded text below
                // tells internal storage apart from the SD card.
                case ERROR_STORAGE_FULL_INTERNAL:
                case ERROR_STORAGE_FULL_EXTERNAL:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_storage_full_nt_txt");
                    break;
                case ERROR_STORAGE_NOT_WRITABLE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_storage_protected_nt_txt");
                    break;
                case ERROR_DIFFERENT_COUNTRY:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_account_not_available_country_nt_txt");
                    break;
                case ERROR_OVERWRITE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_overwrite_error_nt_txt");
                    break;
                case ERROR_NO_STORAGE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_no_storage_nt_txt");
                    break;
                case ERROR_INVALID_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_incorrect_id_passward_nt_txt");
                    break;
                case ERROR_SUSPENTED_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_suspended_account_nt_txt");
                    break;
                case ERROR_SUSPENTED_DEVICE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_suspended_device_nt_txt");
                    break;
                case ERROR_OBTAIN_LICENSE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_fail_to_obtain_license_nt_txt");
                    break;
                // ERROR_UNKNOWN_WHILE_DOWNLOAD reuses the failed-download ticker string as its
                // message.
                case ERROR_UNKNOWN_WHILE_DOWNLOAD:
                    reasonText = ResUtil.getString(context, "sols_strings_ticker_dl_failed_txt");
                    break;
                // Every reason not listed above, including any VUError value not named here, falls
                // to the already-downloaded message.
                default:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_already_downloaded_nt_txt");
                    break;
            }
        }

        return reasonText;
    }

    /**
     * Returns the expanded notification text according to the error factor.
     * 
     * @param context Context of the download application.
     * @param reason Error factor.
     * @return Expanded notification text.
     */
    private static String getExpandableErrorText(final Context context, final VUError reason) {
        // Returns null for a null reason, like the secondary helper.
        String reasonText = null;

        if (reason != null) {
            switch (reason) {
                case ERROR_NETWORK_CONNECTION:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_network_error_txt");
                    break;
                case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_activation_conflict_txt");
                    break;
                case ERROR_REGISTERED_MAX_NUM_OF_DEVICE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_reach_max_number_of_account_registration_txt");
                    break;
                // These four pause reasons leave reasonText null; what the user needs to resume is
                // given by the tertiary text instead.
                case PAUSED_WIFI_DISCONNECT:
                case PAUSED_NETWORK_DISCONNECT:
                case PAUSED_LOW_BATTERY:
                case PAUSED_DURING_CALL:
                    break;
                case ERROR_STORAGE_FULL_INTERNAL:
                    // One shared template takes the storage name as its format argument; the
                    // internal-storage string is substituted here and the SD-card string in the
                    // next case.
                    reasonText = ResUtil.getString(context,
                            "sols_strings_dialog_content_sdcard_full_ask_backup_txt",
                            ResUtil.getString(context, "sols_strings_internal_storage_txt"));
                    break;
                case ERROR_STORAGE_FULL_EXTERNAL:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_dialog_content_sdcard_full_ask_backup_txt",
                            ResUtil.getString(context, "sols_strings_sdcard_txt"));
                    break;
                case ERROR_STORAGE_NOT_WRITABLE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_storage_protected_txt");
                    break;
                case ERROR_DIFFERENT_COUNTRY:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_account_not_available_country_txt");
                    break;
                case ERROR_OVERWRITE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_overwrite_storage_error_txt");
                    break;
                case ERROR_NO_STORAGE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_no_storage_txt");
                    break;
                case ERROR_INVALID_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_incorrect_id_passward_txt");
                    break;
                case ERROR_SUSPENTED_ACCOUNT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_suspended_account_txt");
                    break;
                case ERROR_SUSPENTED_DEVICE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_dl_suspended_device_txt");
                    break;
                case ERROR_OBTAIN_LICENSE:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_fail_to_obtain_license_txt");
                    break;
                case ERROR_UNKNOWN_WHILE_DOWNLOAD:
                    reasonText = ResUtil.getString(context, "sols_strings_ticker_dl_failed_txt");
                    break;
                default:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_error_already_downloaded_txt");
                    break;
            }
        }

        return reasonText;
    }

    /**
     * Returns the tertiary text according to the error factor.
     * 
     * @param context Context of the download application.
     * @param reason Error factor.
     * @return Tertiary text.
     */
    private static String getTertiaryErrorText(final Context context, final VUError reason) {
        String reasonText = null;

        // Returns null for a null reason, which leaves the tap hint line empty.
        if (reason != null) {
            switch (reason) {
                // Each PAUSED_* reason names the action that lets the download resume: Wi-Fi, a
                // network connection, a charger, or the end of a call.
                case PAUSED_WIFI_DISCONNECT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_dls_connect_to_wifi_to_resume_txt");
                    break;
                case PAUSED_NETWORK_DISCONNECT:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_dialog_title_network_required_preview_txt");
                    break;
                case PAUSED_LOW_BATTERY:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_dls_connect_to_charger_to_resume_txt");
                    break;
                case PAUSED_DURING_CALL:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_end_call_to_resume_txt");
                    break;
                // This hint, formatted with the launcher name string, matches the tap intent,
                // which NotificationIntentCreator sets to the settings action for this reason.
                case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                    reasonText = ResUtil
                            .getString(context,
                                    "sols_strings_psv_notification_launch_settings_txt",
                                    ResUtil.getString(context,
                                            "sols_strings_psv_app_launcher_name_txt"));
                    break;
                // Every other reason, including all remaining error codes, points the user to the
                // video collection, which is also the default tap target in
                // NotificationIntentCreator.
                default:
                    reasonText = ResUtil.getString(context,
                            "sols_strings_tap_here_to_go_to_mycollection_mvideos_txt");
                    break;
            }
        }

        return reasonText;
    }

    /**
     * Returns the content size in a format for display by notification.
     * 
     * @param context Context of the download application.
     * @param size Content size.
     * @return Content size in a format for display by notification.
     */
    private static String getContentSizeText(final Context context, final long size) {
        // Tries GB first, then MB, then KB, and uses the first unit in which the size is at least
        // 1; a size of 0 or below reaches the KB branch and formats as 0 KB or a negative number.
        String string;
        // The division is done in float, so very large sizes lose low-order precision; this
        // matters only for the fractional digits.
        final float totalsize = (float) size / (float) BYTES_PER_GB;
        if (totalsize >= 1) {
            // Passes the whole gigabytes and the fraction as hundredths, both truncated rather
            // than rounded: 1610612736 bytes gives 1.5, so the arguments are 1 and 50; 1.999 GB
            // gives 1 and 99.
            string = ResUtil.getString(context, "sols_strings_video_size_gb_txt",
                    (int) totalsize, (int) ((totalsize % 1) * 100));

        } else {
            final float totalsizeMb = (float) size / (float) BYTES_PER_MB;
            if (totalsizeMb >= 1) {
                // The MB format gets one fractional digit as tenths, again truncated: 5767168
                // bytes is 5.5 MB, giving arguments 5 and 5.
                string = ResUtil.getString(context, "sols_strings_video_size_mb_txt",
                        (int) totalsizeMb, (int) ((totalsizeMb % 1) * 10));
            } else {
                final float totalsizeKb = (float) size / (float) BYTES_PER_KB;
                // Below 1 MB only whole kilobytes are shown: 512000 bytes is 500 KB, and anything
                // under 1024 bytes truncates to 0.
                string = ResUtil.getString(context, "sols_strings_video_size_kb_txt",
                        (int) totalsizeKb);
            }
        }

        return string;
    }
}
