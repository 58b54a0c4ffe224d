/*
 * Turns the system boot-completed broadcast into a start request for VideoWidgetService that
 * carries the boot event code; any other action, or a missing intent or action, is ignored.
 */
package com.draratro.snei.vu.videowidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VideoWidgetBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if (action == null) {
            return;
        }

        VideoWidgetLog.d("SOLS", getClass().getSimpleName()
                + ":onReceive: with action : " + action);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            sendIntent(VideoWidgetConstants.INTENT_ACTION_BROADCAST
                    + System.currentTimeMillis(),
                    VideoWidgetConstants.BROADCAST_EVENT_SYSTEM_BOOT, context);
        }
    }

    /**
     * The action gets a timestamp suffix and is never a fixed string, so the event code travels in
     * the extra instead.
     */
    private void sendIntent(String action, int event, Context context) {
        Intent intent = new Intent(context, VideoWidgetService.class);
        intent.setAction(action + System.currentTimeMillis()); // differentiate Intents
        intent.putExtra(
                VideoWidgetConstants.INTENT_EXTRA_BROADCAST_EVENT, event);
        context.startService(intent);
    }

}
