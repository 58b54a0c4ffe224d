/*
 * Routes a user whose account info is cached when the activity is created: to the common settings
 * screen when both a saved sign-in ID and password are non-empty, to the welcome screen when no
 * guest info is set, and otherwise to the sign-in dialog. A sign-in runs createUserSession on a
 * background AsyncThread, whose SessionError comes back through a handler to handleSessionError,
 * which either opens settings or posts a dialog id to mHandlerForDialog. The error dialogs built
 * in onCreateDialogFragment either reopen the sign-in dialog (message 3), finish with a result
 * code, or open a browser screen through an implicit intent. The sign-in listener writes the
 * mInput/mAuto/mSave fields before it starts the worker thread that reads them.
 */
package com.draratro.snei.vu.common.settingui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.dialog.EULACertDialogUtility;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.dialog.SolsSigninDialogFragment;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

/**
 * Account entry activity. Goes to the common settings view when a sign-in ID
 * and password are saved, otherwise shows the welcome screen or the sign-in dialog.
 */
public class SolsAccountEntryActivity extends SolsBaseActivity {
	
	// Request for SolsCommonSettingsActivity
	private static final int REQ_ID_START_ACTIVITY_SETTING_COMMON = 100;
	// Request code passed to the sign-in dialog
	private static final int REQ_ID_START_CREATENEWACCOUNT = 101;
	// Request for camclient
	private static final int REQ_ID_START_CAMCLIENT = 102;
    // Request for showing welcome activity
    private static final int REQ_ID_START_WELCOME = 103;
	// Request for showing UID support activity
    private static final int REQ_ID_START_LINKING_UID = 104;


	// Internal data
    private String mInputUserId = null;
    /**
     * Typed password, used for the session call and also saved as the temporary sign-in password
     * when the UID error dialog's OK button opens the linking screen.
     */
    private String mInputPasswd = null;
    /**
     * Checkbox values from the sign-in dialog, passed unchanged into createUserSession by
     * AsyncThread.
     */
    private boolean mAutoSignin = false;
    private boolean mSavePasswd = false;
    
	/**
	 * Receives AsyncThread's result; created lazily on the first sign-in and reused for later
	 * attempts.
	 */
	private Handler mHandler = null;
	/**
	 * A Handler built without a Looper binds to the thread constructing the activity, so worker
	 * threads such as the one in doAcceptEULA can post here and have dialogs shown on that thread;
	 * each message's what is the dialog id to show.
	 */
	private Handler mHandlerForDialog = new Handler() {
        
        @Override
        public void handleMessage(Message aMsg) {
            switch (aMsg.what) {
            // The sign-in dialog needs a new fragment carrying this activity's listener, so it is
            // built here; every other id is passed on without a prebuilt fragment.
            case 3: // sign-in dialog
                showDialogIfPossible(aMsg.what, createSignInDialog(aMsg.what));
                break;
            default:
                showDialogIfPossible(aMsg.what);
                break;                
            }

        }
    };
    /**
     * Lets a worker thread close a dialog by id, as doAcceptEULA does for the 258 wait dialog.
     */
    private Handler mHandlerForCloseDialog = new Handler() {
        
        @Override
        public void handleMessage(Message aMsg) {
            closeDialog(aMsg.what);
        }
    };

	
    ///////////////////////////////////////////////////////////////////////////
    // Basic Activity Methods
    ///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        // Set before anything else so that any early finish below returns RESULT_CANCELED unless a
        // later setResult replaces it.
        setResult(Activity.RESULT_CANCELED);
		
		super.onCreate(savedInstanceState);
		
