/*
 * Base class for the jobs run by the job manager. Each job gets its JobManager through
 * setJobManager before it runs, then uses it for shared parameters, the DRM session and pushing
 * follow-up jobs. executeNormal returns whether the job succeeded. executeAfterEarlierFailure is
 * the entry used after an earlier failure and does nothing unless a subclass overrides it, as
 * DrmFeedbackJob does. Two helpers serve subclasses: a registered-state lookup and a license file
 * writer.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;

import com.velnenor.android.media.marlindrmlicenseservice.Constants;
import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.JobManager;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;

/**
 * Abstract for Job sent to Jobmanager for processing.
 */
public abstract class StackableJob {

    /**
     * Registered state
     */
    protected static final String REGISTERED_STATE_ALREADY_REGISTERED = "Already Registered";

    /**
     * Registered state
     */
    protected static final String REGISTERED_STATE_NOT_REGISTERED = "Not Registered";

    /**
     * Registered state
     */
    protected static final String REGISTERED_STATE_REGISTERED_BY_ANOTHER = "Registered by others";

    /**
     * JobManager parent
     */
    protected JobManager mJobManager = null;

    /**
     * method setJobManager
     *
     * @param jobManager : input param
     */
    public void setJobManager(final JobManager jobManager) {
        // The manager must be set before any execute method runs, because they all use mJobManager
        // without a null check.
        mJobManager = jobManager;
    }

    /**
     * method executeNormal for execution of the job
     *
     * @return : returns true if execution was OK
     */
    public abstract boolean executeNormal();

    /**
     * method executeAfterEarlierFailure for execution of the job after earlier failure
     */
    public void executeAfterEarlierFailure() {
        // Default - do nothing
    }

    /**
     * @param accountId : input param
     * @param serviceId : input param
     * @return : returns registered state
     */
    protected String checkRegisteredState(final String accountId, final String serviceId) {
        // The lookup uses its own MediaDrm instance and session, separate from the job manager's,
        // and asks for the "registered_state" property of the account and service through a
        // metadata-property key request. It returns null for a null id, any caught DRM error or an
        // unparsable reply. GetKeyRequestJob compares the result with literals matching the
        // REGISTERED_STATE constants.
        String ret = null;
        MediaDrm drm = null;
        byte[] sessionId = null;
        HashMap<String, String> opt = null;
        if (accountId == null || serviceId == null) {
            return ret;
        }
        try {
            drm = new MediaDrm(Constants.MBB_UUID);
            sessionId = drm.openSession();
            MediaDrm.KeyRequest request = drm.getKeyRequest(
                    sessionId,
                    InitDataCreater.getPropertyJsonFormat("registered_state", accountId, serviceId),
                    "application/vnd.marlin.drm.metadata.property",
                    MediaDrm.KEY_TYPE_OFFLINE,
                    opt);
            RequestParser parser = new RequestParser(request.getData());
            if (parser.parse()) {
                ret = parser.getProperty();
            }
        } catch (ResourceBusyException e) {
            // no state retrieved
        } catch (UnsupportedSchemeException e) {
            // no state retrieved
        } catch (NotProvisionedException e) {
            // no state retrieved
        } catch (IllegalStateException e) {
            // no state retrieved
        } catch (IllegalArgumentException e) {
            // no state retrieved
        } finally {
          // This runs on every path, so the temporary session is closed and the instance released
          // even after an error; a session that never opened is not closed.
          if (drm != null) {
              if (sessionId != null) {
                  try {
                      drm.closeSession(sessionId);
                  } catch (IllegalStateException e) {
                  } catch (IllegalArgumentException e) {
                  }
              }
              drm.release();
          }
        }
        return ret;
    }

    /**
     * @param data : input param
     * @param path : input param
     * @return : returns true of writing to sdcard was OK
     */
    protected boolean writeToFile(final String data, final String path) {
        // Null or empty data returns false and leaves any existing file alone. Otherwise an
        // existing file is deleted first and the text is written as UTF-8; an IOException gives
        // false.
        boolean ret = true;
        File file = new File(path);
        if (data == null || data.isEmpty()) {
            ret = false;
        } else {
            if (file.exists()) {
                if (!file.delete()) {
                    // deletion failure is ignored; the file is overwritten below
                }
            }
            try {
                Writer fw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                fw.write(data);
                fw.close();
            } catch (IOException e) {
                ret = false;
            }
        }
        return ret;
    }
}
