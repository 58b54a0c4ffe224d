/*
 * Starts a license, registration or deregistration exchange by asking MediaDrm for a key request
 * built from the stored action token. It first requires ACCOUND_ID and SERVICE_ID, then looks up
 * the current registered state in a separate DRM session. isContinueProcess decides whether the
 * requested DATA_TYPE may go ahead in that state. The job then opens the job manager's session,
 * picks the mime type and key type for the DATA_TYPE, and parses the returned request data. When
 * steps remain it stores REMAINING_STEP and pushes follow-up jobs; every failure pushes
 * DrmFeedbackJob(4) with an ERROR_DETAIL and returns false.
 */
package com.velnenor.android.media.marlindrmlicenseservice.job;

import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.util.Log;

import com.velnenor.android.media.marlindrmlicenseservice.InitDataCreater;
import com.velnenor.android.media.marlindrmlicenseservice.RequestParser;

import java.util.HashMap;

/**
 * Job for Key request
 */
public class GetKeyRequestJob extends StackableJob {

    /* (non-Javadoc)
     * @see com.velnenor.android.media.marlindrmlicenseservice.job.StackableJob#executeNormal()
     */
    @Override
    public boolean executeNormal() {
        boolean ret = true;
        byte[] byteActionToken = mJobManager.getByteArrayParameter("ACTION_TOKEN");
        HashMap<String, String> optionalParameters = new HashMap<String, String>();
        MediaDrm.KeyRequest request = null;
        String dataType = mJobManager.getStringParameter("DATA_TYPE");

        // Both ids are required before anything else runs; if either is missing the job fails with
        // detail -4 without touching MediaDrm.
        if (!mJobManager.hasParameter("ACCOUND_ID")
                || !mJobManager.hasParameter("SERVICE_ID")) {
            Log.d("MarlinDrmLicenseService", "input parameter does not have required value.");
            mJobManager.addParameter("ERROR_DETAIL", -4);
            mJobManager.pushJob(new DrmFeedbackJob(4));
            return false;
        }
        String accountId = mJobManager.getStringParameter("ACCOUND_ID");

        String serviceId = mJobManager.getStringParameter("SERVICE_ID");
        // A null state, from a failed or unparsable lookup, is rejected by isContinueProcess with
        // detail -4.
        String registeredState = checkRegisteredState(accountId, serviceId);

        if (!isContinueProcess(dataType, registeredState)) {
            // Registering a device that is already registered counts as success with nothing to
            // do, so true comes back with no request and no feedback. Every other refusal fails,
            // and isContinueProcess has already pushed its error feedback where one applies.
            return "Registration".equals(dataType) && "Already Registered".equals(registeredState);
        }
        // The single-pass loop lets each failure below break out to the shared error tail at the
        // end.
        do {
            if (!mJobManager.openSession()) {
                break;
            }
            // retrieve session etc
            MediaDrm mediaDrm = mJobManager.getMediaDrm();
            byte[] sessionID = mJobManager.getSessionId();
            // getInitData
            byte[] byteInitData;
            optionalParameters.put("account.id", accountId);
            optionalParameters.put("service.id", serviceId);
            try {
                if ("AcquireLicense".equals(dataType)) {
                    String licensePath = mJobManager.getStringParameter("LICENSE_PATH");
                    int keyType;
                    String strKeyType = mJobManager.getStringParameter("KEY_TYPE");
                    // AcquireLicense accepts only "persistent" or "streaming"; anything else, null
                    // included, throws and is caught below as a detail -4 failure.
                    if (strKeyType == null
                            || (!"persistent".equals(strKeyType) && !"streaming".equals(strKeyType))) {
                        throw new IllegalArgumentException("key type is illegal");
                    }
                    if ("streaming".equals(strKeyType)) {
                        keyType = MediaDrm.KEY_TYPE_STREAMING;
                    } else {
                        // A persistent license needs LICENSE_PATH, which is also handed to the DRM
                        // as license.path. For example, KEY_TYPE "persistent" with an empty path
                        // fails before getKeyRequest is called.
                        keyType = MediaDrm.KEY_TYPE_OFFLINE;
                        if (licensePath == null || licensePath.isEmpty()) {
                            throw new IllegalArgumentException("license path is empty");
                        }
                        optionalParameters.put("license.path", licensePath);
                    }
                    byteInitData = InitDataCreater.getAktionTokenJsonFormat(byteActionToken);
                    request = mediaDrm.getKeyRequest(
                            sessionID,
                            byteInitData,
                            "application/vnd.marlin.drm.actiontoken+xml+license",
                            keyType,
                            optionalParameters);
                } else if ("Deregistration".equals(dataType)) {
                    String strKeyType = mJobManager.getStringParameter("KEY_TYPE");
                    // Deregistration accepts only a persistent key type and asks for a release
                    // request; registration below has the same rule but asks for an offline one.
                    if (strKeyType == null || !"persistent".equals(strKeyType)) {
                        throw new IllegalArgumentException("key type is illegal");
                    }
                    byteInitData = InitDataCreater.getAktionTokenJsonFormat(byteActionToken);
                    request = mediaDrm.getKeyRequest(
                            sessionID,
                            byteInitData,
                            "application/vnd.marlin.drm.actiontoken+xml+deregistration",
                            MediaDrm.KEY_TYPE_RELEASE,
                            optionalParameters);
                } else if ("Registration".equals(dataType)) {
                    String strKeyType = mJobManager.getStringParameter("KEY_TYPE");
                    if (strKeyType == null || !"persistent".equals(strKeyType)) {
                        throw new IllegalArgumentException("key type is illegal");
                    }
                    byteInitData = InitDataCreater.getAktionTokenJsonFormat(byteActionToken);
                    request = mediaDrm.getKeyRequest(
                            sessionID,
                            byteInitData,
                            "application/vnd.marlin.drm.actiontoken+xml+registration",
                            MediaDrm.KEY_TYPE_OFFLINE,
                            optionalParameters);
                }
                // The request stays null when DATA_TYPE matched none of the three branches.
                if (request == null) {
                    break;
                }

                RequestParser parser = new RequestParser(request.getData());
                if (!parser.parse()) {
                    break;
                }
                // Only an httpRequest step with work left gets a follow-up ProvideKeyResponseJob,
                // which carries this parser so it can make the HTTP call.
                if ("httpRequest".equals(parser.getType())) {
                    if (parser.getRemaining_step() > 0) {
                        // Add provide key response job to the stack
                        mJobManager.pushJob(new ProvideKeyResponseJob(parser));
                    }
                }
                // Any request with steps left also reports progress. For example, remaining step 2
                // stores REMAINING_STEP 2, which DrmFeedbackJob(1) copies into its report and then
                // removes. With no steps left nothing is pushed and the job still succeeds.
                if (parser.getRemaining_step() > 0) {
                    mJobManager.addParameter("REMAINING_STEP",
                            parser.getRemaining_step());
                    // Add feedback job to the stack
                    mJobManager.pushJob(new DrmFeedbackJob(1));
                }
                return ret;
            } catch (NotProvisionedException e) {
                break;
            } catch (IllegalStateException e) {
                break;
            } catch (IllegalArgumentException e) {
                break;
            }
        } while (false);
        // Shared failure tail: a failed session open, a null or unparsable request, and every
        // caught DRM or argument error all end here as detail -4.
        mJobManager.addParameter("ERROR_DETAIL", -4);
        mJobManager.pushJob(new DrmFeedbackJob(4));
        return false;
    }

