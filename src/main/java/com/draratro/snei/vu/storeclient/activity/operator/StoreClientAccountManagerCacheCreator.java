/*
 * Warms the account manager cache by running a set sequence of steps: initialize, wait for the
 * service binding, check for updates, rebuild cached account data, release the binding, then
 * report to an IListener. Steps that do real work are wrapped as StoreClientTask objects and run
 * through a StoreClientTaskInvoker, and each task's completion listener moves the sequence on. The
 * binding step is moved on by onServiceConnected instead. The step list, current step, bound flag
 * and cancel flag are shared between these paths. startCaching begins a run; stopCaching cancels
 * it and suppresses any later notification.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountManagerAccessor;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;
import com.draratro.snei.vu.storeclient.utility.StoreClientTask;
import com.draratro.snei.vu.storeclient.utility.StoreClientTaskInvoker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Creator class for AccountManager cache. Runs the account manager access steps as a cancellable
 * sequence of tasks.
 */
public class StoreClientAccountManagerCacheCreator implements ServiceConnection {

    /**
     * Interface definition of result receiver.
     */
    public interface IListener {

        /**
         * Callback method notifies success of caching.
         */
        void onAccMgrCacheCompleted();

        /**
         * Callback method notifies failure of caching.
         * 
         * @param errorCode error code
         */
        void onAccMgrCacheError(int errorCode);
    }

    /**
     * Receiver of the final result; it is called only while mCanceled is false.
     */
    private IListener mListener = null;

    private Context mContext = null;

    /**
     * Set by stopCaching and cleared by startCaching; while true, doNextTask, doNotifyCompleted
     * and doNotifyError return without acting, so late task completions change nothing.
     */
    private volatile boolean mCanceled = false;

    /**
     * True between onServiceConnected and either onServiceDisconnected or releaseAccMgr; the BIND
     * and UNBIND steps branch on it.
     */
    private volatile boolean mAccMgrBound = false;

    private volatile TaskId mCurrentTask = TaskId.NONE;

    private volatile SolsSettingsAccountManagerAccessor mAccessor = null;

    /**
     * Remaining steps, head first; invokeNextTask removes the head once that step is done, and an
     * emptied list means the run finished.
     */
    private List<TaskId> mCacheTaskList = new ArrayList<TaskId>();

    private final StoreClientTaskInvoker mTaskInvoker = new StoreClientTaskInvoker();

    /**
     * Constructor.
     * @param context Context
     * @param app StoreClientApplication instance
     * @param listener receiver of the cache result.
     */
    public StoreClientAccountManagerCacheCreator(
        final Context context, final StoreClientApplication app, final IListener listener) {
        mContext = context;
        mListener = listener;
        mAccessor = app.getFactory().create(SolsSettingsAccountManagerAccessor.class);
        // Passes this ServiceConnection to the accessor as its async monitor; onServiceConnected
        // and onServiceDisconnected below are marked as that monitor's callbacks.
        mAccessor.setAsyncMonitor(false, this);
    }

    /**
     * Does nothing while the invoker reports a task under any step's id. Otherwise it drops any
     * old binding, clears the cancel flag and rebuilds the step list, so a call after completion
     * or stopCaching starts a fresh run.
     */
    public void startCaching() {
        if (!isTaskExists()) {
            releaseAccMgr();
            resetCancelState(false);
            resetTaskList();
            startTask();
        }
    }

    /**
     * The cancel flag is raised first so a task finishing meanwhile cannot advance or notify; then
     * the list is emptied, pending tasks are cancelled and the account manager released. No
     * listener callback is made.
     */
    public void stopCaching() {
        resetCancelState(true);
        resetTaskList();
        mTaskInvoker.cancel(false);
        releaseAccMgr();
    }

    private synchronized void resetCancelState(boolean cancel) {
        mCanceled = cancel;
    }

    private synchronized void resetTaskList() {
        mCacheTaskList.clear();
        mCurrentTask = TaskId.NONE;
    }

