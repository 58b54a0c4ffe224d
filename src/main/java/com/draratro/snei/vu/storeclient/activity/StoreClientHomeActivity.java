/*
 * Hosts the store home screen: a drawer of fixed menu rows followed by root categories, and a
 * fragment container that shows either the store top page or a category page. doCreate makes sure
 * the activity is the task root, restores or initialises the root-category lists, then starts the
 * startup check. When startup succeeds, onStartupSuccessful either rebuilds the drawer from
 * restored lists or fetches root categories, whose callback fills the lists and builds the drawer.
 * mRootIdArray and mRootTitleArray stay parallel, with index 0 as the store top entry, and
 * mCurrentRootCategoryIndex picks the one shown. Drawer setup waits on mIsPendingDrawerPrepare
 * until the activity is active, and onResume finishes it.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionCreator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientStartupOperator;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.fragment.StoreClientBaseFragment;
import com.draratro.snei.vu.storeclient.fragment.StoreClientCategoryFragment;
import com.draratro.snei.vu.storeclient.fragment.StoreClientStoreTopFragment;
import com.draratro.snei.vu.storeclient.model.StoreClientListItemInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientAccountInfo;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.storeclient.utility.StoreClientRootCategoryGetter;
import com.draratro.snei.vu.storeclient.view.StoreClientDrawerController;
import com.draratro.snei.vu.storeclient.view.StoreClientDrawerListAdapter;
import com.draratro.snei.vu.tracker.GASessionManager;
import com.draratro.snei.vu.tracker.SolsTrackerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Store Home activity
 */
