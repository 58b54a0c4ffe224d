package com.draratro.snei.vu.commerce;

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

/** Job 15: a free purchase, started from the detail screen's button of a free SKU. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommerceUtilPurchaseFreeActivityTest {

    private NativeStore store;

    @Before
    public void setUp() throws Exception {
        JobSteps.startSignedInOnWifi(JobSteps.USER, JobSteps.PASSWORD);
        store = StandInServers.start().store;
        store.resetAccount(JobSteps.USER);
    }

    @After
    public void tearDown() {
        store.resetAccount(JobSteps.USER);
    }

    @Test
    public void theFreeSkuIsBoughtWithoutAPasswordAndRecorded() throws Exception {
        Activity detail = JobSteps.next(JobSteps.start(
                new Intent("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL").putExtra("PRODUCT_ID", "MV0003")));
        View free = detail.findViewById(R.id.Sols_sku_left_button);
        JobSteps.waitFor("the free SKU's button", free::isShown);
        free.performClick();
        JobSteps.answer(detail.getString(R.string.sols_strings_dialog_content_only_wifi_download_stream_txt),
                DialogInterface.BUTTON_POSITIVE);

        Activity purchase = JobSteps.next(detail);
        assertTrue(purchase instanceof CommerceUtilPurchaseFreeActivity);
        JobSteps.waitForFinish(purchase);
        assertEquals(CommerceUtil.RESULT_SUCCESS, Shadows.shadowOf(purchase).getResultCode());
        assertEquals("[MV0003-FREE]", ids(store));
    }

    static String ids(NativeStore store) {
        return store.purchases(JobSteps.USER).stream().map(sku -> sku.id).toList().toString();
    }
}
