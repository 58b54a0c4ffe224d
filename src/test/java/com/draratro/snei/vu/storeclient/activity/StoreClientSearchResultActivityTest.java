/*
 * Runs three searches in a row, each submitted from the screen the previous one opened. It checks
 * the results, the field spinner, the no-match text and the saved query history. search submits a
 * query on a store screen, checks that a SEARCH intent was started, and starts it. suggestions
 * reads the history back through the search-history provider's suggestion URI. The test ends by
 * clearing that history through the menu and a confirmation dialog.
 */
package com.draratro.snei.vu.storeclient.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.contentprovider.StoreClientSearchHistoryProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A query typed on a store screen opens the results (android.intent.action.SEARCH) of the
 * field the spinner names, one that matches nothing says so, and the queries come back as
 * suggestions until they are cleared.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StoreClientSearchResultActivityTest {

    /** The saved queries that the search view suggests, newest first. */
    private static List<String> suggestions() {
        // The URI takes the suggestion path under the provider's authority, the same kind of query
        // the search view makes for suggestions.
        Uri uri = Uri.parse("content://" + StoreClientSearchHistoryProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> out = new ArrayList<String>();
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor c = JobSteps.app().getContentResolver().query(uri, null, null, new String[] {""}, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return out;
    }

    private static StoreClientSearchResultActivity search(StoreClientBaseActivity from, String query)
            throws Exception {
        // Submitting on the screen only starts the search intent; the result screen exists only
        // after the intent is started below.
        from.onQueryTextSubmit(query);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        return JobSteps.start(intent);
    }

    @Test
    public void resultsThenNoMatchThenTheHistoryIsSuggestedAndCleared() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        StoreClientCategoryActivity movies = JobSteps.enter(new Intent(
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_CATEGORY").putExtra("CATEGORY_ID", "MOVIES"));
        JobSteps.waitFor("the store", () -> movies.findViewById(R.id.storeclient_category_listview) != null);

        StoreClientSearchResultActivity found = search(movies, "harbour");
        AdapterView<?> results = (AdapterView<?>) found.findViewById(R.id.Sols_SearchResult_ListView);
        // The rows load later, so the test waits until any row appears before comparing all of
        // them.
        JobSteps.waitFor("the results", () -> !JobSteps.rowTexts(results).isEmpty());
        assertEquals("[Harbour Run, 2011, North Pier Films]", JobSteps.rowTexts(results).toString());

        // the spinner names the field searched: a cast member's name is in no title
        StoreClientSearchResultActivity byName = search(found, "Leo Marsh");
        AdapterView<?> named = (AdapterView<?>) byName.findViewById(R.id.Sols_SearchResult_ListView);
        JobSteps.waitFor("the results", () -> !JobSteps.rowTexts(named).isEmpty());
        Spinner field = (Spinner) byName.findViewById(R.id.storeclient_search_category_spinner);
        // With the spinner at position 1 the name matches nothing, and at position 2 it finds the
        // member's title. Position 0, the first search, already had some results.
        field.setSelection(1);
        JobSteps.waitFor("no title match", () -> byName.findViewById(R.id.Sols_NoSearchResult_Text).isShown());
        field.setSelection(2);
        JobSteps.waitFor("the cast match", () -> JobSteps.rowTexts(named).contains("Harbour Run"));

        StoreClientSearchResultActivity none = search(byName, "zeppelin");
        JobSteps.waitFor("no match", () -> none.findViewById(R.id.Sols_NoSearchResult_Text).isShown());

        // Written as a wait because the history may still be saving when the last result screen
        // shows.
        JobSteps.waitFor("the history", () -> suggestions().size() == 3);
        // Newest first: the last query leads, and each query appears once.
        assertEquals("[zeppelin, Leo Marsh, harbour]", suggestions().toString());
        Shadows.shadowOf(none).clickMenuItem(R.id.storeclient_menu_clear_search_history);
        JobSteps.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobSteps.waitFor("the history cleared", () -> suggestions().isEmpty());
    }
}
