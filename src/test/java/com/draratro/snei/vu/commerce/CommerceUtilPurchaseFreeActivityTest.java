/*
 * Taps the left button of a free SKU and checks three things: the next activity is the free
 * purchase screen, it finishes by itself with RESULT_SUCCESS, and the store then holds exactly
 * that purchase. It uses the same fresh-account setup and reset as the paid purchase test.
 */
package com.draratro.snei.vu.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/** A free purchase, started from the detail screen's button of a free SKU. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommerceUtilPurchaseFreeActivityTest {

    private NativeStore store;

    @Before
    public void setUp() throws Exception {
        store = JobSteps.freshAccount();
    }

    @After
    public void tearDown() {
        store.resetAccount(JobSteps.USER);
    }

    @Test
    public void theFreeSkuIsBoughtWithoutAPasswordAndRecorded() throws Exception {
        Activity detail = JobSteps.tapSku("MV0003", R.id.Sols_sku_left_button);

        // No price wait or password step comes between the start and the finish of the free
        // purchase.
        Activity purchase = JobSteps.next(detail);
        assertTrue(purchase instanceof CommerceUtilPurchaseFreeActivity);
        JobSteps.waitForFinish(purchase);
        assertEquals(CommerceUtil.RESULT_SUCCESS, Shadows.shadowOf(purchase).getResultCode());
        assertEquals("[MV0003-FREE]", ids(store));
    }

    /**
     * Also used by the paid purchase test. Maps each recorded purchase to its id and prints the
     * list in the store's order, e.g. [MV0003-FREE] for a single purchase.
     */
    static String ids(NativeStore store) {
        return store.purchases(JobSteps.USER).stream().map(sku -> sku.id).toList().toString();
    }
}
