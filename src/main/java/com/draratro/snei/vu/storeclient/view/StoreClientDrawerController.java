package com.draratro.snei.vu.storeclient.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.utility.StoreClientBidiUtil;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * Control all the operation of Drawer UI
 */
public class StoreClientDrawerController {
    /**
     * At full open (slideOffset 1) the root view scales to 1.0 - 0.1 * 1 = 0.9, and to 0.95 at
     * half open.
     */
    private static final float SCALE_BASE = 1.0f;
    private static final float SCALE_FACTOR = 0.1f;
    /**
     * The action bar is reported as shown only while slideOffset is below 0.05, so it hides almost
     * as soon as the drawer starts to move.
     */
    private static final float ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD = 0.05f;
    private OnDrawerSlideListener mOnDrawerSliderListener = null;
    private View mRootView;
    private View mDrawer;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawerLayout;
    private float mTranslationFactor;

    /**
     * constructor
     * @param drawerLayout must not be null
     * @param rootView    must not be null
     * @param drawer    must not be null
     * @param activity must not be null
     */
    public StoreClientDrawerController(final DrawerLayout drawerLayout,
            View rootView,
            final View drawer,
            final Activity activity) {
        // All four arguments are checked before any field is assigned, so a failed call leaves
        // nothing half set.
        if ((rootView == null) || (drawerLayout == null) || (drawer == null) || (activity == null)) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mDrawerLayout = drawerLayout;
        mRootView = rootView;
        mDrawer = drawer;
        // With these flags the content is laid out under the status bar, which is why the root and
        // drawer views get explicit top margins below.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout stays non-focusable while the drawer is closed. The slide handler reads this
        // flag to tell whether the closed state has already been handled.
        mDrawerLayout.setFocusable(false);
        mDrawerLayout.setScrimColor(activity.getResources().getColor(R.color.drawer_dimmer_color));
        setUpNavigationDrawer(drawerLayout, activity);
        final View actionbar = getActionBarView(activity);
        if (actionbar != null) {
            // Margins are recomputed after every action bar layout because its height is only
            // known once it is laid out. If the action bar view is not found, margins are never
            // adjusted.
            actionbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v,
                        int left,
                        int top,
                        int right,
                        int bottom,
                        int oldLeft,
                        int oldTop,
                        int oldRight,
                        int oldBottom) {
                    adjustRootViewMargin(activity);
                    adjustDrawerViewMargin(activity);
                }
            });
        }
    }

    /**
     * select option item
     * @param item must not be null
     * @return boolean
     */
    public boolean selectOptionItems(MenuItem item) {
        boolean ret = false;
        // While the drawer is locked, the toggle never sees the item and this returns false.
        if ((mToggle != null) && (mDrawerLayout.getDrawerLockMode(mDrawer) == DrawerLayout.LOCK_MODE_UNLOCKED)) {
            ret = mToggle.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * @param newConfig .
     */
    public void changeConfiguration(Configuration newConfig) {
        // The factor is a resource value that can differ per configuration, so it is reloaded on
        // every configuration change.
        loadTranslationFactor();
        if (mToggle != null) {
            mToggle.onConfigurationChanged(newConfig);
        }
    }

    public interface OnDrawerSlideListener {
        
        /**
         * to decide if need show action bar :
         * when not need show action bar it will disappear
         * @param needShow. Show action bar if value is true.
         */
        void onActionBarShow(boolean needShow);
    }

    /**
     * set drawer slide listener
     * @param drawer value
     */
    public void setOnDrawerSliderListener(OnDrawerSlideListener drawer) {
        this.mOnDrawerSliderListener = drawer;
    }

    /**
     * lock the drawer
     */
    public void lock() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * unlock the drawer
     */
    public void unLock() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Synchronize the state of the drawer indicator/affordance with the linked DrawerLayout.
     */
    public void syncState() {
        if (mToggle != null) {
            mToggle.syncState();
        }
    }

    /**
     * open the drawer
     */
    public void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * close the drawer
     */
    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }

    /**
     * check whether the drawer is opened
     * @return boolean
     */
    public boolean isDrawerOpened() {
        boolean ret = false;
        if (mDrawerLayout != null && mDrawer != null) {
            ret = mDrawerLayout.isDrawerOpen(mDrawer);
        }
        return ret;
    }

    /**
     *  Place the root view below the status bar and the action bar.
     */
    private void adjustRootViewMargin(Activity activity) {
        // The root view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
        int oldTop = param.topMargin;
        // For example, a 56 px action bar plus a 24 px status bar gives a top margin of 80.
        int newTop = getActionBarHeight(activity) + getStatusBarHeight(activity);
        // Left, right and bottom margins are forced to 0, replacing any values from the layout.
        param.setMargins(0, newTop, 0, 0);
        // The relayout is posted rather than requested inside this layout callback. It happens
        // only when the margin changed, so repeated action bar layouts do not trigger repeated
        // requests.
        if (oldTop != newTop) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mRootView.requestLayout();
                }
            });
        }
    }

    /**
     *  Place the drawer view below the status bar.
     */
    private void adjustDrawerViewMargin(Activity activity) {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mDrawer.getLayoutParams();
        int oldTop = param.topMargin;
        int newTop = getStatusBarHeight(activity);
        param.setMargins(0, newTop, 0, 0);
        if (oldTop != newTop) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mDrawer.requestLayout();
                }
            });
        }
    }

    private void setUpNavigationDrawer(DrawerLayout drawerLayout, final Activity activity) {
        mToggle = new ActionBarDrawerToggle(
            activity,
            drawerLayout,
            R.string.sols_strings_more_txt,
            R.string.sols_strings_less_txt) {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // The layout is focusable only while open, so the drawer content can take focus.
                mDrawerLayout.setFocusable(true);
                drawerView.requestFocus();
                GASessionManager.getInstance().trackEvent("Drawer", "open");
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                mDrawerLayout.setFocusable(false);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Translation, scaling and action bar callbacks apply only while unlocked. The
                // closed check below runs either way.
                if (mDrawerLayout.getDrawerLockMode(mDrawer) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    float transitionFactor = mTranslationFactor;
                    // In a mirrored layout the root view shifts the other way.
                    if (StoreClientBidiUtil.isMirror(mRootView.getContext(), mRootView)) {
                        transitionFactor = -mTranslationFactor;
                    }
                    // For example, width 1000 px, factor 0.3 and offset 0.5 give a shift of 150
                    // px.
                    mRootView.setTranslationX(slideOffset * mRootView.getMeasuredWidth() * transitionFactor);
                    float scaleFactor = SCALE_BASE - SCALE_FACTOR * slideOffset;
                    mRootView.setScaleX(scaleFactor);
                    mRootView.setScaleY(scaleFactor);
                    if (mOnDrawerSliderListener != null) {
                        mOnDrawerSliderListener.onActionBarShow(slideOffset < ACTION_BAR_HIDE_SLIDE_POS_THRESHOLD);
                    }
                }
                /**
                 * Treat a fully slid back drawer as closed
                 * when the layout is not focusable.
                 */
                if (slideOffset == 0 && !mDrawerLayout.isFocusable()) {
                    onDrawerClosed(drawerView);
                }
            }
        };
        // The factor is loaded before the listener is attached, so the first slide already uses
        // it.
        loadTranslationFactor();
        drawerLayout.setDrawerListener(mToggle);
        drawerLayout.setDrawerShadow(R.drawable.sols_drawer_frame_icn, GravityCompat.START);
    }

    /**
     *  get the action bar height
     *  @param activity must not be null
     */
    private int getActionBarHeight(Activity activity) {
        View v = getActionBarView(activity);
        // This reads the current layout bounds, so it gives 0 before the action bar has been laid
        // out.
        return v == null ? 0 : v.getBottom() - v.getTop();
    }

    /**
     *  get the action bar after create
     *  @return View
     */
    private View getActionBarView(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("null activity is not allowed");
        }
        // The framework view is looked up by name. A 0 id means it does not exist, and null is
        // returned.
        final int actionBarViewResId = activity.getResources().getIdentifier("action_bar", "id", "android");
        final View actionBarView;
        if (actionBarViewResId == 0) {
            actionBarView = null;
        } else {
            actionBarView = activity.getWindow().findViewById(actionBarViewResId);
        }
        return actionBarView;
    }

    /**
      *  get the status bar height
      */
    private int getStatusBarHeight(Activity activity) {
        int height = 0;
        final int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, leaving the height at 0.
        if (statusBarId > 0) {
            height = activity.getResources().getDimensionPixelSize(statusBarId);
        }
        return height;
    }

    private void loadTranslationFactor() {
        TypedValue val = new TypedValue();
        // The dimen resource must hold a float-typed value for getFloat to read it.
        mRootView.getContext().getResources().getValue(R.dimen.drawer_translation_factor, val, true);
        mTranslationFactor = val.getFloat();
    }
}