public class StoreClientHomeActivity extends StoreClientBaseActivity implements
        StoreClientRootCategoryGetter.IListener, AdapterView.OnItemClickListener,
        StoreClientStoreTopFragment.IListener, StoreClientDrawerController.OnDrawerSlideListener {

    /** Member reference to snapshot of account information */
    private StoreClientAccountInfo mAccountInfoCache = null;
    /** Root category retriever object */
    private StoreClientRootCategoryGetter mRootGetter = null;
    /** "Store Home" fragment */
    private StoreClientStoreTopFragment mStoreTopFragment = null;

    /** Extra key : ArrayList<String> of root category id */
    private static final String KEY_EXTRA_ID_ARRAY = "KEY_EXTRA_ID_ARRAY";
    /** Extra key : ArrayList<String> of root category name */
    private static final String KEY_EXTRA_TITLE_ARRAY = "KEY_EXTRA_TITLE_ARRAY";
    /** Extra key : int of current root category tab */
    private static final String KEY_EXTRA_DRAWER_INDEX = "KEY_EXTRA_DRAWER_INDEX";
    /** Extra key : StoreClientAccountInfo of account information */
    private static final String KEY_EXTRA_ACCOUNT_INFO = "KEY_EXTRA_ACCOUNT_INFO";
    /** Id array of root categories */
    private ArrayList<String> mRootIdArray = null;
    /** Name array of root categories */
    private ArrayList<String> mRootTitleArray = null;
    /** Flag of whether not to show data usage warning dialog */
    private boolean mSkipStartupWarning = false;
    /** Controller of drawer */
    private StoreClientDrawerController mDrawerController = null;
    /** Flag of whether it is pendding to prepare drawer */
    private boolean mIsPendingDrawerPrepare = false;
    /** Index of current displayed root category */
    private int mCurrentRootCategoryIndex = -1;

    /**
     * Creation sequence. Every path that ends early (relaunch, force close, account change)
     * returns before the startup check, and the first two also return before any list is created.
     */
    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // FragmentManager debug logging is turned on only outside commercial mode.
        if (!SolsConfig.commercialMode()) {
            FragmentManager.enableDebugLogging(true);
        }

        getActionBar().setDisplayUseLogoEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);

        // The relaunch below sets CHANGE_ENTRY_INTO_HOME, so the relaunched instance takes the
        // normal branch even if it is still not the task root, and the relaunch cannot repeat.
        final boolean changeEntryFlag = getIntent().getBooleanExtra(
                    "CHANGE_ENTRY_INTO_HOME", false);

        if (!isTaskRoot() && !changeEntryFlag) {
            // Not the task root: relaunch the store home activity as the root of a new,
            // cleared task, then destroy this instance.
            StoreClientConstants.errorLog(getClass().getSimpleName(),
                    "doCreate() isTaskRoot() = false");
            final Intent intent = new Intent(this, StoreClientHomeActivity.class);
            intent.putExtras(getIntent()); // if exists some extras.
            intent.putExtra("CHANGE_ENTRY_INTO_HOME", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish(); // forcibly destroy self.
        } else {

            // Finishing here happens before setContentView, so the home layout is never set;
            // onStartupSuccessful checks for that layout and returns.
            if (getIntent().getBooleanExtra(
                    "REQUEST_FORCE_CLOSE", false)) {
                StoreClientLogger.d(this,
                        "VU app closes because of EXTRA_REQUEST_FORCE_CLOSE.");
                finish();
                return;
            }

            // The tracking session is initialised with the application context before the recent
            // page view is recorded.
            GASessionManager.getInstance().initialized(
                    getApplicationContext());
            trackRecentPageView();

            // Sets the view.
            setContentView(R.layout.storeclient_home_screen);

            // The controller looks up views from the layout, so it must be built after
            // setContentView. It stays locked until createDrawer unlocks it once root categories
            // are known.
            mDrawerController = new StoreClientDrawerController(getDrawerLayout(),
                    findViewById(R.id.storeclient_list_fragment_container),
                    findViewById(R.id.drawer_wrap), this);
            mDrawerController.lock();

            // startupType stays 3 except on a new start with SKIP_MANUAL_SIGNIN, which gives 2.
            // onCreateStartupOperator maps 2 to RestartOperator and any other value to
            // StartupOperator.
            int startupType = 3;
            if (savedInstanceState != null) {
                // case 1: restored from previous state.
                mRootIdArray = savedInstanceState.getStringArrayList(KEY_EXTRA_ID_ARRAY);
                mRootTitleArray = savedInstanceState.getStringArrayList(KEY_EXTRA_TITLE_ARRAY);
                // Only the entry at index 0 is replaced with the current resource string. The
                // other titles keep the server names exactly as saved.
                if (mRootTitleArray.size() > 0) {
                    mRootTitleArray.remove(0);
                    // "Store Home" text is reloaded from resources.
                    mRootTitleArray.add(0,
                            getString(R.string.sols_strings_store_home_txt));
                }
                // switchActionBarLogoTitle reads mRootTitleArray, so the titles must be restored
                // before this call. A saved index of -1 or 0 shows the logo with no title.
                mCurrentRootCategoryIndex = savedInstanceState.getInt(KEY_EXTRA_DRAWER_INDEX);
                switchActionBarLogoTitle(mCurrentRootCategoryIndex);

                // Account info is saved only after onStartupSuccessful has created it, so a
                // missing key leaves nothing to compare. Any difference other than NONE restarts
                // the app instead of continuing startup.
                if (savedInstanceState.containsKey(KEY_EXTRA_ACCOUNT_INFO)) {
                    mAccountInfoCache = savedInstanceState.getParcelable(KEY_EXTRA_ACCOUNT_INFO);
                    // Restart if the account has changed since the state was saved.
                    if (mAccountInfoCache.check() != StoreClientAccountInfo.DiffType.NONE) {
                        transitionHomeAndRestartSolsApp();
                        return;
                    }
                }
                // On restore, the saved flag is used instead of the intent extra.
                mSkipStartupWarning = savedInstanceState.getBoolean(
                        "SKIP_DATA_USAGE_WARNING",
                        false);
            } else {
                // case 2: new start.
                mRootIdArray = new ArrayList<String>();
                mRootTitleArray = new ArrayList<String>();
                mSkipStartupWarning = getIntent().getBooleanExtra(
                        "SKIP_DATA_USAGE_WARNING",
                        false);
                if (getIntent().getBooleanExtra(
                        "SKIP_MANUAL_SIGNIN", false)) {
                    startupType = 2;
                }
            }
            doStartupCheck(startupType);

            createGoHomeButton();
        }
    }

    /**
     * If createDrawer ran while the activity was inactive, drawer preparation is finished here
     * through onStartupSuccessful. Because the lists are then non-empty, that path calls
     * createDrawer(null) and the lists are not appended twice. Existing rows are then refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPendingDrawerPrepare) {
            onStartupSuccessful();
        }
        redrawDrawer();
    }

    /**
     * Saves the parallel lists, the current index and the warning flag that doCreate restores.
     * Account info is saved only once it exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_EXTRA_DRAWER_INDEX, mCurrentRootCategoryIndex);
        outState.putStringArrayList(KEY_EXTRA_ID_ARRAY,
                mRootIdArray);
        outState.putStringArrayList(KEY_EXTRA_TITLE_ARRAY,
                mRootTitleArray);
        outState.putBoolean("SKIP_DATA_USAGE_WARNING",
                mSkipStartupWarning);
        if (mAccountInfoCache != null) {
            outState.putParcelable(KEY_EXTRA_ACCOUNT_INFO, mAccountInfoCache);
        }
    }

    /**
     * An intent for which isLaunchedFromHistory reports true is ignored entirely. Otherwise an
     * account change restarts the app before anything else is done.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (!isLaunchedFromHistory(intent)) {
            super.onNewIntent(intent);
            if (mAccountInfoCache != null) {
                if (mAccountInfoCache.check() != StoreClientAccountInfo.DiffType.NONE) {
                    transitionHomeAndRestartSolsApp();
                    return;
                }
            }

            // doCreate leaves the title list null only on the relaunch and force-close paths.
            if (this.mRootTitleArray == null) {
                // This activity will be destroyed soon,
                // so do nothing in onNewIntent().
                StoreClientLogger.d(this,
                        "This activity will be destroyed soon, so do nothing in onNewIntent().");
                return;
            }

            // A new intent brings the screen back to the store top page. If index 0 is already
            // shown, replaceWithTopFragment only clears the back stack.
            if (this.mRootTitleArray.size() > 0) {
                replaceWithTopFragment(0);
                setDrawerItemChecked(0);
                resetDrawerSelectedPos();
            }

            // When isUserAMonkey reports true, a launcher MAIN intent re-runs the startup check
            // with type 3 if the application is not yet validated.
            if (ActivityManager.isUserAMonkey()) {
                final String action = intent.getAction();
                final Set<String> category = intent.getCategories();
                if (action != null && action.equals(Intent.ACTION_MAIN)
                        && category != null
                        && category.contains(Intent.CATEGORY_LAUNCHER)) {
                    if (!getStoreApplication().isAlreadyValidate()) {
                        doStartupCheck(3);
                    }
                }
            }
        }
    }

    /**
     * Back is handled in this order: an open drawer closes; a root category page with an empty
     * back stack returns to the store top; anything else, such as a pushed category page or the
     * top page itself, goes to default handling.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerController != null && mDrawerController.isDrawerOpened()) {
            mDrawerController.closeDrawer();
            return;
        } else {
            final FragmentManager fm = getFragmentManager();
            if (mCurrentRootCategoryIndex > 0 && fm.getBackStackEntryCount() == 0) {
                // Go back to the store top page from a root category page.
                replaceWithTopFragment(0);
                setDrawerItemChecked(0);
                resetDrawerSelectedPos();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * While the drawer is open, left and right d-pad keys are consumed so they are not dispatched
     * any further.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mDrawerController.isDrawerOpened()) {
            final int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Forwards configuration changes to the drawer controller when it has been created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerController != null) {
            mDrawerController.changeConfiguration(newConfig);
        }
    }

    /**
     * The drawer is closed after restore, so a restored screen always starts with it shut.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDrawerController.closeDrawer();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle) Sync the toggle state after
     * onRestoreInstanceState has occurred.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerController.syncState();
    }

    /**
     * Also reached from onResume when drawer preparation is pending. The account snapshot is
     * refreshed each time, so later check() calls compare against the account at this moment.
     */
    @Override
    protected void onStartupSuccessful() {
        // The layout is not set when doCreate() ended early.
        if (this.findViewById(R.id.storeclient_home_relativelayout) == null) {
            return;
        }

        mAccountInfoCache = new StoreClientAccountInfo();
        mAccountInfoCache.update();

        // Restored lists skip the network fetch. createDrawer(null) leaves the lists unchanged and
        // only builds the drawer.
        if (mRootIdArray.size() > 0) {
            hideLoadingIndicator();
            createDrawer(null);
            invalidateOptionsMenu();
        } else {
            getRootCategory();
        }
    }

    /**
     * The drawer rows are redrawn only when the drawer adapter exists and session creation
     * succeeded.
     */
    @Override
    protected void onCreateUserSessionComplete(boolean isSuccess) {
        ListView list = (ListView) findViewById(R.id.storeclient_home_drawer_list);
        if (list.getAdapter() != null) {
            // update displayed list except case which is processed at function
            // onCreateSessionAutoSelectComplete() of StoreClientBaseActivity
            if (isSuccess) {
                redrawDrawer();
            }
        }
    }

    /**
     * Clearing mRootGetter makes the next getRootCategory build a fresh getter. Code 101 builds
     * the drawer from args; every other code goes to doHandleBrowseMWError.
     */
    @Override
    public void notifyRootCategoryGetComplete(int errorCode,
            List<BrowseMwListingResult> args) {
        mRootGetter = null;
        switch (errorCode) {
        case 101:
            hideLoadingIndicator();
            createDrawer(args);
            invalidateOptionsMenu();
            break;
        default:
            doHandleBrowseMWError(errorCode);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The drawer row of type drawer_my_videos provides this entry, so the item is removed from
        // the options menu.
        menu.removeItem(R.id.storeclient_menu_myvideos);

        if (!getStoreApplication().isAlreadyValidate()) {
        }
        return true;
    }

    /**
     * Replaces current fragment with new store top fragment.
     * @param index Index of root category
     */
    private void replaceWithTopFragment(int index) {
        // The back stack is cleared even when the index is unchanged, so choosing the shown root
        // category still drops pushed category pages.
        clearBackStack();
        if (index != mCurrentRootCategoryIndex) {
            switchActionBarLogoTitle(index);

            final Fragment fragment;
            // The store top fragment is created once and reused, and its page view is tracked only
            // on creation. A new category fragment is created, and its view tracked, on every
            // switch.
            if (index == 0) {
                if (mStoreTopFragment == null) {
                    mStoreTopFragment = new StoreClientStoreTopFragment();
                    GASessionManager.getInstance().trackPageView(
                            "browse/home", getApplicationContext());
                }
                fragment = mStoreTopFragment;
            } else {
                GASessionManager.getInstance().trackPageView(
                        "browse/category", this);
                fragment = StoreClientCategoryFragment.newFragment(mRootIdArray.get(index),
                        mRootTitleArray.get(index));
            }
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The fragment is tagged with its root id, which is "rootCategoryId" for index 0.
            ft.replace(R.id.storeclient_list_fragment_container, fragment,
                    mRootIdArray.get(index));
            ft.commit();
            // The index is updated before the CATEGORY_ID handling. A later call with the same
            // index therefore skips this block, including the pushed category.
            mCurrentRootCategoryIndex = index;

            // Open the category requested by the launching intent on top of the root
            // fragment, once only.
            final String defaultCategory = getIntent().getStringExtra(
                    "CATEGORY_ID");
            // Pending transactions are executed first so the root fragment is in place beneath the
            // pushed page. The extras are removed after reading so no later switch pushes the page
            // again. Because of the back stack entry, back returns to the root fragment.
            if (defaultCategory != null) {
                final FragmentManager fm = getFragmentManager();
                fm.executePendingTransactions();
                final String defaultTitle = getIntent().getStringExtra(
                        "CATEGORY_TITLE");
                getIntent().removeExtra("CATEGORY_TITLE");
                getIntent().removeExtra("CATEGORY_ID");

                final StoreClientCategoryFragment fragComp = StoreClientCategoryFragment
                        .newFragment(defaultCategory, defaultTitle);
                final FragmentTransaction ftComp = fm.beginTransaction();

                ftComp.replace(R.id.storeclient_list_fragment_container, fragComp);
                ftComp.addToBackStack(null);
                ftComp.commit();
                // Executing immediately lets getCurrentFragment see the pushed category fragment
                // right away.
                fm.executePendingTransactions();
            }
        }
    }

    /**
     * The row's tag carries its item info. Rows without info or without a type are ignored and
     * leave the drawer open. For the sign-in and my-videos rows, the current category row (index 0
     * when nothing is shown yet) is checked again, so the highlight stays on the shown category.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        final StoreClientListItemInfo itemInfo = (StoreClientListItemInfo) view.getTag();
        if (itemInfo != null) {
            String itemType = itemInfo.getType();
            if (itemType == null) {
                return;
            }
            int index;
            if (mCurrentRootCategoryIndex < 0) {
                index = 0;
            } else {
                index = mCurrentRootCategoryIndex;
            }

            if (itemType.equals("drawer_root_category")) {
                // The selection event is tracked only when the current index points inside the
                // title list.
                if (mCurrentRootCategoryIndex >= 0 && this.mRootTitleArray.size() > mCurrentRootCategoryIndex) {
                    GASessionManager.getInstance().trackEvent("Spinner drop down",
                            "Spinner category selected");
                }
                replaceWithTopFragment(itemInfo.getRootCategoriesPos());
            } else if (itemType.equals("drawer_sign_in")) {
                setDrawerItemChecked(index);
                if (isGuestSession()) {
                    sendGAEventOptionMenuSelected(
                            "sign in", "Drawer");
                    switchFromGuestToUserSession();
                }
            } else if (itemType.equals("drawer_my_videos")) {
                setDrawerItemChecked(index);
                sendGAEventOptionMenuSelected("go my collection",
                        "Drawer");
                final Intent intentForMyCollection = new Intent("com.sonyericsson.video.action.SHOW_COLLECTION");
                startActivity(intentForMyCollection);
            }
            mDrawerController.closeDrawer();
        }
    }

    /**
     * If no root categories are known yet, a successful session triggers the fetch, and a failure
     * only hides the indicator. Otherwise the result is passed to the fragment currently in the
     * container.
     */
    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        if (this.mRootIdArray.isEmpty()) {
            if (isSuccess) {
                getRootCategory();
            } else {
                hideLoadingIndicator();
            }
        } else {
            getCurrentFragment().onCreateSessionAutoSelectComplete(isSuccess);
        }
    }

    /**
     * The home button goes to the drawer controller. When the controller handles it, focus moves
     * to the drawer container so key navigation starts there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case android.R.id.home:
            ret = mDrawerController.selectOptionItems(item);
            if (ret) {
                final View drawer = findViewById(R.id.drawer_wrap);
                if (drawer != null) {
                    drawer.requestFocus();
                }
            }
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * The current fragment supplies the reserved intent when it can. Otherwise an intent carrying
     * SKIP_DATA_USAGE_WARNING is returned, which doCreate reads on a new start to set
     * mSkipStartupWarning.
     */
    @Override
    protected Intent createReservedIntent() {
        Intent ret = null;
        final StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            ret = fragment.createReservedIntent();
        }
        if (ret == null) {
            ret = new Intent();
            ret.putExtra("SKIP_DATA_USAGE_WARNING", true);
        }
        return ret;
    }

    /**
     * Shows the indicator of the fragment in the container, or the activity's own indicator while
     * the container is empty.
     */
    @Override
    protected void showLoadingIndicator() {
        final StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.showLoadingIndicator();
        } else {
            fragment.showLoadingIndicator();
        }
    }

    /**
     * Uses the same target choice as showLoadingIndicator. Before the first fragment commit, the
     * indicator shown by getRootCategory and the one hidden in notifyRootCategoryGetComplete are
     * therefore both the activity's.
     */
    @Override
    protected void hideLoadingIndicator() {
        final StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.hideLoadingIndicator();
        } else {
            fragment.hideLoadingIndicator();
        }
    }

    @Override
    protected boolean isLoadingIndicatorShowing() {
        final StoreClientBaseFragment fragment = getCurrentFragment();
        return (fragment == null) ? super.isLoadingIndicatorShowing() : fragment
                .isLoadingIndicatorShowing();
    }

    /**
     * Creates drawer
     * @param objects List of root categories getting from server
     */
    private void createDrawer(List<BrowseMwListingResult> objects) {
        // add root categories info
        if (objects != null) {
            // With a result list, the store home entry is put first with id "rootCategoryId",
            // followed by server items in order. For example, two results give lists of size 3,
            // shown in drawer rows 4 to 6. A null list reuses the lists already held.
            mRootTitleArray.add(getString(R.string.sols_strings_store_home_txt));
            mRootIdArray.add("rootCategoryId");
            for (int count = 0; count < objects.size(); count++) {
                BrowseMwListingResult item = objects.get(count);
                mRootTitleArray.add(item.get("name"));
                mRootIdArray.add(item.getId());
            }
        }

        // If the activity is not active, only the pending flag is set, and onResume completes the
        // drawer later.
        if (isActive()) {
            prepareDrawer();
            mDrawerController.unLock();
            mDrawerController.setOnDrawerSliderListener(this);
            final ActionBar actionbar = getActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            mIsPendingDrawerPrepare = false;

            // The show-drawer setting opens the drawer once and is then cleared, so it does not
            // open again automatically.
            if (SolsSettingsMgr.getShowDrawer(getApplicationContext())) {
                mDrawerController.openDrawer();
                SolsSettingsMgr.setShowDrawer(getApplicationContext(), false);
            }
        } else {
            mIsPendingDrawerPrepare = true;
        }
    }

    /** Clears back stack */
    private void clearBackStack() {
        // Popping the first entry inclusively removes every entry above it, leaving only the root
        // fragment.
        final FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            if (entry != null) {
                fm.popBackStack(entry.getId(), 1); // FragmentManager.POP_BACK_STACK_INCLUSIVE = 1
            }
        }
    }

    /** Retrieves root category and creates drawer */
    private void getRootCategory() {
        // The getter is reused while it is non-null; notifyRootCategoryGetComplete clears it when
        // a fetch completes.
        if (mRootGetter == null) {
            final StoreClientApplication app = getStoreApplication();
            mRootGetter = new StoreClientRootCategoryGetter(this,
                    app.getBrowseRetriever(), app.excludeCategories());
        }
        mRootGetter.get();
        showLoadingIndicator();
    }

    /**
     * Gets current fragment
     * @return Instance of current fragment
     */
    private StoreClientBaseFragment getCurrentFragment() {
        // Returns null when the container is empty. Any fragment placed there must extend
        // StoreClientBaseFragment for this cast.
        return (StoreClientBaseFragment) getFragmentManager()
                .findFragmentById(R.id.storeclient_list_fragment_container);
    }

    /** Track home page view if Intent.action is ACTION_SOLS_SHOW_HOME */
    private void trackRecentPageView() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME")) {
                SolsTrackerUtil.trackRecentPageView(this);
            }
        }
    }

    @Override
    protected void onPause() {
        // The drawer is closed whenever the activity pauses.
        super.onPause();
        mDrawerController.closeDrawer();
    }

    @Override
    protected final void doDestroy() {
        // The tracking session is reset before the base teardown runs.
        GASessionManager.getInstance().resetSessionManager();
        super.doDestroy();
    }

    /**
     * Redeem requests from the store top fragment open the redeem screen.
     */
    @Override
    public void onRedeemSelected() {
        launchRedeemScreen();
    }

    /**
     * Creates StartupOperator or RestartOperator depends on param
     */
    @Override
    protected StoreClientStartupOperator onCreateStartupOperator(StoreClientApplication app,
            Context context, StoreClientStartupOperator.IHandler handler, int startupType) {

        final StoreClientStartupOperator ret;
        // For example, a new start with SKIP_MANUAL_SIGNIN reaches this method with 2 and gets
        // RestartOperator, while restored starts use 3 and get StartupOperator.
        if (startupType == 2) {
            ret = new RestartOperator(app, context, handler, startupType);
        } else {
            ret = new StartupOperator(app, context, handler, startupType);
        }
        return ret;
    }

    /**
     * Startup operator which skips the startup warnings when requested.
     */
    private class StartupOperator extends StoreClientStartupOperator {
        public StartupOperator(StoreClientApplication app, Context context,
                IHandler handler, int startupType) {
            super(app, context, handler, startupType);
        }

        @Override
        protected boolean canShowUsageWarning() {
            // Reads the outer mSkipStartupWarning at call time. When it is set, both warnings are
            // suppressed; otherwise the base decision applies.
            return mSkipStartupWarning ? false : super.canShowUsageWarning();
        }

        @Override
        protected boolean canShowAppMovedToSdWarning() {
            return mSkipStartupWarning ? false : super.canShowAppMovedToSdWarning();
        }
    }

    /**
     * Startup operator for the restart procedure.
     */
    private class RestartOperator extends StartupOperator {
        /**
         * @param app Instance of application
         * @param context Instance of context
         * @param handler Callback handler which is notified when startup procedure is completed
         * @param startupType Type of startup
         */
        public RestartOperator(StoreClientApplication app, Context context,
                IHandler handler, int startupType) {
            super(app, context, handler, startupType);
        }

        @Override
        protected boolean doOperate() {
            // The steps run in this order: start account-manager monitoring, ask the session
            // creator to check service validity, then show the progress indicator.
            getApp().startMonitorAccountManager();
            getCreator().checkServiceValidity();
            onShowProgressIndicator();
            return true;
        }

        @Override
        protected StoreClientSessionCreator doCreateSessionCreator(
                StoreClientApplication app, int startupType) {
            // Returns a session creator with a new StartupListener. Because RestartOperator
            // extends StartupOperator, it also inherits the warning suppression above.
            return new StoreClientSessionCreator(app, startupType,
                    new StoreClientStartupOperator.StartupListener(), false);
        }
    }

    @Override
    public void onActionBarShow(boolean isHomeTop) {
        // Does nothing while the activity is finishing or has no action bar. When isHomeTop is
        // false, the action bar is hidden.
        if (!isFinishing()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isHomeTop);
                actionBar.setDisplayShowTitleEnabled(isHomeTop);
                actionBar.setDisplayShowHomeEnabled(isHomeTop);
                if (isHomeTop) {
                    // With a non-empty title, the title is reapplied and the home icon hidden;
                    // with an empty title, the title is hidden and the home icon stays shown.
                    if (!TextUtils.isEmpty(actionBar.getTitle())) {
                        actionBar.setTitle(actionBar.getTitle());
                        actionBar.setDisplayShowHomeEnabled(false);
                    } else {
                        actionBar.setDisplayShowTitleEnabled(false);
                    }
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * Gets drawer
     * @return Instance of drawer
     */
    private DrawerLayout getDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.storeclient_home_drawerlayout);
    }

    /**
     * Prepares drawer
     */
    private void prepareDrawer() {
        // The index falls back to 0 when nothing is shown yet. On a new start, -1 differs from 0,
        // so the store top fragment is committed. On restore, the saved index equals the current
        // one, so replaceWithTopFragment only clears the back stack.
        int index;
        if (mCurrentRootCategoryIndex < 0) {
            index = 0;
        } else {
            index = mCurrentRootCategoryIndex;
        }

        ListView list = (ListView) findViewById(R.id.storeclient_home_drawer_list);
        StoreClientDrawerListAdapter adapter = new StoreClientDrawerListAdapter(this);
        // The adapter receives the title list. Rows for root categories come after the fixed rows,
        // matching the offset in setDrawerItemChecked.
        adapter.setRootCategory(mRootTitleArray);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setDrawerItemChecked(index);
        replaceWithTopFragment(index);
    }

    /**
     * refresh drawer
     */
    private void redrawDrawer() {
        ListView list = (ListView) findViewById(R.id.storeclient_home_drawer_list);
        // Rows are refreshed only once prepareDrawer has set the adapter.
        if (list.getAdapter() != null) {
            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Resets current drawer selected position
     */
    private void resetDrawerSelectedPos() {
        final ListView list = (ListView) findViewById(R.id.storeclient_home_drawer_list);
        // The selection is posted so it runs on the list's message queue after the calling method
        // has returned, moving the drawer back to its first row.
        list.post(new Runnable() {
            @Override
            public void run() {
                // Scroll to top
                ((ListView) findViewById(R.id.storeclient_home_drawer_list)).setSelection(0);
            }
        });
    }

    /**
     * Index 0 (store top) checks row 4, and index 2 checks row 6.
     */
    private void setDrawerItemChecked(int index) {
        ListView list = (ListView) findViewById(R.id.storeclient_home_drawer_list);
        // Root categories follow the 4 fixed menu rows of the drawer list.
        list.setItemChecked(index + 4, true);
    }

    /**
     * Switches the action bar between the logo and the category title
     * @param categoryIndex store index of selected category in root category array
     */
    private void switchActionBarLogoTitle(int categoryIndex) {
        String title = null;
        // A root category index above 0 shows that category's title without the logo. Index 0 or
        // -1 shows the logo with a null title.
        if (categoryIndex > 0) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(true);
            title = mRootTitleArray.get(categoryIndex);
        } else {
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setDisplayUseLogoEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
        }
        getActionBar().setTitle(title);
    }
}
