/*
 * Hosts the debug settings fragment as the whole content view and routes dialog creation and the
 * options menu to it. onCreate adds the fragment only on a first start. onCreateDialogFragment and
 * onMenuItemSelected then look it up by the content container id and hand their work to it. In
 * commercial mode the activity finishes before any fragment is added.
 */
package com.draratro.snei.vu.common.debugmodesettings;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;

public class DebugModeSettingsActivity extends SolsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SolsConfig.commercialMode()) {
            finish();
        } else {
            // On recreation the fragment manager restores the earlier fragment, so adding another
            // one here would stack a second copy.
            if (savedInstanceState == null) {
                // no re-load
                DebugModeSettingsFragment fragment = new DebugModeSettingsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, fragment, null);
                ft.commit();
            }
        }
    }

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
        super.onCreateDialogFragment(id, args, target);
        // Assumes the fragment is present, which holds only after the non-commercial path of
        // onCreate; the fragment builds the date or time picker for the id.
        DebugModeSettingsFragment fragment = (DebugModeSettingsFragment) getFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.onCreateDialogFragment(id, args, target);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The Reset item has group, id and order 0, and onMenuItemSelected resets for any selected
        // item without checking its id.
        menu.add(0, 0, 0, "Reset");
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        DebugModeSettingsFragment fragment = (DebugModeSettingsFragment) getFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.reset();
        return true;
    }

}
