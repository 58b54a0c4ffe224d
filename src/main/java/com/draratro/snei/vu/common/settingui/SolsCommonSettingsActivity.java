package com.draratro.snei.vu.common.settingui;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.fragment.SolsCommonSettingsFragment;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * Settings activity for SOLS
 *
 */
public class SolsCommonSettingsActivity extends SolsBaseActivity implements SolsCommonSettingsFragment.IListener {
    @SuppressWarnings("unused")
    private static final String TAG = "SOLS";

    /**
     * Finishes before adding any fragment when no account info is cached. On recreation the
     * fragment manager restores the existing fragment, so a new one is added only when
     * savedInstanceState is null.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GASessionManager.getInstance().trackPageView("browse/settings", this);
        // Without cached account info the settings view can't be shown.
        if (!SolsSettingsMgr.isUserAccountInfoCached(this)) {
            finish();
            return;
        }
        // Assign a new title
        this.setTitle(this.getText(R.string.sols_strings_psv_settings_title_txt));
        // Enable the back button in the ActionBar
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Now attach the settings fragment. If we were created from scratch
        // we replace anything there and attach the fragment.
        // On later recreates due to configuration change we will be re-attached.
        if (savedInstanceState == null) {
            SolsCommonSettingsFragment commonSettingsFragment = new SolsCommonSettingsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(android.R.id.content, commonSettingsFragment, null);
            ft.commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Don't start search while Preferences is open.
        return false;
    }

    @Override
    public Dialog onCreateDialogFragment(final int dialogId, final Bundle bundle, final SolsDialogFragment solsDialogFragment) {
        // The base class result is discarded; the fragment's dialog is returned instead.
        super.onCreateDialogFragment(dialogId, bundle, solsDialogFragment);

        // Assumes android.R.id.content holds the SolsCommonSettingsFragment added in onCreate;
        // dialog creation is delegated to it.
        SolsCommonSettingsFragment preferenceFragment = (SolsCommonSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        Dialog dlg = preferenceFragment.onCreateDialogFragment(dialogId, bundle, solsDialogFragment);
        return dlg;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every result is forwarded to the settings fragment; nothing is handled here.
        SolsCommonSettingsFragment preferenceFragment = (SolsCommonSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        preferenceFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finishActivityWithResult(int result) {
        // The result is set before finish so the caller receives it.
        setResult(result);
        finish();
    }
}
