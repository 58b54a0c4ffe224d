/*
 * Fetches the service parameters for one content ID from the core service and turns them into an
 * AbsServiceInfo. run() registers an anonymous callback, calls getAbsServiceInfo and waits up to
 * six minutes on the task's latch, while the callback writes mResponse and releases the latch.
 * After the wait, cancellation, interruption or a still-null mResponse becomes an error response
 * with no parameters.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUAbsServiceInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreServiceCallbackWrapper;

import java.util.concurrent.TimeUnit;

class AbsGetParametersTask extends AbsTask {
	
	/**
	 * 60000 ms times 6 gives 360000 ms, six minutes.
	 */
	private static final long WAITTIME = 60000 * 6;
	
	AbsGetParametersTask(IVUCoreService coreService, Context context, String contentId) {
		super(coreService, context, contentId);
	}

	@Override
	public void run() {

		if(mCanceled) {
			mResponse = AbsServiceInfoCreator.CANCELED;
			return;
		}
		
		VUError result = VUError.SUCCESS;
		VUCoreServiceCallbackWrapper callback = new VUCoreServiceCallbackWrapper() {
			
			@Override
			public void onGetAbsServiceInfo(int resultCode, int taskId,
					final VUAbsServiceInfo info) throws RemoteException {
				// mResponse is assigned before the countdown, so run() sees it once the latch is
				// released.
				mResponse = AbsGetParametersTask.createAbsServiceInfo(VUError.fromCode(resultCode), info);
				mWaitLatch.countDown();
			}
		};
		
		try {
			mCoreService.registerCallback(callback);
		} catch (RemoteException e) {
			Logger.e("RemoteException has occurred at VUCoreService#registerCallback. " + e.getMessage());
			result = VUError.ERROR_UNKNOWN;
		}
		if (VUError.SUCCESS.equals(result)) {
			try {
				mTaskId = mCoreService.getAbsServiceInfo(mContentId);
			} catch (RemoteException e) {
				Logger.e("RemoteException has occurred at VUCoreService#getAbsServiceInfo. " + e.getMessage());
				result = VUError.ERROR_UNKNOWN;
			}
			if (VUError.SUCCESS.equals(result)) {
				try {
					// The boolean returned by await is not used; a timeout is detected below by
					// mResponse still being null.
					mWaitLatch.await(WAITTIME, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Logger.e("waiting for VUCoreService#getAbsServiceInfo finish is interrupted.");
					result = VUError.ERROR_UNKNOWN;
				}
				// Cancellation takes priority, so a response the callback already delivered is
				// replaced by a CANCELED error below.
				if(mCanceled) {
					result = VUError.CANCELED;
				}else if(VUError.SUCCESS.equals(result)) {
					if(mResponse == null) {
						Logger.w("Waiting response timed out.");
						result = VUError.ERROR_UNKNOWN;
					}
				}
			}
			try {
				mCoreService.unregisterCallback(callback);
			} catch (RemoteException e) {
				Logger.e("RemoteException has occurred at VUCoreService#unregisterCallback. " + e.getMessage());
			}
		}
		// Any failure replaces mResponse, including one the callback may have set, with an info
		// that carries only the error code.
		if(!VUError.SUCCESS.equals(result)) {
			mResponse = createAbsServiceInfo(result, null);
		}
	}

	/**
	 * When info is present, each listed parameter is copied and the error code comes from the
	 * result code. Without it, only the error code is set and the rest keep the Builder defaults,
	 * such as allowPlay false and track indexes -1.
	 */
	private static AbsServiceInfo createAbsServiceInfo(VUError errorCode,
			VUAbsServiceInfo info) {
		AbsServiceInfo ret;
		if(info == null) {
			ret = AbsServiceInfoCreator.createInfo(errorCode);
		}else {
			AbsServiceInfo.Builder builder = new AbsServiceInfo.Builder()
			.setAccountId(info.getAccountId())
			.setAllowPlay(info.getAllowPlay())
			.setBeaconUrl(info.getBeaconUrl())
			.setBeaconToken(info.getBeaconToken())
			.setMpdUrl(info.getMpdUrl())
			.setAudioTrackIndex(info.getAudioTrackIndex())
			.setTextTrackIndex(info.getTextTrackIndex())
			.setPosition(info.getPosition())
			.setLine(info.getLine())
			.setErrorCode(errorCode.code())
			.setHashedAccountId(info.getHashedAccountId())
			.setCountryCode(info.getCountryCode())
			.setLanguageCode(info.getLanguageCode())
			.setHttpStatus(info.getHttpStatus());
			ret = builder.build();
		}

		return ret;
	}
}
