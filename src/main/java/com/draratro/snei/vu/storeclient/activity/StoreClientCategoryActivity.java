package com.draratro.snei.vu.storeclient.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.fragment.StoreClientBaseFragment;
import com.draratro.snei.vu.storeclient.fragment.StoreClientCategoryFragment;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * Shows one category. The fragment lives in android.R.id.content and is always looked up from
 * there, so only one may be added.
 */
public class StoreClientCategoryActivity extends StoreClientBaseActivity {
    //CHECKSTYLE:OFF

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // On recreation, copy the saved id and title back into the intent so addCategoryFragment
        // reads them the same way as on first launch.
        if (savedInstanceState != null) {
            getIntent().putExtra("CATEGORY_ID",
                    savedInstanceState.getString("CATEGORY_ID"));
            getIntent().putExtra("CATEGORY_TITLE",
                    savedInstanceState.getString("CATEGORY_TITLE"));
        } else {
            // error check.
            final String categoryId = getIntent().getStringExtra("CATEGORY_ID");
            // Only checked on first launch. A missing id finishes before any UI is built or the
            // startup check runs.
            if (categoryId == null) {
                // category id did not supply. finish activity now.
                finish();
                return;
            }
        }

        // show loading indicator at this timing.
        // it will be hide, when category or home fragment start to create.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        // Added straight into the content view. onStartupSuccessful removes it again by its id.
        getLayoutInflater().inflate(R.layout.storeclient_loading_indicator, root);

        // check if startup data is ready
        this.doStartupCheck(3);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // don't add for first getting action failure
        if (this.getCategoryFragment() == null &&
                isAddedOperator(StoreClientDialogId.BASEACTIVITY_BASEID) == false) {
            addCategoryFragment();
        }
    }

    @Override
    protected void onStartupSuccessful() {
        // pv manage
        GASessionManager.getInstance().trackPageView("browse/category", this);

        // here we know startup data is ready, hide loading indicator now.
        hideLoadingIndicator();

        // remove loading indicator from the content.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        root.removeView(this.findViewById(R.id.storeclient_loading_indicator));

        // create GoHome
        createGoHomeButton();

        // add categoryFragment here when onResume is not called
        if (getCategoryFragment() == null && this.isActive()) {
            addCategoryFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Bundle b = getIntent().getExtras();
        // Saves every intent extra, so CATEGORY_ID and CATEGORY_TITLE survive recreation and
        // doCreate can restore them.
        outState.putAll(b);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
        // Requires the category fragment to be present. A null fragment throws here.
        getCategoryFragment().onCreateSessionAutoSelectComplete(isSuccess);
    }

    private StoreClientCategoryFragment getCategoryFragment() {
        return (StoreClientCategoryFragment) getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    protected Intent createReservedIntent() {
        StoreClientBaseFragment fragment = this.getCategoryFragment();
        // Before the fragment exists, the activity's own intent is used.
        return (fragment != null)? fragment.createReservedIntent() : this.getIntent();
    }

    @Override
    protected void showLoadingIndicator() {
        // Because fragment's status may be changed every time, check for fragment every time
        // here.
        StoreClientBaseFragment fragment = this.getCategoryFragment();

        if (fragment == null) {
            super.showLoadingIndicator();
        } else {
            fragment.showLoadingIndicator();
        }
    }

    @Override
    protected void hideLoadingIndicator() {
        // Because fragment's status may be changed every time, check for fragment every time here.
        StoreClientBaseFragment fragment = this.getCategoryFragment();
        if (fragment == null) {
            super.hideLoadingIndicator();
        } else {
            fragment.hideLoadingIndicator();
        }
    }

    @Override
    protected boolean isLoadingIndicatorShowing() {
        // Because fragment's status may be changed every time, check for fragment every time here.
        StoreClientBaseFragment fragment = this.getCategoryFragment();
        return (fragment == null)
                ? super.isLoadingIndicatorShowing() : fragment.isLoadingIndicatorShowing();
    }

    private void addCategoryFragment() {

        final String categoryId = getIntent().getStringExtra("CATEGORY_ID");
        final String categoryTitle = getIntent().getStringExtra("CATEGORY_TITLE");

        StoreClientCategoryFragment fragment =
                StoreClientCategoryFragment.newFragment(categoryId, categoryTitle);

        FragmentManager fm = this.getFragmentManager();

        // append
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(android.R.id.content, fragment);
        ft.commit();
        // Runs the add at once, so getCategoryFragment sees the fragment immediately and a later
        // call cannot add a duplicate.
        fm.executePendingTransactions();
    }


}
