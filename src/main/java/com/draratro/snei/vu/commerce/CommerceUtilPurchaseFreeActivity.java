/*
 * Runs a purchase with no screen of its own, showing only dialogs, and ends with setResult
 * carrying an ERROR_CODE extra. onCreate reads the SKU and store type, builds the helpers and the
 * engine, and exits early if the engine cannot be created or the account info is not cached. The
 * first onStart calls engine.initialize; initializeCompleted stores the product id and runs
 * startPurchase, which checks the geo filter before engine.purchase, and purchaseCompleted ends
 * the activity. Server errors lead to a network retry, a session reconnect, or a final error
 * dialog, and PROCESS_INITIALIZE or PROCESS_PURCHASE says which engine step to repeat.
 * mIsDestroyed stops engine callbacks from acting after onDestroy.
 */
package com.draratro.snei.vu.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.nativeclient.api.StoreType;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.ConnectionHandler;
import com.draratro.snei.vu.common.GeoFilterHandler;
import com.draratro.snei.vu.common.GeoFilterInterface;
import com.draratro.snei.vu.common.SolsBaseActivity;
import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.tracker.GASessionManager;

/**
 * Purchase process activity without a content view
 */
public class CommerceUtilPurchaseFreeActivity extends SolsBaseActivity implements CommerceUtilListener, CommerceUtilChangeReceiver {
	
	/**
	 * Passed to handleServerErrors and retryProcess to say that the failed step was
	 * engine.initialize.
	 */
	private static final int PROCESS_INITIALIZE     = 1;

	/**
	 * Marks engine.purchase as the failed step; retryProcess either resends the purchase or starts
	 * again from initialize.
	 */
	private static final int PROCESS_PURCHASE       = 2;
	
	private CommerceUtilEngine mCommerce      = null;
	
	private CommerceUtilDialogMgr mDialogMgr  = null;
	
	private CommerceUtilSigninMgr mSigninMgr = null;
	
	private GeoFilterHandler mGeoFilter       = null;
	
	private CommerceUtilContentObserver mContentObsvr = null;
	
    
	/**
	 * Read once from the intent and reused by every initialize call, including retries.
	 */
	private String mSkuId = null;
	
	/**
	 * Falls back to StoreType.VIDEO's id in onCreate when the intent has no STORETYPE.
	 */
	private String mStoreType = null;
	
	/**
	 * Set only on a successful initializeCompleted and passed to every purchase call after that.
	 */
	private String mProductId = null;
	
	
	/**
	 * Makes onStart start the purchase only once, so a stop/start cycle does not run initialize a
	 * second time.
	 */
	private boolean mStarted = false;
	
	/**
	 * Set in onDestroy; initializeCompleted and purchaseCompleted check it and ignore late
	 * results.
	 */
	private boolean mIsDestroyed = false;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GASessionManager.getInstance().trackPageView("purchase/confirm", this);
		final String tag = getClass().getSimpleName();
		CommerceUtilLog.printLog(tag, "onCreate() start");
		
        // initialize to use
        mDialogMgr = CommerceUtilDialogMgr.newInstance(this);
        // The dialog manager is created first because the sign-in manager is given it.
        mSigninMgr = CommerceUtilSigninMgr.newInstance(this, mDialogMgr);
        mGeoFilter = new GeoFilterHandler(this);
        mContentObsvr = new CommerceUtilContentObserver(this, new Handler());
               
        // extract params from Intent
        final Intent intent = getIntent();
		mSkuId       = intent.getExtras().getString("SKUID");
		mStoreType   = intent.getExtras().getString("STORETYPE");

		CommerceUtilLog.printLog(tag, "Intent info.");
		CommerceUtilLog.printLog(tag, "  SKUID=" + mSkuId);
		CommerceUtilLog.printLog(tag, "  StoreType=" + mStoreType);
		
		// Defaulting here means mStoreType is non-null for every later engine call.
		if (mStoreType == null) {
			mStoreType = StoreType.VIDEO.getId();
		}
		
