/*
 * Runs the app's launch path inside a Robolectric test and reports what the first screen shows. It
 * starts the servers, registers the settings provider and warms up native graphics. It then
 * resolves and launches the entry activity, lets the main looper run, answers a welcome-screen
 * request if one was started and closes the drawer. Last, it prints the visible texts and saves a
 * screenshot. The looper is paused and only advances when idled, so settle must follow each step
 * that starts background work.
 */
package com.draratro.snei.vu.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;
import standin.videosettings.VideoSettingsStandInProvider;

/**
 * Starts the app the way Android does, hosted by Robolectric, with the stand-in servers running:
 * the Application that the manifest names, then the activity that answers MAIN/LAUNCHER (or the
 * action given with -Dstart.action). On a first start the store asks who is using it (the welcome
 * screen); the start answers as a person who chose "start now" as a guest of the country given with
 * -Dstart.country (default US). It prints the texts the screen shows and writes a screenshot to
 * target/start-screen.png. Run: mvn -B test -Dtest=StoreClientStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientStart {

    @Test
    public void start() throws Exception {
        StandInServers.start();
        // the device's video app serves these settings beside the store (a stand-in here)
        Robolectric.setupContentProvider(VideoSettingsStandInProvider.class, VideoSettingsStandInProvider.AUTHORITY);
        // Robolectric's native graphics runtime is loaded and first used here, on the main thread:
        // its first use looks up the java.nio buffer classes, which aborts ("Class not found:
        // java/nio/DoubleBuffer") when the app's image-decoding worker threads do it at once
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // MAIN is paired with LAUNCHER, and any other action with DEFAULT.
        Intent launch = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        launch.addCategory(Intent.ACTION_MAIN.equals(launch.getAction()) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
        // Limits resolution to this app's own activities; if none matches, resolveActivity returns
        // null and the next statement throws NullPointerException.
        launch.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String activityName = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        launch.setClassName(RuntimeEnvironment.getApplication(), activityName);
        // setup() drives the activity through create, start, resume and visible before it returns.
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(activityName), launch).setup();
        // With the default of 20 seconds, settle makes about 200 passes of 100 ms each.
        settle(Long.getLong("start.seconds", 20));
        Activity activity = controller.get();
        // peek leaves the started intent in place; getNextStartedActivity below takes it off, so
        // receiveResult can match it to the request.
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().endsWith(".SolsWelcomeActivity")) {
            // The result copies the welcome screen's guest choice, with the country and language
            // taken from system properties (defaults US and en).
            Intent guest = new Intent();
            guest.putExtra("COUNTRY", System.getProperty("start.country", "US"));
            guest.putExtra("LANGUAGE", System.getProperty("start.language", "en"));
            guest.putExtra("USE_DEFAULT_COUNTRY", true);
            Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(),
                    Activity.RESULT_OK, guest);
            settle(Long.getLong("start.seconds", 20));
            // Read again, so the printed line shows what the app started after the welcome answer,
            // if anything.
            next = Shadows.shadowOf(activity).peekNextStartedActivity();
        }
        // a first start opens the drawer once to show it; the person closes it to see the store top
        View drawer = activity.findViewById(com.draratro.snei.vu.R.id.storeclient_home_drawerlayout);
        // Skipped when the layout lacks the view or it is of another type; settle(1) lets the
        // close animation finish before the texts are read.
        if (drawer instanceof DrawerLayout) {
            ((DrawerLayout) drawer).closeDrawers();
            settle(1);
        }
        System.out.println("== " + activityName + (next != null ? " (started " + next + ")" : ""));
        View root = activity.getWindow().getDecorView();
        for (String text : shownTexts(root, new ArrayList<String>())) {
            System.out.println(text);
        }
        screenshot(root, new File("target/start-screen.png"));
    }

    /** Runs the main looper, its clock and animations with it, while the app's worker threads answer. */
    private static void settle(long seconds) throws InterruptedException {
        // Each pass advances the looper clock by 100 ms and then sleeps 100 ms of real time, so
        // worker threads can post their results; the last idle runs whatever is already due.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, parent before children, so the texts come out in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                shownTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void screenshot(View root, File file) throws Exception {
        // createBitmap refuses a zero width or height, so a view that was never laid out still
        // gives a 1x1 image.
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For target/start-screen.png the parent is target, created if missing; PNG is lossless,
        // so the quality of 100 has no effect.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath() + " (" + width + "x" + height + ")");
    }
}
