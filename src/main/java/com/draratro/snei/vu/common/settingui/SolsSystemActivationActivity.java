package com.draratro.snei.vu.common.settingui;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.common.settingui.fragment.SolsSystemActivationFragment;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * SystemActivation view for SOLS
 */
public class SolsSystemActivationActivity extends SolsBaseActivity {
    private static final String TAG = "SOLS";

    /**
     * Finishes early without cached account info. The fragment is added only on a fresh start;
     * after a configuration change the fragment manager restores it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GASessionManager.getInstance().trackPageView("settings/activation/entry", this);
        // Assign a new title
        this.setTitle(this.getText(R.string.sols_strings_settings_sysact_title_txt));
        // RESULT_OK is set before the account check, so even the early finish below reports
        // success to the caller.
        setResult(RESULT_OK, new Intent());

        // Without cached account info the activation view can't be shown.
        if (!SolsSettingsMgr.isUserAccountInfoCached(this)) {
            finish();
            return;
        }
        // Enable the back button in the ActionBar
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Now attach the activation fragment. If we were created from scratch
        // we replace anything there and attach the fragment.
        // On later recreates due to configuration change we will be re-attached.
        if (savedInstanceState == null) {
            SolsSystemActivationFragment systemActivationFragment = new SolsSystemActivationFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(android.R.id.content, systemActivationFragment, null);
            ft.commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Don't start search while Preferences is open.
        return false;
    }

    /**
     * A missing handler is only logged and the exception is swallowed, so callers see no error and
     * nothing is started.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity not found: " + e);
        }
    }

    @Override
    public Dialog onCreateDialogFragment(final int dialogId, final Bundle bundle, final SolsDialogFragment solsDialogFragment) {
        super.onCreateDialogFragment(dialogId, bundle, solsDialogFragment);

        // Let the fragment create the dialog.
        SolsSystemActivationFragment systemActivationFragment = (SolsSystemActivationFragment) getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Assumes android.R.id.content holds the SolsSystemActivationFragment; the base class
        // dialog is discarded in favour of the fragment's.
        Dialog dlg = systemActivationFragment.onCreateDialogFragment(dialogId, bundle, solsDialogFragment);
        return dlg;
    }
}