    private synchronized void releaseAccMgr() {
        if (mAccessor != null) {
            mAccessor.release(mContext);
        }
        mAccMgrBound = false;
    }

    /**
     * The first entry is NONE, whose case only calls invokeNextTask, so the real work begins with
     * INIT.
     */
    private void startTask() {
        resetTaskList();
        mCacheTaskList = createCacheTaskList();
        executeTask(mCacheTaskList.get(0), mContext);
    }

    /**
     * Pops the finished head step and runs the new head. Example: with [UNBIND, END] it removes
     * UNBIND and runs END, whose case calls back here; END is removed, the list is empty, and
     * completion is reported. On an already empty list it returns quietly.
     */
    private void invokeNextTask() {
        if (mCacheTaskList.isEmpty()) {
            mCurrentTask = TaskId.NONE;
            return;
        }
        mCacheTaskList.remove(0);
        if (mCacheTaskList.isEmpty()) {
            mCurrentTask = TaskId.NONE;
            doNotifyCompleted();
        } else {
            TaskId nextTask = mCacheTaskList.get(0);
            executeTask(nextTask, mContext);
            mCurrentTask = nextTask;
        }
    }

    private TaskId currentTask() {
        return mCurrentTask;
    }

    /**
     * INIT, CHKVERSION and MAKECACHE run through the invoker and advance later from the task
     * listener; NONE and END advance at once; BIND and UNBIND decide from mAccMgrBound.
     */
    private void executeTask(final TaskId taskId, final Context context) {
        switch (taskId) {
        case NONE:
            invokeNextTask();
            break;
        case INIT:
            mTaskInvoker.invoke(createTask(mContext, TaskId.INIT.id()), TaskId.INIT.id(), false);
            break;
        case BIND:
            // If already bound, go on immediately; otherwise wait for onServiceConnected.
            if (mAccMgrBound) {
                invokeNextTask();
            }
            break;
        case CHKVERSION:
            mTaskInvoker.invoke(createTask(mContext, TaskId.CHKVERSION.id()), TaskId.CHKVERSION.id(),
                false);
            break;
        case MAKECACHE:
            mTaskInvoker.invoke(
                createTask(mContext, TaskId.MAKECACHE.id()), TaskId.MAKECACHE.id(), false);
            break;
        case UNBIND:
            if (mAccMgrBound) {
                releaseAccMgr();
                invokeNextTask();
            } else {
                StoreClientLogger.e(this, "service unbound...");
                // Reaching UNBIND without a binding ends the run with this error code instead of
                // completing.
                doNotifyError(-2013200129);
            }
            break;
        case END:
            invokeNextTask();
            break;
        default:
            break;
        }
    }

    /**
     * Does one step's work and turns a caught AccountManagerException into its reason code; steps
     * with no work here return 0, which the task listener treats as success.
     */
    private TaskResult doTask(int taskId,
        final SolsSettingsAccountManagerAccessor accessor, final Context context) {
        int ret = 0;
        if (taskId == TaskId.INIT.id()) {
            try {
                accessor.initAccMgr(context);
            } catch (AccountManagerException e) {
                ret = e.getReasonCode();
            }

            // Runs even when initAccMgr threw, because the exception is caught above; the failure
            // still goes out through ret.
            initializeTimeZone();
        } else if (taskId == TaskId.BIND.id()) {
        } else if (taskId == TaskId.CHKVERSION.id()) {
            try {
                accessor.checkForUpdate(context, false);
            } catch (AccountManagerException e) {
                ret = e.getReasonCode();
            }
        } else if (taskId == TaskId.MAKECACHE.id()) {
            SolsSettingsMgr.clearCachedAccountInfo(context);
            // Goal of this step is to create cache; results are ignored.
            SolsSettingsMgr.getAccountID(context);
            SolsSettingsMgr.getBirthday(context);
        } else if (taskId == TaskId.UNBIND.id()) {
        }
        return new TaskResult(ret);
    }

