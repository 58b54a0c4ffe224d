/*
 * Runs download-manager requests one at a time on a background looper thread and passes them to a
 * bound core service that does the downloads. The public methods only post a message.
 * handleMessage first makes sure the service is bound, waiting up to 5 seconds, and then runs the
 * matching do-method. Service callbacks keep the in-memory DownloadItemList, notifications and
 * broadcasts in step, while a SQLite downloadItem table, keyed by content id and account id,
 * records unfinished downloads so the INITIAL step can restart them. The account id arrives later
 * through a second service callback and controls both writing and restoring rows.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUSettingsWrapper;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceCallback;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceDlCallback;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreServiceCallbackWrapper;
import com.draratro.snei.vu.vuplugin.coreservice.VUDownloadContentInfo;
import com.draratro.snei.vu.vuplugin.coreservice.downloader.DownloaderUtil;
import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.device.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class DLMgrHandler extends Handler {

	/**
	 * Message codes, each handled by one case in handleMessage; the argument, if any, travels in
	 * Message.obj.
	 */
	private static final int INITIAL = 1;
	private static final int REGISTER_CALLBACK = 2;
	private static final int UNREGISTER_CALLBACK = 3;
	private static final int GET_DOWNLOAD_LIST = 4;
	private static final int DOWNLOAD = 5;
	private static final int CANCEL = 6;
	private static final int GET_AVAILABLE_STORAGE = 7;
	private static final int GET_DEFAULT_STORAGE = 8;
	private static final int IS_STORAGE_SELECTABLE = 9;
	private static final int SET_DEFAULT_STORAGE = 10;
	private static final int SET_STORAGE_SELECTABLE = 11;
	private static final int GET_LICENSE_LOCATION = 12;

	/**
	 * Bind wait of 5000 ms (5 s); when it runs out, the message being handled is dropped.
	 */
	private static final long INIT_TIMEOUT_MILLIS = 5000;
	/**
	 * Account-id wait of 180000 ms, that is 3 minutes, during which the handler thread is blocked
	 * and later requests stay queued.
	 */
	private static final long GET_ACCOUNTID_MILLIS = 180000;

	private final Context mContext;
	private final HandlerThread mThread;
	private IVUCoreService mService;
	private final DLMgrBroadcaster mBroadcaster;
	private final DownloadItemList mDownloadList;
	private final NotificationSender mNotificationSender;
	private final VUServiceSQLiteOpenHelper mSQLiteOpenHelper;
	private final DLMgrCallbackSender mDLMgrCallbackSender;
	private final StorageUtil mStorageUtil;

	/**
	 * Set only by onGetAccountId; while it is null or empty no rows are written and a restore
	 * clears the whole table.
	 */
	private String mAccountId;

	/**
	 * Created again for each bind attempt and released by onServiceConnected.
	 */
	private CountDownLatch mInitLatch;
	/**
	 * Created again by getAccountId and released by onGetAccountId.
	 */
	private CountDownLatch mGetAccountIdLatch;

	/**
	 * INITIAL is posted before the handler is returned, so it is first in the queue and runs
	 * before any request a caller posts afterwards.
	 */
	static DLMgrHandler create(Context context) {
		HandlerThread thread = new HandlerThread("DLMgr");
		thread.start();

		DLMgrHandler handler = new DLMgrHandler(context, thread);
		handler.sendRequest(INITIAL, null);

		return handler;
	}

	DLMgrHandler(Context context, HandlerThread thread) {
		super(thread.getLooper());

		mContext = context;
		mThread = thread;
		mBroadcaster = new DLMgrBroadcaster(context);
		mDownloadList = new DownloadItemList();
		mNotificationSender = new NotificationSender(context);
		mSQLiteOpenHelper = new VUServiceSQLiteOpenHelper(mContext);
		mDLMgrCallbackSender = new DLMgrCallbackSender();
		mStorageUtil = new StorageUtil(mContext);
	}

	void registerCallback(IDLMgrCallback callback) {
		sendRequest(REGISTER_CALLBACK, callback);
	}

	void unregisterCallback(IDLMgrCallback callback) {
		sendRequest(UNREGISTER_CALLBACK, callback);
	}

	void getDownloadList() {
		sendRequest(GET_DOWNLOAD_LIST, null);
	}

	void download(VUDownloadContentInfo contentInfo) {
		sendRequest(DOWNLOAD, contentInfo);
	}

	void cancel(String contentId) {
		sendRequest(CANCEL, contentId);
	}

	void getAvailableStorages() {
		sendRequest(GET_AVAILABLE_STORAGE, null);
	}

	void getDefaultStorage() {
		sendRequest(GET_DEFAULT_STORAGE, null);
	}

	void isStorageSelectable() {
		sendRequest(IS_STORAGE_SELECTABLE, null);
	}

	void setDefaultStorage(int type) {
		sendRequest(SET_DEFAULT_STORAGE, type);
	}

	void setIsStorageSelectable(boolean isSelectable) {
		sendRequest(SET_STORAGE_SELECTABLE, isSelectable);
	}

	void getLicenseLocation(String fileId) {
		sendRequest(GET_LICENSE_LOCATION, fileId);
	}

	/**
	 * Quitting the looper drops any requests still queued; the service is then unbound directly on
	 * the caller's thread.
	 */
	void release() {
		mThread.quit();
		unbindCoreService();
	}

	/**
	 * Primitive arguments are boxed into obj here and unboxed by casts in handleMessage, so the
	 * type passed for each code must match its case.
	 */
	private void sendRequest(int what, Object obj) {
		Message msg = obtainMessage();
		msg.what = what;
		msg.obj = obj;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Every message, not just INITIAL, waits for the binding; if it does not finish in
			// time, the request is dropped without a reply.
			if (!connectSync()) {
				return;
			}

			switch (msg.what) {
			case INITIAL: {
				doInitial();
				break;
			}
			case REGISTER_CALLBACK: {
				doRegisterCallback((IDLMgrCallback) msg.obj);
				break;
			}
			case UNREGISTER_CALLBACK: {
				doUnregisterCallback((IDLMgrCallback) msg.obj);
				break;
			}
			case GET_DOWNLOAD_LIST: {
				doGetDownloadList();
				break;
			}
			case DOWNLOAD: {
				doDownload((VUDownloadContentInfo) msg.obj);
				break;
			}
			case CANCEL: {
				doCancel((String) msg.obj);
				break;
			}
			case GET_AVAILABLE_STORAGE: {
				doGetAvailableStorages();
				break;
			}
			case GET_DEFAULT_STORAGE: {
				doGetDefaultStorage();
				break;
			}
			case IS_STORAGE_SELECTABLE: {
				doIsStorageSelectable();
				break;
			}
			case SET_DEFAULT_STORAGE: {
				doSetDefaultStorage((Integer) msg.obj);
				break;
			}
			case SET_STORAGE_SELECTABLE: {
				doSetIsStorageSelectable((Boolean) msg.obj);
				break;
			}
			case GET_LICENSE_LOCATION: {
				doGetLicenseLocation((String) msg.obj);
				break;
			}
			}
		} catch (InterruptedException e) {
			// Only interrupt and remote failures are caught here; any other exception goes up to
			// the looper.
			Logger.e("handleMessage", e);
		} catch (RemoteException e) {
			Logger.e("handleMessage", e);
		}
	}

	/**
	 * Binds only while no service is held, for example on first use or after
	 * onServiceDisconnected, and returns whether onServiceConnected released the latch within 5 s.
	 */
	private synchronized boolean connectSync() throws InterruptedException {
		if (mService == null) {
			mInitLatch = new CountDownLatch(1);
			Intent intent = new Intent(mContext, VUCoreService.class);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			return mInitLatch.await(INIT_TIMEOUT_MILLIS,
					TimeUnit.MILLISECONDS);
		}
		return true;
	}

	private void doInitial() throws RemoteException, InterruptedException {
		// Sends the account-id request; the answer comes back through mCallbackFromCoreService.
		getAccountId();
		if (mGetAccountIdLatch.await(GET_ACCOUNTID_MILLIS,
				TimeUnit.MILLISECONDS)) {
			// Restoring first removes rows of other accounts, then reads the rest.
			List<VUDownloadContentInfo> contentInfos = restoreDownloadItem();

			for (int i = 0; i < contentInfos.size(); ++i) {
				// Each row is deleted before doDownload inserts it again, so the new insert does
				// not meet the old row.
				removeDownloadItem(contentInfos.get(i).getContentId());
				doDownload(contentInfos.get(i));
			}
		} else {
			// Timeout path: unless an account id has been set by now, every row is deleted.
			SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
			try {
				removeAccountIdMissmatchedRecords(db);
			} catch (SQLiteDatabaseCorruptException e) {
				Logger.e("doInitial:" + e.toString());
			} catch (SQLException e) {
				Logger.e("doInitial:" + e.toString());
			} finally {
				db.close();
			}
		}
	}

	private void doRegisterCallback(IDLMgrCallback callback) {
		mDLMgrCallbackSender.registerCallback(callback);
	}

	private void doUnregisterCallback(IDLMgrCallback callback) {
		mDLMgrCallbackSender.unregisterCallback(callback);
	}

	/**
	 * A RemoteException here is logged locally instead of reaching handleMessage.
	 */
	private void doGetDownloadList() {
		try {
			mDLMgrCallbackSender.onGetDownloadList(mDownloadList.getList());
		} catch (RemoteException e) {
			Logger.e("DLMgrHandler#doGetDownloadList()", e);
		}
	}

	private void doGetAvailableStorages() throws RemoteException {
		List<Storage> list = DownloaderUtil.getAvailableStorage(mStorageUtil);
		mDLMgrCallbackSender.onGetAvailableStorages(list);
	}

	private void doGetDefaultStorage() throws RemoteException {
		int defaultStorage = VUSettingsWrapper.getDefaultStorage(mContext);
		mDLMgrCallbackSender.onGetDefaultStorage(defaultStorage);
	}

	private void doIsStorageSelectable() throws RemoteException {
		boolean isStorageSelectable = VUSettingsWrapper
				.isStorageSelectable(mContext);
		mDLMgrCallbackSender.onIsStorageSelectable(isStorageSelectable);
	}

	private void doSetDefaultStorage(int type) throws RemoteException {
		VUSettingsWrapper.setDefaultStorage(mContext, type);
	}

	private void doSetIsStorageSelectable(boolean isSelectable)
			throws RemoteException {
		VUSettingsWrapper.setIsStorageSelectable(mContext, isSelectable);
	}

	private void doGetLicenseLocation(String fileId) throws RemoteException {
		// Turns the license location for fileId into its integer form before passing it to the
		// callbacks.
		int location = LicenseLocation.get(mContext, fileId).toInt();
		mDLMgrCallbackSender.onGetLicenseLocation(location);
	}

	private void doDownload(VUDownloadContentInfo contentInfo)
			throws RemoteException {
		// With no bound service the request is ignored.
		if (mService != null) {
			// The returned task id is what doCancel later passes to the service.
			int taskId = mService.download(contentInfo, false);

			DownloadItemInfo item = new DownloadItemInfo(taskId,
					contentInfo.getContentId(), contentInfo.getTitle());

			// The item is added to the list before notifying, so later progress callbacks can find
			// it by content id.
			mDownloadList.add(item);
			mNotificationSender.notifyStarting(contentInfo.getContentId(),
					contentInfo.getTitle());

			// A row is written only when both content id and account id are non-empty; without a
			// row the download is not resumed after a restart.
			if (contentInfo.getContentId() != null
					&& contentInfo.getContentId().length() != 0
					&& mAccountId != null && mAccountId.length() != 0) {
				addDownloadItem(contentInfo.getContentId(),
						contentInfo.getTitle(), contentInfo.getCdnUrl(),
						contentInfo.getFileId(), contentInfo.getStorageType()
								.toInt());
			}
		}
	}

	private void doCancel(String contentId) throws RemoteException {
		if (mService != null) {
			// Unknown content ids are ignored; the row and list entry are removed only when the
			// service reports a successful cancel, and otherwise both stay.
			DownloadItemInfo item = mDownloadList.get(contentId);
			if (item != null) {
				int taskId = item.getTaskId();
				boolean success = mService.cancel(taskId);

				if (success == true) {
					removeDownloadItem(contentId);
					mDownloadList.remove(contentId);
				}
			}
		}
	}

	/**
	 * Unregister failures are only logged; the reference is still cleared and the service unbound.
	 */
	private void unbindCoreService() {
		if (mService != null) {
			try {
				mService.unregisterDlCallback(mCallback);
				mService.unregisterCallback(mCallbackFromCoreService);
			} catch (RemoteException e) {
				Logger.w("release", e);
			}
			mService = null;
			mContext.unbindService(mConnection);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Both callbacks are registered before the latch is released, so replies such as the
			// account id can already reach this handler when the waiting message goes on.
			mService = IVUCoreService.Stub.asInterface(service);
			try {
				mService.registerDlCallback(mCallback);
				mService.registerCallback(mCallbackFromCoreService);
			} catch (RemoteException e) {
				Logger.e("onServiceConnected", e);
			}

			if (mInitLatch != null) {
				mInitLatch.countDown();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the next message bind again through connectSync.
			mService = null;
		}
	};

	private IVUCoreServiceDlCallback mCallback = new IVUCoreServiceDlCallback.Stub() {

		@Override
		public void onDlStarted(String contentId) throws RemoteException {
			mBroadcaster.broadcastItemStarted(contentId);
		}

		@Override
		public void onDlProgressChanged(String contentId, long totalSize,
				long downloadedSize, boolean readyToPlay, String contentPath)
				throws RemoteException {
			// A progress event resets any stored error to SUCCESS, for example after an
			// auto-paused download goes on.
			mDownloadList.updateItemError(contentId, VUError.SUCCESS);
			mDownloadList.updateItemProgress(contentId, totalSize,
					downloadedSize, readyToPlay, contentPath);

			mBroadcaster.broadcastItemProgress(contentId, totalSize,
					downloadedSize, readyToPlay, contentPath);

			final DownloadItemInfo item = mDownloadList.get(contentId);

			// The notification needs the title, so events for content ids not in the list only
			// update and broadcast.
			if (item != null) {
				mNotificationSender.notifyOnGoing(contentId, item.getTitle(),
						totalSize, downloadedSize, readyToPlay, contentPath);
			}
		}

		@Override
		public void onDlError(String contentId, int error)
				throws RemoteException {
			final VUError vuError = VUError.fromCode(error);
			mDownloadList.updateItemError(contentId, vuError);
			mBroadcaster.broadcastItemError(contentId, error);

			// On cancel the row and notification are removed; the list entry is removed by
			// doCancel once the service reports success.
			if (vuError == VUError.CANCELED) {
				removeDownloadItem(contentId);
				mNotificationSender.cancel(contentId);
			} else {
				final DownloadItemInfo item = mDownloadList.get(contentId);

				if (item != null) {
					switch (vuError) {
					// Pause causes keep the database row, so the download is restored on the next
					// start.
					case PAUSED_WIFI_DISCONNECT:
					case PAUSED_LOW_BATTERY:
					case PAUSED_DURING_CALL:
					case PAUSED_NETWORK_DISCONNECT:
						mNotificationSender.notifyAutoPaused(contentId,
								item.getTitle(), vuError);
						break;

					default:
						// Any other error drops the row, so the download is not restarted.
						removeDownloadItem(contentId);
						mNotificationSender.notifyErrorPaused(contentId,
								item.getTitle(), vuError);
						break;
					}
				}
			}

		}

		@Override
		public void onDlCompleted(String contentId, String contentPath)
				throws RemoteException {
			final DownloadItemInfo item = mDownloadList.get(contentId);

			if (item != null) {
				mNotificationSender.notifyCompleted(contentId, item.getTitle(),
						item.getTotalSize(), contentPath);
			}

			// Completion always clears the row and list entry, even when the item was not in the
			// list.
			removeDownloadItem(contentId);
			mDownloadList.remove(contentId);
			mBroadcaster.broadcastItemCompletion(contentId);
		}

        @Override
        public void onDlErrorWithLicenseInfo(String contentId, int vuError, int httpStatus, int mdsError) throws RemoteException {
            // The HTTP status and the extra error code are dropped; the event is handled like any
            // other error.
            onDlError(contentId, vuError);
        }
	};

	private final IVUCoreServiceCallback mCallbackFromCoreService = new VUCoreServiceCallbackWrapper() {
		@Override
		public void onGetAccountId(int result, int requestId, String accountId) {
			// Stores the id even when it is null or empty; result and requestId are not checked.
			mAccountId = accountId;

			// Releases the wait in doInitial.
			if (mGetAccountIdLatch != null) {
				mGetAccountIdLatch.countDown();
			}
		}
	};

	/**
	 * On a database error it returns whatever was read so far, which may be empty, and it always
	 * closes the database.
	 */
	private synchronized List<VUDownloadContentInfo> restoreDownloadItem() {
		List<VUDownloadContentInfo> contentInfos = new ArrayList<VUDownloadContentInfo>();
		String contentId;
		String title;
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;

		try {
			removeAccountIdMissmatchedRecords(db);

			// get new downloadItem
			cursor = db.rawQuery("select * from downloadItem", null);

			if (cursor.moveToFirst()) {
				do {
					// Column order is 0 content id, 1 account id (not read), 2 title, 3 CDN URL, 4
					// file id, 5 storage type as int; it must match the bind order in insert.
					contentId = cursor.getString(0);
					title = cursor.getString(2);
					String cdnUrl = cursor.getString(3);
					String fileId = cursor.getString(4);
					int location = cursor.getInt(5);

					VUDownloadContentInfo contentInfo = new VUDownloadContentInfo.Builder(
							mContext, contentId, title, cdnUrl, fileId,
							Storage.StorageType.fromInt(location)).build();
					contentInfos.add(contentInfo);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteDatabaseCorruptException e) {
			Logger.e("restoreDownloadItem:" + e.toString());
		} catch (SQLException e) {
			Logger.e("restoreDownloadItem:" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return contentInfos;
	}

	/**
	 * On any SQL error the transaction is not marked successful, so endTransaction rolls the
	 * insert back.
	 */
	private synchronized void addDownloadItem(String contentId,
			String contentTitle, String cdnUrl, String fileId, int location) {

		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement st = null;
		boolean isCorrupted = false;
		try {
			String sql = "insert into downloadItem values (?, ?, ?, ?, ?, ?)";

			st = db.compileStatement(sql);

			insert(contentId, contentTitle, cdnUrl, fileId, location, st);
			db.setTransactionSuccessful();

		} catch (SQLiteDatabaseCorruptException e) {
			isCorrupted = true;
			Logger.e("SQLiteDatabaseCorruptException:" + e.toString());
		} catch (SQLException e) {
			Logger.e("SQLException:" + e.toString());
		} finally {
			if (st != null) {
				st.close();
			}
			db.endTransaction();
			// a corrupted database is left open
			if (!isCorrupted) {
				db.close();
			}
		}
	}

	/**
	 * Binds the six columns in table order, with mAccountId second; bindString does not accept
	 * null, so every string passed in must be non-null.
	 */
	private void insert(String contentId, String contentTitle, String cdnUrl,
			String fileId, int location, SQLiteStatement st)
			throws SQLException {
		st.bindString(1, contentId);
		st.bindString(2, mAccountId);
		st.bindString(3, contentTitle);
		st.bindString(4, cdnUrl);
		st.bindString(5, fileId);
		st.bindLong(6, location);
		st.executeInsert();
	}

	/**
	 * Also reached from service callbacks, so it shares this object's lock with the other database
	 * methods; it deletes only the current account's row for contentId.
	 */
	private synchronized void removeDownloadItem(String contentId) {
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

		try {
			db.delete("downloadItem", "contentId = ? and accountId = ?",
					new String[] { contentId, mAccountId });
		} catch (SQLiteDatabaseCorruptException e) {
			Logger.e("removeDownloadItem:" + e.toString());
		} catch (SQLException e) {
			Logger.e("SQLException:" + e.toString());
		} finally {
			db.close();
		}
	}

	/**
	 * With no bound service no latch is created.
	 */
	private void getAccountId() throws RemoteException {
		if (mService != null) {
			mGetAccountIdLatch = new CountDownLatch(1);
			mService.getAccountId();
		}
	}

	/**
	 * With a known account, rows of other accounts are deleted; with none, the whole table is
	 * cleared.
	 */
	private void removeAccountIdMissmatchedRecords(SQLiteDatabase db) {
		if (mAccountId != null && mAccountId.length() != 0) {
			db.delete("downloadItem", "accountId != ?",
					new String[] { mAccountId });
		} else {
			db.delete("downloadItem", null, null);
		}
	}
}
