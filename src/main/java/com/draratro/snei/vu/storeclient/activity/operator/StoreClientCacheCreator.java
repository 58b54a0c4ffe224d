/*
 * Coordinates startup caching. It asks the device capability checker to build its cache
 * asynchronously, then runs three steps in turn: account manager, wish list and network custom.
 * Each step reports back through a callback that starts the next. The pending list doubles as a
 * busy flag, since a non-empty list means a run is in progress. After the last step the IListener
 * gets onCompleted; an account manager error stops every step and is reported as a classified
 * ErrorType.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.Context;

import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creator class for loading cache. Runs the account manager, WishList and network custom caching
 * steps as a cancellable sequence.
 */
public class StoreClientCacheCreator implements StoreClientWishList.IInitializedListener,
        StoreClientNetworkCustomCacheCreator.IListener,
        StoreClientAccountManagerCacheCreator.IListener {

    /**
     * Interface definition of result receiver.
     */
    public interface IListener {

        /**
         * Callback method notifies success of caching.
         */
        void onCompleted();

        /**
         * Callback method notifies failure of caching.
         * 
         * @param errorType errorType
         * @param errorCode error code
         */
        void onErrorOccurred(ErrorType errorType, int errorCode);

        /**
         * Error types.
         */
        public enum ErrorType {
            NETWORK_ERROR, NPAM_NOT_FOUND, NPAM_UPDATE_NEEDED, UNKNOWN_ERROR
        }
    }

    private IListener mListener = null;

    private Context mContext = null;

    /**
     * Steps still to run, with the head being the current one; emptied on completion or stop.
     */
    private List<Task> mCacheTaskList = new ArrayList<Task>();

    private StoreClientNetworkCustomCacheCreator mNtCustomCreator = null;

    /**
     * Null when NPAM is not supported, and then the AccMgr step is passed over.
     */
    private StoreClientAccountManagerCacheCreator mAccMgrCreator = null;

    /**
     * Constructor
     * 
     * @param context Context
     * @param listener result receiver.
     */
    public StoreClientCacheCreator(final Context context, final IListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * A call while steps remain is ignored; after completion or stopLoadingCache the list is empty
     * and a new run can start.
     */
    public void startLoadingCache(final StoreClientApplication app) {
        if ((mCacheTaskList != null) && (!mCacheTaskList.isEmpty())) {
            // loading cache is already in progress and not finished. do nothing.
            return;
        }
        app.getDeviceCapabilityChecker().createCacheAsync();
        startTask(createCacheTaskList(), app);
    }

    /**
     * Cancels the wish list init and both helpers, then clears the list so any callback arriving
     * later finds it empty and invokeNextTask returns without acting. The listener is not
     * notified.
     */
    public void stopLoadingCache() {
        StoreClientWishList.getInstance().cancelInitialize(this);
        if (mNtCustomCreator != null) {
            mNtCustomCreator.stopCaching();
        }
        if (mAccMgrCreator != null) {
            mAccMgrCreator.stopCaching();
        }
        mCacheTaskList.clear();
        mNtCustomCreator = null;
        mAccMgrCreator = null;
    }

    /**
     * All three success callbacks share invokeNextTask, which takes the finished step to be the
     * list head.
     */
    @Override
    public void onCompleted() {
        // WishList callback
        invokeNextTask();
    }

    @Override
    public void onNetworkCustomCacheCompleted() {
        // NetworkCustom callback
        invokeNextTask();
    }

    @Override
    public void onAccMgrCacheCompleted() {
        // AccMgr callback
        invokeNextTask();
    }

    @Override
    public void onAccMgrCacheError(final int errorCode) {
        // AccMgr callback
        stopLoadingCache();
        // Everything is stopped before the listener hears of it. Example: -2013200382 maps to
        // NPAM_UPDATE_NEEDED, while a code not listed, such as 0, falls to UNKNOWN_ERROR.
        switch (errorCode) {

            case -2146430973:
            case -2146430972:
            case -2146430970:
            case -2013200381:
            case -2013134845:
                // These errors are regarded as network issues.
                doNotifyError(IListener.ErrorType.NETWORK_ERROR, errorCode);
                break;
            case -2013200382:
                doNotifyError(IListener.ErrorType.NPAM_UPDATE_NEEDED, errorCode);
                break;
            case -2013134844:
                doNotifyError(IListener.ErrorType.NPAM_NOT_FOUND, errorCode);
                break;
            default:
                doNotifyError(IListener.ErrorType.UNKNOWN_ERROR, errorCode);
                break;
        }
    }

    /**
     * Creates tasks of loading cache
     * 
     * @return tasks
     */
    private List<Task> createCacheTaskList() {
        // Enum order sets the run order: AccMgr, then Wish, then NetCustom.
        return new ArrayList<Task>(Arrays.asList(Task.values()));
    }

    private void startTask(final List<Task> tasks, final StoreClientApplication app) {
        if (tasks.isEmpty()) {
            return;
        }
        // An empty list returns above and leaves mCacheTaskList untouched.
        mCacheTaskList = tasks;
        doCreateTaskInstance(mCacheTaskList, mContext, app);
        Task firstTask = mCacheTaskList.get(0);
        executeTask(firstTask, mContext);
    }

    /**
     * Helpers are built before the first step runs so executeTask can call them; Wish needs none
     * because it uses the shared StoreClientWishList instance.
     */
    private void doCreateTaskInstance(final List<Task> list, final Context context,
        final StoreClientApplication app) {
        for (Task task : list) {
            switch (task) {
            case Wish:
                break;
            case NetCustom:
                mNtCustomCreator = new StoreClientNetworkCustomCacheCreator(context, this);
                break;
            case AccMgr:
                // NPAM may not be supported
                if (SolsConfig.isNpamSupported(context)) {
                    mAccMgrCreator = new StoreClientAccountManagerCacheCreator(context, app, this);
                } else {
                    mAccMgrCreator = null;
                }
                break;
            }
        }
    }

    /**
     * Pops the finished head and starts the next step; if no steps remain after removal, all are
     * done. Calls on an already empty list, such as after stopLoadingCache, are ignored.
     */
    private void invokeNextTask() {
        if (mCacheTaskList.isEmpty()) {
            return;
        }
        mCacheTaskList.remove(0);
        if (mCacheTaskList.isEmpty()) {
            doNotifyCompleted();
        } else {
            Task nextTask = mCacheTaskList.get(0);
            executeTask(nextTask, mContext);
        }
    }

    private void executeTask(final Task task, final Context context) {
        switch (task) {
        case Wish:
            StoreClientWishList.getInstance().initialize(context, this);
            break;
        case NetCustom:
            mNtCustomCreator.startCaching();
            break;
        case AccMgr:
            // NPAM may not be supported
            if ((mAccMgrCreator != null) && SolsConfig.isNpamSupported(context)) {
                mAccMgrCreator.startCaching();
            } else {
                invokeNextTask();
            }
            break;
        }
    }

    private void doNotifyCompleted() {
        mListener.onCompleted();
    }

    private void doNotifyError(final IListener.ErrorType error, final int errorCode) {
        mListener.onErrorOccurred(error, errorCode);
    }

    enum Task {
        AccMgr, Wish, NetCustom
    };
}
