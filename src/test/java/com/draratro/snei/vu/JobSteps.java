package com.draratro.snei.vu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServers;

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
        SolsSettingsMgr.deleteSignInID(app());
        SolsSettingsMgr.deleteSignInPasswd(app());
    }

    /** Starts the stand-in servers with the user's sign-in saved, as after the sign-in screen. */
    public static void startSignedIn(String signInId, String password) throws Exception {
        StandInServers.start();
        SolsSettingsMgr.setSignInID(app(), signInId);
        SolsSettingsMgr.setSignInPasswd(app(), password);
        SolsSettingsMgr.setShowWelcomeScreen(app(), false);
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

    /** The texts of the rows that the list's adapter makes, without its header and footer rows. */
    public static List<String> rowTexts(AdapterView<?> list) {
        Adapter rows = list.getAdapter();
        if (rows instanceof HeaderViewListAdapter) {
            rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            collect(rows.getView(i, null, list), out);
        }
        return out;
    }

    /**
     * Starts, with the device in touch mode as a user's taps leave it, the screen that the
     * store's entry activity opens for the intent.
     */
    public static <T extends Activity> T enter(Intent intent) throws ClassNotFoundException {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity entry = start(intent);
        return start(Shadows.shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Makes the saved user one who signed in on an earlier start (welcome screen done, automatic
     * sign-in on), on a device connected over Wi-Fi.
     */
    public static void startSignedInOnWifi(String signInId, String password) throws Exception {
        startSignedIn(signInId, password);
        SolsSettingsMgr.setAutoSigninSetting(app(), true);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for an alert dialog that shows the text, and presses its button. */
    public static void answer(String text, int button) throws InterruptedException {
        waitFor("a dialog saying " + text, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        ((AlertDialog) dialog()).getButton(button).performClick();
    }

    /** Waits for the activity to start another, and starts that one as Android does. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        waitFor("an activity started from " + from, () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return start(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** Waits for the activity to finish, then destroys it as Android does after finish(). */
    public static void waitForFinish(Activity activity) throws InterruptedException {
        waitFor(activity + " to finish", activity::isFinishing);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
    }
}
