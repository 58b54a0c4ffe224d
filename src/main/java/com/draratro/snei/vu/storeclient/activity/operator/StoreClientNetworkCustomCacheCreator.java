/*
 * Makes sure the operator configuration is initialized and tells a listener when it is ready.
 * startCaching either posts the completion callback at once, if SolsOperatorConfig is already
 * initialized, or runs SolsOperatorConfig.initialize on a StoreClientTask through the task invoker
 * and notifies when that task completes. stopCaching sets a shared volatile cancel flag and
 * cancels the task, so a completion arriving later is dropped. A later startCaching clears the
 * flag again.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.Context;
import android.os.Handler;

import com.draratro.snei.vu.common.config.SolsOperatorConfig;
import com.draratro.snei.vu.storeclient.utility.StoreClientTask;
import com.draratro.snei.vu.storeclient.utility.StoreClientTaskInvoker;

/**
 * Cache information of network custom files.
 */
public class StoreClientNetworkCustomCacheCreator {

    /**
     * Carries no data and only stands as the result of a finished initialize run. The private
     * constructor means only this class creates one.
     */
    public static class Task {
        private Task() {
        }
    }

    /**
     * Request code under which the invoker tracks the single initialize task.
     */
    private static final int REQUEST_NET_CUSTOM_INITIALIZE = 1;

    public interface IListener {
        /**
         * Notification of completion of caching.
         */
        void onNetworkCustomCacheCompleted();
    }

    private IListener mListener = null;
    private Context mContext = null;

    private final StoreClientTaskInvoker mTaskInvoker = new StoreClientTaskInvoker();
    private volatile boolean mCanceled = false;

    public StoreClientNetworkCustomCacheCreator(final Context context, final IListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Caching starts.
     */
    public void startCaching() {

        // A task already pending under this code will deliver the notification itself, so a second
        // start does nothing.
        if (mTaskInvoker.exists(REQUEST_NET_CUSTOM_INITIALIZE)) {
            return;
        }

        resetCancelState(false);

        // Use cache.
        if (SolsOperatorConfig.isInitialized()) {
            // new Handler() binds to the calling thread's Looper, so startCaching must run on a
            // thread that has one. Posting makes the listener fire after startCaching returns, not
            // inside it.
            Handler myHandler = new Handler();
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    doNotifyCompleted();
                }
            });
            return;
        }

        // Cache doesn't exist, perform caching.
        mTaskInvoker.invoke(createTask(mContext), REQUEST_NET_CUSTOM_INITIALIZE, false);
    }

    /**
     * Stop caching.
     */
    public void stopCaching() {

        resetCancelState(true);

        mTaskInvoker.cancel(REQUEST_NET_CUSTOM_INITIALIZE, false);
    }

    /**
     * Perform caching.
     *
     * @param context - access context of the application
     */
    private Task doInitialize(final Context context) {
        final Task result = new Task();

        SolsOperatorConfig.initialize(context);

        return result;
    }

    /**
     * Notification of caching completion.
     */
    private void doNotifyCompleted() {

        // Checked at delivery time, so a stopCaching call between start and notification
        // suppresses the callback.
        if (!mCanceled) {
            mListener.onNetworkCustomCacheCompleted();
        }
    }

    /**
     * Create task to perform caching.
     */
    private StoreClientTask<Task> createTask(final Context context) {

        StoreClientTask.IListener<Task> listener = createTaskListener();
        StoreClientTask<Task> task = new StoreClientTask<Task>(listener) {
            @Override
            protected StoreClientTask.Result<Task> onExecute() {
                final Task result = doInitialize(context);

                final boolean showsLastException = false;

                return new StoreClientTask.Result<Task>(result, showsLastException);
            }
        };

        return task;
    }

    /**
     * Create a listener to respond to the final result.
     */
    private StoreClientTask.IListener<Task> createTaskListener() {

        StoreClientTask.IListener<Task> listener = new StoreClientTask.IListener<Task>() {
            public void onTaskCompleted(Task task) {
                doNotifyCompleted();
            }

            // A cancelled task sends nothing to the listener.
            public void onTaskCancelled() {
            }
        };

        return listener;
    }

    /**
     * Reset cancellation flag.
     *
     * @param isCanceled - true: cancel, false: reset
     */
    private synchronized void resetCancelState(boolean isCanceled) {
        mCanceled = isCanceled;
    }
}
