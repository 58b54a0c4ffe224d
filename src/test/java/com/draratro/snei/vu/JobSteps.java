/*
 * Shared helpers for the Robolectric job tests. They start StandInServers with a guest or a saved
 * sign-in, start the activities and services the manifest resolves, and pump the main looper while
 * the app's worker threads make network calls. They also read text off screens, lists and dialogs,
 * and fake device state: network, storage, battery and a provider. One helper makes later binder
 * calls appear to come from another uid, whose certificate carries the signature bytes held in
 * VUClientChecker. Tests usually call a start method first, then start or enter a screen, then
 * wait on conditions with waitFor.
 */
package com.draratro.snei.vu;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import standin.server.NativeStore;
import standin.server.StandInServers;
import standin.videosettings.VideoSettingsStandInProvider;

/** Steps that the job tests share: the stand-ins, signing in, starting what the manifest resolves, waiting. */
public final class JobSteps {

    /** The stand-in store's master account. */
    public static final String USER = "ada@example.com";
    /**
     * The password that goes with USER; freshAccount signs in with the pair.
     */
    public static final String PASSWORD = "harbour-2012";

    /**
     * The class is never instantiated; every helper is static.
     */
    private JobSteps() {
    }

    /**
     * The cast fails with ClassCastException unless the test runs with StoreClientApplication as
     * its application class.
     */
    public static StoreClientApplication app() {
        return (StoreClientApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in servers and forgets any saved sign-in. */
    public static void startAsGuest() throws Exception {
        // The servers are started before any settings change, and the provider is installed, so
        // the app's first calls find them in place.
        StandInServers.start();
        installDeviceApps();
        // Both the sign-in id and the password are deleted, so the app finds no saved sign-in at
        // all.
        SolsSettingsMgr.deleteSignInID(app());
        SolsSettingsMgr.deleteSignInPasswd(app());
    }

    /** Starts the stand-in servers with the user's sign-in saved, as after the sign-in screen. */
    public static void startSignedIn(String signInId, String password) throws Exception {
        StandInServers.start();
        installDeviceApps();
        SolsSettingsMgr.setSignInID(app(), signInId);
        SolsSettingsMgr.setSignInPasswd(app(), password);
        // The welcome screen is turned off so that a start goes straight past it, as it would for
        // a user who has already seen it.
        SolsSettingsMgr.setShowWelcomeScreen(app(), false);
    }

    /** Starts the activity that the manifest resolves for the intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Resolution uses the manifest's intent filters with no flags; when nothing matches, the
        // result is null and the assertion names the intent.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing resolves " + intent, info);
        // The cast to T is not checked, so a caller expecting the wrong activity type gets a
        // ClassCastException where the result is assigned.
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // setup() drives the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds while the app's threads talk to the stand-ins. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds with a 25 ms sleep each give about ten seconds of sleep in total before
        // timing out.
        for (int i = 0; i < 400; i++) {
            // The looper is idled before each check, so callbacks posted by worker threads have
            // run when the condition is read.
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
        // A view that is gone or invisible is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, depth-first, so the texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the rows that the list's adapter makes, without its header and footer rows. */
    public static List<String> rowTexts(AdapterView<?> list) {
        Adapter rows = list.getAdapter();
        // When headers or footers are present the list wraps its adapter, and unwrapping leaves
        // only the data rows.
        if (rows instanceof HeaderViewListAdapter) {
            rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
        }
        List<String> out = new ArrayList<String>();
        // A null adapter yields an empty list; each row is built with no view to reuse, so rows
        // off screen are included too.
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
        // Touch mode is set before the start, so the screens come up as they do after a tap and
        // not with keyboard focus.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        Activity entry = start(intent);
        // The entry activity's own screen is not returned; the activity it started is consumed and
        // started in its place.
        return start(Shadows.shadowOf(entry).getNextStartedActivity());
    }

    /**
     * Makes the saved user one who signed in on an earlier start (welcome screen done, automatic
     * sign-in on), on a device connected over Wi-Fi.
     */
    public static void startSignedInOnWifi(String signInId, String password) throws Exception {
        startSignedIn(signInId, password);
        SolsSettingsMgr.setAutoSigninSetting(app(), true);
        // The shadow reports an active Wi-Fi network that is connected and available, with subtype
        // 0.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        // The latest dialog may already be dismissed; checking isShowing makes a dismissed one
        // read as null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Waits for an alert dialog that shows the text, and presses its button. */
    public static void answer(String text, int button) throws InterruptedException {
        // The text must equal a whole visible text in the dialog; a substring does not match.
        waitFor("a dialog saying " + text, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        ((AlertDialog) dialog()).getButton(button).performClick();
    }

    /** Waits for the activity to start another, and starts that one as Android does. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // peek leaves the intent in place, and getNextStartedActivity then consumes it, so a later
        // call waits for the next start.
        waitFor("an activity started from " + from, () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return start(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** Waits for the activity to finish, then destroys it as Android does after finish(). */
    public static void waitForFinish(Activity activity) throws InterruptedException {
        // Finishing alone does not advance the lifecycle here, so onDestroy is run explicitly once
        // isFinishing turns true.
        waitFor(activity + " to finish", activity::isFinishing);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Creates the service that the manifest resolves for the intent and binds it, as Android does. */
    public static IBinder bind(Intent intent) throws ClassNotFoundException {
        // Each call creates a new service instance through setupService, which runs onCreate
        // before onBind returns the binder.
        ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
        assertNotNull("nothing resolves " + intent, info);
        Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        return Robolectric.setupService(type).onBind(intent);
    }

    /** Lets the app's own bindService(new Intent(context, type)) reach these services of its manifest. */
    @SafeVarargs
    public static void bindable(Class<? extends Service>... types) {
        for (Class<? extends Service> type : types) {
            Intent intent = new Intent(app(), type);
            // The explicit intent carries the service's component, so the app's bindService for
            // that class receives the binder of the instance created here.
            Shadows.shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(type).onBind(intent));
        }
    }

    /** The plug-in's VUService as other apps bind it: by its action. */
    public static Intent vuService() {
        // setPackage limits resolution of the action to this app's own services.
        return new Intent("com.draratro.snei.vu.vuplugin.action.VU_SERVICE").setPackage(app().getPackageName());
    }

    /**
     * Makes the binder calls that follow come from another app signed with the test key, as
     * VUClientChecker identifies callers (the signature bytes of the calling uid's certificate),
     * while this app is signed with the stand-ins' key, not the live one, as on a test device.
     */
    public static void callAsTestSignedClient() throws Exception {
        // The store is opened with its password, and only the certificate under its first alias is
        // used.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/certs/truststore.p12"))) {
            trust.load(in, "stand-in".toCharArray());
        }
        X509Certificate standIn = (X509Certificate) trust.getCertificate(trust.aliases().nextElement());
        ShadowPackageManager pm = Shadows.shadowOf(app().getPackageManager());
        // This app's recorded signature becomes the encoding of that certificate.
        pm.getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] {new Signature(standIn.getEncoded())};
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.videoplayer";
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = client.packageName;
        client.applicationInfo.uid = 10123;
        // The client package gets uid 10123 and a single signature, which is the certificate
        // rebuilt by testSigned.
        client.signatures = new Signature[] {new Signature(testSigned(standIn))};
        pm.installPackage(client);
        // The uid is mapped to the package, so lookups that start from the calling uid find this
        // package and its signature.
        pm.setPackagesForUid(client.applicationInfo.uid, client.packageName);
        // Binder.getCallingUid now reports 10123 for the calls that follow.
        ShadowBinder.setCallingUid(client.applicationInfo.uid);
    }

    /** The certificate with the test key's signature bytes in place of its own. */
    private static byte[] testSigned(X509Certificate cert) throws Exception {
        // The private static field is read through reflection by class name; get(null) works
        // because the field is static.
        Field field = Class.forName("com.draratro.snei.vu.vuplugin.VUClientChecker").getDeclaredField("TEST_SIGNATURE");
        field.setAccessible(true);
        byte[] signature = (byte[]) field.get(null);
        byte[] der = cert.getEncoded();
        byte[] tbs = cert.getTBSCertificate();
        // The offset skips the outer SEQUENCE header and the TBS part. With a long-form length
        // such as 30 82 ..., der[1] & 0x7f is 2, the header is 4 bytes, and the algorithm
        // identifier starts at 4 + tbs.length.
        int algorithm = 2 + ((der[1] & 0x80) != 0 ? der[1] & 0x7f : 0) + tbs.length;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(tbs);
        // The algorithm identifier is copied as its tag, its single length byte and that many
        // content bytes, which covers lengths below 0x80.
        body.write(der, algorithm, 2 + der[algorithm + 1]);
        // A BIT STRING is written with tag 0x03, and its length counts the leading 0 byte that
        // states no unused bits.
        body.write(0x03);
        derLength(body, signature.length + 1);
        body.write(0);
        body.writeBytes(signature);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The TBS part, the algorithm and the new signature are wrapped in an outer SEQUENCE with
        // tag 0x30.
        out.write(0x30);
        derLength(out, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }

    private static void derLength(ByteArrayOutputStream out, int length) {
        // Lengths below 0x80 take a single byte; larger ones are written as 0x82 and two bytes, so
        // 300 becomes 82 01 2C. write keeps only the low 8 bits of each value.
        if (length >= 0x80) {
            out.write(0x82);
            out.write(length >> 8);
        }
        out.write(length);
    }

    /**
     * Makes a blocking call on a worker thread, as a client does, while the main looper delivers
     * the bindings the call waits for; returns its result or throws what it threw.
     */
    public static <T> T offMain(String what, Callable<T> call) throws Exception {
        // null in the reference means the call has not finished, so a null result is stored as
        // NONE to keep it distinct.
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                T value = call.call();
                result.set(value == null ? NONE : value);
            } catch (Exception e) {
                // Only Exception is caught; an Error thrown by the call leaves the result unset,
                // so the wait ends in its timeout.
                result.set(e);
            }
        }).start();
        // The main looper is pumped while the worker blocks, so bindings delivered on the main
        // thread can reach the call.
        waitFor(what, () -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        @SuppressWarnings("unchecked")
        T value = result.get() == NONE ? null : (T) result.get();
        return value;
    }

    /**
     * NONE is compared by identity, so no value a call returns can be mistaken for it.
     */
    private static final Object NONE = new Object();

    /**
     * A phone ready to download, as downloads restricted to Wi-Fi need it: a mounted, emulated
     * internal storage volume, Wi-Fi enabled and the connected network, the battery charged.
     */
    public static void readyToDownload() {
        File root = Environment.getExternalStorageDirectory();
        // mkdirs returns false when the directory already exists, and that result is ignored.
        root.mkdirs();
        StorageManager storage = app().getSystemService(StorageManager.class);
        // The volume is added only when none exists, so repeated calls do not add duplicates.
        if (storage.getStorageVolumes().isEmpty()) {
            Shadows.shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(
                    "emulated", root, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
        app().getSystemService(WifiManager.class).setWifiEnabled(true);
        Shadows.shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The broadcast is sticky, so a later registration for battery changes receives it; level
        // 80 of scale 100 is an 80% charge.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Installs what the device has beside the app: the video app's settings provider (stand-in). */
    public static void installDeviceApps() {
        // The provider is registered under its AUTHORITY, so the app's content-resolver calls to
        // that authority reach it.
        Robolectric.setupContentProvider(VideoSettingsStandInProvider.class, VideoSettingsStandInProvider.AUTHORITY);
    }

    /** A returning signed-in user on Wi-Fi whose store account owns nothing yet: its store. */
    public static NativeStore freshAccount() throws Exception {
        startSignedInOnWifi(USER, PASSWORD);
        // start() is called again only to get the store handle, after startSignedInOnWifi has
        // already started the servers.
        NativeStore store = StandInServers.start().store;
        // The reset leaves the account owning nothing, whatever earlier tests bought.
        store.resetAccount(USER);
        return store;
    }

    /** Opens the product's detail screen and taps a SKU's button, agreeing to the Wi-Fi note: the detail screen. */
    public static Activity tapSku(String productId, int button) throws Exception {
        // The show-detail intent resolves to an activity that starts the detail screen, and next
        // returns that second activity.
        Activity detail = next(start(
                new Intent("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL").putExtra("PRODUCT_ID", productId)));
        View sku = detail.findViewById(button);
        // The button appears only once the screen has loaded, so the test waits until it is shown
        // before clicking.
        waitFor("the SKU's button", sku::isShown);
        sku.performClick();
        // The Wi-Fi note appears after the tap, and its positive button accepts it.
        answer(detail.getString(R.string.sols_strings_dialog_content_only_wifi_download_stream_txt),
                DialogInterface.BUTTON_POSITIVE);
        return detail;
    }

    /** The first list under the view that has rows, as a dialog's choices; null when none. */
    public static ListView findList(View view) {
        // A ListView with no rows is skipped, so the search moves on to the next candidate.
        if (view instanceof ListView && ((ListView) view).getCount() > 0) {
            return (ListView) view;
        }
        // The search is depth-first in child order, and the first match found is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
