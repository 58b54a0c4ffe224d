/*
 * Debug-only launcher screen whose buttons each fire an ACTION_SOLS_SHOW_CAM intent; in commercial
 * mode it closes at once without showing a layout. onCreate inflates the layout, then setupButtons
 * wires six buttons to one shared listener. The listener reads which screen to ask for from the
 * tapped view's content description and sends it as the intent's category.
 */
package com.draratro.snei.vu.common.debugmodesettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;

public class CamClientLauncherActivity extends Activity {

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent("ACTION_SOLS_SHOW_CAM");
            // The content description must be set on each button in the layout, because its text
            // is the only thing that tells the receiver which screen was picked.
            i.addCategory(v.getContentDescription().toString());
            CamClientLauncherActivity.this.startActivity(i);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SolsConfig.commercialMode()) {
            finish();
        } else {
            setContentView(R.layout.debugmode_camclient_launcher);
            setupButtons();
        }
    }

    private void setupButtons() {
        findViewById(R.id.debug_account_management_btn).setOnClickListener(
                mListener);
        findViewById(R.id.debug_create_account_btn).setOnClickListener(
                mListener);
        findViewById(R.id.debug_enter_edit_billing_info_btn).setOnClickListener(
                mListener);
        findViewById(R.id.debug_forgot_password_btn).setOnClickListener(
                mListener);
        findViewById(R.id.debug_legal_terms_btn).setOnClickListener(
                mListener);
        findViewById(R.id.debug_redemption_voucher_btn).setOnClickListener(
                mListener);
    }

}