		try {
			// Both failure exits below return before the content observer is registered, and each
			// reports RESULT_CANCELED with detail 212.
			mCommerce = CommerceUtilEngineFactory.createCommerceUtilEngine(this, this);
		} catch (final CommerceUtilException e) {
			CommerceUtilLog.printLog(5, tag, e.getMessage());
			exitActivity(RESULT_CANCELED, 212);
			return;
		}
		
		if(!SolsSettingsMgr.isUserAccountInfoCached(this)){
			CommerceUtilLog.printLog(5, tag, "User account is not cached");
			exitActivity(RESULT_CANCELED, 212);
			return;
		}
		
		// After registration, any setting change reaches receivedSettingChange and cancels the
		// purchase.
		mContentObsvr.regist(this);
		mIsDestroyed = false;
		
		// Send tracking event
		{
			String purchaseSource = "internal";
			// The extra defaults to true, so an intent without it is tracked as "internal".
			if (intent.getBooleanExtra("LAUNCHED_FROM_INTERNAL", true) == false) {
				purchaseSource = "external";
			}
			GASessionManager.getInstance().trackEvent("Purchase from", purchaseSource);
		}
		CommerceUtilLog.printLog(tag, "onCreate() end");
	}    
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onStart() {
		super.onStart();
		CommerceUtilLog.printLog(getClass().getSimpleName(), "onStart(%s)", mStarted);
		
        // The wait dialog stays up across the whole initialize, geo check and purchase chain until
        // exitActivity closes it or an error dialog replaces it.
        if(!mStarted) {
            mStarted = true;

			// show progress dialog
			mDialogMgr.showWaitDialog(0);
			
			// start purchase process
			mCommerce.initialize(mSkuId, mStoreType, true);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "onDestroy()");
		mIsDestroyed = true;
		
		// Each helper is released and nulled, so exitActivity and any late callback see null
		// instead of a released object.
		if (mCommerce != null) {
			mCommerce.release();
			mCommerce = null;
		}
		
		if (mContentObsvr != null) {
			mContentObsvr.cleanup();
			mContentObsvr = null;
		}
		
		if (mGeoFilter != null) {
			mGeoFilter.cancel();
			mGeoFilter = null;
		}
		
		if (mSigninMgr != null) {
			mSigninMgr.cleanup();
			mSigninMgr = null;
		}
		
		
		if (mDialogMgr != null) {
			mDialogMgr.closeWaitDialog();
			mDialogMgr.cleanup();
			mDialogMgr = null;
		}

		super.onDestroy();
	}

    // ====== Listener for Base Activity ======

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning false turns off the search key while the purchase runs.
		return false;
	}

    // ====== Listeners for CommerceUtilEngine ======

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeCompleted(final int result, final int detail, final String productid) { 
		CommerceUtilLog.printLog(getClass().getSimpleName(), "initializeCompleted(%d, %d) destroyed:%b",
				result, detail, mIsDestroyed);
		if (!mIsDestroyed) {		
			// Result 1 means success, 0 means a server error described by detail, and any other
			// value is passed directly to exitActivity as the activity result code.
			if (1 == result) {
				// store product ID
				mProductId = productid;
				// An empty password is used here; no password is entered on this path.
				startPurchase("");
			} else if(0 == result) {
				handleServerErrors(detail, PROCESS_INITIALIZE);
			} else {
				exitActivity(result, detail);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateCompleted(final int result, final int detail, final CommerceUtilPurchaseItemInfo itemInfo) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "updateCompleted(%d, %d) no implements",
				result, detail);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void purchaseCompleted(final int result, final int detail) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "purchaseCompleted(%d, %d) destroyed:%b",
				result, detail, mIsDestroyed);
		if (!mIsDestroyed) {		
			if(0 == result) {
				// Detail 220 with result 0 is not handled as an error: the activity exits with
				// result 1 and keeps 220 as the ERROR_CODE.
				if (detail == 220) {
					exitActivity(1, detail);
				} else {
					handleServerErrors(detail, PROCESS_PURCHASE);
				}
			} else {
				exitActivity(result, detail);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPasswordConfirmationCompleted(final int result, final int detail) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "setPasswordConfirmationCompleted(%d, %d) no implements",
				result, detail);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getPasswordConfirmationCompleted(final int result, final int detail, final boolean checkRemember) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "getPasswordConfirmationCompleted(%d, %d, %s) no implements",
				result, detail, checkRemember);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearItemCompleted(final int result, final int detail) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "clearItemCompleted(%d, %d) no implements",
				result, detail);		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void receivedSettingChange(final int changetype) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "receivedSettingChange(%d)", changetype);
		// Any kind of setting change ends the purchase with RESULT_CANCELED and detail 217,
		// whatever changetype holds.
		exitActivity(RESULT_CANCELED, 217);
	}

    // ====== Processing methods ======

	private void startPurchase(final String pass) {
		
		// Only the password length is logged, with -1 standing for null, so the password itself
		// never reaches the log.
		CommerceUtilLog.printLog(getClass().getSimpleName(), "startPurchase(length:%d)", pass == null ? -1 : pass.length());
		
		// Geo Filter check
		final String countryCode = mSigninMgr.getAccountCountryCode();
		// The check runs asynchronously, and this observer may be passed to checkGeoFilterAsync
		// again from its own retry path.
		mGeoFilter.checkGeoFilterAsync(countryCode, new GeoFilterInterface() {
            
			/**
			 * {@inheritDoc}
			 */
			@Override
            public void geoFilterResult(final int result) {
				// check country code logic rule
				final boolean chkres = ConnectionHandler.checkCountryCompliance(CommerceUtilPurchaseFreeActivity.this, countryCode);
				
				CommerceUtilLog.printLog(CommerceUtilPurchaseFreeActivity.class.getSimpleName(),
						"geoFilterResult(res:%d, comp:%s) cc:%s", result, chkres, countryCode);
				
				// On -4 the same observer is reused for the retry, so a second check goes through
				// the same decisions below.
				if (-4 == result) {
					// The network error occurred
					final GeoFilterInterface geoFilterObserver = this;
					mDialogMgr.showErrorDialog(
							getString(R.string.sols_strings_error_network_error_dialog_title_txt),
							getString(R.string.sols_strings_error_network_error_txt),
							getString(R.string.sols_strings_button_retry_txt),
							getString(R.string.sols_strings_button_cancel_txt),
							new CommerceUtilErrDlgCloseObserver() {
                            
								/**
								 * {@inheritDoc}
								 */
								@Override
								public void errorDialogClosed(final int status) {
									// Status 0 is Retry; any other status, including BACK, ends
									// with -1 and detail 219.
									if (status == 0) {
										mDialogMgr.showWaitDialog();
										mGeoFilter.checkGeoFilterAsync(countryCode, geoFilterObserver);
									} else {
										// BACK or CANCEL finish activity
										exitActivity(-1, 219);
									}
								}
                            }
					);
				} else if (1 == result && chkres) {
					// go to purchase 
					mDialogMgr.showWaitDialog();
					mCommerce.purchase(pass, mProductId, mStoreType);
				} else {
					// Invalid Geo data
					SolsDeviceCapabilityChecker chk = ((StoreClientApplication)getApplication()).getDeviceCapabilityChecker();
					final boolean isSupportAbs = chk.
		            		                isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD);
					String dlg_msg;
					if (isSupportAbs) {
						dlg_msg = getString(R.string.sols_strings_cannot_download_not_available_country_stream_txt);
					} else {
						dlg_msg = getString(R.string.sols_strings_cannot_download_not_available_country_txt);
					}
					mDialogMgr.showErrorDialog(
							getString(R.string.sols_strings_dialog_title_notes_txt),
							dlg_msg, getString(R.string.sols_strings_button_ok_txt),
							getString(R.string.sols_strings_button_cancel_txt),
							new CommerceUtilErrDlgCloseObserver() {
								/**
								 * {@inheritDoc}
								 */
								@Override
								public void errorDialogClosed(final int status) {
									if (status == 0) {
										// purchase anyway when OK was selected
										mDialogMgr.showWaitDialog();
										// Choosing OK still purchases, but with an empty password
										// instead of pass.
										mCommerce.purchase("", mProductId, mStoreType);
									} else {
										// BACK or CANCEL finish activity
										exitActivity(-1, 219);
									}
								}
                            });
				}
			}
		});
	}

	/**
	 * Handle server error
	 * @param detail server error code
	 * @param processId process ID to retry
	 */
	private void handleServerErrors(final int detail, final int processId) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "handleServerErrors(%d, %d)",
				detail, processId);
		
		// The range test adds nothing because 209 lies between 208 and 255, so only detail 209
		// takes this branch; for example 210 goes to the NativeServerSpec lookup.
		if ( 
			(208 < detail && 255 > detail) &&
		    (209 == detail)) {
			showNetworkErrDlgAndRetryProcess(processId);
		} else {
			final NativeServerSpec spec = NativeServerSpec.fromCode(detail);
			// Codes that NativeServerSpec does not know are treated as network errors and can be
			// retried.
			if (spec == null) {
				showNetworkErrDlgAndRetryProcess(processId);
				return;
			}
			switch (spec) {
				case SESSION_EXPIRED:
					// Recovery reconnects the session and then repeats the failed step from
					// initialize.
					handleSessionExpired(processId);
					break;
				case AGAINST_ELIGIBILITY_RULE:
				case INVALID_SKU:
				case INVALID_PURCHASE:
					// These errors cannot be retried: after the dialog closes, the activity exits
					// with RESULT_CANCELED and the server detail.
					showErrorDialog(
							getString(R.string.sols_strings_error_cannot_select_video_dialog_title_txt),
							getString(R.string.sols_strings_error_cannot_select_video_txt),
							detail);
					break;
				case FAILED_AGE_REQUIREMENT:
					showErrorDialog(
							getString(R.string.sols_strings_error_age_restriction_dialog_title_txt),
							getString(R.string.sols_strings_error_age_restriction_txt),
							detail);
					break;
				
				default:
					showNetworkErrDlgAndRetryProcess(processId);
					break;
			}			
		}
	}

	/**
	 * Handle session expired
	 * @param processId process ID to retry
	 */
	private void handleSessionExpired(final int processId) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "handleSessionExpired(%d)", processId);
		// The first reconnect uses session type 0; the notifier gets the session type to use again
		// if the retry is needed.
		mSigninMgr.reconnectSession(
				0,
				new CommerceUtilSigninNotifier() {

					@Override
					public void notifySigninResult(final int result, final int sessionType) {
						CommerceUtilLog.printLog(CommerceUtilPurchaseFreeActivity.class.getSimpleName(),
								"notifySigninResult(%d, %d)", result, sessionType);
						// -1 exits with result -1, -3 exits with RESULT_CANCELED, and both use
						// detail 217.
						if (-1 == result) {
							exitActivity(-1, 217);
						} else if (-3 == result) {
							exitActivity(RESULT_CANCELED, 217);
						} else if(-2 == result) {
							// Account conflict
							showErrorDialog(
									getString(R.string.sols_strings_error_account_conflict_dialog_title_txt),
									getString(R.string.sols_strings_error_account_conflict_txt),
									218);
						} else if (0 != result) {
							// The network error occurred
							showNetworkErrDlgAndRetrySignin(sessionType, this);
						} else {
							// success
							retryProcess(true, processId);
						}
					}
				});
	}

	/**
	 * Show the network error dialog
	 * @param processId the process ID for retry
	 */
	private void showNetworkErrDlgAndRetryProcess(final int processId) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "showNetworkErrDlgAndRetryProcess(%d)", processId);
		mDialogMgr.showErrorDialog(
				getString(R.string.sols_strings_error_network_error_dialog_title_txt),
				getString(R.string.sols_strings_error_network_error_txt),
				getString(R.string.sols_strings_button_retry_txt),
				getString(R.string.sols_strings_button_cancel_txt),
				new CommerceUtilErrDlgCloseObserver() {
					
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void errorDialogClosed(final int status) {
						if (status == 0) {
							// A retry without init: for PROCESS_PURCHASE this resends the purchase
							// with an empty password.
							retryProcess(false, processId);
						} else if (status == -1) {
							exitActivity(-1, 209);
						}	
					}
                }
		);
	}

	/**
	 * Show the network error dialog
	 * @param sessionType session type to retry
	 * @param notifier signin result listener
	 */
	private void showNetworkErrDlgAndRetrySignin(final int sessionType,
			final CommerceUtilSigninNotifier notifier) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "showNetworkErrDlgAndRetrySignin(%d)", sessionType);
		mDialogMgr.showErrorDialog(
				getString(R.string.sols_strings_error_network_error_dialog_title_txt),
				getString(R.string.sols_strings_error_network_error_txt),
				getString(R.string.sols_strings_button_retry_txt),
				getString(R.string.sols_strings_button_cancel_txt),
				new CommerceUtilErrDlgCloseObserver() {

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void errorDialogClosed(final int status) {
						if (status == 0) {
							// retry sign in process
							mSigninMgr.reconnectSession(sessionType, notifier);
						} else if (status == -1) {
							exitActivity(-1, 217);
						}	
					}
                }
		);
	}

	/**
	 * Show error dialog
	 * @param dialogTitle dialog title string
	 * @param dialogMsg dialog message string
	 * @param errorCode result detail code
	 */
	private void showErrorDialog(final String dialogTitle, final String dialogMsg,
			final int errorCode) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "showErrorDialog(%d)", errorCode);
		mDialogMgr.showErrorDialog(
				dialogTitle, dialogMsg,
				new CommerceUtilErrDlgCloseObserver() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void errorDialogClosed(final int id) {
						// Any close status ends the activity, so the id value is ignored.
						CommerceUtilLog.printLog(CommerceUtilPurchaseFreeActivity.class.getSimpleName(),
								"Result Failed: 0x%x", errorCode);
						exitActivity(RESULT_CANCELED, errorCode);
					}
                }
        );
		
	}

	/**
	 * retry process
	 * @param isNeedInit true if initialize is necessary
	 * @param processId process ID to retry
	 */
	private void retryProcess(final boolean isNeedInit, final int processId) {
		final String tag = getClass().getSimpleName();
		CommerceUtilLog.printLog(tag, "retryProcess(%s, %d)", isNeedInit, processId);
		
		// The wait dialog is shown again because the error dialog that led here has closed.
		mDialogMgr.showWaitDialog();
		switch (processId) {
			case PROCESS_INITIALIZE:
				mCommerce.initialize(mSkuId, mStoreType, true);
				break;
			case PROCESS_PURCHASE:
				// Only session recovery passes true; a plain network retry resends the purchase
				// with the stored mProductId.
				if (isNeedInit) {
					mCommerce.initialize(mSkuId, mStoreType, true);
				} else {
					mCommerce.purchase("", mProductId, mStoreType);
				}
				break;
			default:
				CommerceUtilLog.printLog(5, tag, "invalid process ID");
		}
	}

	/**
	 * Exit activity with result and detail
	 * @param result result code to exit
	 * @param detail result detail code to exit
	 */
	private void exitActivity(final int result, final int detail) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "exitActivity(%d, %d)",
				result, detail);
		// mDialogMgr is null once onDestroy has run, and a late callback can still reach this
		// method.
		if (mDialogMgr != null)
		mDialogMgr.closeWaitDialog();

		final Intent intent = new Intent();
		// The caller gets two codes: result through setResult, and detail under the ERROR_CODE
		// extra.
		intent.putExtra("ERROR_CODE", detail);             
		setResult(result, intent);
		finish();
	}
}
