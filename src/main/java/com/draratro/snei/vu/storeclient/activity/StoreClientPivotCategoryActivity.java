/*
 * Shows a product's cast and crew, then the other titles of the member the user picks, as
 * fragments in android.R.id.content. doCreate checks the intent, shows a loading indicator and
 * asks for the startup check. The members fragment is added only when onStartupSuccessful arrives.
 * onPivotItemSelected stores the picked member in the application and swaps in the titles fragment
 * on the back stack. Loading indicator calls and the session result go to whichever
 * StoreClientBaseFragment is in the container, or to the activity itself while none is.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storebrowsemw.BrowseMwCategory;
import com.draratro.snei.vu.storeclient.fragment.StoreClientBaseFragment;
import com.draratro.snei.vu.storeclient.fragment.StoreClientPivotCategoryFragment;
import com.draratro.snei.vu.storeclient.fragment.StoreClientPivotContentsListFragment;
import com.draratro.snei.vu.tracker.GASessionManager;
import com.draratro.snei.vu.tracker.GATrackerConstants;

/**
 * Shows the cast and crew of one product (PRODUCT_ID, PRODUCT_TITLE) and, for the member the user
 * picks, the member's other titles. Both lists are fragments in android.R.id.content: the titles
 * replace the members, and back returns to the members.
 */
public class StoreClientPivotCategoryActivity extends StoreClientBaseActivity
        implements StoreClientPivotCategoryFragment.IListener {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // The intent (kept across recreation) names the product.
        if (getIntent().getStringExtra("PRODUCT_ID") == null) {
            // no product to pivot on: finish before any UI is built.
            finish();
            return;
        }

        // Shown until the startup check is done; onStartupSuccessful removes it by its id.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        getLayoutInflater().inflate(R.layout.storeclient_loading_indicator, root);

        // The rest of the setup waits for onStartupSuccessful.
        doStartupCheck(3);
    }

    @Override
    protected void onStartupSuccessful() {
        GASessionManager.getInstance().trackPageView(GATrackerConstants.PageView.BROWSE_PIVOT, this);

        // Goes to a restored fragment if there is one, otherwise to the activity's own indicator.
        // The view inflated in doCreate is then removed as well.
        hideLoadingIndicator();
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.removeView(findViewById(R.id.storeclient_loading_indicator));

        createGoHomeButton();

        // A fragment restored with the activity stays.
        if (getCurrentFragment() == null) {
            addPivotCategoryFragment();
        }
    }

    /**
     * Shows the other titles of the member the user picked.
     */
    @Override
    public void onPivotItemSelected(BrowseMwCategory category) {
        // The member is kept in the application rather than handed to the fragment, which is made
        // with no arguments.
        getStoreApplication().setPivotCategory(category);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(android.R.id.content, new StoreClientPivotContentsListFragment());
        // Added to the back stack, so back pops the titles and shows the members again.
        ft.addToBackStack(null);
        ft.commit();
        // Runs at once, so getCurrentFragment returns the titles fragment straight after this
        // call.
        fm.executePendingTransactions();
    }

    /**
     * The product has no cast or crew to show: the screen closes.
     */
    @Override
    public void onPivotListEmpty() {
        finish();
    }

    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            // Only the fragment in front hears the result. When there is none, the result is
            // dropped.
            fragment.onCreateSessionAutoSelectComplete(isSuccess);
        }
    }

    @Override
    protected void showLoadingIndicator() {
        // The fragment shown now, if any, has the indicator.
        StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.showLoadingIndicator();
        } else {
            fragment.showLoadingIndicator();
        }
    }

    @Override
    protected void hideLoadingIndicator() {
        StoreClientBaseFragment fragment = getCurrentFragment();
        if (fragment == null) {
            super.hideLoadingIndicator();
        } else {
            fragment.hideLoadingIndicator();
        }
    }

    @Override
    protected boolean isLoadingIndicatorShowing() {
        StoreClientBaseFragment fragment = getCurrentFragment();
        // Uses the same routing as show and hide, so all three agree on which indicator they mean.
        return (fragment == null)
                ? super.isLoadingIndicatorShowing() : fragment.isLoadingIndicatorShowing();
    }

    private StoreClientBaseFragment getCurrentFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // A fragment of any other type in the container counts as none.
        return (fragment instanceof StoreClientBaseFragment)
                ? (StoreClientBaseFragment) fragment : null;
    }

    private void addPivotCategoryFragment() {
        StoreClientPivotCategoryFragment fragment = StoreClientPivotCategoryFragment.newFragment(
                getIntent().getStringExtra("PRODUCT_ID"),
                getIntent().getStringExtra("PRODUCT_TITLE"), false);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment);
        ft.commit();
        // Runs the add at once, so a later call cannot add a second one.
        fm.executePendingTransactions();
    }
}
