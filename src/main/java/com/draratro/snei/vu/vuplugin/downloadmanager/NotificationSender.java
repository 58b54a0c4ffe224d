/*
 * Posts and updates one Android notification per download. Each is tagged with the content id
 * under a shared notification id, so every update replaces that content's previous notification.
 * The public methods fix the Type, sizes, reason and ongoing flag, then pass to the private
 * notify. notify asks NotificationResourceRetriever for the icon and texts and
 * NotificationIntentCreator for the tap action. On Android O and later the constructor creates the
 * channel, which must exist before anything is posted there.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.draratro.snei.vu.vuplugin.VUError;

/**
 * Shows the download notifications, one per content id (the id is the notification tag). The
 * icon, texts and tap action come from NotificationResourceRetriever and
 * NotificationIntentCreator according to the notification type.
 */
class NotificationSender {

    /** The kinds of download notification. */
    enum Type {
        STARTING, ONGOING, COMPLETE, READY_TO_WATCH, ERROR_PAUSED, AUTO_PAUSED
    }

    private static final String CHANNEL_ID = "vuplugin_download";
    /**
     * The tag is what separates notifications, so this id stays 1 for all of them; cancel uses the
     * same tag and id pair.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;
    private final NotificationManager mManager;

    NotificationSender(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager != null) {
            // Creating a channel whose id already exists only updates it, so building several
            // senders still leaves one channel; IMPORTANCE_LOW posts without sound.
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    void notifyStarting(String contentId, String title) {
        // Starting and progress notifications are ongoing, so the user cannot swipe them away
        // while the download runs.
        notify(contentId, title, Type.STARTING, 0, 0, null, null, true);
    }

    /**
     * Once the content is ready to play, the notification turns into READY_TO_WATCH (with the
     * progress still shown) and a tap plays the partly downloaded file.
     */
    void notifyOnGoing(String contentId, String title, long totalSize, long downloadedSize,
            boolean readyToPlay, String contentPath) {
        notify(contentId, title, readyToPlay ? Type.READY_TO_WATCH : Type.ONGOING, totalSize,
                downloadedSize, null, contentPath, true);
    }

    void notifyAutoPaused(String contentId, String title, VUError reason) {
        // Paused notifications are not ongoing: they can be dismissed, and auto-cancel closes them
        // when tapped.
        notify(contentId, title, Type.AUTO_PAUSED, 0, 0, reason, null, false);
    }

    void notifyErrorPaused(String contentId, String title, VUError reason) {
        notify(contentId, title, Type.ERROR_PAUSED, 0, 0, reason, null, false);
    }

    void notifyCompleted(String contentId, String title, long totalSize, String contentPath) {
        notify(contentId, title, Type.COMPLETE, totalSize, totalSize, null, contentPath, false);
    }

    void cancel(String contentId) {
        if (mManager != null) {
            mManager.cancel(contentId, NOTIFICATION_ID);
        }
    }

    private void notify(String contentId, String title, Type type, long totalSize,
            long downloadedSize, VUError reason, String contentPath, boolean ongoing) {
        // Without a NotificationManager, every post and every cancel is silently skipped.
        if (mManager == null) {
            return;
        }
        final String expandable = NotificationResourceRetriever.getExpandableText(mContext, type,
                reason);
        // setOnlyAlertOnce stops repeated progress updates under the same tag from alerting again,
        // and auto-cancel is set to the opposite of ongoing.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,
                CHANNEL_ID)
                .setSmallIcon(NotificationResourceRetriever.getIconResId(mContext, type))
                .setTicker(NotificationResourceRetriever.getTickerText(mContext, type))
                .setContentTitle(title)
                .setContentText(NotificationResourceRetriever.getSecondaryText(mContext, type,
                        totalSize, reason))
                .setSubText(NotificationResourceRetriever.getTertiaryText(mContext, type, reason))
                .setWhen(System.currentTimeMillis())
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setAutoCancel(!ongoing);
        if (expandable != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(expandable));
        }
        if (type == Type.ONGOING || type == Type.READY_TO_WATCH) {
            // Sizes are in bytes; the bar works in per mille so that large files fit an int.
            final boolean known = totalSize > 0;
            // Example: 750,000,000 of 3,000,000,000 bytes gives 750,000,000,000 / 3,000,000,000 =
            // 250, a quarter of the bar. A total of 0 or less sets an indeterminate bar instead of
            // dividing by zero.
            builder.setProgress(1000, known ? (int) (downloadedSize * 1000 / totalSize) : 0, !known);
        }
        final Intent intent = NotificationIntentCreator.getTapActionIntent(mContext, type, reason,
                contentPath, title, totalSize);
        if (intent != null) {
            // Using the content id's hash as the request code keeps each content's PendingIntent
            // distinct, so FLAG_UPDATE_CURRENT refreshes only that content's extras.
            builder.setContentIntent(PendingIntent.getActivity(mContext, contentId.hashCode(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        final Notification notification = builder.build();
        mManager.notify(contentId, NOTIFICATION_ID, notification);
    }
}
