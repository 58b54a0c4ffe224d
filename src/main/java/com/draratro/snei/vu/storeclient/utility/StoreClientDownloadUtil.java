/*
 * Launches an external video player in three ways. It can play a partly downloaded file
 * progressively, play a downloaded file through an explicit player component, or stream adaptively
 * from a release ID and MPD URL. The two file-based methods log a page view first. All three add
 * NEW_TASK and CLEAR_TOP so they can start from a non-Activity context.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.model.StoreClientAbsPlayParams;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.io.File;

public class StoreClientDownloadUtil {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private StoreClientDownloadUtil() {
    }

    public static void progressivePlayContents(final Context context, final String filePath,
            final String fileName, final long fileSize) {
        // The page view is tracked before launching, so it is counted even if startActivity fails.
        GASessionManager.getInstance().trackPageView("video/progressiveplayback", context);

        /* Progressive */
        final Intent in = new Intent("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK");
        in.setDataAndType(Uri.fromFile(new File(filePath)),"video/vnd.sony.mnv");
        in.putExtra(Intent.EXTRA_TITLE, fileName);
        in.putExtra("com.sonyericsson.video.extra.SIZE", fileSize);

        StoreClientLogger.d(StoreClientDownloadUtil.class, "progressivePlayContents :" + filePath);
        StoreClientLogger.d(StoreClientDownloadUtil.class, "progressivePlayContents :" + fileName);
        // NEW_TASK is required when context is not an Activity; CLEAR_TOP closes activities above
        // an existing instance of the target in its task.
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    public static void playContents(final Context context, final String filePath) {

        GASessionManager.getInstance().trackPageView("video/downloadedplayback", context);

        // An explicit component makes startActivity throw ActivityNotFoundException if that
        // package or activity is not installed.
        final ComponentName compName = new ComponentName("com.sonyericsson.video",
                "com.sonyericsson.video.player.PlayerActivity");

        /* Download */
        final Intent in = new Intent(Intent.ACTION_VIEW);
        in.setComponent(compName);
        in.setDataAndType(Uri.fromFile(new File(filePath)),
                "video/vnd.sony.mnv");

        StoreClientLogger.d(StoreClientDownloadUtil.class, "playContents :" + filePath);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    public static void playAbsContents(final Context context,
            final StoreClientAbsPlayParams absPlayParams,
            final boolean isResumePlay) {

        final String releaseId = absPlayParams.getContentId();
        final String mpdUrl = absPlayParams.getContnentUrl();
        String videoTitle = absPlayParams.getTitle();

        // If any of the three values is null, nothing launches and nothing is reported; an empty
        // title falls back to the default title string resource.
        if (releaseId != null && mpdUrl != null && videoTitle != null) {
            if(videoTitle.isEmpty()) {
                videoTitle = context.getResources().getString(R.string.sols_strings_default_video_title_txt);
            }

            final Intent in = new Intent("com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK");
            in.setDataAndType(Uri.parse("abs:///" + releaseId),
                    "video/vnd.sony.mnv");

            // The extras are collected in a Bundle and copied onto the intent in one putExtras
            // call.
            final Bundle bundle = new Bundle();
            bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID", absPlayParams.getProductId());
            bundle.putString("com.sonyericsson.video.extra.MPD_URL", mpdUrl);
            bundle.putBoolean("com.sonyericsson.video.extra.FIRST_TIME_PLAYING", absPlayParams.isFirstTimeAbsPlay());
            bundle.putLong("com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED", absPlayParams.getExpireTime());
            bundle.putBoolean("com.sonyericsson.video.extra.RESUME_PLAY", isResumePlay);
            bundle.putString(Intent.EXTRA_TITLE, videoTitle);
            in.putExtras(bundle);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }
}
