/*
 * Shows the results of a text search as a list that a category spinner can filter. doCreate takes
 * the query from the launching intent, or restores the query and spinner index from saved state,
 * and finishes if a fresh start has no query. createScreen builds the adapter and control once
 * through the factory and wires the list view to this activity's listeners. doResume starts
 * loading by passing the search word and filter type in a Bundle; resume, spinner changes,
 * configuration changes and a successful session auto-select all call it. List events then hide
 * the loading indicator and show either the list or the no-result text.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.activity.reservedintent.StoreClientReservedSearchResultIntentTranslator;
import com.draratro.snei.vu.storeclient.browseretriever.StoreClientBrowseRetriever;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.IStoreClientListBase;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientSearchResultListAdapter;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.ArrayList;
import java.util.List;

public class StoreClientSearchResultActivity extends StoreClientListBaseActivity
        implements
        IStoreClientListBase.OnListEventListener,
        IStoreClientListBase.OnListErrorEventListener {
    /**
     * Saved-state key for the spinner index; the search word is saved separately under
     * Intent.EXTRA_TEXT.
     */
    private final String INTENT_EXTRA_SPINNER_INDEX = "INTENT_EXTRA_SPINNER_INDEX";

    /**
     * A null or empty value makes doResume show the no-result screen instead of starting a load.
     */
    private String mSearchWord = null;
    /**
     * Index into SearchCategory.values(); it matches the spinner rows because createSpinner adds
     * labels in the same order, and 0 means ALL.
     */
    private int mSpinnerPosition = 0;
    /**
     * Created only by createScreen(false) and kept when createScreen(true) re-attaches the list
     * view.
     */
    private StoreClientSearchResultListAdapter mAdapter = null;
    private StoreClientListBaseControl mControl = null;
    /**
     * Looked up again on every createScreen call and cleared by onClearListView, so callers
     * outside the spinner listener check it for null.
     */
    private IStoreClientList mListView = null;
    private TextView mNoSearchText;

    /**
     * Constant order defines both the spinner rows and the index stored in mSpinnerPosition; each
     * constant pairs a label string with the filter type sent to the list.
     */
    private static enum SearchCategory {
        ALL(R.string.sols_strings_search_result_filter_all_txt,
                StoreClientBrowseRetriever.SearchFilterType.ALL),

        TITLE(R.string.sols_strings_search_result_filter_title_txt,
                StoreClientBrowseRetriever.SearchFilterType.TITLE),

        ACTOR(R.string.sols_strings_pivot_cast_separator_txt,
                StoreClientBrowseRetriever.SearchFilterType.ACTOR),

        CREW(R.string.sols_strings_pivot_crew_separator_txt,
                StoreClientBrowseRetriever.SearchFilterType.CREW),

        WRITER(R.string.sols_strings_pivot_writer_separator_txt,
                StoreClientBrowseRetriever.SearchFilterType.WRITER),

        DESCRIPTION(R.string.sols_strings_search_result_filter_description_txt,
                StoreClientBrowseRetriever.SearchFilterType.DESCRIPTION);

        private final int mNameId;
        private final StoreClientBrowseRetriever.SearchFilterType mKind;

        private SearchCategory(int nameId,
                StoreClientBrowseRetriever.SearchFilterType kind) {
            mNameId = nameId;
            mKind = kind;
        }
    };

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // createScreen runs before the query check, so the list already exists even when the
        // activity finishes for lack of a query.
        setContentView(getContentViewId());

        GASessionManager.getInstance().trackPageView("search/result", this);
        createScreen(false);
        showLoadingIndicator();

        // A fresh start reads the query from the intent; a restart reads the values written by
        // onSaveInstanceState, and the spinner index defaults to 0 if absent.
        if (savedInstanceState == null) {
            String searchWord = getIntent().getStringExtra(
                    SearchManager.QUERY);

            if (TextUtils.isEmpty(searchWord)) {
                StoreClientLogger.e(this,
                        "Cannot continue because intent has no search word.");
                finish();
                return;
            }

            mSearchWord = searchWord;
        } else {
            mSearchWord = savedInstanceState.getString(Intent.EXTRA_TEXT);
            mSpinnerPosition = savedInstanceState.getInt(INTENT_EXTRA_SPINNER_INDEX, 0);
        }

        createGoHomeButton();
        getActionBar().setCustomView(R.layout.storeclient_search_word);
        getActionBar().setDisplayShowCustomEnabled(true);
        ((TextView) findViewById(R.id.search_result_text)).setText(mSearchWord);

        // Built last because its listener and setSelection rely on mListView, mAdapter and
        // mControl already being set.
        createSpinner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only ACTION_SEARCH intents with a non-empty query replace the search; the current
        // spinner filter is kept for the new query.
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            String searchWord = intent.getStringExtra(SearchManager.QUERY);

            if (!TextUtils.isEmpty(searchWord)) {
                mSearchWord = searchWord;
                ((TextView) findViewById(R.id.search_result_text)).setText(mSearchWord);

                // Stops any running load and empties the adapter so old results are not shown
                // under the new query; createScreen(true) then re-wires the list without making a
                // new adapter or control.
                if (mListView != null) {
                    mListView.doStop();
                    mAdapter.deleteAllItems();
                }
                createScreen(true);
                showLoadingIndicator();

                collapseSearchView();
            }
        }

        super.onNewIntent(intent);
    }

    private void createSpinner() {
        List<String> categoryList = new ArrayList<String>();
        for (int i = 0; i < SearchCategory.values().length; i++) {
            categoryList.add(this.getString(SearchCategory.values()[i].mNameId));
        }
        Spinner categorySpinner = (Spinner) findViewById(R.id.storeclient_search_category_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                categoryList);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The setSelection call at the end of createSpinner fires this listener with the
                // stored index; for example, after restoring index 2 the callback gets 2, matches,
                // and does not reload.
                if (position != mSpinnerPosition) {
                    mSpinnerPosition = position;
                    mListView.doStop();
                    // The list is detached while its items are cleared, then re-attached and kept
                    // hidden until a list event reports a positive count.
                    mListView.setListModule(null, null);
                    mAdapter.deleteAllItems();
                    mListView.setVisibility(View.GONE);
                    mListView.setListModule(mAdapter, mControl);
                    showLoadingIndicator();

                    // When inactive, the new filter is applied by the doResume that onResume runs
                    // later.
                    if (isActive()) {
                        doResume();
                    }

                    // The event label uses the constant name, for example "filter search result by
                    // ACTOR".
                    GASessionManager.getInstance().trackEvent("Search",
                            "filter search result by " + SearchCategory.values()[mSpinnerPosition]);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }

        });

        categorySpinner.setSelection(mSpinnerPosition);
    }

    /**
     * Passing false creates the adapter and control with factory type 3, adds the footers and
     * attaches them once; both paths re-create the list, re-register listeners and look up the
     * no-result text.
     */
    private void createScreen(boolean isAlreadyCreated) {
        mListView = (IStoreClientList)findViewById(R.id.Sols_SearchResult_ListView);
        if (!isAlreadyCreated) {
            mAdapter = (StoreClientSearchResultListAdapter) StoreClientListFactory
                    .createAdapter(3,
                            this,
                            mListView);
            mControl = StoreClientListFactory
                    .createControl(3,
                            mAdapter,
                            mListView);

            setFooterViews(mListView);

            mListView.setListModule(mAdapter, mControl);
        }

        mListView.doCreate();
        mListView.setListEventListener(this);
        mListView.setErrorEventListener(this);

        mNoSearchText = (TextView) findViewById(R.id.Sols_NoSearchResult_Text);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The list's visibility is read before the base call and re-applied after the list is
        // rebuilt, so a shown or hidden result list stays that way across the change.
        int currentVisibility = mListView.getVisibility();
        super.onConfigurationChanged(newConfig);
        createScreen(true);
        mListView.setVisibility(currentVisibility);
        createSpinner();
        doResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    public void onPause() {
        // mListView may have been cleared by onClearListView.
        if (mListView != null) {
            mListView.doStop();
        }
        super.onPause();
    }

    @Override
    public void doDestroy() {
        mListView.doDestroy();
        super.doDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in doCreate when savedInstanceState is not null.
        outState.putString(Intent.EXTRA_TEXT, mSearchWord);
        outState.putInt(INTENT_EXTRA_SPINNER_INDEX, mSpinnerPosition);
    }

    @Override
    protected Intent createReservedIntent() {

        // Only the query is carried into the reserved intent; the spinner filter is not.
        StoreClientReservedSearchResultIntentTranslator.Data data = new StoreClientReservedSearchResultIntentTranslator.Data();

        data.query = mSearchWord;

        Intent ret = new Intent();

        StoreClientReservedSearchResultIntentTranslator.create(ret, data);

        return ret;
    }

    @Override
    public void onListEvent(int eventType, Object param) {
        // A null param drops the event entirely, including event types passed on to the base
        // class.
        if (param != null) {
            switch (eventType) {
                // item selected
                case 1:
                    onItemSelected((StoreClientListItemInfo) param);
                    break;

                // list has contents / list completed; param is the item count
                case 2:
                // Both events carry an item count; for example, 0 shows the no-result screen,
                // while 5 makes the list visible.
                case 3: {
                    hideLoadingIndicator();
                    if ((Integer) param > 0) {
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        showNoSearchResultScreen();
                    }
                    break;
                }

                default:
                    super.onListEvent(eventType, param);
                    break;
            }
        }
    }

    /**
     * This method is to show that no search result.
     */
    public void showNoSearchResultScreen() {
        // The list is made INVISIBLE here, while filter changes use GONE while loading.
        mNoSearchText.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onErrorEvent(int eventType, int errCode) {
        // Only event type 1 while the activity is active reaches the error handler; other errors
        // are ignored.
        if (eventType == 1
                && isActive()) {
            doHandleBrowseMWError(errCode);
        }
    }

    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {

        // Restarts the search after a successful session auto-select, but only while a list view
        // exists and the activity is active.
        if (isSuccess
                && mListView != null
                && isActive()) {
            doResume();
        }
    }

    private void doResume() {
        if (mSearchWord == null ||
                mSearchWord.length() == 0) {
            showNoSearchResultScreen();
        } else {
            // The no-result text is hidden before loading; a later list event may show it again.
            mNoSearchText.setVisibility(View.GONE);
            if (mListView != null) {
                Bundle params = new Bundle();
                params.putString("KEY_SEARCH_WORD", mSearchWord);
                // Sends the filter type's string form; for example, spinner index 1 sends TITLE's
                // filter type.
                params.putString(
                        "KEY_SEARCH_FILTER",
                        SearchCategory.values()[mSpinnerPosition].mKind.toString());
                mListView.doStart(params);
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.storeclient_search_result;
    }

    @Override
    protected IStoreClientList getListView() {
        // Looks the view up by id instead of returning mListView, so it works even after
        // onClearListView.
        return (IStoreClientList) findViewById(R.id.Sols_SearchResult_ListView);
    }

    @Override
    protected StoreClientListBaseAdapter getListAdapter() {
        return mAdapter;
    }

    @Override
    protected StoreClientListBaseControl getListControl() {
        return mControl;
    }

    @Override
    protected void onClearListView() {
        // Every later use except doDestroy and the spinner listener checks this field for null.
        mListView = null;
    }

    @Override
    protected List<View> getFooterViews() {
        List<View> footerViews = new ArrayList<View>();
        // The only footer is a loading row.
        footerViews.add(createListFooterView(R.layout.storeclient_loading_footer_for_product));
        return footerViews;
    }
}
