/*
 * Translates system and companion-app broadcasts into start requests for VideoWidgetService, each
 * carrying one broadcast event code in an extra. Connectivity changes, the store-client start and
 * account additions are forwarded only while some network is connected. Account removal and
 * account change are forwarded without that check.
 */
package com.draratro.snei.vu.videowidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VideoWidgetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Action matched as a literal string; its event is forwarded only when a network is connected.
     */
    private static final String ACTION_SOLS_STORECLIENT_STARTED = "com.draratro.snei.vu.storeclient.ACTION_SOLS_STORECLIENT_STARTED";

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

        // A connectivity change is forwarded only when the result is connected, so losing a
        // network sends nothing.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isNetworkConnected = isNetworkConnected(context);

            if (isNetworkConnected) {
                sendIntent(
                        VideoWidgetConstants.INTENT_ACTION_BROADCAST,
                        VideoWidgetConstants.BROADCAST_EVENT_NETWORK_CONNECTED,
                        context);
            }

        } else if (action.equals(ACTION_SOLS_STORECLIENT_STARTED)) {
            if (isNetworkConnected(context)) {
                sendIntent(
                        VideoWidgetConstants.INTENT_ACTION_BROADCAST,
                        VideoWidgetConstants.BROADCAST_EVENT_STORECLIENT_STARTED,
                        context);
            }
        } else if (action.equals("com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_ADDED")) {
            if (isNetworkConnected(context)) {
                sendIntent(
                        VideoWidgetConstants.INTENT_ACTION_BROADCAST,
                        VideoWidgetConstants.BROADCAST_EVENT_ACCOUNT_ADDED,
                        context);
            }
        } else
            if (action.equals("com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_REMOVED")) {
                // Account removal and change skip the network check and are always forwarded.
                sendIntent(
                        VideoWidgetConstants.INTENT_ACTION_BROADCAST,
                        VideoWidgetConstants.BROADCAST_EVENT_ACCOUNT_REMOVED,
                        context);
            } else
                if (action.equals("com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_CHANGED")) {
                    sendIntent(
                            VideoWidgetConstants.INTENT_ACTION_BROADCAST,
                            VideoWidgetConstants.BROADCAST_EVENT_ACCOUNT_CHANGED,
                            context);
                }
    }

    private void sendIntent(String action, int event, Context context) {
        Intent intent = new Intent(context, VideoWidgetService.class);
        // The current time makes every action string unique, so the event has to be read from the
        // extra rather than from the action.
        intent.setAction(action + System.currentTimeMillis()); // differentiate Intents
        intent.putExtra(
                VideoWidgetConstants.INTENT_EXTRA_BROADCAST_EVENT, event);
        context.startService(intent);
    }

    /**
     * Checks Wi-Fi, then mobile, then WiMAX, and stops at the first connected one. getNetworkInfo
     * returns null for types the device lacks, and those are skipped. For example, Wi-Fi
     * disconnected and mobile connected gives true without looking at WiMAX.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimax = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        boolean bNWres = false;

        if (info != null) {
            bNWres = info.isConnected();
        }

        if (!bNWres && mobile != null) {
            bNWres = mobile.isConnected();
        }

        if (!bNWres && wimax != null) {
            bNWres = wimax.isConnected();
        }

        if (!bNWres) {
            VideoWidgetLog.d("SOLS", getClass().getSimpleName()
                    + ":isNetworkConnected: network is not connected!");
        }

        return bNWres;
    }

}
