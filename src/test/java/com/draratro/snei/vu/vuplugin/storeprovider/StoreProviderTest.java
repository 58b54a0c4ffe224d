/*
 * Queries StoreProvider through the content resolver with the plug-in's URI builders, calling as
 * package com.draratro.snei.vu.vuplugin under uid CLIENT_UID. The account is a signed-in user who
 * owns a free film and a TV episode. Setup installs that package with the uid, maps the uid to it,
 * and sets the binder calling uid, so the provider sees this package as its caller. ACTION and
 * DRAMA are made top categories for the test and reset in tearDown. Every URI is read through
 * column or query, which run the query via JobSteps.offMain and fail on a null cursor.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;
import com.velnenor.video.contentplugin.Person;
import com.velnenor.video.contentplugin.Sku;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin.Items;
import com.velnenor.video.contentplugin.VideoContentPluginVu.DownloadItems;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import standin.server.Catalogue;
import standin.server.StandInServers;

/**
 * The store provider queried through the content resolver, with the content plug-in's
 * URIs, by an allowed package (the plug-in's), for an account that owns a film and an episode.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreProviderTest {

    private static final String AUTHORITY = "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider";
    private static final String FILE_ID = "UP0001-MV0003_00-SD00000000000001";
    /**
     * The same uid is given to the installed package, to the package-for-uid mapping and to the
     * binder, which ties the caller to the package.
     */
    private static final int CLIENT_UID = 10124;

    private StandInServers mServers;

    private List<Catalogue.Sku> mOwned;

    @After
    public void tearDown() {
        // Puts back the purchases and the category flags that the test changed.
        mServers.store.purchases(JobSteps.USER).removeAll(mOwned);
        topCategory("ACTION", false);
        topCategory("DRAMA", false);
    }

    @Test
    public void everyUriAnswersRows() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        mServers = StandInServers.start();
        mOwned = List.of(mServers.catalogue.skus.get("MV0003-FREE"), mServers.catalogue.skus.get("TV0001-BUY"));
        mServers.store.purchases(JobSteps.USER).addAll(mOwned);
        // The first three top categories feed the recommendations; the store lists the others.
        topCategory("ACTION", true);
        topCategory("DRAMA", true);
        JobSteps.bindable(MarlinDrmLicenseService.class, VUCoreService.class);
        PackageInfo client = new PackageInfo();
        client.packageName = "com.draratro.snei.vu.vuplugin";
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = client.packageName;
        client.applicationInfo.uid = CLIENT_UID;
        Shadows.shadowOf(JobSteps.app().getPackageManager()).installPackage(client);
        Shadows.shadowOf(JobSteps.app().getPackageManager()).setPackagesForUid(CLIENT_UID, client.packageName);
        // Makes Binder.getCallingUid() return CLIENT_UID, so the provider sees the query as coming
        // from that uid.
        ShadowBinder.setCallingUid(CLIENT_UID);

        // The collection lists both owned titles, the film and the episode.
        assertEquals(List.of("Quiet Lanterns", "Station Eleven Days"),
                column(Items.getUri(AUTHORITY, Items.QUERY_TYPE_COLLECTION), "title"));
        // The movie and TV-series queries split that collection by type.
        assertEquals(List.of("Quiet Lanterns"), column(Items.getUri(AUTHORITY, Items.QUERY_TYPE_AVAILABLE_MOVIES), "title"));
        assertEquals(List.of("Station Eleven Days"),
                column(Items.getUri(AUTHORITY, Items.QUERY_TYPE_AVAILABLE_TV_SERIES), "title"));
        // Narrows the series query to the named series.
        assertEquals(List.of("Station Eleven Days"), column(Items.getUriForSeries(AUTHORITY,
                Items.QUERY_TYPE_AVAILABLE_TV_SERIES, "Station Eleven Days"), "title"));
        // The download row gives the URL of the content file for FILE_ID, ending in .MNV.
        assertEquals(List.of("https://video.dl.playstation.net/cdn/video/c/" + FILE_ID + ".MNV"), column(
                DownloadItems.getUri(AUTHORITY, Items.QUERY_TYPE_COLLECTION, FILE_ID), DownloadItems.Columns.CONTENT_URL));
        assertTrue(column(Items.Recommend.getUri(AUTHORITY), "class_id").contains("TV0001"));
        // Banner rows carry, in class_id, the category the banner leads to.
        assertEquals(List.of("MOVIES"), column(Items.getUri(AUTHORITY, Items.QUERY_TYPE_BANNER), "class_id"));
        assertEquals(List.of("DRAMA"), column(Items.Categories.getUri(AUTHORITY), "class_id"));
        // The DRAMA category holds only MV0003.
        assertEquals(List.of("MV0003"), column(Items.Categories.getUri(AUTHORITY, "DRAMA"), "class_id"));
        // The related products leave out the ones the account owns.
        assertEquals(List.of("Iron Orchard"), column(Items.Related.getUri(AUTHORITY, "MV0001"), "title"));
        // Columns are read as strings, so a total count of 0 comes back as "0".
        assertEquals(List.of("0"), column(Items.Rating.getUri(AUTHORITY, "MV0003"), Items.Rating.TOTAL_COUNT));
        // Maps the file id back to its product.
        assertEquals(List.of("MV0003"), column(Items.ProductId.getUri(AUTHORITY, FILE_ID), Items.ProductId.PRODUCT_ID));
        assertEquals(List.of("MV0001"), column(Items.Search.getUri(AUTHORITY, Items.Search.Range.ALL, "harbour"),
                Items.Search.PRODUCT_ID));
        assertEquals(List.of("Harbour Run"), column(Items.Sku.getUri(AUTHORITY, "MV0001"), "title"));

        Cursor detail = query(Items.Detail.getUri(AUTHORITY, "MV0001"));
        assertTrue(detail.moveToFirst());
        assertEquals("Harbour Run", detail.getString(detail.getColumnIndexOrThrow(Items.Detail.TITLE)));
        List<String> skuIds = new ArrayList<>();
        // The SKU column is a blob that SkuList.getList turns back into SKUs, in the order
        // asserted below.
        for (Sku sku : SkuList.getList(detail.getBlob(detail.getColumnIndexOrThrow(Items.Detail.SKU)))) {
            skuIds.add(sku.getSkuId());
        }
        assertEquals(List.of("MV0001-BUY", "MV0001-RENT"), skuIds);
        // GENRE and CAST are parcelled lists: a string list and a typed Person list.
        assertEquals(List.of("Action"), parcel(detail, Items.Detail.GENRE).createStringArrayList());
        assertEquals(2, parcel(detail, Items.Detail.CAST).createTypedArrayList(Person.CREATOR).size());
    }

    private void topCategory(String id, boolean top) {
        mServers.catalogue.categories.get(id).top = top;
    }

    private static Parcel parcel(Cursor cursor, String column) {
        byte[] bytes = cursor.getBlob(cursor.getColumnIndexOrThrow(column));
        Parcel parcel = Parcel.obtain();
        // unmarshall leaves the data position at the end of the bytes, so it is reset to 0 before
        // the caller reads.
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    private static List<String> column(Uri uri, String column) throws Exception {
        Cursor cursor = query(uri);
        List<String> values = new ArrayList<>();
        // A new cursor starts before the first row, so moveToNext visits every row from the first.
        while (cursor.moveToNext()) {
            // getString returns numeric columns as text, which is why every comparison uses
            // strings.
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    /** Queries as a client's loader does, off the main thread. */
    private static Cursor query(Uri uri) throws Exception {
        Cursor cursor = JobSteps.offMain(uri.toString(),
                () -> JobSteps.app().getContentResolver().query(uri, null, null, null, null));
        // A null cursor fails the test with the URI as the message, naming the query that failed.
        assertNotNull(uri.toString(), cursor);
        return cursor;
    }
}
