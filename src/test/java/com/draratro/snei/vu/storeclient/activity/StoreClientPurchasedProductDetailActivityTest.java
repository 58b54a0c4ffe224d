/*
 * Plays a purchased product's page as the player opens it, in three ways. open starts the entry
 * screen with the player's extras, checks that the entry forwards the same action, and starts the
 * forwarded page. play waits for a given title, checks that the expiry view is visible, presses
 * Play and returns the intent that was started, or null if none. When the store knows the content,
 * its title replaces the player's. When it does not, the page keeps the player's title and file,
 * disables share and rate, and plays only the local file.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player opens a purchased product's page for each of its three actions, online and offline. */
@RunWith(RobolectricTestRunner.class)
public class StoreClientPurchasedProductDetailActivityTest {

    private static final String SHOW = "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_INFORMATION";
    private static final String OWNED = "UP0001-MV0001_00-HD00000000000001";
    /**
     * Every open passes this path, so the plain and offline cases can expect a file URI built from
     * it.
     */
    private static final String FILE = "/sdcard/MV0001.MNV";

    /** Opens the page as the player does: the entry forwards the action to the purchased product detail. */
    private static Activity open(String action, String contentId) throws Exception {
        Activity entry = JobSteps.start(new Intent(action).putExtra("CONTENT_ID", contentId)
                .putExtra("PRODUCT_TITLE", "From the player").putExtra("FILEPATH", FILE)
                .putExtra("FILE_SIZE", 1234567L).putExtra("DURATION", 5400000L)
                .putExtra("EXPIRE_DATE", 1900000000000L).putExtra("SKIP_DATA_USAGE_WARNING", true));
        // The entry itself is never shown; the test goes straight to the page it forwarded to.
        Intent forwarded = shadowOf(entry).getNextStartedActivity();
        assertEquals(action, forwarded.getAction());
        return JobSteps.start(forwarded);
    }

    /** Waits for the page to show the title, checks the expiry and presses Play: what the player is asked. */
    private static Intent play(Activity page, String title) throws Exception {
        JobSteps.waitFor(title, () -> page.findViewById(R.id.storeclient_purchased_product_title) != null
                && title.equals(((TextView) page.findViewById(R.id.storeclient_purchased_product_title)).getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.storeclient_purchased_product_expire).getVisibility());
        page.findViewById(R.id.storeclient_purchased_product_play_button).performClick();
        // Each call reads the next started intent once, so a press that starts nothing returns
        // null instead of an older intent.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void eachActionPlaysItsWayAndWithoutTheStoreThePageShowsWhatThePlayerGave() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        Activity page = open(SHOW, OWNED);

        // online, the store's name replaces the player's title
        Intent downloaded = play(page, "Harbour Run");
        assertEquals(Intent.ACTION_VIEW, downloaded.getAction());
        assertEquals("file://" + FILE, downloaded.getDataString());
        Intent progressive = play(open(SHOW + "_FOR_PROGRESSIVE", OWNED), "Harbour Run");
        assertEquals("com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK", progressive.getAction());
        // The size passed as FILE_SIZE in open comes back under the SIZE extra, so the page passes
        // on the player's value.
        assertEquals(1234567L, progressive.getLongExtra("com.sonyericsson.video.extra.SIZE", 0));
        Intent abs = play(open(SHOW + "_FOR_ABS", OWNED), "Harbour Run");
        assertEquals("abs:///" + OWNED, abs.getDataString());
        assertEquals("MV0001", abs.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID"));

        // a content the store cannot find: offline, rate and share are off; the file still plays, a stream not
        Activity offline = open(SHOW + "_FOR_ABS", "UP0001-GONE");
        // For the stream action of an unknown content, Play starts nothing, and play returns null.
        assertNull(play(offline, "From the player"));
        assertFalse(offline.findViewById(R.id.storeclient_purchased_product_share_button).isEnabled());
        assertFalse(offline.findViewById(R.id.storeclient_purchased_product_rate_button).isEnabled());
        // The plain action of the same unknown content still plays the file, because its path came
        // from the player's extras.
        assertTrue(play(open(SHOW, "UP0001-GONE"), "From the player").getDataString().endsWith(FILE));
    }
}
