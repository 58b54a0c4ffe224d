/*
 * Shows one store category as a list of subcategories, a list of products or a TV-show series,
 * choosing the kind once the category's details have arrived. onCreate restores the category id,
 * and onViewCreated calls createSubCategoryScreen. While mCategory is null, that call only
 * requests category detail with a fresh handler. When the detail arrives, the handler stores
 * mCategory, sets mCategoryType and calls createSubCategoryScreen again, and this second pass
 * inflates the header and list for that type. onResume and onPause start and stop the list and
 * thumbnail. onConfigurationChanged detaches the old list, lets the base class rebuild the views,
 * then restores scroll position, visibility and description expansion.
 */
package com.draratro.snei.vu.storeclient.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsCommonUtility;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.activity.StoreClientHomeActivity;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.utility.StoreClientCacheAccessor;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientDetailThumbnailView;
import com.draratro.snei.vu.storeclient.view.StoreClientExpandableTextView;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreClientCategoryFragment extends StoreClientBaseFragment {

    /**
     * The maximum number of categories / contents to specify TVINFO (TV Show or not).
     */
    public static final int CATEGORY_COUNT_TVINFO = 15;

    /**
     * Written in onSaveInstanceState and read back in onCreate, so it survives recreation of the
     * fragment.
     */
    private String mCategoryId;
    /**
     * Stays null until a detail response has been handled, and createSubCategoryScreen treats null
     * as "request details" rather than "build screen". It is set back to null when the cached
     * children do not match the category's counts.
     */
    private BrowseMwCategory mCategory = null;
    /**
     * Only the message-26 handler assigns this. It picks the header layout, the list type and the
     * footer, and whether the TV-show header and thumbnail are shown.
     */
    private Type mCategoryType = Type.UNKNOWN;

    /**
     * The id is read back under the same "CATEGORY_ID" key in onCreate.
     */
    public static StoreClientCategoryFragment newFragment(String categoryId, String categoryTitle) {
        StoreClientCategoryFragment fragment = new StoreClientCategoryFragment();

        Bundle args = new Bundle();
        args.putString("CATEGORY_ID", categoryId);
        args.putString("CATEGORY_TITLE", categoryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    // =========================================================================
    // Override Methods
    // =========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the id comes from the arguments, and after recreation from the state
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mCategoryId = args.getString("CATEGORY_ID");
        } else {
            mCategoryId = savedInstanceState.getString("CATEGORY_ID");
        }
    }

    @Override
    public View doCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.storeclient_category_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation this only starts the detail request. The list is made visible at once
        // only if the adapter already holds rows.
        createSubCategoryScreen();
        if (mListAdapter != null && mListAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current title text is passed to announceDescription each time the fragment resumes.
        TextView titleText = (TextView) getView().findViewById(R.id.storeclient_category_title);
        if(titleText != null) {
            CharSequence description = titleText.getText();
            SolsCommonUtility.announceDescription(getActivity().getApplicationContext(), description);
        }
        if (mListView != null) {
            mListView.doStart(mCategoryId);
            showCategoryThumbnail();

            // Restart the list once more if the first visible position changes on the next layout.
            final int firstVisiblePos = mListView.getFirstVisiblePosition();
            mListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (firstVisiblePos != mListView.getFirstVisiblePosition()) {
                        mListView.doStart(mCategoryId);
                    }
                    mListView.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            // Stopping here balances the doStart and showCategoryThumbnail calls in onResume.
            mListView.doStop();
            hideCategoryThumbnail();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("CATEGORY_ID", mCategoryId);
    }

    @Override
    protected View getListEmptyView() {
        return getView().findViewById(R.id.storeclient_category_empty_text);
    }

    @Override
    protected int getListViewResourceId() {
        return R.id.storeclient_category_listview;
    }

    @Override
    protected List<FixedViewInfo> getHeaderViews() {
        List<FixedViewInfo> headers = new ArrayList<FixedViewInfo>();

        // A header is added only for TV shows whose description is non-empty and whose header
        // layout holds the expandable text view; otherwise the list is empty.
        if (mCategoryType == Type.TVSHOW) {
            String text = mCategory.get("description");
            if (!TextUtils.isEmpty(text)) {
                ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.storeclient_category_header, null);
                View desc = header.findViewById(R.id.storeclient_category_header_description);
                if (desc != null && desc instanceof StoreClientExpandableTextView) {
                    ((StoreClientExpandableTextView) desc).setText(text);
                    headers.add(new FixedViewInfo(header, null, true));
                }
            }
        }
        return headers;
    }

    @Override
    protected List<View> getFooterViews() {
        List<View> footers = new ArrayList<View>();

        // UNKNOWN and CATEGORY both get the default footer from createListFooterView().
        if (mCategoryType == Type.TVSHOW) {
            footers.add(createListFooterView(R.layout.storeclient_loading_footer_for_tv_show));
        } else if (mCategoryType == Type.PRODUCT) {
            footers.add(createListFooterView(R.layout.storeclient_loading_footer_for_product));
        } else {
            footers.add(createListFooterView());
        }
        return footers;
    }

    @Override
    protected ViewGroup getHeaderFrame() {
        ViewGroup frame = null;

        if (getView() != null) {
            frame = (ViewGroup) getView().findViewById(R.id.storeclient_category_content_area);
            // Returns null until createSubCategoryScreen has inflated a header into the content
            // area.
            if (frame.getChildCount() <= 0)
                frame = null;
        }
        return frame;
    }

    @Override
    protected int getHeaderResourceId() {
        // UNKNOWN yields -1, so this is only meaningful after the handler has classified the
        // category.
        return mCategoryType.headerResId;
    }

    @Override
    protected void setupHeaderArea() {

        if (mCategory != null) {
            // Setup category title ( mandatory )
            TextView titleText = (TextView) getView().findViewById(R.id.storeclient_category_title);
            titleText.setSelected(true);
            titleText.setText(mCategory.getName());

            // Setup description text ( optional )
            TextView desc = (TextView) getView().findViewById(R.id.storeclient_category_description);
            if (desc != null) {
                // The description goes through Html.fromHtml, so markup in it is rendered rather
                // than shown literally.
                desc.setText(Html.fromHtml(mCategory.get("description")));
            }
        }
    }

    @Override
    protected void setupListView(int listType) {

        super.setupListView(listType);

        // Only CATEGORY lists lose their dividers. Product and TV-show lists keep the default
        // ones.
        if (mCategoryType == Type.CATEGORY && mListView != null) {
            // remove dividers if the fragment is category type only
            mListView.setDivider(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /*
         * Remove the "children views" and keep the scroll position
         * while the views are re-created.
         */
        hideCategoryThumbnail();

        // -1 marks that no list existed, in which case the scroll restore below is skipped.
        int listFirstPosition = -1;
        int listOffset = 0;
        int listVisibility = View.GONE;

        IStoreClientList listView = mListView;
        if (listView != null) {
            StoreClientListBaseAdapter listAdapter = mListAdapter;
            if (listAdapter != null) {
                listAdapter.hideFooterForcibly();
            }
            listFirstPosition = listView.getFirstVisiblePosition();
            View childView = listView.getChildAt(0);
            if (childView != null) {
                // Top of the first visible child relative to the list, which is negative when it
                // is partly scrolled off.
                listOffset = childView.getTop();
            }
            listView.doStop();
            listView.doDestroy();
            // The old list is unlinked from the list module, adapter and control so none of them
            // keeps driving a view that is about to be discarded.
            listView.setListModule(null, null);
            if (listAdapter != null) {
                listAdapter.setView(null);
            }
            StoreClientListBaseControl listControl = mListControl;
            if (listControl != null) {
                listControl.setView(null);
            }

            listVisibility = listView.getVisibility();
            // Nulled so that setupListView below builds a new list in the rebuilt layout.
            mListView = null;
        }

        // store important "view-dependent" state
        int visibility = View.GONE;
        View view = getView().findViewById(R.id.storeclient_loading_indicator);
        if (view != null) {
            visibility = view.getVisibility();
        }

        View emptyView = getListEmptyView();
        // A null Integer means there was no empty view to restore, which is distinct from any
        // visibility value.
        Integer empViewVisibility = null;
        if (emptyView != null) {
            empViewVisibility = emptyView.getVisibility();
        }

        StoreClientExpandableTextView desc = (StoreClientExpandableTextView) getView()
                .findViewById(R.id.storeclient_category_header_description);

        // The TV-show description's expanded state is read before the rebuild, because the new
        // view would otherwise start in its default state.
        boolean isExpanded = false;
        if (desc != null) {
            isExpanded = desc.isExpanded();
        }

        // Create a new views and setup them
        super.onConfigurationChanged(newConfig);

        // restore important "view-dependent" state
        emptyView = getListEmptyView();
        // Looked up again because super.onConfigurationChanged replaced the views captured above.
        if (emptyView != null && empViewVisibility != null) {
            emptyView.setVisibility(empViewVisibility);
        }
        view = getView().findViewById(R.id.storeclient_loading_indicator);
        if (view != null) {
            view.setVisibility(visibility);
        }

        // Restore scroll position and re-start processing
        if (listView != null) {
            // The old listView reference only tells whether a list existed before. The new list is
            // built with the current type.
            setupListView(mCategoryType.listType);

            if (mListView != null) {
                if (listFirstPosition != -1) {
                    // Padding is added to the saved offset. For example, first visible row 4,
                    // child top -30 and top padding 10 give setSelectionFromTop(4, -20).
                    listOffset += ((View)mListView).getPaddingTop();
                    mListView.setSelectionFromTop(listFirstPosition, listOffset);
                    // Loading restarts only while the fragment is active; a paused fragment
                    // restarts in onResume instead.
                    if (isActive()) {
                        mListView.doStart(mCategoryId);
                    }
                }
                mListView.setVisibility(listVisibility);
            }
        }

        desc = (StoreClientExpandableTextView) getView().findViewById(R.id.storeclient_category_header_description);

        if (desc != null) {
            desc.setDefaultBehavior(isExpanded);
        }

        // showCategoryThumbnail acts only for TVSHOW and reads mCategory's image URL, so it is
        // called only once a category is loaded.
        if (mCategory != null) {
            showCategoryThumbnail();
        }
    }

    @Override
    public void doHandleBrowseMWError(int errCode) {
        // Codes 107 and 112 open the home activity with FLAG_ACTIVITY_CLEAR_TOP. Every other code
        // goes to the base handling.
        if ((errCode == 107)
                || (errCode == 112)) {
            // Transit to Home screen.
            Intent intentHome = new Intent(getActivity(), StoreClientHomeActivity.class);
            intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentHome);
        } else {
            super.doHandleBrowseMWError(errCode);
        }
    }

    private Handler createHandler() {
        // A new handler is made for each getCategoryDetail call. Message 2 issues another detail
        // request, 100 reports the Integer in obj through onErrorEvent, and 26 carries the result
        // map.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 2:
                    // 1st step: Session has been created.
                    if (isActive()) {
                        // Chains a further detail request, again with its own new handler.
                        getBrowseRetriever().getCategoryDetail(mCategoryId, createHandler());
                    }
                    break;
                case 100:
                    Integer errCode = (Integer)msg.obj;
                    onErrorEvent(1, errCode);
                    break;
                case 26:
                    // 2nd step: Category title has been retrieved
                    @SuppressWarnings("unchecked")
                    Map<String, BrowseMwCategory> result = (Map<String, BrowseMwCategory>) msg.obj;
                    // On an empty map, mCategory keeps whatever it held, which is null on the
                    // first load, and processing still goes on.
                    if (result.size() <= 0) {
                        // retrieved unjust NativeAPI response
                        StoreClientConstants.errorLog(this.getClass().getSimpleName(),
                                                      "A value from getCategoryDetail() of NativeAPI is unjust." +
                                                      " Unjust category id = " + mCategoryId);
                    } else {
                        // Only the first value the map's iterator returns is used; any further
                        // entries are ignored.
                        mCategory = result.values().iterator().next();
                    }

                    // Even if the category title can not retrieve from NativeAPI,
                    // the process continues.

                    // The fragment may have been detached during process waiting result of NativeAPI.
                    if (getView() == null) {
                        break;
                    }

                    // Classification example: countOfProduct 3 and countOfSubcategory 8 give
                    // CATEGORY, while 8 and 3, or equal counts, give PRODUCT. If mCategory is null
                    // the type is left unchanged.
                    if (isValidChildren()) {
                        if (isTVShow()) {
                            // TVINFO-TypeSeries
                            mCategoryType = Type.TVSHOW;
                        } else if (mCategory != null) {
                            Long pCount = Long.parseLong(mCategory.get("countOfProduct"));
                            Long cCount = Long.parseLong(mCategory.get("countOfSubcategory"));

                            mCategoryType = (cCount > pCount) ? Type.CATEGORY : Type.PRODUCT;
                        }
                    } else {
                        // The children are expected but item 0 is not cached. The category is
                        // dropped and its list cache cleared, so the createSubCategoryScreen call
                        // below requests details again.
                        mCategory = null;
                        StoreClientCacheAccessor.clearBrowseCategoryListCache(getActivity(), mCategoryId);
                    }

                    // With mCategory now set, this pass inflates the header and sets up the list
                    // instead of requesting details.
                    createSubCategoryScreen();
                    if (isActive() && mListView != null) {
                        mListView.doStart(mCategoryId);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        return handler;
    }

    @Override
    public void onCreateSessionAutoSelectComplete(boolean isSuccess) {

        // This method may be called after the fragment has been closed,
        // so it is guarded with isActive().
        if (isSuccess && isActive()) {
            // Without a loaded category, the detail request starts over; otherwise only the list
            // needs restarting.
            if (mCategory == null) {
                getBrowseRetriever().getCategoryDetail(mCategoryId, createHandler());
            } else if (mListView != null) {
                // 3rd step : Session ID is valid
                mListView.doStart(mCategoryId);
            }
        }
    }

    /**
     * Create a reserved Intent.
     *
     * @return reserved Intent
     */
    @Override
    public Intent createReservedIntent() {
        // Carries only the category id and the skip flag, which is enough for onCreate-style
        // restoration by the receiver.
        Intent intent = new Intent();
        intent.putExtra("CATEGORY_ID", mCategoryId);
        // Don't show a warning dialog for data usage after restart.
        intent.putExtra("SKIP_DATA_USAGE_WARNING", true);
        return intent;
    }

    // ==========================================================================
    // private member functions
    // ==========================================================================

    private void createSubCategoryScreen() {
        // First pass: only request details. The screen is built on the pass the handler triggers
        // after the response.
        if (mCategory == null) {
            getBrowseRetriever().getCategoryDetail(mCategoryId, createHandler());
        } else {
            // Set header area.
            ViewGroup ph = (ViewGroup) getView().findViewById(R.id.storeclient_category_content_area);
            // The header layout comes from mCategoryType, and it is inflated directly into the
            // content area that getHeaderFrame checks for children.
            getActivity().getLayoutInflater().inflate(getHeaderResourceId(), ph);
            setupHeaderArea();
            showCategoryThumbnail();

            // Set body area.
            setupListView(mCategoryType.listType);
        }

        // Show loading indicator
        if (mListAdapter == null || mListAdapter.getCount() <= 0) {
            showLoadingIndicator();
        }
    }

    private boolean isValidChildren() {
        boolean ret = false;

        // If there are children, it should be valid.
        BrowseMwListingResult child = StoreClientCacheAccessor.getCachedCategoryItem(getActivity(), mCategoryId, 0);
        // The children are valid when the category claims none, or when the first child is cached.
        // For example, counts 0 and 0 pass even with an empty cache.
        if (getCountOfCategoryChildren() == 0 || child != null) {
            ret = true;
        }
        return ret;
    }

    private long getCountOfCategoryChildren() {
        long ret = 0;

        if (mCategory != null) {
            // Long.parseLong throws NumberFormatException if either count is missing or
            // non-numeric. With no category the sum is 0.
            Long pCount = Long.parseLong(mCategory.get("countOfProduct"));
            Long cCount = Long.parseLong(mCategory.get("countOfSubcategory"));

            ret = pCount + cCount;
        }
        return ret;
    }

    private boolean isTVShow() {
        boolean ret = false;
        // Once classified as TVSHOW the cache is not scanned again.
        if (mCategoryType == Type.TVSHOW) {
            // All category contents in the same TV Show series were already checked.
            ret = true;
        } else if (getCountOfCategoryChildren() != 0) {
            int tvInfoCount = 0;
            int catCount;
            String baseSeriesName = null;
            String baseSeasonOrder = null;
            String baseSeasonName = null;

            // The scan stops at the first uncached index, so catCount ends as the number of
            // consecutive cached children, or 15 if all were present.
            for (catCount = 0 ; catCount < CATEGORY_COUNT_TVINFO ; catCount++) {
                BrowseMwListingResult child = StoreClientCacheAccessor.getCachedCategoryItem(getActivity(), mCategoryId, catCount);

                if (child == null) {
                    break;
                } else if ("category".equals(child.get("type"))) {
                    // There is category --- Not TVINFO type
                    return false;
                }

                // Children without a season order are neither counted nor compared, but they still
                // count toward catCount.
                String seasonOrder = child.get("tv_info_metadata_key_season_order");
                if (!TextUtils.isEmpty(seasonOrder)) {
                    String series = child.get("tv_info_metadata_key_series");
                    // The first child that has a season order sets the series that every later one
                    // must match.
                    if (baseSeriesName == null) {
                        baseSeriesName = series;
                    }

                    if (!series.equals(baseSeriesName)) {
                        // different series -- Not TVINFO type
                        return false;
                    }

                    String season = child.get("tv_info_metadata_key_season");
                    if (season == null) {
                        // A missing season is treated as "", so children lacking a season still
                        // match each other.
                        season = "";
                    }

                    // The first season-ordered child also fixes the season name and order that
                    // later children are compared against.
                    if (baseSeasonOrder == null) {
                        baseSeasonName = season;
                        baseSeasonOrder = seasonOrder;
                    }

                    if (baseSeasonOrder.equals(seasonOrder) && baseSeasonName.equals(season)) {
                        // It means the number of contents which is TVINFO type just increases.
                        tvInfoCount++;
                    } else {
                        // different season -- Not TVINFO type
                        return false;
                    }
                }
            }
            // Example: 3 cached children all in one season give 3 == 3, which is true. With 6
            // children, 5 of them matching and 1 without a season order, 5 >= 5 is true. With 4
            // children of which only 2 have a season order, the result is false.
            ret = ((tvInfoCount >= 5)
                    || (tvInfoCount == catCount));
        }
        return ret;
    }

    private void showCategoryThumbnail() {
        if (mCategoryType == Type.TVSHOW) {
            StoreClientDetailThumbnailView thumbnail = getCategoryThumbnailView();
            if (thumbnail != null) {
                thumbnail.setVisibility(View.VISIBLE);
                // An empty image URL falls back to the built-in small video icon.
                String url = mCategory.getImageUrl();
                if (TextUtils.isEmpty(url)) {
                    thumbnail.doStart(R.drawable.sols_item_content_video_small_icn);
                } else {
                    thumbnail.doStart(url);
                }
            }
        }
    }

    private void hideCategoryThumbnail() {
        StoreClientDetailThumbnailView thumbnail = getCategoryThumbnailView();
        if (thumbnail != null) {
            // Only stops the thumbnail; its visibility is left unchanged.
            thumbnail.doStop();
        }
    }

    private StoreClientDetailThumbnailView getCategoryThumbnailView() {
        return (StoreClientDetailThumbnailView) getView().findViewById(R.id.storeclient_category_header_thumbnail);
    }

    /**
     * listType is passed to setupListView and headerResId is the header layout. UNKNOWN carries -1
     * for both because it is not meant to be built.
     */
    private enum Type {
        UNKNOWN(-1, -1),
        CATEGORY(1, R.layout.storeclient_category_content_for_category),
        PRODUCT(10, R.layout.storeclient_category_content_for_product),
        TVSHOW(9, R.layout.storeclient_category_content_for_tv_show);


        public final int listType;
        public final int headerResId;

        private Type(int listType, int headerResId) {
            this.listType = listType;
            this.headerResId = headerResId;
        }
    }
}
