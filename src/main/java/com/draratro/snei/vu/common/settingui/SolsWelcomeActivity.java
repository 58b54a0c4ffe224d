/*
 * Hosts the welcome flow: a ViewPager of setting-UI pages backed by SolsSettinguiPagerAdapter,
 * plus a one-dialog manager that its fragments reach through SolsWelcomeBaseFragment. Pages end
 * the flow through finishActivityWithResult, which records a result code and optional Intent and
 * then finishes. Showing a dialog depends on two flags: mIsWindowAttached, set in onCreate and
 * cleared on detach, and mIsActiveFlag, true between onResume and onPause. A dialog requested
 * while not active is held and shown on the next resume.
 */
package com.draratro.snei.vu.common.settingui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * SolsWelcomeActivity
 */
public class SolsWelcomeActivity extends FragmentActivity implements SolsDialogFragment.IListener {

    private Dialog mDlg = null;
    /**
     * A dialog requested while the activity was not active, shown by onResume; only the latest
     * such request is kept.
     */
    private Dialog mIgnoredDlg = null;
    private boolean mIsActiveFlag = false;
    private boolean mIsWindowAttached = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before anything else so that finishing by any path without an explicit result
        // reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        super.onCreate(savedInstanceState);
        mIsWindowAttached = true;

        // When recreated from saved state the activity finishes at once instead of rebuilding its
        // pages, leaving the cancelled result in place.
        if (savedInstanceState != null) {
            finish();
        } else {
            GASessionManager.getInstance().trackPageView("entry/welcome", this);

            setContentView(R.layout.settingui_welcome_base);

            preparePager(null, 0);
            getActionBar().hide();

            View decorView = getWindow().getDecorView();
            // These flags only change layout, letting content extend behind the status and
            // navigation bars; they do not hide the bars.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActiveFlag = true;
        if (mIgnoredDlg != null) {
            // Cleared first so the dialog is not shown again on a later resume after showDialog
            // has taken it over as mDlg.
            Dialog dlg = mIgnoredDlg;
            mIgnoredDlg = null;
            showDialog(dlg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActiveFlag = false;
    }

    /**
     * Can call showDialog or not.
     * @return true: Can call showDialog now.
     */
    protected boolean canShowDialog() {
        return mIsWindowAttached;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsWindowAttached = false;
        dismissDialog();
    }

    public boolean isActive() {
        return mIsActiveFlag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The pager position and adapter are carried over into the freshly inflated layout, so the
        // user stays on the same page.
        ViewPager vp = getViewPager();
        int pos = vp.getCurrentItem();
        PagerAdapter adapter = vp.getAdapter();
        // Detach the adapter before the layout is rebuilt, then reattach it at the same page.
        vp.setAdapter(null);

        setContentView(R.layout.settingui_welcome_base);
        preparePager(adapter, pos);
    }

    @Override
    public void onBackPressed() {
        ViewPager vp = getViewPager();
        // Back from any later page returns to the first page; only on the first page does it end
        // the flow with result code 3.
        if (vp.getCurrentItem() > 0) {
            vp.setCurrentItem(0);
        } else {
            setResult(3);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public void moveNextPage() {
        ViewPager vp = getViewPager();
        int cPos = vp.getCurrentItem();
        if (cPos < vp.getAdapter().getCount()) {
            vp.setCurrentItem(++cPos);
        }
    }

    /**
     * This method is called when SolsDialogFragment calls.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialogFragment(int dialogId, Bundle data, SolsDialogFragment fragment) {
        return null;
    }

    @Override
    public void onDismiss(int dialogId, DialogInterface dialog) {

    }

    public void finishActivityWithResult(int resultCode) {
        this.finishActivityWithResult(resultCode, null);
    }

    public void finishActivityWithResult(int resultCode, Intent data) {
        // The isFinishing guard keeps a second call from overwriting the result that an earlier
        // call already set.
        if (!this.isFinishing()) {
            setResult(resultCode, data);
            finish();
        }
    }

    public void showDialog(Dialog dialog) {
        if (!canShowDialog()) {
            return; //not show dialog
        }
        if (!isActive()) {
            mIgnoredDlg = dialog;
            return;
        }
        if (mDlg != null) {
            // Only one dialog is shown at a time: the previous one is dismissed before the new one
            // replaces it.
            dismissDialog();
        }
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDlg = null;
            }
        };
        mDlg = dialog;
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    public void dismissDialog() {
        if (mDlg != null) {
            // The listener is removed before dismissing so the old dialog's dismiss callback
            // cannot clear mDlg after it refers to a newer dialog.
            mDlg.setOnDismissListener(null);
            mDlg.dismiss();
            mDlg = null;
        }
        // The pending dialog is cleared too, so a dialog queued while paused never appears after
        // this call.
        if (mIgnoredDlg != null) {
            mIgnoredDlg.setOnDismissListener(null);
            mIgnoredDlg.dismiss();
            mIgnoredDlg = null;
        }
    }

    private void preparePager(PagerAdapter adapter, int initPos) {
        ViewPager vp = getViewPager();
        vp.setAdapter(
                adapter == null ? new SolsSettinguiPagerAdapter(getSupportFragmentManager()) : adapter);
        // A new adapter starts on page 0, so the position is set only for a later page.
        if (initPos > 0) {
            vp.setCurrentItem(initPos);
        }
    }

    private ViewPager getViewPager() {
        // Looked up on each call because onConfigurationChanged replaces the content view and the
        // pager with it.
        return (ViewPager) findViewById(R.id.welcome_base_viewpager);
    }
}
