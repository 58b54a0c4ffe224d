/*
 * Downloads a license for one content ID through the core service's download call, then blocks
 * until the core service reports completion or an error for that ID. run() registers a
 * DownloadLicenseCallback, starts the download with requestDownloadToCoreService(), waits on the
 * task's latch, and then unregisters the callback. The callback's result, HTTP status and MDS
 * error code reach mResponse through AbsServiceInfoCreator. The cancel flag is checked before
 * registering, before starting the download and again after the wait, so a canceled task reports
 * CANCELED.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceDlCallback;
import com.draratro.snei.vu.vuplugin.coreservice.VUDownloadContentInfo;
import com.draratro.snei.vu.vuplugin.device.Storage;

import java.util.concurrent.CountDownLatch;

public class AbsDownloadLicenseTask extends AbsTask {

	public AbsDownloadLicenseTask(IVUCoreService coreService, Context context, String contentId) {
		super(coreService, context, contentId);
	}
	
	@Override
	public void run() {
		// A task canceled before it runs never calls the core service and publishes the shared
		// CANCELED info.
		if(mCanceled) {
			mResponse = AbsServiceInfoCreator.CANCELED;
			return;
		}
		
		// The callback shares the task's latch, so a matching completion or error from the core
		// service is what releases the await below.
		DownloadLicenseCallback callback = new DownloadLicenseCallback(mContentId, mWaitLatch);
		VUError result = VUError.SUCCESS;

		try {
			mCoreService.registerDlCallback(callback);
		} catch (RemoteException e) {
			Logger.e("RemoteException has occurred at VUCoreService#registerDlCallback. " + e.getMessage());
			result = VUError.ERROR_UNKNOWN;
		}
		try {
			if (VUError.SUCCESS.equals(result)) {
				result = requestDownloadToCoreService();
				try {
					if(VUError.SUCCESS.equals(result)){
						try {
							mWaitLatch.await();
						} catch (InterruptedException e) {
							Logger.e("waiting for VUCoreService#download finish is interrupted.");
							result = VUError.ERROR_UNKNOWN;
						}
						if(VUError.SUCCESS.equals(result)) {
							// A released latch with no matching callback means something else
							// counted it down, and the cancel flag decides whether that is
							// reported as CANCELED or as an unknown error.
							if(callback.isReceived()) {
								result = callback.getResult();
							}else {
								if(mCanceled) {
									result = VUError.CANCELED;
								}else {
									Logger.e("callback couldn't receive responce from VUCoreService#download.");
									result = VUError.ERROR_UNKNOWN;
								}
							}
						}
					}
				} finally {
					// Unregistering sits in finally so the callback is removed even if the wait or
					// the result handling throws; it is reached only when registration succeeded.
					try {
						mCoreService.unregisterDlCallback(callback);
					} catch (RemoteException e) {
						Logger.e("RemoteException has occurred at VUCoreService#unregisterDlCallback. " + e.getMessage());
					}
				}
			}
		} finally {
			// Runs on every path past the cancel check, so mResponse is set in each of them. When
			// no error callback arrived, the HTTP status and MDS error code stay at -1; for
			// example, a registration failure yields ERROR_UNKNOWN with -1 and -1.
			mResponse = AbsServiceInfoCreator.createInfo(result, callback.getHttpStatus(), callback.getMDSErrorCode());
		}
	}
	
	/**
	 * Stores the core service's task ID in mTaskId and returns SUCCESS only once the download call
	 * was issued. If the task was canceled in the meantime, it returns CANCELED without calling
	 * the core service.
	 */
	private VUError requestDownloadToCoreService() {
		VUError result;
		if(mCanceled) {
			result = VUError.CANCELED;
		}else {
			VUDownloadContentInfo contentInfo = new VUDownloadContentInfo.Builder(
					mContext, mContentId, "", "", "", Storage.StorageType.INTERNAL)
					.build();
			try {
				mTaskId = mCoreService.download(contentInfo, true);
			} catch (RemoteException e) {
				Logger.e("RemoteException has occurred at VUCoreService#download. " + e.getMessage());
				return VUError.ERROR_UNKNOWN;
			}
			result = VUError.SUCCESS;
		}
		return result;
	}

	/**
	 * Collects the outcome of one download for a single content ID and ignores callbacks for other
	 * IDs. The fields are volatile because binder threads write them while run() reads them after
	 * the latch opens.
	 */
	private static class DownloadLicenseCallback extends IVUCoreServiceDlCallback.Stub {
		/**
		 * These defaults (ERROR_UNKNOWN and -1) stay until a matching callback overwrites them.
		 */
		private volatile VUError mResult = VUError.ERROR_UNKNOWN;
		private volatile int mHttpStatus = -1; // HTTP Status of HTTP response for MDS download license at failure is set.
		private volatile int mMDSErrorCode = -1; // MDS Error Code at failure is set.
		private volatile boolean mReceived = false;
		private final String mContentId;
		private final CountDownLatch mLatch;
		
		DownloadLicenseCallback(String contentId, CountDownLatch latch) {
			if (contentId == null || latch == null) {
				throw new IllegalArgumentException("args must not be null.");
			}
			mContentId = contentId;
			mLatch = latch;
		}

		boolean isReceived() {
			return mReceived;
		}
		
		VUError getResult() {
			return mResult;
		}

		/**
		 * If onDlError(AndLicenseInfo) cannot get HTTP status for HTTP response for MDS download license and MDS Error code in this callback, -1 is returned.  
		 * @return int HTTP Status for HTTP response for MDS Download license
		 */
		int getHttpStatus() {
			return mHttpStatus;
		}

		/**
		 * If onDlError(AndLicenseInfo) cannot get HTTP status for HTTP response for MDS download license and MDS Error code in this callback, -1 is returned.
		 * @return int MDS Error code
		 */
		int getMDSErrorCode() {
			return mMDSErrorCode;
		}

		@Override
		public void onDlStarted(String contentId) throws RemoteException {
			// nothing in here.
		}
		
		@Override
		public void onDlProgressChanged(String contentId, long totalSize, long downloadedSize,
				boolean readyToPlay, String contentPath) throws RemoteException {
			// nothing in here.
		}
		
		@Override
		public void onDlErrorWithLicenseInfo(String contentId, int vuError, int httpStatus, int mdsErrorCode) throws RemoteException {
			// The result fields are written before mReceived and before the countdown, so a reader
			// that sees mReceived true after await also sees the codes.
			if (contentId.equals(mContentId)) {
				mResult = VUError.fromCode(vuError);
				mHttpStatus = httpStatus;
				mMDSErrorCode = mdsErrorCode;
				mReceived = true;
				mLatch.countDown();
			}
		}

		@Override
		public void onDlError(String contentId, int vuError)
				throws RemoteException {
			// call onDlErrorWithLicenseInfo. httpStatus and mdsErrorCode is -1 (unknown).
			onDlErrorWithLicenseInfo(contentId, vuError, -1, -1);
		}

		@Override
		public void onDlCompleted(String contentId, String contentPath)
				throws RemoteException { 
			// Completion sets only the result, so the HTTP status and MDS error code keep their -1
			// defaults.
			if (contentId.equals(mContentId)) {
				mResult = VUError.SUCCESS;
				mReceived = true;
				mLatch.countDown();
			}
		}
	}
}
