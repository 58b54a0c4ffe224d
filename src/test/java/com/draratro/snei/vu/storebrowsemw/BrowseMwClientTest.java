/*
 * Drives BrowseMwClient through the calls a home screen makes: the root category, its raw count
 * and listing, category details, a category's product listing, and product details with their
 * SKUs. setUp starts the servers, creates a guest session through the NativeSessionMgr singleton,
 * and only then builds the client and clears its cache. Store errors reach the caller as a
 * NativeServerException whose code maps back through NativeServerSpec.fromCode. Cache expiry is
 * driven by Robolectric's shadow clock instead of real waiting.
 */
package com.draratro.snei.vu.storebrowsemw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.StandInServers;

/**
 * The browse middleware as StoreClientBrowseRetriever calls it for the store's home screen, over a
 * guest session that NativeSessionMgr creates with the stand-in store. A plain Application hosts
 * the test, as the manifest's StoreClientApplication is not written yet.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseMwClientTest {

    private BrowseMwClient mBrowseMw;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        // The guest has a birth date of 1990-01-01, the US region and English; any result other
        // than SUCCESS fails setUp.
        assertEquals(SessionError.SUCCESS, NativeSessionMgr.getInstance().createGuestSession(
                RuntimeEnvironment.getApplication(), NativeSession.SessionType.GUEST,
                "1990", "01", "01", "US", "en"));
        mBrowseMw = new BrowseMwClient();
        // Clearing the cache keeps listings cached by an earlier test from answering
        // categoriesRawListingCached.
        mBrowseMw.clearAllCache();
    }

    @Test
    public void homeScreenGetsRootRowsACategorysProductsAndAProductsSkus() throws Exception {
        BrowseMwCategory root = mBrowseMw.categoriesRoot();
        int count = mBrowseMw.categoriesRawCount(root);
        assertEquals(2, count);
        // Passing the raw count as the size, with offset 0, brings back every root row in one
        // call.
        BrowseMwListingResult[] rows = mBrowseMw.categoriesRawListing(root, null, null, count, 0, null);
        assertEquals("MOVIES", rows[0].getId());
        assertEquals("category", rows[0].get("type"));
        assertEquals("TV Shows", rows[1].get("name"));

        // categoriesDetails returns a map keyed by the requested ids.
        BrowseMwCategory action = mBrowseMw.categoriesDetails(new String[] {"ACTION"}).get("ACTION");
        assertEquals("Action", action.getName());
        // The call asks for 15 entries, but the length is whatever the category holds, here 2.
        BrowseMwListingResult[] products = mBrowseMw.categoriesRawListing(action, null, null, 15, 0, null);
        assertEquals(2, products.length);
        assertEquals("MV0002", products[1].getId());
        assertEquals("product", products[1].get("type"));
        assertEquals("Iron Orchard", products[1].get("name"));

        BrowseMwProduct product = mBrowseMw.productsDetails(new String[] {"MV0001"}).get("MV0001");
        assertEquals("Harbour Run", product.get("name"));
        BrowseMwSku[] skus = product.getSkus();
        assertEquals(2, skus.length);
        // SKU fields are read by BrowseMwSkuRateConstants keys, and the price comes back as text.
        assertEquals("MV0001-BUY", skus[0].get(BrowseMwSkuRateConstants.SKU_Id));
        assertEquals("1499", skus[0].get(BrowseMwSkuRateConstants.SKU_Price));
        assertEquals("tv_episode", mBrowseMw.productsDetails(new String[] {"TV0001"}).get("TV0001").getType());
    }

    @Test
    public void unknownProductReachesTheCallerWithTheStoresCode() throws Exception {
        try {
            mBrowseMw.productsDetails(new String[] {"NOPE"});
            fail("unknown product");
        } catch (NativeServerException e) {
            // The exception's raw code is mapped back to a NativeServerSpec value for the
            // comparison.
            assertEquals(NativeServerSpec.NO_SUCH_PRODUCT, NativeServerSpec.fromCode(e.getCode()));
        }
    }

    @Test
    public void listedEntriesAreServedFromTheCacheForThreeHoursOnly() throws Exception {
        BrowseMwCategory action = mBrowseMw.categoriesDetails(new String[] {"ACTION"}).get("ACTION");
        // This listing fills the cache that the next call reads.
        mBrowseMw.categoriesRawListing(action, null, null, 15, 0, null);
        // The 1 selects the same entry that sits at position 1 of the listing, MV0002.
        assertEquals("MV0002", mBrowseMw.categoriesRawListingCached("ACTION", null, null, 1, null).getId());

        // The clock moves to one millisecond past three hours, and the cached entry is then gone;
        // the exact three-hour boundary is not checked.
        ShadowSystemClock.advanceBy(Duration.ofHours(3).plusMillis(1));
        assertNull(mBrowseMw.categoriesRawListingCached("ACTION", null, null, 1, null));
    }
}
