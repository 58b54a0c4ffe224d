/*
 * Runs a bound Android service that turns each binder request into a background task and reports
 * results through callback senders instead of return values. Each query method builds a task from
 * the shared callback sender, session holder and, for some tasks, the DRM controller. submitTask
 * schedules the task, records it in a table keyed by its id, and returns that id so the client can
 * cancel it or match later callbacks. A completion listener removes finished tasks from the table,
 * and cancellation walks the same table under its lock. All collaborators are created in onCreate
 * and released in onDestroy, so binder calls depend on onCreate having run first.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.config.VUSettingsWrapper;
import com.draratro.snei.vu.vuplugin.drm.DlsController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * VUCoreService implementation.
 */
public class VUCoreService extends Service implements AccountChangeReceiver.IAccountChangeObserver {
    /**
     * Size of the general task pool: up to two query or license tasks run at once, while full
     * downloads use a separate single-thread executor.
     */
    private static final int NUM_OF_TASK_TRHEADS = 2;

    private IBinder mBinder;
    private CallbackSender mCallbackSender;
    private DlCallbackSender mDlCallbackSender;
    private ExecutorService mExecutor;
    private ExecutorService mDlExecutor;
    private NPSessionHolder mNPSessionHolder;
    private AccountChangeReceiver mReceiver;
    private DlsController mDlsController;

    /**
     * Maps task id to live task so cancel(taskId) and cancelAllTask can reach it. Binder threads
     * and executor threads both touch it, and SparseArray is not thread-safe, so every access
     * synchronizes on this object.
     */
    private SparseArray<BaseTask> mTaskList;

