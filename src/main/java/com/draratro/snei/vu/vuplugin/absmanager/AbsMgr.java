/*
 * Implements the IAbsMgr binder interface by binding to VUCoreService on demand and handing
 * requests to an AbsTaskManager. getParameters, downloadLicense and cancelRequest each call
 * connectSync() first. connectSync() starts the bind on a separate thread and waits up to five
 * seconds for onServiceConnected to publish mCoreService and release mConnectionLatch. Requests
 * read mCoreService once into a local because a disconnect or release() can null the field at any
 * time. release() cancels all tasks and unbinds only when a service was connected.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbsMgr extends IAbsMgr.Stub {

	private static final long CORESERVICE_CONNECT_TIMEOUT_MILLISEC = 5000;
	private final Context mContext;
	private final AbsTaskManager mTaskManager;
	private IVUCoreService mCoreService;
	private CountDownLatch mConnectionLatch;
	private final ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCoreService = IVUCoreService.Stub.asInterface(service);
			// mConnectionLatch is created in connectSync() before the bind thread starts, so it
			// exists by the time this callback runs.
			mConnectionLatch.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.w("onServiceDisconnected");
			mCoreService = null;
			// Clearing mCoreService makes the next request bind again through connectSync().
			mContext.unbindService(mConnection);
		}
	};

	public AbsMgr(Context context) {
		mContext = context;
		mTaskManager = new AbsTaskManager(context);
	}

	public void release() {
		// Taking a local copy before nulling the field lets the check below unbind only when a
		// connection had been established.
		IVUCoreService tempService = mCoreService;
		mCoreService = null;
		mTaskManager.cancelAllTask();
		if (tempService != null) {
			mContext.unbindService(mConnection);
		}
	}

	@Override
	public int getApiVersion() throws RemoteException {
		return AbsServiceInfo.API_VERSION;
	}

	@Override
	public AbsServiceInfo getParameters(String contentId) throws RemoteException {
		VUError result = connectSync();
		AbsServiceInfo absInfo;

		if (!VUError.SUCCESS.equals(result)) {
			absInfo = AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
		} else {
			IVUCoreService service = mCoreService;
			// mCoreService can be null even after connectSync() succeeds. A failed bind also
			// counts the latch down, and a disconnect or release() can clear the field.
			if (service == null) {
				Logger.e("mCoreService is null.");
				absInfo = AbsServiceInfoCreator
						.createInfo(VUError.ERROR_UNKNOWN);
			} else {
				absInfo = mTaskManager.getParameters(service, contentId);
			}
		}
		return absInfo;
	}

	@Override
	public AbsServiceInfo downloadLicense(String contentId) throws RemoteException {
		VUError result = connectSync();
		AbsServiceInfo absInfo;
		
		if (!VUError.SUCCESS.equals(result)) {
			absInfo = AbsServiceInfoCreator.createInfo(result);
		} else {
			IVUCoreService service = mCoreService;
			if (service == null) {
				Logger.e("mCoreService is null.");
				absInfo = AbsServiceInfoCreator
						.createInfo(VUError.ERROR_UNKNOWN);
			} else {
				absInfo = mTaskManager.downloadLicense(service, contentId);
			}
		}
		return absInfo;
	}

	
	@Override
	public void cancelRequest(String contentId) throws RemoteException {
		VUError result = connectSync();
		
		// Cancellation is forwarded only when connected; otherwise the call does nothing.
		if (VUError.SUCCESS.equals(result)) {
			mTaskManager.cancelTasks(contentId);
		}
	}
	/**
	 * The method is synchronized so that concurrent requests cannot each replace mConnectionLatch
	 * and start separate binds.
	 */
	private synchronized VUError connectSync() {

		VUError result;
		
		if (mCoreService != null) {
			result = VUError.SUCCESS;
		} else {

			mConnectionLatch = new CountDownLatch(1);
			final Intent intent = new Intent(mContext, VUCoreService.class);
			Thread connectThread = new Thread() {

				@Override
				public void run() {
					boolean isBind = mContext.bindService(
							intent, mConnection, Context.BIND_AUTO_CREATE);
					if (!isBind) {
						Logger.e("could not bind to VUCoreService.");
						// Counting down on a failed bind keeps the caller from waiting out the
						// full five-second timeout.
						mConnectionLatch.countDown();
					}
				}
			};
			connectThread.start();

			boolean await_result;			
			try {
				await_result = mConnectionLatch
						.await(CORESERVICE_CONNECT_TIMEOUT_MILLISEC, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Logger.e("connect to VUCoreService has been interrupted.");
				return VUError.ERROR_UNKNOWN;
			}
			
			// false means five seconds passed with neither onServiceConnected nor a failed bind
			// releasing the latch.
			if (!await_result) {
				Logger.e("connect to VUCoreService has been failure.");
				result= VUError.ERROR_UNKNOWN;
			}else{
				result = VUError.SUCCESS;
			}
		}
		return result;
	}
}
