/*
 * Executes the jobs of one DRM action-token request on their own thread and gives them a shared
 * parameter Bundle, the progress callback and a single MediaDrm session. Callers build the
 * manager, push the first jobs, register finish callbacks and call start. runJobs then pops jobs
 * until the stack is empty, and its finally block closes the session and passes the process id to
 * every finish callback. prepareCancel may come from any thread and takes effect before the next
 * job.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

import android.content.Context;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.velnenor.android.media.marlindrmlicenseservice.job.DrmFeedbackJob;
import com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the jobs of one action token on a worker thread and holds what they share: the parameters,
 * the callback, and one MediaDrm session.
 *
 * Jobs form a stack: the job pushed last runs next. A job that fails (executeNormal returns false)
 * reports its failure by pushing a DrmFeedbackJob before it returns, so the jobs it pushed run
 * normally and the jobs stacked beneath it are dropped; the session then ends with that one
 * report. A job that fails without pushing anything (a feedback job whose callback refused) leaves
 * the jobs beneath it to run executeAfterEarlierFailure, which gives the closing report.
 */
public class JobManager {

    /**
     * Shared by all managers in the process, so each one gets a distinct id, starting at 1.
     */
    private static final AtomicLong sNextProcessId = new AtomicLong(1);

    private final Context mContext;
    private final Bundle mParameters;
    private final long mProcessId;
    private final int mThreadPriority;
    /**
     * Guarded by its own monitor, because jobs push follow-up jobs from the worker thread. push
     * adds at the head and poll takes from the head, so the tail holds the oldest jobs.
     */
    private final ArrayDeque<StackableJob> mJobs = new ArrayDeque<StackableJob>();
    private final List<JobManagerFinishCallback> mFinishCallbacks =
            new ArrayList<JobManagerFinishCallback>();
    private volatile IMarlinDrmLicenseServiceCallback mCallback;
    private volatile boolean mCancelled = false;
    private MediaDrm mMediaDrm = null;
    /**
     * Volatile so that prepareCancel, running on another thread, sees the session id once
     * openSession has set it.
     */
    private volatile byte[] mSessionId = null;

    /** Told when the last job of this manager has run. */
    public abstract class JobManagerFinishCallback {
        abstract void isDone(long processId);
    }

    /**
     * @param context service context
     * @param actionTokenUri unused by the service (it passes null); the token travels in params
     * @param params ACTION_TOKEN, DATA_TYPE, KEY_TYPE, ACCOUND_ID, SERVICE_ID and the HTTP options
     * @param callback receives the progress reports
     * @param threadPriority priority of the worker thread, 0 for the default
     */
    public JobManager(Context context, Uri actionTokenUri, Bundle params,
            IMarlinDrmLicenseServiceCallback callback, int threadPriority) {
        mContext = context;
        // The caller's Bundle is copied, so parameters the jobs add stay in this manager. A null
        // becomes an empty Bundle, whose getters return 0, false or null.
        mParameters = params != null ? new Bundle(params) : new Bundle();
        mCallback = callback;
        mProcessId = sNextProcessId.getAndIncrement();
        mThreadPriority = threadPriority;
    }

    public void pushJob(StackableJob job) {
        // The job learns its manager before it is stacked, so when it runs it can read parameters
        // and push follow-up jobs.
        job.setJobManager(this);
        synchronized (mJobs) {
            mJobs.push(job);
        }
    }

    public void start() {
        new Thread("MarlinDrmJobManager-" + mProcessId) {
            @Override
            public void run() {
                if (mThreadPriority != 0) {
                    // Applied on the worker thread itself, since setThreadPriority changes the
                    // calling thread.
                    android.os.Process.setThreadPriority(mThreadPriority);
                }
                runJobs();
            }
        }.start();
    }

