package com.draratro.snei.vu.commerce;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.vu.common.SolsConnectivityChecker;

/**
 * AsyncTask base class
 *
 */
abstract class CommerceUtilAsyncTask extends AsyncTask<Void, Void, Integer> {
	/**
	 * Base class for commerce calls. Subclasses return an error code from doInBackground.
	 */
	protected Context			mContext = null;
	protected NativeClient		mClient = null;
	protected CommerceUtilListener	mListener = null;
	protected boolean			mProcessing = false;
	protected boolean			mCancelTask = false;
	
	/**
	 * Initialize
	 * @param context	Context instance
	 * @param client	NativeClient instance
	 * @param listener	The listener to notify about an error
	 */
	CommerceUtilAsyncTask(Context context, NativeClient client, CommerceUtilListener listener) {
		mContext = context;
		mClient = client;
		mListener = listener;
	}
	
	/**
	 * onPreExecute
	 */
	@Override
	protected void onPreExecute() {
		mProcessing = true;
	}

	/**
	 * onPostExecute
	 */
	@Override
	protected void onPostExecute(Integer errorCode) {
		// Not reached after cancellation, because AsyncTask calls onCancelled instead, so
		// mProcessing stays true.
		mProcessing = false;
	}
	
	/**
	 * Exception log
	 * @param e		Exception
	 */
	protected void exceptionLog(Exception e) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), e.getMessage());
	}
	
	/**
	 * Check processing or not.
	 * @return	True if still processing.
	 */
	protected boolean isProcessing() {
		return mProcessing;
	}
	
	/**
	 * Start this task.
	 */
	protected void executeTask() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "executeTask");
		// mCancelTask is guarded by this object's lock, which is the same lock isTaskCancelled
		// uses.
		synchronized (this) {
			mCancelTask = false;
		}
		
		// An AsyncTask can run only once. Calling executeTask again on the same instance throws
		// IllegalStateException.
		execute();
	}
	
	/**
	 * Abort to execute task.
	 * @return	The result of cancellation
	 */
	protected boolean cancelTask() {
		synchronized (this) {
			// The flag is set before cancel(true), so doInBackground can see it by polling
			// isTaskCancelled even when cancel() returns false.
			mCancelTask = true;
		}
		boolean		cancel = cancel(true);
		CommerceUtilLog.printLog(getClass().getSimpleName(), "cancelTask cancel:" + cancel);
		
		return	cancel;
	}
	
	/**
	 * When Task is cancelled or not.
	 * @return	true	Task is cancelled.
	 */
	protected synchronized boolean isTaskCancelled() {
		return	mCancelTask;
	}

	/**
	 * Check host connection availability.
	 * @return	true	Connected.
	 */
	protected boolean isConnectionAvaiable() {
		return	SolsConnectivityChecker.getInstance().isConnected(mContext);
	}
	
	/**
	 * Do Commerce check billing address.
	 * @return	error code when called getBillingAddress. 
	 */
	protected int checkBillingAddress() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "check getBillingAddress");

		//Check that we have already the billing address or not
		int result = NativeServerSpec.OK.getCode();
		try {
			NativeClientAPI.getBillingAddress(mClient);
		} catch (NativeInputException e) {
			exceptionLog(e);
			result = e.getCode();
		} catch (NativeClientException e) {
			exceptionLog(e);
			result = CommerceUtil.NATIVE_CLIENT_ERROR;
			// A client error is reported as CONNECTION_UNAVAILABLE (209) when the device is
			// offline, and as NATIVE_CLIENT_ERROR (210) otherwise.
			if (!isConnectionAvaiable()) {
				result = CommerceUtil.CONNECTION_UNAVAILABLE;
			}
		} catch (NativeServerException e) {
			exceptionLog(e);
			result = e.getCode();
		} catch (UndefinedServerException e) {
			exceptionLog(e);
			result = CommerceUtil.UNDEFINED_SERVER_ERROR;
		} catch (HttpResponseException e) {
			// HTTP response errors are reported the same way as undefined server errors (211).
			exceptionLog(e);
			result = CommerceUtil.UNDEFINED_SERVER_ERROR;
		}
		
		return	result;
	}

	/**
	 * AsyncTask
	 */
	@Override
	abstract protected Integer doInBackground(Void... params);
}