    /**
     * Callback normal task completion.
     */
    private BaseTask.OnCompletionListener mTaskCompletionListener = new BaseTask.OnCompletionListener() {
        // Called from the task when it finishes, usually on an executor thread. Removing an id
        // that is no longer present does nothing, so a repeated completion is harmless.
        @Override
        public void onCompletion(int taskId) {
            synchronized (mTaskList) {
                mTaskList.remove(taskId);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The DRM controller is created and initialised first because download, available-contents
        // and activation tasks all share this one instance.
        this.mDlsController = new DlsController(this.getApplicationContext());
        this.mDlsController.init();

        this.mBinder = new VUCoreServiceBinder();
        this.mCallbackSender = new CallbackSender();
        this.mDlCallbackSender = new DlCallbackSender();
        // Query and license-only work shares this fixed pool. Full downloads queue on mDlExecutor,
        // so they run strictly one after another.
        this.mExecutor = Executors.newFixedThreadPool(NUM_OF_TASK_TRHEADS);
        this.mDlExecutor = Executors.newSingleThreadExecutor();
        this.mTaskList = new SparseArray<BaseTask>();

        this.mNPSessionHolder = new NPSessionHolder(this.getApplicationContext());

        this.mReceiver = new AccountChangeReceiver();
        // Registering this service as the observer is what routes account-change events into
        // onAccountChanged.
        this.mReceiver.registerObsever(this.getApplicationContext(), this);

        VUSettingsWrapper.registerDebugObserver(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onDestroy() {
        // The null checks and resets let onDestroy cope with fields that were never set or were
        // already cleared.
        if (this.mReceiver != null) {
            this.mReceiver.unregisterObsever(this.getApplicationContext());
            this.mReceiver = null;
        }
        VUSettingsWrapper.unregisterDebugObserver(this.getApplicationContext());

        if (this.mExecutor != null) {
            // shutdown lets running and queued tasks finish but rejects any new submissions.
            this.mExecutor.shutdown();
            this.mExecutor = null;
        }
        if (this.mDlExecutor != null) {
            this.mDlExecutor.shutdown();
            this.mDlExecutor = null;
        }

        // The binder's register and unregister methods copy these fields into locals and
        // null-check them, so after this point those calls silently do nothing.
        this.mCallbackSender = null;
        this.mDlCallbackSender = null;
        this.mBinder = null;

        if (mDlsController != null) {
          mDlsController.destroy();
          mDlsController = null;
        }

        super.onDestroy();
    }

    @Override
    public void onAccountChanged() {
        // Cancel existing task
        this.cancelAllTask();
        // Account change is not a task, so it is submitted to the executor directly.
        try {
            this.mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    VUCoreService.this.mNPSessionHolder.release();
                    VUCoreService.this.mCallbackSender.notifyAccountChanged();
                }
            });
        } catch (RejectedExecutionException ree) {
            Logger.e("Cannot be accepted for execution: " + ree);
        }
    }

    /**
     * Returns the task's own id even when the executor rejects it. In that case the task is never
     * stored, so a later cancel(id) returns false.
     */
    private int submitTask(ExecutorService executor, BaseTask task) {
        int taskId = task.getTaskId();
        task.setOnCompletionListener(this.mTaskCompletionListener);

        try {
            Future<?> future = executor.submit(task);
            // The future is attached before the task is put in the table, so any cancel that finds
            // the task there also sees its future.
            task.setFuture(future);
            synchronized (this.mTaskList) {
                this.mTaskList.put(taskId, task);
            }
        } catch (RejectedExecutionException ree) {
            Logger.e("Cannot be accepted for execution: " + ree);
        }
        return taskId;
    }

    private void cancelAllTask() {
        synchronized (this.mTaskList) {
            // Cancelling does not remove entries here. Each entry stays until its task's
            // completion listener removes it under the same lock.
            for (int i = 0; i < this.mTaskList.size(); i++) {
                this.mTaskList.valueAt(i).cancel();
            }
        }
    }

    /**
     * VUCoreService binder.
     */
    private class VUCoreServiceBinder extends IVUCoreService.Stub {
        VUCoreServiceBinder() {
        }

        @Override
        public void reset() {
            // A client reset follows the same path as a system account change: it cancels all
            // tasks, releases the session and notifies account-change callbacks.
            VUCoreService.this.onAccountChanged();
        }

        @Override
        public void registerCallback(IVUCoreServiceCallback callback) {
            // Reading the field once into a local keeps the null check and the call consistent,
            // even if onDestroy clears the field in between.
            CallbackSender sender = VUCoreService.this.mCallbackSender;
            if (sender != null) {
                sender.registerCallback(callback);
            }
        }

        @Override
        public void unregisterCallback(IVUCoreServiceCallback callback) {
            CallbackSender sender = VUCoreService.this.mCallbackSender;
            if (sender != null) {
                sender.unregisterCallback(callback);
            }
        }

        @Override
        public void registerDlCallback(IVUCoreServiceDlCallback callback) {
            DlCallbackSender sender = VUCoreService.this.mDlCallbackSender;
            if (sender != null) {
                sender.registerCallback(callback);
            }
        }

        @Override
        public void unregisterDlCallback(IVUCoreServiceDlCallback callback) {
            DlCallbackSender sender = VUCoreService.this.mDlCallbackSender;
            if (sender != null) {
                sender.unregisterCallback(callback);
            }
        }

        @Override
        public int getAvailableContents() throws RemoteException {
            // Unlike the other queries, this task also receives the service instance and the DRM
            // controller.
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new GetAvailableContentsTask(VUCoreService.this, 
                            VUCoreService.this.mCallbackSender, 
                            VUCoreService.this.mNPSessionHolder, 
                            VUCoreService.this.mDlsController));
        }

        @Override
        public int getTopCategories() throws RemoteException {
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new GetTopCategoriesTask(VUCoreService.this.mCallbackSender, 
                            VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int getCategoryContents(String categoryId) throws RemoteException {
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new GetCategoryContentsTask(VUCoreService.this.mCallbackSender, 
                            VUCoreService.this.mNPSessionHolder, categoryId));
        }

        @Override
        public int getAdBanners() throws RemoteException {
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new GetAdBannersTask(VUCoreService.this.mCallbackSender, 
                            VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int getSupportedCountries() throws RemoteException {
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new GetSupportedCountriesTask(VUCoreService.this.mCallbackSender, 
                            VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int download(VUDownloadContentInfo contentInfo, 
        		boolean isOnlyLicense) throws RemoteException {
            // Routing example: isOnlyLicense=true runs on the two-thread pool beside queries. With
            // false, the download waits its turn on the single-thread download executor.
            ExecutorService service = isOnlyLicense
                    ? VUCoreService.this.mExecutor : VUCoreService.this.mDlExecutor;

            // Only the identifying fields are taken from the incoming object. The Builder
            // recomputes the storage path and every derived file path on this side using the
            // service's context. Its IllegalArgumentException or IllegalStateException propagates
            // out of download.
            VUDownloadContentInfo info = new VUDownloadContentInfo.Builder(
                    VUCoreService.this.getApplicationContext(),
                    contentInfo.getContentId(),
                    contentInfo.getTitle(),
                    contentInfo.getCdnUrl(),
                    contentInfo.getFileId(),
                    contentInfo.getStorageType()).build();

            return VUCoreService.this.submitTask(
                    service,
                    new DownloadTask(VUCoreService.this.mDlCallbackSender, 
                            VUCoreService.this.mNPSessionHolder, 
                            VUCoreService.this.mDlsController, info, 
                            VUCoreService.this.getApplicationContext(), 
                            isOnlyLicense));
        }

        @Override
        public boolean cancel(int taskId) throws RemoteException {
            // True means the task was still registered and cancel was requested on it, not that it
            // has stopped. An unknown or already completed id gives false.
            synchronized (VUCoreService.this.mTaskList) {
                BaseTask task = VUCoreService.this.mTaskList.get(taskId);
                if (task != null) {
                    task.cancel();
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getSigninType() throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetSigninTypeTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int getSigninId() throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetSigninIdTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int getAbsServiceInfo(String contentId) {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetAbsServiceInfoTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder, contentId,
                    VUCoreService.this.getApplicationContext()));
        }

        @Override
        public int getAccountId() throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetAccountIdTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder));
        }

        @Override
        public int getProductInfo(String productId) throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetProductInfoTask(VUCoreService.this.mCallbackSender, 
                        VUCoreService.this.mNPSessionHolder, productId));
        }

        @Override
        public int getRecommendProducts(String productId) throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetRecommendProductsTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder, productId));
        }

        @Override
        public int getRatingScore(String productId) throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetRatingScoreTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder, productId, 
                    VUCoreService.this.getApplicationContext()));
        }

        @Override
        public int findProductIds(String contentId, String fileId) throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new FindProductIdsTask(VUCoreService.this.mCallbackSender,
                    VUCoreService.this.mNPSessionHolder, contentId, fileId));
        }

        @Override
        public int getSearchProducts(String searchRange, String searchKeyword, int searchCount) throws RemoteException {
            return VUCoreService.this.submitTask(
                VUCoreService.this.mExecutor,
                new GetSearchProductsTask(VUCoreService.this.mCallbackSender,
                        VUCoreService.this.mNPSessionHolder, searchRange,
                        searchKeyword, searchCount));
        }

        @Override
        public int systemActivation(boolean isActivate, boolean isActivateForce,
                String acountIdForMarlin, String actionToken) throws RemoteException {
            // Activation needs no NP session, only the DRM controller and the activation
            // arguments.
            return VUCoreService.this.submitTask(
                    VUCoreService.this.mExecutor,
                    new SystemActivationTask(VUCoreService.this.mCallbackSender,
                            VUCoreService.this.mDlsController, isActivate, isActivateForce,
                            acountIdForMarlin, actionToken));
        }
    }
}
