package com.draratro.snei.vu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;
import standin.videosettings.VideoSettingsStandInProvider;

/** Steps that the job tests share: the stand-ins, signing in, starting what the manifest resolves, waiting. */
public final class JobSteps {

    /** The stand-in store's master account. */
    public static final String USER = "ada@example.com";
    public static final String PASSWORD = "harbour-2012";

    private JobSteps() {
    }

    public static StoreClientApplication app() {
        return (StoreClientApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in servers and forgets any saved sign-in. */
    public static void startAsGuest() throws Exception {
        StandInServers.start();
        installDeviceApps();
        SolsSettingsMgr.deleteSignInID(app());
        SolsSettingsMgr.deleteSignInPasswd(app());
    }

    /** Starts the stand-in servers with the user's sign-in saved, as after the sign-in screen. */
    public static void startSignedIn(String signInId, String password) throws Exception {
        StandInServers.start();
        installDeviceApps();
        SolsSettingsMgr.setSignInID(app(), signInId);
        SolsSettingsMgr.setSignInPasswd(app(), password);
    }

    /** Starts the activity that the manifest resolves for the intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing resolves " + intent, info);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds while the app's threads talk to the stand-ins. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Installs what the device has beside the app: the video app's settings provider (stand-in). */
    public static void installDeviceApps() {
        Robolectric.setupContentProvider(VideoSettingsStandInProvider.class, VideoSettingsStandInProvider.AUTHORITY);
    }
}
