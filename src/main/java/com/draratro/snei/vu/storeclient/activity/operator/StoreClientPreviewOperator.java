/*
 * Plays a product's preview video, first switching to a guest session when the application's
 * dealer reports automatic guest sessions. operate either asks the inherited session creator for a
 * guest session or goes straight to playVideo; the creator's outcome arrives in SwitchListener. If
 * the switch fails because the account age differs, the operator sets mShouldRestart and checks
 * the product through StoreClientProductDetailGetter. If the check succeeds, it plays the video
 * and waits for the player to return so the handler can restart the app. The operation ends in
 * notifyOperatorComplete, called either directly or from the dismiss listener of one of its own
 * dialogs, which are keyed by DialogId.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsQueryParameters;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailGetter;
import com.draratro.snei.vu.tracker.GASessionManager;

import java.util.List;

/**
 * Implements the product-getter listener so that product checks report back through
 * notifyProductGetComplete.
 */
public class StoreClientPreviewOperator extends StoreClientSwitchToGuestSessionOperator<StoreClientPreviewOperator.IHandler>
                                        implements StoreClientProductDetailGetter.Listener {

    /**
     * Adds onCompleted as the normal end of the operation; restart requests go through the
     * inherited doRestartApp instead.
     */
    public static interface IHandler extends StoreClientSwitchToGuestSessionOperator.IHandler {
        void onCompleted();
    }
    
    /**
     * Equals 1073741825 (bit 30 set, plus 1); onActivityResult compares against it to recognise
     * the return from a preview started after a session switch.
     */
    private static final int REQCODE_RESTART_AFTER_PREVIEW
        = (1 << 30) | 0x00001;
    
    /**
     * Set only when the guest-session switch fails with DIFFERENT_ACCOUNT_AGE; it decides whether
     * playback waits for a result and whether the dismiss handler of the fail-preview dialog asks
     * for a restart.
     */
    private boolean mShouldRestart;
    private final String mProductId;
    private final String mPreviewUrl;
    private final String mTitle; 
    private final int mStartPosition;
    
    /**
     * Created lazily by checkProductAvailable and reused on each retry from the unknown-error
     * dialog.
     */
    private StoreClientProductDetailGetter mProductGetter;
    
    public StoreClientPreviewOperator(StoreClientApplication app,
            Context context, final IHandler handler,
            String productId, String previewUrl, String title, int startPosition) {
        super(app, context, handler);
        
        mShouldRestart = false;
        mProductGetter = null;
        
        this.mProductId     = productId;
        this.mPreviewUrl    = previewUrl;
        this.mTitle         = title;
        this.mStartPosition = startPosition;
    }
    
    @Override
    protected StoreClientSessionCreator doCreateSessionCreator(StoreClientApplication app, int reqCode) {
        // Routes the creator's outcome to SwitchListener, so a successful switch leads to
        // playVideo and a cancel to completion without restart.
        return new StoreClientSessionCreator(app, reqCode, new SwitchListener(), true);
    }
    
    @Override
    public boolean operate() {
        // If the guest session is created automatically, switch to it before playback.
        // Otherwise, plays the preview right away.
        StoreClientApplication app = getApp();
        // The guest session is requested with empty strings for all five remaining arguments; its
        // result arrives later in SwitchListener, so true is returned before any playback starts.
        if (app.getNpDealer().isAutoGuestSession()) {
            getCreator().createGuestSession(NativeSession.SessionType.GUEST, "", "", "", "", "");
        } else {
            playVideo();
        }

        return true;
    }

    private void notifyOperatorComplete(boolean restartApp) {
        // ACCOUNT_AGE_DIFFERED is the only restart reason this operator reports.
        if (restartApp) {
            getHandler().doRestartApp(StoreClientSessionOperator.IHandler.RestartReason.ACCOUNT_AGE_DIFFERED);
        } else {
            getHandler().onCompleted();
        }
    }
    
    @Override
    public boolean onActivityResult(int reqCode, int resultCode, Intent data) {
        boolean ret = true;

        // Any other request code is left to the superclass, and its return value is passed back
        // unchanged.
        if (reqCode == REQCODE_RESTART_AFTER_PREVIEW) {
            // Notifies the caller of completion at once and ignores the result of stopping playback
            // because restarting its screen.  
            notifyOperatorComplete(true);
        } else {
            ret = super.onActivityResult(reqCode, resultCode, data);
        }

        return ret;

    }

    /**
     * Playback needs the country code from the current store session's account info; without it
     * the fail-preview dialog is shown and nothing is launched.
     */
    private void playVideo() {
        // Builds the uri of preview url.
        NativeSession session   =  NativeSessionMgr.getInstance()
                .currentSession(NativeClient.ApiType.STORE);
        AccountInfoTLV accInfo  = session.getAccountInfo();
        String countryCode      = null;

        if (accInfo != null) {
            countryCode = accInfo.getCountryCode();
        }else {
            StoreClientConstants.debugLog(getClass().getSimpleName()
                    , "The AccountInfoTLV was not acquired when the session expired.");
            showDialog(DialogId.FAILPREVIEW.id());
            return;
        }
        
        // The country code is added to the preview URL as query parameters before the string is
        // parsed into a Uri.
        String previewUriStr = SolsQueryParameters.addQueryParameters(mPreviewUrl, countryCode);
        Uri previewUri = Uri.parse(previewUriStr);
        playVideo(previewUri, mTitle, mStartPosition);
    }

    private void playVideo(Uri previewUri, String title, int startPosition) {

        // A null Uri shows the fail-preview dialog, the same outcome as missing account info.
        if (previewUri != null) {
            GASessionManager.getInstance().trackPageView(
                    "video/previewplayback", getContext());
            Intent intent = new Intent("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK");
            intent.setDataAndType(previewUri, "video/mp4");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra("com.sonyericsson.video.extra.START_POSITION", startPosition);
            // Check if the action is supported
            List<ResolveInfo> list = 
                    getContext().getPackageManager().queryIntentActivities(
                            intent, PackageManager.MATCH_DEFAULT_ONLY);
            // If no activity matches the custom preview action, the intent is rebuilt as a plain
            // ACTION_VIEW aimed at a fixed player component, in a new task, kept out of history
            // and recents; the rebuilt intent does not carry the start-position extra.
            if (list == null || list.isEmpty()) {
                // Fall back to the player activity with a plain view intent.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(previewUri, "video/mp4");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ComponentName comp = new ComponentName("com.sonyericsson.video",
                        "com.sonyericsson.video.player.PlayerActivity");
                intent.setComponent(comp);
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            if (mShouldRestart) {
                // If session had been switched,
                // wait for returning the activity as they (other apps) might return their status.
                getHandler().doStartActivityForResult(intent, REQCODE_RESTART_AFTER_PREVIEW);
            } else {
                // Without a switch the operation ends as soon as the player is launched;
                // mShouldRestart is false on this branch, so onCompleted is called.
                getHandler().doStartActivity(intent);
                notifyOperatorComplete(mShouldRestart);
            }
        } else {
            showDialog(DialogId.FAILPREVIEW.id());
        }

    }

    private void checkProductAvailable() {
        // The indicator stays up until notifyProductGetComplete hides it, which it does for every
        // result.
        onShowProgressIndicator();
        if (null == mProductGetter) {
            mProductGetter = new StoreClientProductDetailGetter(this, getApp().getBrowseRetriever());
        }
        // The lookup result arrives later in notifyProductGetComplete.
        mProductGetter.getProductInfo(mProductId, true);
    }
    
    private void onErrorGetProductInfo(int result) {
        // Maps getter result codes to dialogs: 107 to PRODUCT_NOT_FOUND, 112 to UNDER_AGE, and any
        // other code to UNKNOWN_ERROR, which offers a retry.
        switch (result) {

        case 107:
            showDialog(DialogId.PRODUCT_NOT_FOUND.id());
            break;

        case 112:
            showDialog(DialogId.UNDER_AGE.id());
            break;

        default:
            showDialog(DialogId.UNKNOWN_ERROR.id());
            break;
        }
    }
    
    @Override
    public void notifyProductGetComplete(int result, BrowseMwProduct browseMwProduct) {
        switch (result) {
        // Only result 101 continues to playback; playVideo still needs account info, so it may
        // still end in the fail-preview dialog.
        case 101:
            onHideProgressIndicator();
            playVideo();
            break;

        default:
            onHideProgressIndicator();
            onErrorGetProductInfo(result);
            break;
        }
    }

    public enum DialogId {
        FAILPREVIEW,
        PRODUCT_NOT_FOUND,
        UNDER_AGE, 
        UNKNOWN_ERROR;

        public int id() {
            // IDs run from 20480 for FAILPREVIEW to 20483 for UNKNOWN_ERROR, so reordering or
            // inserting constants changes the ID of every later one.
            return 20480 + ordinal();
        }

        /**
         * Linear search over the constants; it returns null for IDs outside the range, and
         * onCreateDialogFragment then hands those IDs to the superclass.
         */
        private static DialogId get(int id) {
            for (DialogId did : DialogId.values()) {
                if (did.id() == id) {
                    return did;
                }
            }
            return null;
        }
    }

    @Override
    public Dialog onCreateDialogFragment(int dialogId, Bundle bundle,
            SolsDialogFragment fragment) {
        
        DialogId dialogId1 = DialogId.get(dialogId);
        // IDs that this operator does not own go to the superclass, so the superclass's dialogs
        // still get created.
        return (dialogId1 != null) ?
                onCreateDialog(dialogId1, bundle, fragment)
                : super.onCreateDialogFragment(dialogId, bundle, fragment);
         
    }

    
    private Dialog onCreateDialog(DialogId did, Bundle bundle, SolsDialogFragment fragment) {

        Dialog dialog;
        switch (did) {
        case FAILPREVIEW:
            dialog = showFailPreviewDialog(fragment);
            break;
        case UNDER_AGE:
        // PRODUCT_NOT_FOUND and UNDER_AGE share one dialog with the same title and body text.
        case PRODUCT_NOT_FOUND:
            dialog = showProductNotAvailableDialog(R.string.sols_strings_error_dialog_title_txt
                    , R.string.sols_strings_dialog_body_under_age_txt, fragment);
            break;
        case UNKNOWN_ERROR:
            // Fall through
        default:
            // Also reached by any DialogId constant added later without its own case.
            dialog = showUnknowErrorDialog(fragment);
            break;
        }
        return dialog;
    }
    private Dialog showFailPreviewDialog(SolsDialogFragment fragment) {
        
        // The same listener serves both arguments; it ends the operation and restarts only if a
        // session switch set mShouldRestart.
        StoreClientDialogInterfaceListenerWrapper dialogListener = new StoreClientDialogInterfaceListenerWrapper() {

            @Override
            public void onHandle(DialogInterface dialog, boolean isButtonClick,
                    int which) {
                notifyOperatorComplete(mShouldRestart);
            }
        };
      
        @SuppressWarnings("deprecation")
        Dialog dialog = createAlertDialog(R.string.sols_strings_dialog_title_network_required_preview_txt,
                            R.string.sols_strings_dialog_content_network_required_preview_txt
                            , dialogListener
                            , dialogListener
                            , fragment);
        
        return dialog;
    }

    private Dialog showProductNotAvailableDialog(int titleId, int msgId, SolsDialogFragment fragment) {
        
        // Closing this dialog in any way restarts the app, even when no session switch occurred.
        StoreClientDialogInterfaceListenerWrapper dialogListener = new StoreClientDialogInterfaceListenerWrapper() {

            @Override
            public void onHandle(DialogInterface dialog, boolean isButtonClick,
                    int which) {
                notifyOperatorComplete(true);
            }
        };
        
        @SuppressWarnings("deprecation")
        Dialog dialog = createAlertDialog(titleId, msgId
                                            , dialogListener
                                            , dialogListener
                                            , fragment);
        
        return dialog;
    }

    private Dialog showUnknowErrorDialog(SolsDialogFragment fragment) {
        
        StoreClientDialogInterfaceListenerWrapper dialogListener = new StoreClientDialogInterfaceListenerWrapper() {

            @Override
            public void onHandle(DialogInterface dialog, boolean isButtonClick,
                    int which) {
                
                // Retry re-runs checkProductAvailable with the same getter, which shows the
                // progress indicator again; Cancel, or cancelling the dialog, restarts the app.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // retry retrieving the product info
                        checkProductAvailable();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                       // same as on cancel
                    default:
                        notifyOperatorComplete(true);
                        break;
                }
            }
        };
        
        // Built directly rather than through createAlertDialog, so the dialog can have separate
        // Retry and Cancel buttons plus a cancel listener.
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getContext(), fragment);
        builder.setTitle(R.string.sols_strings_dialog_title_notes_txt);
        builder.setMessage(R.string.sols_strings_error_retrieving_data_txt);
        
        builder.setPositiveButton(R.string.sols_strings_button_retry_txt, dialogListener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, dialogListener);
        builder.setOnCancelListener(dialogListener);
        
        Dialog dialog = builder.create();
        
        return dialog;
    }
    

    /**
     * Each override runs the superclass handling first, except for the DIFFERENT_ACCOUNT_AGE
     * error, which is handled here in full.
     */
    protected class SwitchListener extends SwitchToGuestListener {
        
        protected SwitchListener() {
            super();
        }
        
        @Override
        protected void doHandleSucceeded() {
            super.doHandleSucceeded();
            // Playback begins only after the inherited success handling has run.
            playVideo();
        }

        @Override
        protected void doHandleCancelled() {
            super.doHandleCancelled();
            notifyOperatorComplete(false);
        }
        
        @Override
        public void onHandleError(StoreClientSessionCreator.IListener.Error error) {
            // Hides the progress indicator for every error before the error is examined.
            onHideProgressIndicator();
            
            switch (error) {
            case DIFFERENT_ACCOUNT_AGE:
                // Continue
                mShouldRestart = true;
                SolsSettingsMgr.resetAutoGuestInfo(getContext());
                checkProductAvailable();
                break;
                
            default:
                // Other errors keep the inherited handling; this operator does not call
                // notifyOperatorComplete for them.
                super.onHandleError(error);
            }
        }
    }
}
