/*
 * Drives the storefront widget's feed from start to finish. The store-client start broadcast
 * reaches the receiver, VideoWidgetService gets the receiver's start request through
 * deliverStarts, and the test waits until the feed file is complete and a refresh alarm is set. It
 * then moves the paused looper seven days so the alarm fires, delivers the resulting start, and
 * waits for a rewritten feed. Finally it sends the select action with one of the feed's item links
 * and follows the started activities to the detail screen. Because the looper is paused, queued
 * work runs only at the idleMainLooper calls.
 */
package com.draratro.snei.vu.videowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.activity.StoreClientDetailActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The storefront widget's feed, its scheduled refresh, and an item selected on it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoWidgetServiceTest {

    private final Application app = JobSteps.app();
    /**
     * The file the feed is read from, in the app's files directory.
     */
    private final File feedFile = new File(app.getFilesDir(), "SemcSnpFeed.xml");

    /** Hands the start requests made so far to the service, in order, as Android does. */
    private void deliverStarts(ServiceController<VideoWidgetService> service) {
        // Drains the queue of started-service intents. A request made while an earlier one is
        // handled is queued too and handed over in the same loop. startCommand gets flags 0 and
        // start id 0.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(next).startCommand(0, 0);
        }
    }

    /** The whole feed with the time it was written, or "" while there is none. */
    private String feed() {
        try {
            String text = new String(Files.readAllBytes(feedFile.toPath()), StandardCharsets.UTF_8);
            // A file without the closing rss tag counts as not written yet, so a read taken
            // mid-write gives "". The modification time is prefixed so that a rewrite with
            // identical text still differs from an earlier snapshot.
            return text.contains("</rss>") ? Files.getLastModifiedTime(feedFile.toPath()) + text : "";
        } catch (IOException e) {
            // A missing file reads as no feed.
            return "";
        }
    }

    @Test
    public void feedHoldsTheStoresProductsIsRebuiltOnScheduleAndAnItemOpensItsDetail() throws Exception {
        // a guest of the US store
        JobSteps.startAsGuest();
        SolsSettingsMgr.setCountryCodeForAutoGuest(app, "US");
        SolsSettingsMgr.setLanguageForAutoGuest(app, "en");
        // With auto-scheduling, alarms whose time passes while the looper clock advances are
        // fired; the seven-day step relies on this.
        ShadowAlarmManager.setAutoSchedule(true);
        // the device's storefront widget is installed
        AppWidgetProviderInfo storefront = new AppWidgetProviderInfo();
        storefront.provider = new ComponentName(VideoWidgetConstants.STOREFRONT_WIDGET_PACKAGE,
                VideoWidgetConstants.STOREFRONT_WIDGET_PROVIDER);
        // Makes AppWidgetManager report the storefront provider as installed.
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(storefront);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the store client tells of its start; the receiver passes it on to the widget service
        app.sendBroadcast(new Intent("com.draratro.snei.vu.storeclient.ACTION_SOLS_STORECLIENT_STARTED"));
        // The broadcast is delivered only when the paused main looper runs.
        ShadowLooper.idleMainLooper();
        // create() runs onCreate once; the same controller then receives every later start.
        ServiceController<VideoWidgetService> service = Robolectric.buildService(VideoWidgetService.class).create();
        deliverStarts(service);
        // Both conditions are needed: the later step depends on the refresh alarm, not just on the
        // first feed.
        JobSteps.waitFor("the feed", () -> !feed().isEmpty() && alarms.peekNextScheduledAlarm() != null);
        // A snapshot including the modification time, compared with the feed after the refresh.
        String written = feed();
        for (String title : new String[] {"Harbour Run", "Iron Orchard", "Quiet Lanterns"}) {
            assertTrue(written, written.contains("<title>" + title + "</title>"));
        }

        // seven days on, the alarm starts the service, whose refresh writes the feed anew
        ShadowLooper.idleMainLooper(7, TimeUnit.DAYS);
        deliverStarts(service);
        // Any difference counts, including the modification time alone.
        JobSteps.waitFor("the rebuilt feed", () -> !feed().isEmpty() && !feed().equals(written));

        // selecting an item: the widget opens the item's link, and the service the detail screen
        Matcher link = Pattern.compile("<link>(snpwidget://[^<]+)</link>").matcher(written);
        assertTrue(link.find());
        JobSteps.start(new Intent(VideoWidgetConstants.INTENT_ACTION_STOREFRONT_SELECT, Uri.parse(link.group(1))));
        deliverStarts(service);
        // The select intent leads to an activity start request, which is started here so it can be
        // followed.
        Activity entry = JobSteps.start(shadowOf(app).getNextStartedActivity());
        Intent shown = shadowOf(entry).getNextStartedActivity();
        assertEquals(StoreClientDetailActivity.class.getName(), shown.getComponent().getClassName());
        // The detail screen gets as PRODUCT_ID the authority part of the selected snpwidget link.
        assertEquals(Uri.parse(link.group(1)).getAuthority(), shown.getStringExtra("PRODUCT_ID"));
    }
}
