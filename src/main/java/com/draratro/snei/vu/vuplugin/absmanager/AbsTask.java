package com.draratro.snei.vu.vuplugin.absmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a request to the core service on a worker thread and waits for its result.
 * The request can be canceled while the caller is waiting.
 */
abstract class AbsTask implements Runnable {
    protected final IVUCoreService mCoreService;
    protected final Context mContext;
    protected final String mContentId;
    protected final CountDownLatch mWaitLatch;

    /**
     * A value of -1 means no task id has been obtained from the core service yet. In that case
     * cancel releases the waiter without making a remote call.
     */
    protected int mTaskId = -1;

    protected volatile boolean mCanceled = false;

    protected AbsServiceInfo mResponse;

    AbsTask(IVUCoreService coreService, Context context, String contentId) throws IllegalArgumentException {
        if (coreService == null || context == null || contentId == null) {
            throw new IllegalArgumentException("args must not be null.");
        }
        mCoreService = coreService;
        mContext = context;
        mContentId = contentId;
        // The count is 1, so the first countDown releases the waiter. Any later countDown has no
        // effect.
        mWaitLatch = new CountDownLatch(1);
    }

    /**
     * Blocks the caller until the worker thread ends. mResponse is read after join, so the
     * worker's write to it is visible here.
     */
    AbsServiceInfo execute() {
        Thread t = new Thread(this);
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            Logger.e("interrupted. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }
        return mResponse;
    }

    /**
     * For cancel execution, process method without response or callback.
     */
    void cancel() {
        this.cancel(false);
    }

    void cancelForce() {
        this.cancel(true);
    }

    /**
     * Only the first call takes effect. A rejected or failing remote cancel releases the latch at
     * once. A forced cancel releases it even when the service accepted the cancel.
     */
    private void cancel(boolean force) {
        if (mCanceled) {
            return;
        }
        mCanceled = true;

        if (mTaskId < 0) {
            // Through the task before run.
            // if taskid has not been got from service, return immediately.
            mWaitLatch.countDown();
            return;
        }

        try {
            if (!mCoreService.cancel(mTaskId)) {
                Logger.e("'cancel' was rejected. reason is unknown. taskid:" + mTaskId);
                mWaitLatch.countDown();
            }
        } catch (RemoteException e) {
            Logger.e("RemoteException has occurred at VUCoreService. " + e.getMessage());
            mWaitLatch.countDown();
        }
        if (force) {
            mWaitLatch.countDown();
        }
    }
}
