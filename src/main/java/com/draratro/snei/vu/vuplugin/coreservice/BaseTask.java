/*
 * Base for runnable work. Each instance gets a process-wide unique id and its own TaskStatus,
 * run() hands both to runTask, and afterwards a listener receives the id. cancel only forwards to
 * the TaskStatus that runTask receives.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.concurrent.Future;

abstract class BaseTask implements Runnable {

    /**
     * Shared by all subclasses through sTaskIdGenerator; it is synchronized so tasks built on
     * different threads never get the same id, and ids start at 1.
     */
    private static class TaskIdGenerator {
        private int mTaskId = 1;

        private synchronized int getId() {
            return mTaskId++;
        }
    }

    private static TaskIdGenerator sTaskIdGenerator = new TaskIdGenerator();

    private final int mTaskId;

    private final TaskStatus mTaskStatus;

    private OnCompletionListener mListener;

    int getTaskId() {
        return mTaskId;
    }

    private Future<?> mFuture;

    void setFuture(Future<?> future) {
        mFuture = future;
    }

    interface OnCompletionListener {
        void onCompletion(int taskId);
    }

    void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    BaseTask() {
        mTaskId = sTaskIdGenerator.getId();
        mTaskStatus = new TaskStatus();
    }

    /**
     * Exceptions from runTask are logged, not rethrown, so the completion listener is notified
     * whether the task succeeded or failed.
     */
    @Override
    public void run() {
        try {
            runTask(mTaskStatus, mTaskId);
        } catch (Exception e) {
            Logger.e("Exception occured while runTask()", e);
        }
        // notify caller that the task completed
        if (mListener != null) {
            mListener.onCompletion(mTaskId);
        }
    }

    abstract void runTask(TaskStatus taskStatus, int taskId);

    public void cancel() {
        mTaskStatus.cancel();
    }

}
