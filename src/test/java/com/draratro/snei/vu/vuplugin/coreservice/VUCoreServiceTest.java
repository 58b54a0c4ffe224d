/*
 * Binds VUCoreService directly by an explicit Intent and walks its catalogue and account queries
 * for a signed-in user who owns a free film. Each core call returns a task id at once, and the
 * answer arrives later through the registered callback. The callback files its result code and
 * payload under that task id in mAnswers. value(taskId) waits for that entry, requires result code
 * 0, and returns the payload typed by the assignment. The callback must be registered before the
 * first call.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draratro.snei.vu.JobSteps;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServers;

/** The plug-in's core service bound as the plug-in binds it, its answers from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VUCoreServiceTest {

    /**
     * Keyed by task id, each value being [result code, payload]. It is concurrent because
     * callbacks may arrive on other threads while the test thread reads.
     */
    private final Map<Integer, Object[]> mAnswers = new ConcurrentHashMap<>();

    /**
     * Each override stores only the code and the payload and drops the category or product id
     * arguments, since the task id already ties each answer to its call.
     */
    private final IVUCoreServiceCallback mCallback = new VUCoreServiceCallbackWrapper() {
        @Override
        public void onGetAvailableContents(int rc, int taskId, List<VUContentMetadata> list) {
            mAnswers.put(taskId, new Object[] {rc, list});
        }

        @Override
        public void onGetTopCategories(int rc, int taskId, List<String> ids) {
            mAnswers.put(taskId, new Object[] {rc, ids});
        }

        @Override
        public void onGetCategoryContents(int rc, int taskId, CategoryContents contents, String categoryId) {
            mAnswers.put(taskId, new Object[] {rc, contents});
        }

        @Override
        public void onGetAdBanners(int rc, int taskId, List<VUMetadata> list) {
            mAnswers.put(taskId, new Object[] {rc, list});
        }

        @Override
        public void onGetProductInfo(int rc, int taskId, VUProductInfo info, String productId) {
            mAnswers.put(taskId, new Object[] {rc, info});
        }

        @Override
        public void onGetRecommendProducts(int rc, int taskId, List<VUProductThinInfo> list, String productId) {
            mAnswers.put(taskId, new Object[] {rc, list});
        }

        @Override
        public void onGetRatingScore(int rc, int taskId, VURatingScore score, String productId) {
            mAnswers.put(taskId, new Object[] {rc, score});
        }

        @Override
        public void onGetSearchProducts(int rc, int taskId, List<VUProductThinInfo> list) {
            mAnswers.put(taskId, new Object[] {rc, list});
        }
    };

    private StandInServers mServers;

    @After
    public void tearDown() {
        // mServers is null if the test stopped before starting the servers; in that case nothing
        // was purchased.
        if (mServers != null) {
            mServers.store.purchases(JobSteps.USER).remove(mServers.catalogue.skus.get("MV0003-FREE"));
        }
    }

    @Test
    public void catalogueAndAccountAnswers() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        mServers = StandInServers.start();
        mServers.store.purchases(JobSteps.USER).add(mServers.catalogue.skus.get("MV0003-FREE"));
        // Only the licence service is made bindable; the core service itself is bound by explicit
        // Intent below.
        JobSteps.bindable(MarlinDrmLicenseService.class);
        IVUCoreService core = IVUCoreService.Stub.asInterface(
                JobSteps.bind(new Intent(JobSteps.app(), VUCoreService.class)));
        core.registerCallback(mCallback);

        // Top categories must come back in exactly this order.
        assertEquals(List.of("MOVIES", "TV"), value(core.getTopCategories()));
        CategoryContents movies = value(core.getCategoryContents("MOVIES"));
        assertEquals("Movies", movies.getCategoryName());
        // MOVIES holds two subcategories, checked by id and by order.
        assertEquals(List.of("ACTION", "DRAMA"), ids(movies.getVUMetadata()));
        CategoryContents action = value(core.getCategoryContents("ACTION"));
        assertEquals(List.of("MV0001", "MV0002"), ids(action.getVUMetadata()));
        VUProductInfo info = value(core.getProductInfo("MV0001"));
        assertEquals("Harbour Run", info.getName());
        assertEquals(2, info.getCast().size());
        // Index 1, the second SKU, must be the rental.
        assertEquals("MV0001-RENT", info.getSku().get(1).getSkuId());
        List<VUProductThinInfo> recommended = value(core.getRecommendProducts("MV0001"));
        assertFalse(recommended.isEmpty());
        VURatingScore rating = value(core.getRatingScore("MV0001"));
        // Any score from 0 to 5 inclusive passes.
        assertTrue(rating.getRatingScore() >= 0 && rating.getRatingScore() <= 5);
        // Lowercase "harbour" must find MV0001, named "Harbour Run", and nothing else.
        List<VUProductThinInfo> found = value(core.getSearchProducts(VideoContentPlugin.Items.Search.Range.ALL, "harbour", 5));
        assertEquals("MV0001", found.get(0).getId());
        assertEquals(1, found.size());
        // The plug-in shows the first banner space's banner: it leads to the movies.
        List<VUMetadata> banners = value(core.getAdBanners());
        assertEquals(List.of("MOVIES"), ids(banners));
        assertEquals("https://video.dl.playstation.net/cdn/video/banner/1.png", banners.get(0).getImageUrl());
        List<VUContentMetadata> available = value(core.getAvailableContents());
        // The free film purchased in the test must be the first available content, with exactly
        // one content id.
        assertEquals("MV0003", available.get(0).getProductId());
        assertEquals(List.of("UP0001-MV0003_00-SD00000000000001"), available.get(0).getContentIds());
    }

    private static List<String> ids(List<VUMetadata> list) {
        // Keeps the list's order, so the assertions check order as well as membership.
        List<String> ids = new ArrayList<>();
        for (VUMetadata m : list) {
            ids.add(m.getId());
        }
        return ids;
    }

    /** Waits for the task's callback, which must report success, and returns what it brought. */
    @SuppressWarnings("unchecked")
    private <T> T value(int taskId) throws InterruptedException {
        // The label names the task, so a failed wait says which call never answered.
        JobSteps.waitFor("task " + taskId, () -> mAnswers.containsKey(taskId));
        // Any result code other than 0 fails here, before the payload is used.
        assertEquals(0, mAnswers.get(taskId)[0]);
        // The cast is unchecked: T comes from the caller's assignment, so a payload of another
        // type throws ClassCastException where it is assigned.
        return (T) mAnswers.get(taskId)[1];
    }
}