    /**
     * method isContinueProcess
     *
     * @param dataType : input data type
     * @param registeredState : input registered state
     * @return : returns true if getKeyRequest shall be called
     */
    private boolean isContinueProcess(final String dataType, final String registeredState) {
        boolean ret = false;
        // This is read up front but only consulted when registering a device that is registered by
        // others.
        boolean isOverWrite = mJobManager.getBooleanParameter("OVERWRITE_ALLOWED");
        // AcquireLicense and Deregistration go ahead only when the state is "Already Registered";
        // they fail with detail -8 when not registered and -9 when registered by others.
        // Registration goes ahead when "Not Registered", or when registered by others if
        // OVERWRITE_ALLOWED is set, and otherwise fails with -9. A null input or an unknown
        // DATA_TYPE fails with -4.
        if (dataType == null || registeredState == null) {
            mJobManager.addParameter("ERROR_DETAIL", -4);
            mJobManager.pushJob(new DrmFeedbackJob(4));
        } else if ("AcquireLicense".equals(dataType)) {
            if ("Already Registered".equals(registeredState)) {
                ret = true;
            } else if ("Not Registered".equals(registeredState)) {
                mJobManager.addParameter("ERROR_DETAIL", -8);
                mJobManager.pushJob(new DrmFeedbackJob(4));
            } else if ("Registered by others".equals(registeredState)) {
                mJobManager.addParameter("ERROR_DETAIL", -9);
                mJobManager.pushJob(new DrmFeedbackJob(4));
            }
        } else if ("Deregistration".equals(dataType)) {
            if ("Already Registered".equals(registeredState)) {
                ret = true;
            } else if ("Not Registered".equals(registeredState)) {
                mJobManager.addParameter("ERROR_DETAIL", -8);
                mJobManager.pushJob(new DrmFeedbackJob(4));
            } else if ("Registered by others".equals(registeredState)) {
                mJobManager.addParameter("ERROR_DETAIL", -9);
                mJobManager.pushJob(new DrmFeedbackJob(4));
            }
        } else if ("Registration".equals(dataType)) {
            if ("Not Registered".equals(registeredState)) {
                ret = true;
            } else if ("Registered by others".equals(registeredState)) {
                if (isOverWrite) {
                    ret = true;
                } else {
                    mJobManager.addParameter("ERROR_DETAIL", -9);
                    mJobManager.pushJob(new DrmFeedbackJob(4));
                }
            } else if ("Already Registered".equals(registeredState)) {
                // An already registered device is refused here without feedback; the caller turns
                // this case into success.
                ret = false;
            }
        } else {
            mJobManager.addParameter("ERROR_DETAIL", -4);
            mJobManager.pushJob(new DrmFeedbackJob(4));
        }
        return ret;
    }
}