    private void runJobs() {
        boolean failed = false;
        boolean cancelReported = false;
        try {
            while (true) {
                StackableJob job;
                int beneath;
                synchronized (mJobs) {
                    // Checked once per loop, so a running job finishes first; cancelReported keeps
                    // the CANCELED report from being pushed a second time.
                    if (mCancelled && !cancelReported) {
                        // A cancelled session drops what is left and ends with one CANCELED report.
                        mJobs.clear();
                        pushJob(new DrmFeedbackJob(Constants.STATE_TYPE_CANCELED));
                        cancelReported = true;
                    }
                    job = mJobs.poll();
                    if (job == null) {
                        break;
                    }
                    // The number of jobs beneath the one just taken; comparing the stack size
                    // against it afterwards shows whether the job pushed anything.
                    beneath = mJobs.size();
                }
                if (failed) {
                    job.executeAfterEarlierFailure();
                } else if (!job.executeNormal()) {
                    synchronized (mJobs) {
                        if (mJobs.size() > beneath) {
                            // The job pushed its own failure report: drop the jobs beneath it.
                            for (int i = 0; i < beneath; i++) {
                                // Example: with A, B and C stacked and A on top, beneath is 2. A
                                // fails after pushing a feedback job, so the size is 3, and two
                                // removeLast calls drop C and B, leaving only the feedback job.
                                mJobs.removeLast();
                            }
                        } else {
                            // Nothing was pushed, so every remaining job runs
                            // executeAfterEarlierFailure instead of executeNormal.
                            failed = true;
                        }
                    }
                }
            }
        } finally {
            // The finally block runs even when a job throws, so the MediaDrm session is closed
            // before the finish callbacks learn the process id.
            closeSession();
            List<JobManagerFinishCallback> callbacks;
            synchronized (mFinishCallbacks) {
                // Copied under the lock, so the callbacks run without holding it.
                callbacks = new ArrayList<JobManagerFinishCallback>(mFinishCallbacks);
            }
            for (JobManagerFinishCallback cb : callbacks) {
                cb.isDone(mProcessId);
            }
        }
    }

    public long getProcessId() {
        return mProcessId;
    }

    public void registerOnFinishCallback(JobManagerFinishCallback callback) {
        synchronized (mFinishCallbacks) {
            mFinishCallbacks.add(callback);
        }
    }

    public void setCallbackHandler(IMarlinDrmLicenseServiceCallback callback) {
        // Volatile, so a callback swapped in from another thread is seen by the next report.
        mCallback = callback;
    }

    public IMarlinDrmLicenseServiceCallback getCallbackHandler() {
        return mCallback;
    }

    /** Asks the session to stop: a running HTTP request ends, and no further job runs. */
    public void prepareCancel() {
        mCancelled = true;
        byte[] sessionId = mSessionId;
        if (sessionId != null) {
            HttpClient.prepareCancel(sessionId);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void addParameter(String key, int value) {
        mParameters.putInt(key, value);
    }

    public void addParameter(String key, String value) {
        mParameters.putString(key, value);
    }

    public boolean hasParameter(String key) {
        return mParameters.containsKey(key);
    }

    public void removeParameter(String key) {
        mParameters.remove(key);
    }

    public int getIntParameter(String key) {
        return mParameters.getInt(key);
    }

    public String getStringParameter(String key) {
        return mParameters.getString(key);
    }

    public boolean getBooleanParameter(String key) {
        return mParameters.getBoolean(key);
    }

    public byte[] getByteArrayParameter(String key) {
        return mParameters.getByteArray(key);
    }

    /** Opens the MediaDrm session the jobs share, once; true when it is open. */
    public boolean openSession() {
        // A second call returns the open session instead of opening another.
        if (mSessionId != null) {
            return true;
        }
        try {
            mMediaDrm = new MediaDrm(Constants.MBB_UUID);
            mSessionId = mMediaDrm.openSession();
        } catch (UnsupportedSchemeException e) {
            Log.d(Constants.LOGTAG, "openSession: " + e);
        } catch (NotProvisionedException e) {
            Log.d(Constants.LOGTAG, "openSession: " + e);
        } catch (ResourceBusyException e) {
            Log.d(Constants.LOGTAG, "openSession: " + e);
        }
        // Returns false when the scheme is unsupported, the device is not provisioned or resources
        // are busy; the failure is only logged.
        return mSessionId != null;
    }

    public MediaDrm getMediaDrm() {
        return mMediaDrm;
    }

    public byte[] getSessionId() {
        return mSessionId;
    }

    private void closeSession() {
        if (mMediaDrm != null) {
            if (mSessionId != null) {
                try {
                    mMediaDrm.closeSession(mSessionId);
                } catch (IllegalStateException e) {
                    // the session is gone already
                }
            }
            mMediaDrm.release();
            // Cleared so that a later call does nothing.
            mMediaDrm = null;
        }
    }
}
