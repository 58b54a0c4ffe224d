package com.draratro.snei.vu.camclient;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * View of CAMClient browser.
 * This adapt screen size changing including orientation. 
 *
 */
class CamClientBrowserView extends LinearLayout {
    // ActionBar for control when size changing.
    private ActionBar mActionBar = null;

    public CamClientBrowserView(Context context,
            LayoutInflater aInflater, ActionBar aActionBar) {
        super(context);
        
        // The layout is inflated against this parent without attaching, so the layout params from
        // its XML root apply, and it is then added explicitly.
        View browser = aInflater.inflate(R.layout.camclientbrowseractivitylayout, this, false);
        
        addView(browser);
        
        mActionBar = aActionBar;
    }

    /**
     * Catching size changing event.
     * When actionbar overlays to main screen, actionbar should not be visible.
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is re-evaluated on every size change, including rotation and the change caused by
        // showing or hiding the action bar itself.
        super.onSizeChanged(w, h, oldw, oldh);
        
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        changeActionBarVisibility(shouldActionBarSetVisible(display));
    }

    /**
     * Make visible action bar.
     * @param isVisible 'true' : make visible.
     *                  'false': make invisible.
     */
    private void changeActionBarVisibility(boolean isVisible) {
        // Update action bar.
        if ( isVisible ) {
            mActionBar.show();
        } else {
            mActionBar.hide();
        }
    }
    
    /**
     * Judge correct action bar setting or not.
     * @param display Display object.
     * @return 'true' : action bar is visible.
     *         'false': action bar is not visible.
     */
    private boolean shouldActionBarSetVisible(Display display) {
        boolean res = true;
        // The bar is hidden only in landscape, on a screen that is not XLARGE, and when the view
        // height differs from the expected one. Portrait always shows it.
        if (   isOrientationLandscape(display)
                 // XLARGE size screen keeps the action bar in landscape mode.
              && !isXLargeScreen()
                 // Screen height is not expected.
              && getHeight() != getExpectedViewHeight(display)) {
            // Actionbar should not be visible.
            res = false;
        }
        return res;
    }

    /**
     * Get display size.
     * @param display Display object.
     * @return X size = display.getSize().x;
     *         Y size = display.getSize().y;
     */
    private Point getDisplaySize(Display display) {
        Point p = new Point();
        display.getSize(p);
        return p;
    }

    /**
     * Check orientation is landscape or not.
     * @param display Display object.
     * @return 'true': landscape
     *         'false' : portrait
     */
    private boolean isOrientationLandscape(Display display) {
        Point size = getDisplaySize(display);
        // A square display counts as portrait.
        return size.y < size.x;
    }

    /**
     * Check whether application is on XLARGE screen or not.
     * @return 'true' : This application is on XLARGE screen.
     *         'false': This application is not on XLARGE screen.
     */
    private boolean isXLargeScreen() {
        SolsConfig.OperationMode mode = SolsConfig.getOperationMode(this.getContext());
        return mode == SolsConfig.OperationMode.XLARGE_SCREEN;
    }

    /**
     * Get expected height of this view.
     * @param display Display object.
     * @return Expectable height of this view.
     */
    private int getExpectedViewHeight(Display display) {
        // Expected height.
        int expectedHeight = getDisplaySize(display).y;
        // The expected height depends on whether the bar is showing now. For example, a 720 px
        // tall display with a 50 px status bar and a 96 px bar gives 574 while it shows and 670
        // once it is hidden.
        if (mActionBar.isShowing()) {
            expectedHeight = expectedHeight - (getStatusBarHeight() + mActionBar.getHeight());
        } else {
            expectedHeight = expectedHeight - getStatusBarHeight();
        }
        return expectedHeight;
    }

    /**
     * Get statusbar height.
     * @return Height of status bar.
     */
    private int getStatusBarHeight() {
        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        // Top of the visible frame is below the status bar.
        return rect.top;
    }
}
