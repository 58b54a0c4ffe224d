/*
 * Lets a signed-in user give a product a star rating and sends that rating to the store.
 * onConfirmContinue checks the account and whether rating is supported. onHandleProductInfo then
 * reads the product's SKU annotations and opens either the rating dialog or a not-found error.
 * When the user submits, notifyCloseDialog reads the RatingBar and calls
 * SolsRatingClient.voteRating, and the result comes back through a Handler. That Handler closes
 * the activity on success or shows a network error. Every dialog is opened by integer id through
 * showDialogIfPossible, and onCreateDialogFragment turns each id back into a Dialog.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RatingBar;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsRatingClient;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwSku;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientRatingDialogCreator;

public class StoreClientFiveStarRateActivity extends StoreClientProductMediatorActivity implements StoreClientRatingDialogCreator.RatingDialogCloseListener {

    /**
     * Dialog ids passed to showDialogIfPossible and matched in onCreateDialogFragment; any id not
     * listed here goes to the superclass.
     */
    private final static int FIVESTAR_RATE_DIALOG_ID = 1;
    private static final int NOT_SIGN_IN_ERR_DIALOG_ID = 2;
    private static final int NOT_SUPPORTED_ERR_DIALOG_ID = 3;
    private static final int NOT_FOUND_ERR_DIALOG_ID = 4;
    private static final int NETWORK_ERR_DIALOG_ID = 5;

    @Override
    protected int onGetStartupErrorDialogTitle() {
        return R.string.sols_strings_error_dialog_title_txt;
    }

    @Override
    protected int onGetStartupErrorDialogMessage() {
        // Reuses the same text as the NOT_SIGN_IN_ERR_DIALOG_ID dialog.
        return R.string.sols_strings_dialog_content_rate_failed_not_sign_in_txt;
    }

    @Override
    protected boolean onConfirmContinue(){
        boolean ret = false;
        // Sign-in is checked first, so a signed-out user sees the sign-in error even where rating
        // is unsupported; only the unsupported branch hides the progress dialog.
        if(!isRegisteredProperAccount()){
            showDialogIfPossible(NOT_SIGN_IN_ERR_DIALOG_ID);
        }else if(!getStoreApplication().isRatingSupported()){
            hideProgressDialog();
            showDialogIfPossible(NOT_SUPPORTED_ERR_DIALOG_ID);
        }else{
            ret = true;
        }
        return ret;
    }


    @Override
    protected void onHandleProductInfo(BrowseMwProduct info) {
        // The point of this method is checking whether the product can be rated or not.
        final BrowseMwSku[] skuInfo = info.getSkus();
        // A product with no SKUs is treated the same as a product that was not found.
        if(skuInfo.length <= 0){
            showDialogIfPossible(NOT_FOUND_ERR_DIALOG_ID);
        }else {
            // Any SKU's annotation decides, so a rented product can be rated as a bought one.
            // A missing or non-numeric value makes parseLong throw instead of showing a dialog.
            long annotation = 0;
            for (BrowseMwSku sku : skuInfo) {
                annotation |= Long.parseLong(sku.get("Annotation"));
            }
            // The int mask is sign-extended to long, so every bit from 30 upwards is tested.
            if( ((ANNOTATION_ALREADY_PURCHASED | ANNOTATION_PREVIOUSLY_PURCHASED) & annotation) > 0){
                showDialogIfPossible(FIVESTAR_RATE_DIALOG_ID);
            }else{
                // annotation shows the product is not purchased
                showDialogIfPossible(NOT_FOUND_ERR_DIALOG_ID);
            }
        }
    }

    @Override
    protected void onHandleError(final Error error) {
        // Only these two error kinds have their own dialogs; every other error falls through to
        // the network error dialog.
        switch(error){
            case NOT_REGISTERED_ACCOUNT:
                showDialogIfPossible(NOT_SIGN_IN_ERR_DIALOG_ID);
                break;
            case NOT_FOUND_PRODUCT:
                showDialogIfPossible(NOT_FOUND_ERR_DIALOG_ID);
                break;
            default:
                showNetworkErrDialog();
                break;
        }
    }

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target){
        Dialog ret = null;
        switch(id){
            case FIVESTAR_RATE_DIALOG_ID:
                // The activity implements RatingDialogCloseListener, so notifyCloseDialog receives
                // how the rating dialog was closed.
                ret = StoreClientRatingDialogCreator.createRatingDialog( getVideoTitle(), this, this, target );
                break;
            case NOT_SIGN_IN_ERR_DIALOG_ID:
                ret = createErrorDialog( R.string.sols_strings_error_dialog_title_txt,
                        R.string.sols_strings_dialog_content_rate_failed_not_sign_in_txt, target);
                break;
            case NOT_SUPPORTED_ERR_DIALOG_ID:
                ret = createErrorDialog( R.string.sols_strings_error_dialog_title_txt,
                        R.string.sols_strings_dialog_content_rate_failed_unsupported_txt, target);
                break;
            case NOT_FOUND_ERR_DIALOG_ID:
                ret = createErrorDialog( R.string.sols_strings_error_dialog_title_txt,
                        R.string.sols_strings_dialog_content_rate_failed_video_not_found_txt, target);
                break;
            case NETWORK_ERR_DIALOG_ID:
                // The network error pairs the offline-mode title with the network error text.
                ret = createErrorDialog( R.string.sols_strings_offline_mode_dialog_title_txt,
                        R.string.sols_strings_error_network_error_txt, target);
                break;
            default:
                ret =  super.onCreateDialogFragment(id, args, target);
                break;
        }

        return ret;
    }


    private void showNetworkErrDialog(){
        showDialogIfPossible(NETWORK_ERR_DIALOG_ID);
    }

    /**
     * The float rating is truncated toward zero, so 3.5 stars is sent as 3.
     */
    private void voteRateInformation(float rate){
        final SolsRatingClient ratingClinet = SolsRatingClient.getInstance();
        // voteRating hands its result to the Handler, which handles the success and failure codes.
        ratingClinet.voteRating(getProductId(), (int)rate, StoreClientFiveStarRateActivity.this, createRatingHandler());
    }

    private Handler createRatingHandler(){
        // The no-argument Handler binds to the Looper of the thread that creates it, and
        // handleMessage runs on that thread.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 10:
                        // Vote succeeded.
                        hideProgressDialog();
                        Toast.makeText(StoreClientFiveStarRateActivity.this,
                                R.string.sols_strings_toast_my_review_completed_txt, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 100:
                        // Vote failed.
                        hideProgressDialog();
                        // On failure the activity stays open, showing the network error dialog
                        // instead of finishing.
                        showNetworkErrDialog();
                        break;
                    default:
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * 1<<30 is 0x40000000, and 1<<31 overflows to Integer.MIN_VALUE. For example, annotation
     * 0x40000000 ANDed with the sign-extended mask 0xFFFFFFFFC0000000 gives 0x40000000, which is
     * above 0 and opens the rate dialog.
     */
    private final static  int ANNOTATION_PREVIOUSLY_PURCHASED = (1<<30);
    private final static  int ANNOTATION_ALREADY_PURCHASED    = (1<<31);

    // //////////////////////////////////////
    // RatingDialogCloseListener

    @Override
    public void notifyCloseDialog(AlertDialog dialog,
            Reason reason) {
        switch(reason){
            case PRESS_POSITIVE_KEY:
                // Submit button pressed.
                showProgressDialog(false);
                // The RatingBar is looked up inside the closing dialog, so the dialog's layout
                // must contain R.id.fivestar_ratebar.
                final RatingBar bar = (RatingBar)dialog.findViewById(R.id.fivestar_ratebar);
                voteRateInformation( bar.getRating() );
                break;
            case PRESS_NEGATIVE_KEY:
            // Cancel and Back both close the activity without voting; any other close reason is
            // ignored.
            case PRESS_BACK_KEY:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isRegisteredProperAccount(){
        // Both the sign-in id and the password must be non-null and non-empty; an id with an empty
        // password still returns false.
        boolean ret = false;
        final String signInId = SolsSettingsMgr.getSignInID(this);
        final String password = SolsSettingsMgr.getSignInPasswd(this);
        if(signInId != null && signInId.length() > 0){
            if(password != null && password.length() > 0){
                ret = true;
            }
        }
        return ret;
    }

}
