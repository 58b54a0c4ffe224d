/*
 * Adds fifteen products to the test catalogue's ACTION category before each test and removes them
 * after. The app's browse cache is cleared both times, so the screen fetches the changed
 * catalogue. ACTION then holds seventeen products, so the first page must stop short of the last
 * extras and scrolling must load the second page. Screens are opened by the show-category action
 * with a CATEGORY_ID extra and are read through their list rows' texts.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import standin.server.Catalogue;
import standin.server.StandInServers;

/**
 * A root category's sub-categories, then a sub-category whose products fill two pages; a
 * TV series' episodes in the TV-show layout.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientCategoryActivityTest {

    /** More products than one page of a list (15) holds, in the store for this test only. */
    private final List<Catalogue.Product> extra = new ArrayList<Catalogue.Product>();

    @Before
    public void setUp() throws Exception {
        for (int i = 1; i <= 15; i++) {
            Catalogue.Product p = new Catalogue.Product();
            // Zero-padded to two digits, giving MV0901 through MV0915.
            p.id = String.format("MV09%02d", i);
            p.categoryId = "ACTION";
            p.name = "Action Reel " + i;
            p.releaseDate = "2012-01-01";
            p.year = 2012;
            extra.add(p);
        }
        // The extras join the category's own products for this test only, and tearDown removes
        // them again.
        StandInServers.start().catalogue.categories.get("ACTION").products.addAll(extra);
        // what the app cached of the store before is out of date, as after its validity time
        JobSteps.app().getBrowseRetriever().clearCache(StoreClientBrowseRetriever.ClearType.ALL, null);
    }

    @After
    public void tearDown() throws Exception {
        // Removes exactly the entries held in extra and leaves the category's own products in
        // place.
        StandInServers.start().catalogue.categories.get("ACTION").products.removeAll(extra);
        JobSteps.app().getBrowseRetriever().clearCache(StoreClientBrowseRetriever.ClearType.ALL, null);
    }

    private static AdapterView<?> list(StoreClientCategoryActivity screen) {
        return (AdapterView<?>) screen.findViewById(R.id.storeclient_category_listview);
    }

    private static List<String> rows(StoreClientCategoryActivity screen) {
        // Before the list view exists this returns an empty list, so the waits can poll without a
        // null check.
        return list(screen) == null ? new ArrayList<String>() : JobSteps.rowTexts(list(screen));
    }

    @Test
    public void subCategoriesThenTheSecondPageAsTheListScrolls() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);

        StoreClientCategoryActivity movies = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY").putExtra("CATEGORY_ID", "MOVIES"));
        // More than one child means the sub-category rows are laid out, not just an empty list.
        JobSteps.waitFor("the sub-categories", () -> list(movies) != null && list(movies).getChildCount() > 1);
        assertEquals("[Action, Drama]", JobSteps.rowTexts(list(movies)).toString());

        list(movies).performItemClick(list(movies).getChildAt(0), 0, 0);
        // The two catalogue products plus Action Reel 1 to 13 make the first page of 15, so reel
        // 14 must still be absent.
        JobSteps.waitFor("the first page", () -> rows(movies).contains("Action Reel 13"));
        List<String> first = rows(movies);
        assertTrue(first.toString(), first.containsAll(Arrays.asList("Harbour Run", "Iron Orchard"))
                && !first.contains("Action Reel 14"));

        // Selecting the last loaded row moves the list to its end, and the wait then needs reel
        // 15, which is only on the second page.
        list(movies).setSelection(list(movies).getCount() - 1);
        JobSteps.waitFor("the second page", () -> rows(movies).contains("Action Reel 15"));
    }

    @Test
    public void theEpisodesOfOneSeriesTakeTheTvShowLayout() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);

        StoreClientCategoryActivity tv = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY").putExtra("CATEGORY_ID", "TV"));
        JobSteps.waitFor("the episodes", () -> rows(tv).toString().contains("Station Eleven Days"));
        // The header thumbnail is looked up as the sign that the TV-show layout was inflated.
        assertNotNull(tv.findViewById(R.id.storeclient_category_header_thumbnail));
    }
}
