/*
 * Fetches NSX manifests from the test servers with NSXMgr and checks what each manager reports
 * afterwards. One test starts two asynchronous requests for US, global settings and store config,
 * and awaits a Completion for each. The other uses the blocking call for JP, which has no
 * manifest. Completion stores the HTTP status, and its await idles the main looper until the
 * status is non-zero or 30 seconds pass.
 */
package com.draratro.snei.vu.nsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draratro.snei.vu.common.SolsCategoryIdCreator;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServers;

/** NSX manifests over HTTPS from the stand-in, asked for as StoreClientValidityChecker asks. */
@RunWith(RobolectricTestRunner.class)
public class NSXMgrTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void globalSettingsAndStoreConfigOfACountry() throws Exception {
        // One manager per manifest; each is queried only for the data its own request fetched.
        NSXMgr global = new NSXMgr(app);
        NSXMgr storeConfig = new NSXMgr(app);
        Completion globalDone = new Completion();
        Completion storeConfigDone = new Completion();
        // Both requests are in flight before either is awaited. The await order does not matter,
        // because each listener keeps its own status.
        global.getNSXManifest("c", SolsCategoryIdCreator.getGlobalSettingsCategoryId(app, "US"), "US", 34, "EN",
                globalDone);
        storeConfig.getNSXManifest("c", SolsCategoryIdCreator.getStoreConfigCategoryId(app, "US"), "US", 34, "EN",
                storeConfigDone);
        globalDone.await();
        storeConfigDone.await();

        assertEquals(200, globalDone.status);
        // The video and game results come from the same manifest, so one request sets both
        // validity flags and both rating values.
        assertEquals(NSXMgr.NSX_FLAG_VALID, global.getServiceValidity(NSXMgr.STORE_TYPE_VIDEO));
        assertEquals(NSXMgr.NSX_FLAG_INVALID, global.getServiceValidity(NSXMgr.STORE_TYPE_GAME));
        assertEquals(1, global.getRatingSupport(NSXMgr.STORE_TYPE_VIDEO));
        assertEquals(2, global.getRatingSupport(NSXMgr.STORE_TYPE_GAME));
        assertEquals(200, storeConfigDone.status);
        assertEquals(Arrays.asList("MOVIES", "TV"), storeConfig.getTopCategories());
        assertEquals(Collections.emptyList(), storeConfig.getExcludeCategories());
    }

    @Test
    public void aCountryWithoutManifestHasNoService() {
        NSXMgr global = new NSXMgr(app);
        int status = global.syncGetNSXManifest("c", SolsCategoryIdCreator.getGlobalSettingsCategoryId(app, "JP"),
                "JP", 34, "JA");
        // The blocking call returns the status directly. A 404 leaves video as NSX_FLAG_NOT_EXIST,
        // a state distinct from NSX_FLAG_INVALID.
        assertEquals(404, status);
        assertEquals(NSXMgr.NSX_FLAG_NOT_EXIST, global.getServiceValidity(NSXMgr.STORE_TYPE_VIDEO));
    }

    private static class Completion implements OnCompletionListener {
        /**
         * Zero means no answer yet, so await can only finish on a real status, which is never 0.
         */
        int status;

        @Override
        public void onCompletion(String id, int httpStatus) {
            status = httpStatus;
        }

        /** Runs the main looper, where the result is delivered, until it is. */
        void await() throws InterruptedException {
            // A wall-clock deadline 30000 ms ahead; on timeout the loop stops and the assertion
            // fails with "no answer".
            long end = System.currentTimeMillis() + 30000;
            while (status == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", status != 0);
        }
    }
}
