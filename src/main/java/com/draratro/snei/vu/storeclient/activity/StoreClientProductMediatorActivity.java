/*
 * Abstract activity that resolves a store product from intent extras and hands the result, or an
 * error reason, to a subclass. doCreate reads the content, file and title extras and starts the
 * startup check through StartupOperator. When startup succeeds, the current account is recorded
 * and a StoreClientProductDetailGetter fetches the product. The getter calls back into
 * notifyProductGetComplete, which routes each result code to onHandleProductInfo or onHandleError;
 * code 102 instead opens a session and fetches again. Progress and error dialogs finish the
 * activity when cancelled or dismissed.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientCacheCreator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionCreator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientStartupOperator;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.utility.StoreClientProductDetailGetter;

public abstract class StoreClientProductMediatorActivity extends StoreClientBaseActivity
		implements StoreClientProductDetailGetter.Listener {
	/**
	 * Reasons passed to the subclass's onHandleError.
	 */
	protected static enum Error {
		NOT_REGISTERED_ACCOUNT,
		NOT_FOUND_PRODUCT,
		ACCOUNT_CHANGED,
		UNKNOWN,
	}

	private static final String DIALOG_ARG_CANCELABLE = "DIALOG_ARG_CANCELABLE";
	private static final int DLGID_PROGRESS = 0x8000;
	/**
	 * The startup error dialog id sits directly after the progress dialog id, so the two never
	 * clash.
	 */
	private static final int DLGID_STARTUP_ERROR = DLGID_PROGRESS + 1;

	private String mProductId = null;
	private String mVideoTitle = null;
	private String mContentId = null;
	private String mFileId = null;

	private StoreClientProductDetailGetter mProductGetter = null;
	private Long mAccountId = null;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		mLoadingUtil = null;
		Intent intent = getIntent();
		// A restored instance finishes rather than continuing, because the identifiers read below
		// are held only in fields.
		if (savedInstanceState == null) {
			mContentId = intent.getStringExtra("CONTENT_ID");
			mFileId = intent.getStringExtra("FILE_ID");
			mVideoTitle = intent.getStringExtra("PRODUCT_TITLE");

			// With no identifier there is nothing to look up, so the activity closes without any
			// startup work.
			if (mProductId == null && mContentId == null && mFileId == null) {
				finish();
			}
			else {
				doStartupCheck(3);
			}
		}
		else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mAccountId stays null until startup succeeds, so this check runs only after that point.
		// If the account has changed since then, the subclass is told ACCOUNT_CHANGED.
		if ((mAccountId != null) && (getAccountId() != mAccountId)) {
			onHandleError(Error.ACCOUNT_CHANGED);
		}
	}

	@Override
	protected void doDestroy() {
		mProductGetter = null;
		mAccountId = null;
	}

	@Override
	protected StoreClientStartupOperator onCreateStartupOperator(
			StoreClientApplication app,
			Context context,
			StoreClientStartupOperator.IHandler handler,
			int operatorId) {
		// The subclass supplies the title and message resources that the startup error dialog
		// shows.
		int title = onGetStartupErrorDialogTitle();
		int message = onGetStartupErrorDialogMessage();
		StartupOperator ret = new StartupOperator(app, context, handler, operatorId);
		ret.setErrorDialogInfo(title, message);
		return ret;
	}

	@Override
	protected void onStartupSuccessful() {
		// This is the account that onResume compares against; onConfirmContinue lets a subclass
		// stop before the fetch.
		mAccountId = getAccountId();
		if (onConfirmContinue()) {
			getProductInfo();
		}
	}

	/**
	 * Subclass hook that defaults to continuing straight into the product fetch.
	 */
	protected boolean onConfirmContinue(){
		return true;
	}

	@Override
	protected boolean isHandledAutoSelectErrorAsUnknownError() {
		return true;
	}

	@Override
	protected void onCreateSessionAutoSelectComplete(boolean isSuccess) {
		// Reached after a 102 result; a failed session leaves the activity as it is.
		if (isSuccess) {
			showLoadingIndicator();
			getProductInfo();
		}
	}

	/**
	 * The getter is created once and reused for retries. Once a product id is known, the lookup is
	 * by id; until then, content and file ids are converted.
	 */
	private void getProductInfo() {
		if (mProductGetter == null) {
			mProductGetter = new StoreClientProductDetailGetter(this, getStoreApplication().getBrowseRetriever());
		}

		if (mProductId == null) {
			mProductGetter.getProductInfoWithConvert(mContentId, mFileId, true);
		}
		else {
			mProductGetter.getProductInfo(mProductId, true);
		}
	}

	@Override
	public void notifyProductGetComplete(int errorCode, BrowseMwProduct productInfo) {
		// Results that arrive after the activity has begun finishing are dropped.
		if (!isFinishing()) {
			onHandleProductGetComplete(errorCode, productInfo);
		}
	}

	private void onHandleProductGetComplete(int errorCode, BrowseMwProduct productInfo) {
		// 102: a session is needed first, so the loading indicator stays up
		if (errorCode != 102) {
			hideLoadingIndicator();
		}
		// 101 with a product is success, and 101 with null counts as not found. 102 starts session
		// auto-select, which returns through onCreateSessionAutoSelectComplete and fetches again.
		// 107 maps to NOT_FOUND_PRODUCT, and any other code maps to UNKNOWN.
		switch (errorCode) {
			case 101:
				if (productInfo == null) {
					onHandleError(Error.NOT_FOUND_PRODUCT);
				}
				else {
					// Caching the id makes any later fetch use getProductInfo by id instead of
					// converting again.
					mProductId = productInfo.getId();
					onHandleProductInfo(productInfo);
				}
				break;

			case 102:
				createSessionAutoSelect();
				break;

			case 107:
				onHandleError(Error.NOT_FOUND_PRODUCT);
				break;

			default:
				onHandleError(Error.UNKNOWN);
				break;
		}
	}

	@Override
	public void notifyForceLaunchHome() {
		finish();
	}

	protected String getProductId() {
		return mProductId;
	}

	protected String getVideoTitle() {
		return mVideoTitle;
	}

	/**
	 * Subclass hooks: receive the product or error, confirm the account after startup, and give
	 * the startup error dialog's title and message.
	 */
	protected abstract void onHandleProductInfo(BrowseMwProduct productInfo);
	protected abstract void onHandleError(Error error);
	protected abstract boolean isRegisteredProperAccount();
	protected abstract int onGetStartupErrorDialogTitle();
	protected abstract int onGetStartupErrorDialogMessage();

	@Override
	public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
		Dialog ret;
		switch (id) {
			case DLGID_PROGRESS:
				// A missing flag defaults to cancelable.
				boolean cancelable = args.getBoolean(DIALOG_ARG_CANCELABLE, true);
				ret = createProgressDialog(R.string.sols_strings_sys_please_wait_txt, cancelable, target);
				break;

			default:
				ret = super.onCreateDialogFragment(id, args, target);
		}
		return ret;
	}

	protected void showProgressDialog(boolean cancelable) {
		Bundle arg = new Bundle();
		arg.putBoolean(DIALOG_ARG_CANCELABLE, cancelable);
		showDialogIfPossible(DLGID_PROGRESS, arg);
	}

	protected void hideProgressDialog() {
		closeDialog(DLGID_PROGRESS);
	}

	/**
	 * Cancelability is set on the fragment rather than the dialog. When it is cancelable,
	 * cancelling closes the whole activity.
	 */
	private ProgressDialog createProgressDialog(int message, boolean cancelable, SolsDialogFragment target) {
		ProgressDialog ret = SolsDialogCreator.createProgressDialog(this);
		ret.setMessage(getString(R.string.sols_strings_sys_please_wait_txt));
		target.setCancelable(cancelable);
		if (cancelable) {
			DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			};
			target.setOnCancelListener(listener);
		}
		return ret;
	}

	/**
	 * OK and cancel share one listener, so any dismissal finishes the activity.
	 */
	protected AlertDialog createErrorDialog(int title, int message, SolsDialogFragment target) {
		SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(this, target);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
			@Override
			public void onHandle(DialogInterface dialog, boolean isCancelled, int which) {
				StoreClientProductMediatorActivity.this.finish();
			}
		};
		builder.setPositiveButton(R.string.sols_strings_button_ok_txt, listener);
		builder.setOnCancelListener(listener);
		return builder.create();
	}

	/**
	 * Every loading indicator also shows a cancelable progress dialog, so backing out of a load
	 * finishes the activity.
	 */
	@Override
	protected void showLoadingIndicator() {
		super.showLoadingIndicator();
		showProgressDialog(true);
	}

	@Override
	protected void hideLoadingIndicator() {
		super.hideLoadingIndicator();
		hideProgressDialog();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return false;
	}

	@Override
	protected void transitionHomeAndRestartSolsApp(Intent intent) {
		finish();
	}

	@Override
	protected void forceApplicationClose() {
		finish();
	}

	/**
	 * Startup operator that turns off the SD card, usage and old-app warnings. It shows a single
	 * error dialog that uses the activity's title and message, and it blocks completion when the
	 * account is not registered.
	 */
	private class StartupOperator extends StoreClientStartupOperator {
		private int mErrorDialogTitle;
		private int mErrorDialogMessage;

		public StartupOperator(
				StoreClientApplication app,
				Context context,
				StoreClientStartupOperator.IHandler handler,
				int operatorId) {
			super(app, context, handler, operatorId);
			// Zero until setErrorDialogInfo runs, which onCreateStartupOperator does right after
			// construction.
			mErrorDialogTitle = 0;
			mErrorDialogMessage = 0;
		}

		public void setErrorDialogInfo(int title, int message) {
			mErrorDialogTitle = title;
			mErrorDialogMessage = message;
		}

		@Override
		protected StoreClientSessionCreator doCreateSessionCreator(
				StoreClientApplication app, int operatorId) {
			return new StoreClientSessionCreator(app, operatorId, new Listener(), false);
		}

		@Override
		protected boolean canShowAppMovedToSdWarning() {
			return false;
		}

		@Override
		protected boolean canShowUsageWarning() {
			// The base method still runs, but the warning is always reported as not showable.
			super.canShowUsageWarning();
			return false;
		}

		@Override
		protected boolean canShowOldAppFoundWarning() {
			return false;
		}

		@Override
		public void onErrorOccurred(StoreClientCacheCreator.IListener.ErrorType type, int errorCode) {
			// Cache errors and session errors both hide progress and show the same startup error
			// dialog.
			onHideProgressIndicator();
			showDialog(DLGID_STARTUP_ERROR);
		}

		protected void onHandleError(StoreClientSessionCreator.IListener.Error error) {
			onHideProgressIndicator();
			showDialog(DLGID_STARTUP_ERROR);
		}

		@Override
		public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
			Dialog dialog;
			switch (id) {
				case DLGID_STARTUP_ERROR:
					// The dialog uses the title and message stored by setErrorDialogInfo.
					dialog = createErrorDialogToFinishActivity(mErrorDialogTitle, mErrorDialogMessage, target);
					break;

				default:
					dialog = super.onCreateDialogFragment(id, args, target);
					break;
			}
			return dialog;
		}

		@Override
		protected void onCloseAllDialogs() {
			super.onCloseAllDialogs();
			// Closing all dialogs also removes the startup error dialog.
			removeDialog(DLGID_STARTUP_ERROR);
		}

		@Override
		public void onCompleted() {
			// An unregistered account ends startup with NOT_REGISTERED_ACCOUNT, and the base
			// completion never runs.
			if (!StoreClientProductMediatorActivity.this.isRegisteredProperAccount()) {
				StoreClientProductMediatorActivity.this.onHandleError(Error.NOT_REGISTERED_ACCOUNT);
			}
			else {
				super.onCompleted();
			}
		}

		private class Listener extends StoreClientStartupOperator.StartupListener {
			@Override
			public void onHandleError(StoreClientSessionCreator.IListener.Error error) {
				// Only SIGNIN_REQUIRED gets the base handling; every other session error shows the
				// startup error dialog.
				if (error == StoreClientSessionCreator.IListener.Error.SIGNIN_REQUIRED) {
					super.onHandleError(error);
				}
				else {
					StartupOperator.this.onHandleError(error);
				}
			}
		}
	}
}
