/*
 * Launches the home screen as a first-time guest and checks what it builds from the store's
 * answers. setUp starts the servers and clears the saved sign-in id and auto-guest info, so the
 * launch always sends the user to the welcome screen first. launchAsGuestOf then plays the welcome
 * screen's part by handing back a country. One test then reads the drawer, the top rows and the
 * banners for a served country. The other expects the no-store dialog for a refused one. The
 * screens load their data on other threads, so every check waits through waitFor, which runs the
 * paused main looper.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;

/** The launch, as a first-time guest who picks a country on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientHomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // The returned servers are not kept; only their running matters here, since every expected
        // value is written into the assertions.
        StandInServers.start();
        SolsSettingsMgr.deleteSignInID(RuntimeEnvironment.getApplication());
        // Without this reset an earlier run's guest settings could skip the welcome screen, and
        // launchAsGuestOf would then find no started activity.
        SolsSettingsMgr.resetAutoGuestInfo(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds while the app's threads talk to the stand-ins. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after at most 300 rounds of 50 ms, about 15 seconds, without failing; a
        // condition still false at that point is caught by the assertion that follows.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle runs whatever the final round posted, even when the condition became true
        // on the first check.
        ShadowLooper.idleMainLooper();
    }

    private static StoreClientHomeActivity launchAsGuestOf(String country) throws InterruptedException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, and that is when it asks
        // for the welcome screen.
        StoreClientHomeActivity home = Robolectric.buildActivity(StoreClientHomeActivity.class, main).setup().get();
        waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent welcome = Shadows.shadowOf(home).getNextStartedActivity();
        // A failure here means the cleared settings did not make the launch treat the user as a
        // first-time guest.
        assertTrue(welcome.getComponent().getClassName().endsWith("SolsWelcomeActivity"));
        Intent guest = new Intent().putExtra("COUNTRY", country).putExtra("LANGUAGE", "en")
                .putExtra("USE_DEFAULT_COUNTRY", false);
        // The result is sent back to the home activity as if the welcome screen had returned it.
        // The country it carries decides which catalogue the home screen loads, or whether it
        // refuses.
        Shadows.shadowOf(home).receiveResult(welcome, Activity.RESULT_OK, guest);
        return home;
    }

    /**
     * Walks the tree depth-first and appends text in child order. A TextView counts only when its
     * own visibility is VISIBLE; its parents' visibility is never checked.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void launchShowsRootCategoriesInTheDrawerAndATopRowPerTopCategoryWithBanners() throws Exception {
        StoreClientHomeActivity home = launchAsGuestOf("US");
        StoreClientApplication app = (StoreClientApplication) home.getApplication();
        ListView drawerList = (ListView) home.findViewById(R.id.storeclient_home_drawer_list);
        // More than two rows are needed before both Movies and TV Shows can be present. The list
        // view and the banners fill in on their own schedule, so all three conditions are waited
        // on together.
        waitFor(() -> drawerList.getAdapter() != null && drawerList.getAdapter().getCount() > 2
                && home.findViewById(R.id.StoreClient_Home_ListView) != null
                && app.getBannerProvider().getAdBannersView() != null);

        List<String> drawer = new ArrayList<String>();
        for (int i = 0; i < drawerList.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read from the screen, so rows that are
            // not laid out are read too.
            View row = drawerList.getAdapter().getView(i, null, drawerList);
            // A row that is itself a TextView hidden by the adapter would otherwise be skipped by
            // texts.
            row.setVisibility(View.VISIBLE);
            texts(row, drawer);
        }
        assertTrue(drawer.toString(), drawer.contains("Movies") && drawer.contains("TV Shows"));

        ListView top = (ListView) home.findViewById(R.id.StoreClient_Home_ListView);
        assertEquals(app.getTopCategories().toString(), 2, app.getTopCategories().size());
        // The banners above the rows push the later rows below the screen: the rows are read from the adapter.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < top.getAdapter().getCount(); i++) {
            texts(top.getAdapter().getView(i, null, top), rows);
        }
        assertTrue(rows.toString(), rows.contains("Movies") && rows.contains("TV Shows"));

        ViewGroup banners = app.getBannerProvider().getAdBannersView();
        assertNotNull(banners.findViewById(R.id.cv_xperia_top_banner_1));
        // The three banners of the catalogue lead to their targets.
        List<String> targets = new ArrayList<String>();
        for (int id : new int[] {R.id.cv_xperia_top_banner_1, R.id.cv_xperia_top_banner_2, R.id.cv_xperia_top_banner_3}) {
            // Each entry joins the target type and the target with a colon, so a category link
            // reads as c:MOVIES and a product link as p:MV0001.
            targets.add(app.getBannerProvider().getTargetTypeById(id) + ":" + app.getBannerProvider().getTargetById(id));
        }
        assertEquals("[c:MOVIES, c:TV, p:MV0001]", targets.toString());
    }

    @Test
    public void aCountryTheStoreRefusesShowsTheNoStoreDialog() throws Exception {
        StoreClientHomeActivity home = launchAsGuestOf("JP");
        // Waiting only for a dialog to exist is not enough; the check also needs it to be showing
        // before its texts are read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains(home.getString(R.string.sols_strings_error_no_service_exists_dialog_title_txt)));
    }
}
