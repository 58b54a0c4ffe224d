package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.draratro.snei.vu.vuplugin.VUError;

import java.io.File;

/**
 * Class for creating Intents corresponding to the tap actions of notifications.
 */
/* package */class NotificationIntentCreator {
    /**
     * Intent action: Starts the MyVideos application and display a list of videos.
     */
    private static final String MOVIE_ACTION_SHOW_COLLECTION = "com.sonyericsson.video.action.SHOW_COLLECTION";
    /**
     * Package name of the MyVideos application.
     */
    private static final String MOVIE_PACKAGE_NAME = "com.sonyericsson.video";
    /**
     * Class name of the MyVideos player activity.
     */
    private static final String MOVIE_PLAYER_CLASS_NAME = "com.sonyericsson.video.player.PlayerActivity";
    /**
     * Intent: MIME type of the progress download-compatible video format.
     */
    private static final String MOVIE_INTENT_MIMETYPE_MNV = "video/vnd.sony.mnv";
    /**
     * Intent action: Starts progressive playback in the MyVideos application.
     */
    private static final String ACTION_PROGRESSIVE_DL_PLAYBACK = "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK";
    /**
     * Intent key: Title of the video to be added. Configure with Intent.putExtra.
     */
    public static final String KEY_TITLE = "android.intent.extra.TITLE";
    /**
     * Intent key: File size of the video to be added
     * Configure with Intent.putExtra.
     */
    public static final String KEY_FILE_SIZE = "com.sonyericsson.video.extra.SIZE";
    /**
     * Intent action: Display VUPlug-in's individual settings menu.
     */
    private static final String VU_ACTION_SHOW_SETTINGS = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_SETTINGS";

    /**
     * Constructor.
     */
    private NotificationIntentCreator() {
    }

    /**
     * Returns the Intent for a notification tap action.
     * 
     * @param context Context.
     * @param type Notification type.
     * @param reason Error factor (null unless type is ERROR_PAUSED or AUTO_PAUSED).
     * @param contentPath File path for video content.
     * @param title Title for video content
     * @param fileSize File size for video content
     * @return Intent for notification tap action.
     */
    static Intent getTapActionIntent(final Context context,
            final NotificationSender.Type type, final VUError reason,
            final String contentPath, final String title, final long fileSize) {

        // Stays null for any notification type not listed in the switch.
        Intent intent = null;

        switch (type) {
            case STARTING:
            case ONGOING:
                intent = new Intent();
                // Starting and ongoing downloads open the video collection in a new task; the tap
                // does not target a particular file.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(MOVIE_ACTION_SHOW_COLLECTION);
                break;
            case COMPLETE:
                intent = new Intent();
                // The explicit component targets the MyVideos player directly, so the tap only
                // works when that package and activity are installed.
                intent.setComponent(new ComponentName(MOVIE_PACKAGE_NAME, MOVIE_PLAYER_CLASS_NAME));
                // SINGLE_TOP reuses a player instance already at the top of its task instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                // contentPath must not be null here, because new File(null) throws
                // NullPointerException.
                intent.setDataAndType(Uri.fromFile(new File(contentPath)), MOVIE_INTENT_MIMETYPE_MNV);
                break;
            case READY_TO_WATCH:
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setComponent(new ComponentName(MOVIE_PACKAGE_NAME, MOVIE_PLAYER_CLASS_NAME));
                intent.setAction(ACTION_PROGRESSIVE_DL_PLAYBACK);
                // Same player as COMPLETE, but with the progressive-playback action, because the
                // file may still be downloading.
                intent.setDataAndType(Uri.fromFile(new File(contentPath)), MOVIE_INTENT_MIMETYPE_MNV);
                intent.putExtra(KEY_TITLE, title);
                // fileSize goes in as a long extra, so the receiver has to read it as a long.
                intent.putExtra(KEY_FILE_SIZE, fileSize);
                break;
            case ERROR_PAUSED:
            case AUTO_PAUSED:
                // The reason argument is consulted only for the two paused types.
                intent = getTapActionIntentWhenError(context, reason);
                break;
            default:
                // do nothing
                break;
        }

        return intent;
    }

    /**
     * Returns an Intent for the tap actions when an error occurs.
     * 
     * @param context Context.
     * @param reason Error factor.
     * @return Intent for the tap action on error notification.
     */
    private static Intent getTapActionIntentWhenError(final Context context, final VUError reason) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null reason falls back to the video collection, the same target as a starting or
        // ongoing download.
        if (reason == null) {
            intent.setAction(MOVIE_ACTION_SHOW_COLLECTION);
        } else {
            switch (reason) {
                case PAUSED_WIFI_DISCONNECT:
                    // Opens the system Wi-Fi picker so the user can reconnect and resume.
                    intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    break;
                case ERROR_REGISTERED_WITH_ANOTHER_ACCOUNT:
                    // An account conflict is handled in the plug-in's own settings screen.
                    intent.setAction(VU_ACTION_SHOW_SETTINGS);
                    break;
                // Every other reason, present or added to VUError later, opens the video
                // collection.
                default:
                    intent.setAction(MOVIE_ACTION_SHOW_COLLECTION);
            }
        }

        return intent;
    }
}
