/*
 * Reads the account's wallet options through the CAM session's client and reports whether a
 * commerce password must be confirmed. doInBackground returns a status code and records the flag
 * in mIsConfirmNeed. onPostExecute turns the code into a 1/0 success value and passes it, the code
 * and the flag to getPasswordConfirmationCompleted on the listener, which is the engine.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetWalletOptions;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletOptionTLV;
import com.draratro.snei.vu.common.sessionmanager.NativeSession;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;

public class CommerceUtilGetWalletOptionTask extends CommerceUtilAsyncTask {

	private static final int CONFIRMATION_ENABLE = 1;
	/**
	 * Stays false unless the request succeeds and the flag equals 1, so every failure reports
	 * false.
	 */
	private boolean mIsConfirmNeed = false;

	CommerceUtilGetWalletOptionTask(Context context, NativeClient client, CommerceUtilListener listener) {
		super(context, client, listener);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "doInBackground");
		int ret;
		try {
			// With no CAM session nothing is sent; the SESSION_EXPIRED code is returned, and the
			// listener gets 0 and false.
			if (NativeSessionMgr.getInstance().currentSession(NativeClient.ApiType.CAM)
					.getSessionType() == NativeSession.SessionType.NONE) {
				ret = NativeServerSpec.SESSION_EXPIRED.getCode();
			} else {
				GetWalletOptions option = NativeClientAPI
						.getWalletOptions(mClient);
				WalletOptionTLV wallet = (WalletOptionTLV) option.getParser().getInstance(Tag.WALLET_OPTION_TLV);
				// Compared exactly with 1; any other flag value leaves confirmation off.
				if(wallet.getCommercePasswordFlag() == CONFIRMATION_ENABLE) {
					mIsConfirmNeed = true;
				}
				ret = NativeServerSpec.OK.getCode();
			}
		} catch (NativeInputException nie) {
			exceptionLog(nie);
			ret = nie.getCode();
		} catch (NativeClientException nce) {
			exceptionLog(nce);
			ret = 210;
			// The 210 code for a client exception becomes 209 when isConnectionAvaiable reports no
			// connection.
			if (!isConnectionAvaiable()) {
				ret = 209;
			}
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
		super.onPostExecute(result);
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"onPostExecute(%d) canceled:%s", result,
				isTaskCancelled());
		if (null == result) {
			CommerceUtilLog
					.printLog(CommerceUtilLog.ERROR,
							"CommerceUtilGetWalletOptionTask",
							"errorCode is null, set other error");
			// A null result is replaced with 254 before it is compared, so unboxing cannot fail.
			result = 254;
		}
		int isSuccess = 0;
		if (result == NativeServerSpec.OK.getCode()) {
			isSuccess = 1;
		}
		mListener.getPasswordConfirmationCompleted(isSuccess, result, mIsConfirmNeed);
	}
}
