/*
 * Feeds VIEW intents carrying custom-scheme links to the bridge activity, which must always finish
 * at once and hand over to another activity. A browse link with a product parameter leads to the
 * detail screen with PRODUCT_ID set. A wrong parameter name or a different action sends the user
 * home with no product and shows a toast.
 */
package com.draratro.snei.vu.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkBridgeActivityTest {

    /**
     * setup runs the whole lifecycle from create to resume, so the bridge must have decided and
     * finished by the time it returns.
     */
    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkBridgeActivity activity = Robolectric.buildActivity(DeepLinkBridgeActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void productLinkOpensTheDetailScreen() {
        Intent next = open("psnsv:browse?product=MV0001");
        assertEquals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL", next.getAction());
        assertEquals("MV0001", next.getStringExtra("PRODUCT_ID"));
    }

    @Test
    public void badLinksGoHomeWithANotice() {
        // The first link uses the wrong parameter and the second a different action, so each
        // refusal rule is hit once.
        for (String link : new String[] {"psnsv:browse?title=MV0001", "psnsv:play?product=MV0001"}) {
            Intent next = open(link);
            assertEquals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME", next.getAction());
            assertNull(next.getStringExtra("PRODUCT_ID"));
        }
        // Only the latest toast is read, so this checks the notice text but not that one toast was
        // shown per link.
        assertEquals("The link could not be opened.", ShadowToast.getTextOfLatestToast());
    }
}
