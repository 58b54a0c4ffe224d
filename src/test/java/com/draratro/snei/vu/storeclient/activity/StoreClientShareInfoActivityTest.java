/*
 * Starts the share screen with a player's content id and checks the chooser it opens. The SEND
 * intent inside the chooser takes the store's title as its subject. Its text is that title and, on
 * the next line, the web URL resource followed by the product's percent-encoded deep link and a
 * video type.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

/**
 * Another application asks to share a content (by its content id, as a player knows it);
 * the chooser offers the product's title and deep link.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientShareInfoActivityTest {

    @Test
    public void theChooserGetsTheTitleAndTheProductLink() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        StoreClientShareInfoActivity share = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_SHAREINFO")
                .putExtra("CONTENT_ID", "UP0001-MV0001_00-HD00000000000001"));
        JobSteps.waitFor("the chooser", () -> Shadows.shadowOf(share).peekNextStartedActivity() != null);

        Intent chooser = Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent is the one the chooser wraps, stored under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Harbour Run", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // the link opens the product's deep link (psnsv:browse?product=MV0001) through the web page
        assertEquals("Harbour Run\n" + share.getString(R.string.deep_link_http_url)
                + "psnsv%3Abrowse%3Fproduct%3DMV0001&type=video", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
