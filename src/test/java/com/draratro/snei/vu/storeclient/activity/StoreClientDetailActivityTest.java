/*
 * Signs in and opens the detail screen for MV0001 through the show-detail action. It waits for the
 * recommendation list to fill, then reads every text in the window. Prices and SKU labels are
 * checked as adjacent pairs in view order, so a price beside the wrong label fails. Finally the
 * preview's start button is awaited until shown and clicked, and the player is the next started
 * activity.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/** A product's detail, opened by the action the store and other apps send. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientDetailActivityTest {

    @Test
    public void detailShowsEachSkuWithItsPriceTheCastRecommendationsAndThePreview() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        StoreClientDetailActivity detail = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL").putExtra("PRODUCT_ID", "MV0001"));
        ListView recommended = (ListView) detail.findViewById(R.id.Sols_Detail_ListViewRecommend);
        // The texts are collected only after this wait, so the recommendation rows are among them.
        JobSteps.waitFor("the recommendations", () -> !JobSteps.rowTexts(recommended).isEmpty());

        List<String> shown = JobSteps.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Harbour Run"));
        // indexOfSubList requires each price to be followed immediately by its label in the
        // flattened text list.
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList("$14.99", "Buy")) >= 0
                && Collections.indexOfSubList(shown, Arrays.asList("$3.99", "Rent")) >= 0);
        assertTrue(shown.toString(), shown.contains("Ada Brooks, Leo Marsh"));
        // the other product of its category comes first
        assertEquals("Iron Orchard", JobSteps.rowTexts(recommended).get(0));

        // the preview's first frame shows its start button, which opens the player
        View preview = detail.findViewById(R.id.imgPreviewStartBtn);
        JobSteps.waitFor("the preview's start button", preview::isShown);
        preview.performClick();
        Intent player = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // Only the path and the start of the query are checked, so the host and the query values
        // are free to vary.
        assertTrue(player.getDataString(), player.getDataString().contains("/v/MV0001.mp4?"));
    }
}
