/*
 * Binds VUService as a permitted client for a user who owns a free film and a TV episode, and
 * drives its IDLMgr. Download events arrive as broadcasts whose actions and extras share the
 * ACTION and EXTRA prefixes. The receiver turns each into "NAME contentId errorCode" in mEvents,
 * and the manager callbacks add their own lines, so every wait counts entries in that list. The
 * test checks three things: storage choices are kept, a download with no network pauses and can be
 * cancelled, and a download that reaches licence registration ends in an error but stays in the
 * download list.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.Catalogue;
import standin.server.NativeTlv;
import standin.server.StandInServers;

/** The download manager that VUService hands a test-signed client. */
@RunWith(RobolectricTestRunner.class)
public class DLMgrTest {

    private static final String ACTION = "com.draratro.snei.vu.vuplugin.action.";
    private static final String EXTRA = "com.draratro.snei.vu.vuplugin.extra.";

    private StandInServers mServers;

    private List<Catalogue.Sku> mOwned;

    /**
     * Written by the receiver and by binder callbacks while the test thread reads it, hence
     * copy-on-write.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();

    private final List<List<DownloadItemInfo>> mLists = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Removes both purchases added in the test.
        mServers.store.purchases(JobSteps.USER).removeAll(mOwned);
    }

    @Test
    public void downloadToItsEndListItAndCancelAnother() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        mServers = StandInServers.start();
        mOwned = List.of(mServers.catalogue.skus.get("MV0003-FREE"), mServers.catalogue.skus.get("TV0001-BUY"));
        mServers.store.purchases(JobSteps.USER).addAll(mOwned);
        JobSteps.readyToDownload();
        JobSteps.callAsTestSignedClient();
        JobSteps.bindable(MarlinDrmLicenseService.class, VUCoreService.class);
        IntentFilter filter = new IntentFilter();
        // Only these four download actions are received; other actions with the same prefix are
        // ignored.
        for (String action : new String[] {"DOWNLOAD_START", "DOWNLOAD_PROGRESS", "DOWNLOAD_ERROR", "DOWNLOAD_COMPLETION"}) {
            filter.addAction(ACTION + action);
        }
        JobSteps.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action loses its prefix, and a missing error code shows as 0. For example, a
                // cancelled download of content C reads "DOWNLOAD_ERROR C " followed by CANCELED's
                // code.
                mEvents.add(intent.getAction().substring(ACTION.length()) + " " + intent.getStringExtra(EXTRA + "CONTENT_ID")
                        + " " + intent.getIntExtra(EXTRA + "ERROR_CODE", 0));
            }
        }, filter);
        IDLMgr dl = IDLMgr.Stub.asInterface(
                IVUService.Stub.asInterface(JobSteps.bind(JobSteps.vuService())).getDLMgrInterface());
        // Registered before any manager call, since the answers come only through this callback.
        dl.registerCallback(new IDLMgrCallback.Stub() {
            @Override
            public void onGetDownloadList(List<DownloadItemInfo> list) {
                mLists.add(list);
            }

            @Override
            public void onGetAvailableStorages(List<Storage> list) {
            }

            @Override
            public void onGetDefaultStorage(int type) {
                mEvents.add("DEFAULT_STORAGE " + type);
            }

            @Override
            public void onIsStorageSelectable(boolean selectable) {
                mEvents.add("SELECTABLE " + selectable);
            }

            @Override
            public void onGetLicenseLocation(int location) {
            }
        });

        // the storage choices are kept in the video app's settings and read back
        dl.setDefaultStorage(Storage.StorageType.EXTERNAL_CARD.toInt());
        dl.setIsStorageSelectable(false);
        dl.getDefaultStorage();
        dl.isStorageSelectable();
        // Two entries, one per read-back; the setters add none.
        JobSteps.waitFor("the storage choices", () -> mEvents.size() == 2);
        assertEquals(List.of("DEFAULT_STORAGE " + Storage.StorageType.EXTERNAL_CARD.toInt(), "SELECTABLE false"), mEvents);
        // Returns to internal storage, and the list is cleared so the download waits count from
        // zero.
        dl.setDefaultStorage(Storage.StorageType.INTERNAL.toInt());
        mEvents.clear();

        Catalogue.Sku film = mOwned.get(0);
        Catalogue.Sku episode = mOwned.get(1);
        // Off Wi-Fi a download waits, paused, until it is cancelled.
        Shadows.shadowOf(JobSteps.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dl.download(episode.contentId, "Station Eleven Days", NativeTlv.contentUrl(episode), NativeTlv.fileId(episode),
                Storage.StorageType.INTERNAL.toInt());
        // The first event is the pause: an error carrying PAUSED_WIFI_DISCONNECT.
        JobSteps.waitFor("a pause", () -> mEvents.size() == 1);
        // Cancelled while paused; the cancel arrives as a second error event carrying CANCELED.
        dl.cancel(episode.contentId);
        JobSteps.waitFor("the cancel", () -> mEvents.size() == 2);

        // Run again, after the network was cleared, before the second download.
        JobSteps.readyToDownload();
        // The count before this download, so that only refusals caused by it raise the count
        // checked below.
        int refused = mServers.marlin.refused.get();
        dl.download(film.contentId, "Quiet Lanterns", NativeTlv.contentUrl(film), NativeTlv.fileId(film),
                Storage.StorageType.INTERNAL.toInt());
        // The download ends where it registers the device for the licence: the Marlin stand-in
        // refuses its action token (a refusal the plug-in reports as ERROR_NETWORK_CONNECTION).
        JobSteps.waitFor("the end", () -> mEvents.size() == 3);
        assertEquals(List.of("DOWNLOAD_ERROR " + episode.contentId + " " + VUError.PAUSED_WIFI_DISCONNECT.code(),
                "DOWNLOAD_ERROR " + episode.contentId + " " + VUError.CANCELED.code(),
                "DOWNLOAD_ERROR " + film.contentId + " " + VUError.ERROR_NETWORK_CONNECTION.code()), mEvents);
        // A strictly greater count shows that the film's download reached the registration.
        assertTrue(mServers.marlin.refused.get() > refused);
        // The answer arrives through onGetDownloadList.
        dl.getDownloadList();
        JobSteps.waitFor("the list", () -> !mLists.isEmpty());
        // The cancelled episode is gone; only the film is listed, with the error its download
        // ended on.
        assertEquals(1, mLists.get(0).size());
        assertEquals(film.contentId, mLists.get(0).get(0).getContentId());
        assertEquals(VUError.ERROR_NETWORK_CONNECTION, mLists.get(0).get(0).getError());
    }
}