    /**
     * AsyncMonitor callback
     */
    @Override
    public void onServiceConnected(final ComponentName component, final IBinder service) {
        // The flag is set before the step check so that a BIND step reached later sees the binding
        // and moves on at once.
        mAccMgrBound = true;
        // Only a waiting BIND step is advanced here; a connection during any other step just
        // records the flag.
        if (currentTask() == TaskId.BIND) {
            invokeNextTask(); // NOT doNextTask.
        }
    }

    /**
     * AsyncMonitor callback
     */
    @Override
    public void onServiceDisconnected(final ComponentName component) {
        // Only clears the flag; a later UNBIND step then reports an error instead of releasing.
        mAccMgrBound = false;
    }

    /**
     * Completion path for invoker tasks; it is skipped once cancelled, so a stopped run does not
     * move on.
     */
    private void doNextTask() {
        if (mCanceled) {
            return;
        }
        invokeNextTask();
    }

    private void doNotifyCompleted() {
        if (mCanceled) {
            return;
        }
        mListener.onAccMgrCacheCompleted();
    }

    private void doNotifyError(int errorCode) {
        if (mCanceled) {
            return;
        }
        mListener.onAccMgrCacheError(errorCode);
    }

    /**
     * Creates tasks of account manager cache
     * @return tasks
     */
    private List<TaskId> createCacheTaskList() {
        // Every TaskId in declaration order, NONE first and END last, copied into a mutable list
        // because invokeNextTask removes entries.
        return new ArrayList<TaskId>(Arrays.asList(TaskId.values()));
    }

    private StoreClientTask<TaskResult> createTask(final Context context, final int taskId) {
        return new StoreClientTask<TaskResult>(createTaskListener()) {

            // Takes the outer accessor at creation time, so the step uses the instance current
            // when the task was built.
            private SolsSettingsAccountManagerAccessor mAccessor = StoreClientAccountManagerCacheCreator.this.mAccessor;

            @Override
            protected Result<TaskResult> onExecute() {
                Result<TaskResult> result;
                // A task already cancelled when it runs skips doTask and returns a null payload
                // marked as cancelled.
                if (isCancelled()) {
                    result = new Result<TaskResult>(null, true);
                } else {
                    TaskResult taskResult = doTask(taskId, mAccessor, context);
                    result = new Result<TaskResult>(taskResult, false);
                }
                return result;
            }
        };
    }

    private StoreClientTask.IListener<TaskResult> createTaskListener() {
        return new StoreClientTask.IListener<TaskResult>() {

            @Override
            public void onTaskCompleted(final TaskResult result) {
                // Zero advances the sequence; any other value, such as an exception reason code
                // from doTask, ends it with an error.
                if (result.mErrorCode == 0) {
                    doNextTask();
                } else {
                    doNotifyError(result.mErrorCode);
                }
            }

            @Override
            public void onTaskCancelled() {
            }
        };
    }

    /**
     * Checks every step id, including ones that never get a task, so any task the invoker still
     * holds blocks a restart.
     */
    private boolean isTaskExists() {
        return mTaskInvoker.exists(TaskId.INIT.id())
            || mTaskInvoker.exists(TaskId.BIND.id())
            || mTaskInvoker.exists(TaskId.CHKVERSION.id())
            || mTaskInvoker.exists(TaskId.MAKECACHE.id())
            || mTaskInvoker.exists(TaskId.UNBIND.id())
            || mTaskInvoker.exists(TaskId.END.id());
    }

    private void initializeTimeZone() {
        // Reads the default time zone after account manager initialization.
        TimeZone.getDefault();
    }

    /**
     * id() is the ordinal, so NONE is 0 and END is 6; the invoker's tasks are keyed by it.
     */
    protected enum TaskId {
        NONE, INIT, BIND, CHKVERSION, MAKECACHE, UNBIND, END;
        public int id() {
            return ordinal();
        }
    }

    public static class TaskResult {

        /**
         * 0 means success; otherwise it holds an account manager reason code.
         */
        private TaskResult(final int errorCode) {
            mErrorCode = errorCode;
        }

        public int mErrorCode = 0;
    }
}
