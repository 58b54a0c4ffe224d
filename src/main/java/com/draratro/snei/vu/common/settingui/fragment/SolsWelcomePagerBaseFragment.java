/*
 * Base for the welcome pages. onCreateView inflates the layout named by getScreenResourceId, and
 * onViewCreated then hands that view to setUpWelcomeScreen. Subclasses supply the layout and the
 * set-up but not the lifecycle order.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of the welcome pager pages. Each page inflates its own layout and sets up its
 * buttons once the view is in place, so getView() already returns it during the set-up.
 */
public abstract class SolsWelcomePagerBaseFragment extends SolsWelcomeBaseFragment {

    /**
     * @return the layout of this page.
     */
    protected abstract int getScreenResourceId();

    /**
     * Sets up the page's views.
     *
     * @param baseView the inflated page layout.
     */
    protected abstract void setUpWelcomeScreen(View baseView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the page view to the container itself;
        // attaching it here too would add it twice.
        return inflater.inflate(getScreenResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set-up runs after the base call and after onCreateView has returned, so getView() is
        // already non-null inside setUpWelcomeScreen.
        super.onViewCreated(view, savedInstanceState);
        setUpWelcomeScreen(view);
    }
}
