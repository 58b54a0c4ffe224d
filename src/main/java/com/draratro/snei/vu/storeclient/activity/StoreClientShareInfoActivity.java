/*
 * Resolves a product through the mediator base class, then hands it to the share launcher or maps
 * a failure to one of three error dialogs. It also decides whether the stored account counts as
 * registered. The activity finishes whenever an activity it started returns a result.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.activity.utility.StoreClientShareInfoLauncher;

/**
 * Activity that shares the information of a video.
 */
public class StoreClientShareInfoActivity extends StoreClientProductMediatorActivity {

    /**
     * Dialog ids passed to showDialogIfPossible and turned into dialogs by onCreateDialogFragment;
     * other ids fall through to the base class.
     */
    private static final int NOT_SIGN_IN_ERR_DIALOG_ID = 1;

    private static final int NOT_FOUND_ERR_DIALOG_ID = 2;

    private static final int NETWORK_ERR_DIALOG_ID = 3;


    @Override
    protected void onHandleProductInfo(BrowseMwProduct product) {
        // The launcher receives both this activity and the product.
        StoreClientShareInfoLauncher.launch(this, product);
    }

    @Override
    protected void onHandleError(StoreClientProductMediatorActivity.Error error) {
        switch(error) {
            case NOT_REGISTERED_ACCOUNT:
                showDialogIfPossible(NOT_SIGN_IN_ERR_DIALOG_ID);
                break;

            case NOT_FOUND_PRODUCT:
                showDialogIfPossible(NOT_FOUND_ERR_DIALOG_ID);
                break;
            // Any error value not listed above shows the network error dialog.
            default:
                showDialogIfPossible(NETWORK_ERR_DIALOG_ID);
                break;
        }
    }

    @Override
    protected int onGetStartupErrorDialogTitle() {
        return R.string.sols_strings_error_dialog_title_txt;
    }

    @Override
    protected int onGetStartupErrorDialogMessage() {
        // The startup error dialog reuses the same not-signed-in text as dialog 1.
        return R.string.sols_strings_dialog_content_share_failed_not_sign_in_txt;
    }

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
        Dialog dialog;
        switch(id) {
            case NOT_SIGN_IN_ERR_DIALOG_ID:
                dialog = createErrorDialog(R.string.sols_strings_error_dialog_title_txt,
                        R.string.sols_strings_dialog_content_share_failed_not_sign_in_txt, target);
                break;
            case NOT_FOUND_ERR_DIALOG_ID:
                dialog = createErrorDialog(R.string.sols_strings_error_dialog_title_txt,
                        R.string.sols_strings_dialog_content_share_failed_video_not_found_txt, target);
                break;
            case NETWORK_ERR_DIALOG_ID:
                dialog = createErrorDialog(R.string.sols_strings_error_network_error_dialog_title_txt,
                        R.string.sols_strings_error_network_error_txt, target);
                break;
            default:
                dialog = super.onCreateDialogFragment(id, args, target);
                break;
        }
        return dialog;
    }

    @Override
    protected boolean isRegisteredProperAccount() {
        // A stored birthday alone counts as registered; otherwise both sign-in ID and password
        // must be non-empty, so no birthday with ID "a" and an empty password returns false.
        SolsSettingsMgr.DateStrings dateBirth = SolsSettingsMgr.getBirthday(this);
        boolean ret = false;
        
        
        if (dateBirth != null) {
            ret = true;
        } else {
            String signInId = SolsSettingsMgr.getSignInID(this);
            String signInPw = SolsSettingsMgr.getSignInPasswd(this);
            
            if (signInId != null && signInId.length() > 0
                    && signInPw != null && signInPw.length() > 0) {
                ret = true;
            }
        }
        
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes regardless of request or result code, so returning from any started activity
        // closes this screen.
        finish();
    }

}