		// If current saved IDs do not exist, this activity will not supply this functionality
		if ( !SolsSettingsMgr.isUserAccountInfoCached(this) ) {
			// Without cached account info there is nothing to route, so the caller just gets
			// RESULT_CANCELED.
			finish();
			return;
		} else {
		    String signinID = SolsSettingsMgr.getSignInID(this);
		    String passwd = SolsSettingsMgr.getSignInPasswd(this);
		    
		    // A recreated instance finishes instead of routing a second time.
		    if (savedInstanceState != null) {
		        finish();
		    } else {
		        
		        // Both values must be non-empty; a saved ID with an empty password falls through
		        // to the guest checks below.
		        if (signinID != null && signinID.length() > 0 &&
		                passwd != null && passwd.length() > 0) {
		            // Default sign-in ID and password exist.
		            goToSolsCommonSettingsView();
		        } else if (SolsSettingsMgr.isSetGuestInfo(this) == false && 
		        		SolsSettingsMgr.isSetAutoGuestInfo(this) == false) {
                    // Reached only when neither guest info nor auto guest info is set; the welcome
                    // result is handed back to the caller unchanged in onActivityResult.
                    Intent intent = new Intent(this, SolsWelcomeActivity.class);
                    startActivityForResult(intent, REQ_ID_START_WELCOME);		            
		        } else {
		            // Posting instead of showing directly defers the sign-in dialog until onCreate
		            // has returned.
		            mHandlerForDialog.sendEmptyMessage(3);
		        }

		    }
		}
	}
	
    @Override
    public void onBackPressed() {
        // Back reports result 3, the same code used when sign-in is cancelled or the settings
        // screen ends normally.
        setResult(3);
        super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Dialog callback method
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
        Dialog dialog;
        // Maps each dialog id to a builder; any id not listed here falls to the superclass. Ids 8
        // and 49 give the same EULA dialog: handleSessionError posts 49, while onActivityResult
        // posts 8 when settings returns 49.
        if (48 == id) {
            dialog = createAlertDialog(this, 48,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);

        } else if (8 == id || 49 == id) {
            // Standard EULA dialog whose accept button calls doAcceptEULA.
            dialog = createEulaDialog(target); 

        } else if (50 == id ) {
            dialog = createEulaDialogForSubAccount(target);

        } else if (51 == id) {
            dialog = createAlertDialog(this, 51,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);
            
        } else if (112 == id) {
            dialog = createAlertDialog(this, 112,
                    onClickListenerToFinishApp(), onCancelListenerToFinishApp(), target);
            
        } else if (80 == id) {
            dialog = createAlertDialog(this, 80,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);

        } else if (81 == id) {
            dialog = createAlertDialog(this, 81,
                    onClickListenerToFinishApp(), onCancelListenerToFinishApp(), target);

        } else if (258 == id) {
            // Non-cancelable spinner shown while doAcceptEULA runs.
            dialog = createWaitDialog(getText(R.string.sols_strings_sys_please_wait_txt), target); 

        } else if ( 257 == id) {
            // Non-cancelable spinner shown while AsyncThread creates the user session; closed by
            // the async handler.
            dialog = createWaitDialog(getText(R.string.sols_strings_authenticating_account_information_txt), target); 
        
        } else if (1024 == id) {
            dialog = createAlertDialog(this, 1024,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);
        
        
        } else if ( 1025 == id) {
            dialog = createAlertDialog(this, 1025,
                    onClickListenerToFinishApp(), onCancelListenerToFinishApp(), target);
            
        } else if ( 1026 == id) {
            dialog = createAlertDialog(this, 1026,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);

        } else if ( 1027 == id) {
            dialog = createAlertDialog(this, 1027,
                    onClickListenerToShowRegister(), onCancelListenerToShowRegister(), target);
            
        } else if  ( 144 == id) {
            dialog = createAlertDialog(this, 144,
                    onClickListenerToPasswordReset(), onCancelListenerToPasswordReset(), target);
        
        } else if ( 82 == id) {
            dialog = createAlertDialog(this, 82,
                    onClickListenerForUIDErrorDialog(), onCancelListenerForUIDErrorDialog(), target);

        } else {
            dialog = super.onCreateDialogFragment(id, args, target);
        }
        return dialog;
    }
    
    /**
     * Every alert gets an OK button wired to the given click listener and the given cancel
     * listener; only the title and message depend on the id. Ids 144 and 82 also add a Cancel
     * button that shares the same click listener, so those listeners must branch on which button
     * was pressed.
     */
    private static AlertDialog createAlertDialog(Context aContext, int dialogUsage, 
            DialogInterface.OnClickListener aDialogListener, DialogInterface.OnCancelListener aCancelListener,
            SolsDialogFragment target) {
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(aContext, target);

        builder.setPositiveButton(R.string.sols_strings_button_ok_txt, aDialogListener);
        builder.setOnCancelListener(aCancelListener);
        switch (dialogUsage) {

        // Console registration required 
        case 48:
            builder.setTitle(R.string.sols_strings_error_failed_register_account_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_could_not_register_account_txt);
            break;

                    // network error during sign-in
        case 80:
            builder.setTitle(R.string.sols_strings_error_network_error_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_network_error_txt);
            break;

            // Account registration failed due to suspended device. 
        case 112:
            builder.setTitle(R.string.sols_strings_error_failed_register_account_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_failed_register_suspended_device_txt);
            break;

            // Account registration failed due to suspended account. 
        case 51:
            builder.setTitle(R.string.sols_strings_error_failed_register_account_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_failed_register_suspended_account_txt);
            break;

            // Server maintenance. 
        case 81:
            builder.setTitle(R.string.sols_strings_dialog_title_server_maintenance_txt);
            builder.setMessage(R.string.sols_strings_dialog_content_server_maintenance_txt);
            break;

        case 1024:
            builder.setTitle(R.string.sols_strings_error_suspended_account_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_suspended_account_txt);

            break;

        case 1025:
            builder.setTitle(R.string.sols_strings_error_suspended_device_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_suspended_device_txt);
            break;

        case 1026:
            builder.setTitle(R.string.sols_strings_error_incorrect_id_passward_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_incorrect_id_passward_txt);
            break;

        case 1027:
            builder.setTitle(R.string.sols_strings_error_network_error_dialog_title_txt);
            builder.setMessage(R.string.sols_strings_error_network_error_txt);
            break;

        case 144:
            builder.setTitle(R.string.sols_strings_dialog_title_update_password_txt);
            builder.setMessage(R.string.sols_strings_error_update_password_txt);
            builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, aDialogListener);
            break;

            // UID error
        case 82:
            builder.setTitle(R.string.sols_strings_dialog_title_account_linking_required_txt);
            builder.setMessage(R.string.sols_strings_dialog_content_account_linking_required_txt);
            builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, aDialogListener);
            break;
       // An unexpected id is logged but still yields a dialog with only the OK button and icon.
       default:
            Log.e("SOLS", "SolsAccountEntryActivity.createAlertDialog(): Unexpected id" + dialogUsage);
            break;
        }

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        return builder.create();
    }

	private void goToSolsCommonSettingsView() {
		final Intent intent = new Intent(this, SolsCommonSettingsActivity.class);
		// The outcome comes back in onActivityResult under REQ_ID_START_ACTIVITY_SETTING_COMMON.
		startActivityForResult(intent, REQ_ID_START_ACTIVITY_SETTING_COMMON);		
	}
	
	/**
	 * Set the specified result and trigger finish.
	 */
	private void finishActivityWithResult(int result) {
	    finishActivityWithResult(result, null);
	}

	private void finishActivityWithResult(int result, Intent intent) {
		// Once finishing has begun a second call is ignored, so the first result set stays; for
		// example, an OK click and a later cancel cannot both overwrite it.
		if (!isFinishing()) {
		    if (intent != null) {
		        setResult(result, intent);
		    } else {
		        setResult(result);
		    }
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == REQ_ID_START_ACTIVITY_SETTING_COMMON ) {
		    // Settings result codes: 0 and 17 end with result 3, 48 and 51 reopen sign-in, 49
		    // shows EULA dialog 8, 50 the sub-account EULA, and 112 ends with result 2; any other
		    // code leaves the activity open with nothing shown.
		    switch(resultCode) {
		    case 0:
		    case 17:
                finishActivityWithResult(3);
		        break;
		    case 48:
		        mHandlerForDialog.sendEmptyMessage(3);
		        break;
		    case 49:
		        mHandlerForDialog.sendEmptyMessage(8);
		        break;
		    case 50:
		        mHandlerForDialog.sendEmptyMessage(50);
		        break;
                    
		    case 51:
		        mHandlerForDialog.sendEmptyMessage(3);
                break;
		    case 112:
                finishActivityWithResult(2);
                break;
		    }
		} else if ( requestCode == REQ_ID_START_CAMCLIENT ) { 
		    // After the forgot-password browser returns, the sign-in dialog is shown again
		    // whatever its result.
		    mHandlerForDialog.sendEmptyMessage(3);
            
		} else if ( requestCode == REQ_ID_START_WELCOME ) {
		    // The welcome screen's result code and data are passed through to this activity's
		    // caller.
		    finishActivityWithResult(resultCode, data);
		    
        } else if ( requestCode == REQ_ID_START_LINKING_UID ) {
            
            // The linking screen may return a new sign-in ID; only a non-empty one replaces
            // mInputUserId, which createSignInDialog uses to prefill the next dialog.
            if (data != null) {
                String newUserName = data.getStringExtra("EXTRA_SIGNIN_ID");
                if ((newUserName != null) && (!newUserName.equals(""))) {
                    mInputUserId = newUserName; 
                }  
            }
            
            mHandlerForDialog.sendEmptyMessage(3);

		} else {
		    // Any other request code ends the flow with result 3.
		    finishActivityWithResult(3); 
		}
	}
    
    /////////////////////////////////////////////////////////////////////////
    // Perform authentication
    /////////////////////////////////////////////////////////////////////////

	private SessionError createUserSession(String username, String password, boolean autoSignIn, boolean savepasswd) {
        // A blocking call that runs on the calling thread; its only caller is AsyncThread.run, so
        // the UI thread is not held while it works.
        return NativeSessionMgr.getInstance().createUserSession(getApplicationContext(), username, password, autoSignIn, savepasswd, true);
	}

	/** 
	 * Starts AsyncProcess Thread after invoking wait dialog
	 */
	private void startProgressDialogWithAsyncThread() {
    	// Put at the front of the queue so the 257 wait dialog is shown ahead of any dialog
    	// messages already pending.
    	mHandlerForDialog.sendMessageAtFrontOfQueue(mHandlerForDialog.obtainMessage(257));        	

    	if(mHandler == null) {
    		// Created on the thread that first starts a sign-in, so results are handled on that
    		// thread.
    		mHandler = createAsyncProcessHander();
    	}
    	if(mHandler != null) {
    		// Each sign-in attempt starts a new worker thread that reads the fields set just
    		// before by onSignIn.
    		Thread asyncThread = new AsyncThread(mHandler);
    		asyncThread.start();
    	}		
	}
	
	/**
	 * This handler is necessary to check the result of sign-in by AsyncThread.
	 */
	private Handler createAsyncProcessHander() {
		final Handler handler = new Handler() {

			@Override
            public synchronized void handleMessage(Message msg) {
                    switch ( msg.what ) {
                    // Matches the what value AsyncThread sends; the wait dialog is closed before
                    // routing so an error dialog does not stack on the spinner.
                    case 3: // authentication completed
						closeDialog(257);

						// The worker thread puts the createUserSession result in obj.
						SessionError sessionErr = (SessionError)(msg.obj);
                        handleSessionError(sessionErr);
                        break;
    				default:
    					break;
                    }
            }
		};
		return handler;
	}
	
	/**
	 *  Handle an error generated by user session creation.
	 */
    private synchronized void handleSessionError(SessionError error) {
    	// SUCCESS opens settings; each listed error posts its own dialog id, and any other value
    	// posts 80. For example, UNIFIED_UID_ERROR posts 82, whose OK button leads to the linking
    	// screen.
    	switch (error) {
    	case SUCCESS:
            goToSolsCommonSettingsView();
            break;
        case INVALID_ACCOUNT_ERROR:
            mHandlerForDialog.sendEmptyMessage(48);
            break;
        case INACTIVE_DEVICE_ERROR:
        	mHandlerForDialog.sendEmptyMessage(112);
        	break;
        case INACTIVE_ACCOUNT_ERROR:
			mHandlerForDialog.sendEmptyMessage(51);
			break;
        case EULA_REAPPROVAL_REQUIRED:
        	mHandlerForDialog.sendEmptyMessage(49);
			break;
		case MASTER_EULA_REAPPROVAL_REQUIRED:
        	mHandlerForDialog.sendEmptyMessage(50);
			break;
            
        case PASSWORD_RESET_REQUIRED:
            mHandlerForDialog.sendEmptyMessage(144);
            break;
            
        case UNIFIED_UID_ERROR:
        	mHandlerForDialog.sendEmptyMessage(82);
            break;
                        
        default:
            mHandlerForDialog.sendEmptyMessage(80);
            break;
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Dialog sequence
    /////////////////////////////////////////////////////////////////////////

    private DialogInterface.OnCancelListener onCancelListenerToPasswordReset() {
        // Dismissing the password-update dialog without a button ends the flow with result 3.
        return new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface arg0) {
                finishActivityWithResult(3);
            }
        };
    }
    
    private DialogInterface.OnClickListener onClickListenerToShowRegister() {
        // Only the positive button reopens sign-in; the dialogs that use this listener have only
        // an OK button.
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Dialog.BUTTON_POSITIVE == which) {
                    mHandlerForDialog.sendEmptyMessage(3);
                }
            }
        };
    }

    private DialogInterface.OnCancelListener onCancelListenerToShowRegister() {
        // Cancelling an error dialog returns to the sign-in dialog, the same as pressing OK.
        return new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandlerForDialog.sendEmptyMessage(3);
            }
        };
    }

    private DialogInterface.OnClickListener onClickListenerToPasswordReset() {
        return new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK opens the forgot-password browser with REQ_ID_START_CAMCLIENT, so its return
                // reopens sign-in; Cancel ends the flow with result 3.
                switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    startCamClientBrowser("CATEGORY_FORGOT_PASSWORD", REQ_ID_START_CAMCLIENT);
                    break;
                    
                case Dialog.BUTTON_NEGATIVE:
                    finishActivityWithResult(3);
                    break;
                }
            }
        };
    }
    
    private DialogInterface.OnClickListener onClickListenerForUIDErrorDialog() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == Dialog.BUTTON_POSITIVE) {
                	// The typed ID and password are stored first so the linking screen can use
                	// them; its result arrives under REQ_ID_START_LINKING_UID.
                	SolsSettingsMgr.setTemporarySigninIDAndPassword(SolsAccountEntryActivity.this, mInputUserId, mInputPasswd);
    	            startCamClientBrowser("CATEGORY_UIDSUPPORT_PUT_INFO",
    	            		REQ_ID_START_LINKING_UID);
    	            
	            } else {
	                   // Any other button, here Cancel, goes back to the sign-in dialog.
	                   mHandlerForDialog.sendEmptyMessage(3);
	            }                
            }
        };
    };
    
    private DialogInterface.OnCancelListener onCancelListenerForUIDErrorDialog() {
        return new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the UID dialog without a button also goes back to sign-in.
                mHandlerForDialog.sendEmptyMessage(3);
            }
        };
    }
    
    
    private DialogInterface.OnClickListener onClickListenerToFinishApp() {
        // Used by dialogs 112, 81 and 1025, which end the whole flow with result 2 instead of
        // offering a retry.
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Dialog.BUTTON_POSITIVE == which) {
                    finishActivityWithResult(2);
                }
            }
        };
    }

    private DialogInterface.OnCancelListener onCancelListenerToFinishApp() {
        return new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing one of these dialogs ends with result 2, the same as pressing OK.
                finishActivityWithResult(2);
            }
        };
    }
    
    private ProgressDialog createWaitDialog(CharSequence aMessage, SolsDialogFragment target) {
        ProgressDialog dialog = SolsDialogCreator.createProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(aMessage);
        // Cancelability is set on the fragment, not on the dialog, so back and outside touches
        // cannot dismiss the spinner.
        target.setCancelable(false); // cannot cancel.
        return dialog;
     }
    
    private AlertDialog createEulaDialog(SolsDialogFragment target) {
        // Accept runs doAcceptEULA; decline returns to the sign-in dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                case Dialog.BUTTON_POSITIVE:
                    doAcceptEULA();
                    break;
                    
                case Dialog.BUTTON_NEGATIVE:
                    mHandlerForDialog.sendEmptyMessage(3);
                    break;
                }
            }
        };
        AlertDialog dialog = EULACertDialogUtility.createEULACertDialog(0, 
                this, listener);
        if (target != null) {
            // The cancel listener goes on the fragment, which owns the dialog's cancel handling,
            // so dismissing also returns to sign-in.
            target.setOnCancelListener(onCancelListenerToShowRegister());
        }
        return dialog;
    }

    private AlertDialog createEulaDialogForSubAccount(SolsDialogFragment target) {
        // The sub-account EULA offers no accept path here: both its click and cancel listeners
        // just reopen the sign-in dialog.
        DialogInterface.OnCancelListener cancelListener = onCancelListenerToShowRegister();
        DialogInterface.OnClickListener clickListener = onClickListenerToShowRegister();
        
        AlertDialog dialog = EULACertDialogUtility.createEULACertDialog(
                1, this, clickListener);
        if (target != null) {
            target.setOnCancelListener(cancelListener);
        }
        return dialog;
    }


    private void doAcceptEULA() {
        Thread processThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread so the UI thread is not blocked while the EULA is
                // accepted.
                SessionError result = NativeSessionMgr.getInstance().acceptEula(SolsAccountEntryActivity.this, NativeClient.ApiType.STORE);
                // The 258 wait dialog is closed through its own handler before any result dialog
                // is posted.
                mHandlerForCloseDialog.sendEmptyMessage(258);

                // 1027 is the fallback for any result not matched below; for example,
                // INACTIVE_DEVICE_ERROR becomes 1025, which ends with result 2, while
                // INVALID_ACCOUNT_ERROR becomes 1026, which returns to sign-in.
                int dialogId = 1027;
                switch (result) {
                case SUCCESS:
                    goToSolsCommonSettingsView();
                    break;
                case INVALID_ACCOUNT_ERROR:
                    dialogId = 1026;
                    mHandlerForDialog.sendEmptyMessage(dialogId);
                    break;
                case INACTIVE_DEVICE_ERROR: 
                    dialogId = 1025;
                    mHandlerForDialog.sendEmptyMessage(dialogId);
                    break;
                case INACTIVE_ACCOUNT_ERROR:
                    dialogId = 1024;
                    mHandlerForDialog.sendEmptyMessage(dialogId);
                    break;
                default:
                    mHandlerForDialog.sendEmptyMessage(dialogId);
                    break;
                }
            }
        });
        processThread.start();
        // The wait dialog is posted right after the worker starts; the worker closes it when
        // acceptEula returns.
        mHandlerForDialog.sendEmptyMessage(258);
    }

    private void startCamClientBrowser(String category, Integer requestCode) {
        // Implicit intent: the category chooses which page the handling screen shows.
        Intent intent = new Intent("ACTION_SOLS_SHOW_CAM");
        intent.addCategory(category);
        
        // A null request code starts the screen without expecting a result; both callers here pass
        // a code.
        if ( requestCode == null) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private SolsSigninDialogFragment createSignInDialog(int id) {
        // Prefilled from the saved ID only when no ID has been typed or returned by the linking
        // screen yet.
        if (mInputUserId == null) {
            mInputUserId = SolsSettingsMgr.getSignInID(this);
        }
        
        SolsSigninDialogFragment.IListener listener = new SolsSigninDialogFragment.IListener() {
            
            @Override
            public void onSignIn(String signInId, String password, boolean autoSignIn, boolean savePassword) {
                // Stores the input in fields for AsyncThread to read; the thread is started only
                // after every field is set.
                mInputUserId = signInId;
                mInputPasswd = password;
                mAutoSignin = autoSignIn;
                mSavePasswd = savePassword;
            	startProgressDialogWithAsyncThread();
            }
            
            @Override
            public void onCancel() {
                // Cancelling the sign-in dialog ends the flow with result 3.
                finishActivityWithResult(3);
            }
        };
        
        return SolsSigninDialogFragment.newInstance(id, REQ_ID_START_CREATENEWACCOUNT, SolsSigninDialogFragment.UsageType.USAGE_REGISTER, mInputUserId, null, false, listener);
    }
    
    /** 
     * AsyncProcess Thread, done pre-processing to create UserSession
     *   after Sign-in Dialog closed.
     */
    private class AsyncThread extends Thread {
        
        /**
         * Handler from createAsyncProcessHander that receives the session result.
         */
        private final Handler mAsyncThreadHandler;

        public AsyncThread(Handler handler) {
            mAsyncThreadHandler = handler;
        }
        
        @Override
        public synchronized void run() {
        	// Sends what 3 with the SessionError as obj, which the async handler matches to close
        	// the wait dialog and route the result.
        	Message msg = mAsyncThreadHandler.obtainMessage();
        	msg.what = 3;
        	msg.obj = createUserSession(mInputUserId, mInputPasswd, mAutoSignin, mSavePasswd);
        	mAsyncThreadHandler.sendMessage(msg);            
        }
    }
}
