/*
 * Buys a rental from MV0001's detail screen without running the purchase screen itself. Instead,
 * the test adds the rental to the store and delivers the result the purchase screen would send. It
 * then answers the rental-terms and thank-you dialogs and checks the download and stream intents
 * of the purchase-complete screen. setUp gives the fresh account an earlier purchase, MV0002-BUY,
 * so the download's content id proves which purchase the screen chose.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import standin.server.NativeStore;
import standin.server.StandInServers;

/**
 * After a rental is bought from the detail screen, the purchase-complete screen offers the
 * download of that rental (not of the account's earlier purchase) and its stream.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientPurchaseCompleteActivityTest {

    private NativeStore store;

    @Before
    public void setUp() throws Exception {
        // freshAccount returns the store that both the test and tearDown use to add and clear
        // purchases.
        store = JobSteps.freshAccount();
        store.purchases(JobSteps.USER).add(StandInServers.start().catalogue.skus.get("MV0002-BUY"));
    }

    @After
    public void tearDown() {
        store.resetAccount(JobSteps.USER);
    }

    @Test
    public void theRentalJustBoughtIsOfferedForDownloadAndStream() throws Exception {
        // The right-hand SKU button is the rental, as the SKUID assertion below confirms.
        Activity detail = JobSteps.tapSku("MV0001", R.id.Sols_sku_right_button);
        // the catalogue's rental terms: 72 hours to start watching, 172800 seconds to finish
        JobSteps.answer(detail.getString(R.string.sols_strings_rent_term_dialog_term_txt, 3, 48), DialogInterface.BUTTON_POSITIVE);
        JobSteps.waitFor("the purchase screen", () -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent purchase = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals("MV0001-RENT", purchase.getStringExtra("SKUID"));
        // the purchase screen's outcome: the store records the rental, the screen answers success
        store.purchases(JobSteps.USER).add(StandInServers.start().catalogue.skus.get("MV0001-RENT"));
        Shadows.shadowOf(detail).receiveResult(purchase, Activity.RESULT_FIRST_USER, new Intent());
        JobSteps.answer(detail.getString(R.string.sols_strings_thank_dialog_available_to_download_from_other_device_txt),
                DialogInterface.BUTTON_POSITIVE);

        Activity complete = JobSteps.next(detail);
        View stream = complete.findViewById(R.id.purchase_complete_abs_button);
        // The download button is clicked only after the stream button shows, so both intents come
        // from a screen that has finished loading.
        JobSteps.waitFor("the stream button", stream::isShown);
        complete.findViewById(R.id.purchase_complete_download_button).performClick();
        Intent download = Shadows.shadowOf(complete).getNextStartedActivity();
        // The content id belongs to MV0001, the rental, not to the MV0002 bought in setUp.
        assertEquals("UP0001-MV0001_00-SD00000000000001", download.getStringExtra("com.sonyericsson.video.extra.CONTENT_ID"));
        assertTrue(download.getBooleanExtra("com.sonyericsson.video.extra.STREAMING_AVAILABLE", false));
        stream.performClick();
        Intent play = Shadows.shadowOf(complete).getNextStartedActivity();
        // The stream plays a different content id of the same product, under the abs scheme.
        assertEquals("abs:///UP0001-MV0001_00-DASHSD0000000001", String.valueOf(play.getData()));
    }
}
