/*
 * Drives the rating screen as the video app would: it starts the screen with a content id and
 * title, sets the dialog's star bar, presses the positive button, and then reads the vote that the
 * rating server holds under the product id. setUp signs in on Wi-Fi, starts the servers, empties
 * the account and adds the free SKU of MV0003, so the user already owns a product before any
 * rating. tearDown empties the account again and removes the votes on both products, so no test
 * starts with an earlier vote in place.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RatingBar;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.server.StandInServers;

/** Rating a bought or rented product from its content, as the video app asks the store to. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientFiveStarRateActivityTest {

    /**
     * Set in setUp and used by both tests: they add purchases through its store and read the
     * recorded votes from its rating server.
     */
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        JobSteps.startSignedInOnWifi(JobSteps.USER, JobSteps.PASSWORD);
        servers = StandInServers.start();
        servers.store.resetAccount(JobSteps.USER);
        servers.store.purchases(JobSteps.USER).add(servers.catalogue.skus.get("MV0003-FREE"));
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a vote or purchase left over from this run cannot change
        // the next one.
        servers.store.resetAccount(JobSteps.USER);
        servers.rating.removeVote("MV0003", JobSteps.USER);
        servers.rating.removeVote("MV0001", JobSteps.USER);
    }

    @Test
    public void aBoughtProductsStarsReachTheRatingServer() throws Exception {
        rate("UP0001-MV0003_00-SD00000000000001", "Quiet Lanterns", 4);
        assertEquals(Integer.valueOf(4), servers.rating.vote("MV0003", JobSteps.USER));
    }

    /** A rented film's purchased bits are on its second SKU, not its first. */
    @Test
    public void aRentedFilmCanBeRated() throws Exception {
        // Added before the screen starts, so the rental sits among the account's purchases
        // alongside the MV0003 that setUp gave.
        servers.store.purchases(JobSteps.USER).add(servers.catalogue.skus.get("MV0001-RENT"));
        rate("UP0001-MV0001_00-SD00000000000001", "Harbour Run", 3);
        assertEquals(Integer.valueOf(3), servers.rating.vote("MV0001", JobSteps.USER));
    }

    private void rate(String contentId, String title, int stars) throws Exception {
        // The intent carries a content id and a title, not a product id; the assertion afterwards
        // looks the vote up by product, so the screen must resolve the content to its product on
        // its own.
        Activity rate = JobSteps.next(JobSteps.start(new Intent("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_RATE")
                .putExtra("CONTENT_ID", contentId).putExtra("PRODUCT_TITLE", title)));
        // The wait needs both checks: it ends only when a dialog exists and that dialog holds the
        // star bar, which the cast below relies on.
        JobSteps.waitFor("the rating dialog", () -> JobSteps.dialog() != null
                && JobSteps.dialog().findViewById(R.id.fivestar_ratebar) != null);
        AlertDialog dialog = (AlertDialog) JobSteps.dialog();
        ((RatingBar) dialog.findViewById(R.id.fivestar_ratebar)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reading the vote before the screen finishes could see no vote yet, so the test waits for
        // the finish first.
        JobSteps.waitFor("the vote", rate::isFinishing);
    }
}
