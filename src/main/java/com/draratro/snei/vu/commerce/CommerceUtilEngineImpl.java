/*
 * Runs one store or account request at a time and relays its result to the listener given at
 * creation. getInstance allows only one live engine until release clears the static instance. Each
 * request method builds a task on the current native session's client, registers the engine itself
 * as that task's listener, and starts it. Each completion callback either diverts into a pending
 * clear task or forwards the result to mListener. cancelTask and release set up a clear task that
 * empties the cart; while it runs, new requests are dropped, and when it finishes a released
 * engine drops its context and listener.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;

class CommerceUtilEngineImpl implements CommerceUtilEngine,
		CommerceUtilListener {

	/**
	 * Non-null from getInstance until release, so a second getInstance in between throws.
	 */
	private static CommerceUtilEngine sInstance = null;

	private Context mContext = null;
	private CommerceUtilListener mListener = null;
	/**
	 * Holds only the latest request task; each request replaces it and cancelTask sets it to null.
	 */
	private CommerceUtilAsyncTask mTask = null;
	/**
	 * Guarded by this object's monitor. Besides running the cart clear, a non-null value tells the
	 * completion callbacks to start it instead of forwarding their result, until
	 * clearItemCompleted sets it back to null.
	 */
	private CommerceUtilClearTask mClearTask = null;

	private CommerceUtilEngineImpl(Context context, CommerceUtilListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Synchronized so that two callers cannot both see a null instance; context and listener are
	 * stored as given.
	 */
	static synchronized CommerceUtilEngine getInstance(Context context, CommerceUtilListener listener)
			throws CommerceUtilException {
		CommerceUtilLog.printLog("CommerceUtilEngineImpl", "getInstance");
		if (null != sInstance) {
			CommerceUtilLog.printLog(CommerceUtilLog.WARN, "CommerceUtilEngineImpl",
					"Engine is already used");
			throw new CommerceUtilException();
		}
		sInstance = new CommerceUtilEngineImpl(context, listener);
		return sInstance;
	}

	@Override
	public boolean isTaskProcessing() {
		return (null != mTask && mTask.isProcessing());
	}

	@Override
	public void initialize(final String skuId, final String storeType,
			final boolean isAddressChecked) {
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"initialize(%s, %s, %s)", skuId, storeType, isAddressChecked);
		// A busy engine answers at once with result 0 and error code 213 and leaves the running
		// task untouched.
		if (isTaskProcessing()) {
			mListener.initializeCompleted(0, 213,
					null);
			return;
		}
		// While the cart is being cleared the request is dropped and the listener gets no callback
		// at all.
		if (isClearTaskProcessing()) {
			return;
		}
		// The session is looked up per request, so each task uses whatever STORE session is
		// current at call time.
		mTask = new CommerceUtilInitializeTask(mContext,
				NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.STORE)
						.getNativeClient(), this, skuId, storeType,
				isAddressChecked);
		mTask.executeTask();
	}

	@Override
	public void update(final String password, final boolean isAddressChecked) {
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"update(length:%d)", password == null ? -1 : password.length());
		if (isTaskProcessing()) {
			mListener.updateCompleted(0, 213, null);
			return;
		}
		if (isClearTaskProcessing()) {
			return;
		}
		mTask = new CommerceUtilUpdateTask(mContext, NativeSessionMgr
				.getInstance().currentSession(NativeClient.ApiType.STORE).getNativeClient(),
				this, password, isAddressChecked);
		mTask.executeTask();
	}

	@Override
	public void purchase(final String password, final String productId,
			final String storeType) {
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"purchase(length:%d)", password == null ? -1 : password
						.length());
		if (isTaskProcessing()) {
			mListener.purchaseCompleted(0, 213);
			return;
		}
		if (isClearTaskProcessing()) {
			return;
		}
		mTask = new CommerceUtilPurchaseTask(mContext, NativeSessionMgr
				.getInstance().currentSession(NativeClient.ApiType.STORE).getNativeClient(),
				this, password, productId, storeType);
		mTask.executeTask();
	}

	@Override
	public void setPasswordConfirmation(boolean setPasswordFlag) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "setPasswordConfirmation(%s)", setPasswordFlag);
		if (isTaskProcessing()) {
			mListener.setPasswordConfirmationCompleted(0, 213);
			return;
		}
		if (isClearTaskProcessing()) {
			return;
		}
		// The password-confirmation tasks use the CAM session's client, not the STORE one.
		mTask = new CommerceUtilSetWalletOptionTask(mContext,
				NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.CAM).getNativeClient(),
				this, setPasswordFlag);
		mTask.executeTask();
	}

	@Override
	public void getPasswordConfirmation() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "getPasswordConfirmation()");
		if (isTaskProcessing()) {
			mListener.getPasswordConfirmationCompleted(0, 213, false);
			return;
		}
		if (isClearTaskProcessing()) {
			return;
		}
		mTask = new CommerceUtilGetWalletOptionTask(mContext,
				NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.CAM).getNativeClient(),
				this);
		mTask.executeTask();
	}

	@Override
	public void cancelTask() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "cancelTask()");
		// Defaults to true, so with no task running the clear task starts at once. If a running
		// task's cancelTask returns false, the clear task is only created; that task's own
		// completion callback later starts it through startClearTask.
		boolean isCanceled = true;
		if (isTaskProcessing()) {
			isCanceled = mTask.cancelTask();
			// Cleared so that isTaskProcessing is false from now on and new requests are accepted
			// once the clear finishes.
			mTask = null;
		}
		createClearTask();
		if (isCanceled) {
			startClearTask();
		}
	}

	@Override
	public void release() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "release()");
		cleanup();
	}

	/**
	 * Cancelling first creates the clear task while mContext is still set; the released engine
	 * stays reachable through that task until clearItemCompleted runs.
	 */
	private void cleanup() {
		cancelTask();
		releaseInstance();
	}

	private static void releaseInstance() {
		sInstance = null;
	}

	/**
	 * Example: cancelTask got false from the initialize task, so the clear task exists but is
	 * idle; when that task finishes, this starts the clear and the caller never receives the
	 * initialize result.
	 */
	@Override
	public void initializeCompleted(int result, int errorCode,
			final String productId) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "initializeCompleted");
		if (startClearTask()) {
			return;
		}
		mListener.initializeCompleted(result, errorCode, productId);
	}

	@Override
	public void updateCompleted(int result, int errorCode,
			final CommerceUtilPurchaseItemInfo item) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "updateCompleted");
		if (startClearTask()) {
			return;
		}
		mListener.updateCompleted(result, errorCode, item);
	}

	@Override
	public void purchaseCompleted(int result, int errorCode) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "purchaseCompleted");
		mListener.purchaseCompleted(result, errorCode);
		startClearTask();
	}

	@Override
	public void setPasswordConfirmationCompleted(int result, int errorCode) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "setPasswordConfirmationCompleted");
		if (startClearTask()) {
			return;
		}
		mListener.setPasswordConfirmationCompleted(result, errorCode);
	}

	@Override
	public void getPasswordConfirmationCompleted(int result, int errorCode,
			boolean askEveryTime) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "getPasswordConfirmationCompleted");
		if (startClearTask()) {
			return;
		}
		mListener.getPasswordConfirmationCompleted(result, errorCode, askEveryTime);
	}

	/**
	 * The clear result is only logged, not passed to mListener. Because sInstance is static, a new
	 * engine obtained after release keeps this one's fields from being dropped.
	 */
	@Override
	public void clearItemCompleted(int result, int errorCode) {
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"clearItemCompleted(%d, %d)", result, errorCode);
		synchronized (this) {
			mClearTask = null;
		}
		if (null == sInstance) {
			mContext = null;
			mListener = null;
		}
	}

	/**
	 * Reuses an existing clear task, so repeated cancelTask calls never create a second one.
	 */
	private synchronized void createClearTask() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "createClearTask()");
		if (mClearTask == null) {
			mClearTask = new CommerceUtilClearTask(mContext, NativeSessionMgr
					.getInstance().currentSession(NativeClient.ApiType.STORE)
					.getNativeClient(), this);
		}
	}

	/**
	 * Returns true whenever a clear task exists, even one already running that is not executed
	 * again; callers use this to suppress forwarding their result.
	 */
	private boolean startClearTask() {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "startClearTask");
		boolean isStarted = false;
		synchronized (this) {
			if (null != mClearTask) {
				isStarted = true;
				if (!mClearTask.isProcessing()) {
					CommerceUtilLog.printLog(getClass().getSimpleName(), "execute ClearTask");
					mClearTask.execute();
				}
			}
		}
		return isStarted;
	}

	private synchronized boolean isClearTaskProcessing() {
		return (null != mClearTask && mClearTask.isProcessing());
	}

	/**
	 * Its listener is the engine, so its completion arrives at clearItemCompleted.
	 */
	private static class CommerceUtilClearTask extends
			CommerceUtilAsyncTask {

		CommerceUtilClearTask(Context context, NativeClient client,
				CommerceUtilListener listener) {
			super(context, client, listener);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommerceUtilLog.printLog(getClass().getSimpleName(), "doInBackground");
			int ret;
			try {
				NativeClientAPI.clearCartItems(mClient);
				// Mapping: success gives the OK code, input and server exceptions give their own
				// code, a client exception gives 210, and undefined-server and HTTP errors give
				// 211; this task never substitutes 209.
				ret = NativeServerSpec.OK.getCode();
			} catch (NativeInputException nie) {
				exceptionLog(nie);
				ret = nie.getCode();
			} catch (NativeClientException nce) {
				exceptionLog(nce);
				ret = 210;
			} catch (NativeServerException nse) {
				exceptionLog(nse);
				ret = nse.getCode();
			} catch (UndefinedServerException use) {
				exceptionLog(use);
				ret = 211;
			} catch (HttpResponseException hre) {
				exceptionLog(hre);
				ret = 211;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			CommerceUtilLog.printLog(getClass().getSimpleName(), "onPostExecute(%d)", result);
			super.onPostExecute(result);
			if (null == result) {
				CommerceUtilLog.printLog(CommerceUtilLog.ERROR, "CommerceUtilEngineImpl",
						"errorCode is null, set other error");
				// A null result is replaced with 254, so the comparison below never unboxes null.
				result = 254;
			}
			int isSuccess = 0;
			if (result == NativeServerSpec.OK.getCode()) {
				// Only an exact match with the OK code gives 1; every other code, including 254,
				// gives 0.
				isSuccess = 1;
			}
			mListener.clearItemCompleted(isSuccess, result);
		}
	}
}
