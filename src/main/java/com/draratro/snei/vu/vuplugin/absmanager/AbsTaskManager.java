/*
 * Runs core-service requests as tasks and keeps each running task in a shared list so other
 * threads can cancel it. getParameters and downloadLicense build a task and pass it to
 * executeTask, which registers it under the list lock, blocks while the task runs, then
 * unregisters it. cancelTasks and cancelAllTask walk the same list under the same lock, so they
 * can reach a task whose caller is still waiting.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AbsTaskManager {

    private final Context mContext;
    private final List<AbsTask> mOnGoingTasks;

    /**
     * Limit on registered tasks; a new request beyond it fails unless it replaces a matching task.
     */
    private static final int MAX_TASK_NUM = 10;

    AbsTaskManager(Context context) {
        mContext = context;
        mOnGoingTasks = new ArrayList<AbsTask>();
    }

    AbsServiceInfo getParameters(IVUCoreService coreService, String contentId) {
        AbsTask task;
        try {
            task = new AbsGetParametersTask(coreService, mContext, contentId);
        } catch (IllegalArgumentException e) {
            Logger.e("new AbsGetParametersTask() failure. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        return executeTask(task);
    }

    AbsServiceInfo downloadLicense(IVUCoreService coreService, String contentId) {
        AbsTask task;
        try {
            task = new AbsDownloadLicenseTask(coreService, mContext, contentId);
        } catch (IllegalArgumentException e) {
            Logger.e("new AbsDownloadLicenseTask() failure. " + e.getMessage());
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        return executeTask(task);
    }

    void cancelTasks(String contentId) {
        if (contentId == null) {
            Logger.e("contentId is null.");
            return;
        } else {
            synchronized (mOnGoingTasks) {
                Iterator<AbsTask> itor = mOnGoingTasks.iterator();
                while (itor.hasNext()) {
                    AbsTask task = itor.next();
                    if (contentId.equals(task.mContentId)) {
                        // This is a non-forced cancel, unlike cancelAllTask, and it covers every
                        // task class registered for the id, not just one class.
                        task.cancel();
                        itor.remove();
                    }
                }
            }
        }
    }

    void cancelAllTask() {
        synchronized (mOnGoingTasks) {
            for (AbsTask ongoingTask : mOnGoingTasks) {
                ongoingTask.cancelForce();
            }
            mOnGoingTasks.clear();
        }
    }

    private AbsServiceInfo executeTask(AbsTask newTask) {
        AbsServiceInfo response;

        if (newTask == null) {
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        final String targetContentId = newTask.mContentId;
        final Class<? extends AbsTask> targetClass = newTask.getClass();

        synchronized (mOnGoingTasks) {
            AbsTask sameTask = null;
            for (AbsTask task : mOnGoingTasks) {
                // A match needs both the same content id and the same concrete task class, so a
                // parameters request and a license download for one id can run side by side.
                if (targetContentId.equals(task.mContentId) && targetClass.equals(task.getClass())) {
                    sameTask = task;
                    break;
                }
            }

            // The size check runs only when nothing is replaced. With 10 tasks registered, a
            // request for a new id fails with ERROR_UNKNOWN, while a repeat of an ongoing request
            // still succeeds because one entry is removed first.
            if (sameTask != null) {
                // Replace the same ongoing request with the new one.
                sameTask.cancel();
                mOnGoingTasks.remove(sameTask);
            } else if (mOnGoingTasks.size() >= MAX_TASK_NUM) {
                return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
            }

            mOnGoingTasks.add(newTask);
        }

        // This runs outside the lock, so the blocking wait does not stop cancels or other requests
        // from using the list.
        response = newTask.execute();

        synchronized (mOnGoingTasks) {
            mOnGoingTasks.remove(newTask);
        }

        if (response == null) {
            return AbsServiceInfoCreator.createInfo(VUError.ERROR_UNKNOWN);
        }

        return response;
    }
}
