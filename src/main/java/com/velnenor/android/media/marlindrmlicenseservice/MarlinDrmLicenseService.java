package com.velnenor.android.media.marlindrmlicenseservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.LongSparseArray;

import com.velnenor.android.media.MetaData;
import com.velnenor.android.media.MetaDataParserFactory;
import com.velnenor.android.media.internal.MediaParser;
import com.velnenor.android.media.marlindrmlicenseservice.job.DrmFeedbackJob;
import com.velnenor.android.media.marlindrmlicenseservice.job.GetKeyRequestJob;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The class MarlinDrmLicenseService is a system service used to acquire Marlin DRM license.
 */
public class MarlinDrmLicenseService extends Service {

    private Context mContext = null;
    /**
     * Running job managers keyed by process id. Binder calls arrive on several threads, so every
     * access locks on this map; the finish callback removes each entry.
     */
    private LongSparseArray<JobManager> mJobs = new LongSparseArray<JobManager>();
    private final IMarlinDrmLicenseService.Stub mBinder = new IMarlinDrmLicenseService.Stub() {
        /**
         * Handle Marlin action token
         *
         * @param tk: Action token URL
         * @param destBundle: Parameters passed to the job manager
         * @param ch MarlinDrmLicenseServiceCallback
         * @return process id
         */
        @Override
        public long handleActionToken(Uri tk,
                                      Bundle destBundle,
                                      IMarlinDrmLicenseServiceCallback ch) throws RemoteException {
            // Each call gets its own JobManager, which carries its own process id. That id is the
            // handle callers later pass to setCallbackListener and cancelSession.
            JobManager jm = new JobManager(mContext, null, destBundle, ch, 0);
            jm.pushJob(new DrmFeedbackJob(2));
            jm.pushJob(new GetKeyRequestJob());
            // The manager is registered before start() so that the returned id can be looked up
            // right away, even if the caller reacts before the first job runs.
            synchronized (mJobs) {
                mJobs.put(jm.getProcessId(), jm);
            }
            // The finish callback removes the entry again, so finished sessions no longer answer
            // setCallbackListener or cancelSession.
            jm.registerOnFinishCallback(jm
                .new JobManagerFinishCallback() {
                    void isDone(long processId) {
                        synchronized (mJobs) {
                            mJobs.remove(processId);
                        }
                    }
                });
            jm.start();
            return jm.getProcessId();
        }

        @Override
        public boolean setCallbackListener(long pid,
                                           IMarlinDrmLicenseServiceCallback ch,
                                           Bundle param) throws RemoteException {
            boolean ret = false;
            // A null callback or a process id of 0 is refused. An id whose job has already
            // finished is also refused, because it is no longer in mJobs.
            if (ch != null && pid != 0) {
                JobManager j = null;
                synchronized (mJobs) {
                    j = mJobs.get(pid);
                }

                if (j != null) {
                    j.setCallbackHandler(ch);
                    ret = true;
                }
            }
            return ret;
        }

        @Override
        public boolean cancelSession (long pid) throws RemoteException {
            boolean ret = false;
            JobManager j = null;
            synchronized (mJobs) {
                j = mJobs.get(pid);
            }

            if (j != null) {
                // This only asks the manager to cancel. True means a running session was found,
                // not that cancellation has completed.
                j.prepareCancel();
                ret = true;
            }
            return ret;
        }

        /**
         * Acquire the status information of a DRM file or PSSH box.
         *
         * @param uri File URI, points to a non-DRM content item or a DRM content item,it's optional and
         *            If user not input any info in the uri parameter, user need set parameters info in param
         *            to tell service to query license info, otherwise, the service task terminate.
         * @param param It contains the content ID, or it points to a non-DRM content item or a DRM content
         *              item. this parameter can be initialized to null if not used
         * @return a key-value mapping, the status information.
         */
        @Override
        public Map<String, String> acquireRightsInfo (Uri uri, Bundle param)
                                                                            throws RemoteException {
            MediaDrm drm = null;
            byte[] sessionId = null;
            byte[] keySetId = null;
            String cid = null;
            boolean isValid = true;
            HashMap<String, String> retMap = null;
            try {
                // With no param, only the URI is used. A param without CONTENT_ID leaves cid null,
                // so the URI is used as well.
                if (param != null) {
                    // A content ID and a file URI must not be given together.
                    if (param.containsKey("CONTENT_ID") && uri != null) {
                        isValid = false;
                        Log.d("MarlinDrmLicenseService", "input value is illegal");
                    } else {
                        cid = param.getString("CONTENT_ID");
                    }
                }
                if (isValid) {//license status query.
                    // The content ID is tried first. The file's IPMP data is read only when no
                    // content ID gave init data.
                    if (cid != null && !cid.isEmpty()) {
                        keySetId = getPSSHInfo(cid, param);
                    }
                    if (keySetId == null && uri != null) {
                        keySetId = getIPMPInfo(uri, param);
                    }

                    // Stored keys must be restored into the session before their status can be
                    // queried. Any DRM exception below is swallowed, and the method then returns
                    // null.
                    if (keySetId != null) {
                        drm = new MediaDrm(Constants.MBB_UUID);
                        sessionId = drm.openSession();
                        restoreKeys(drm, sessionId, keySetId);
                        retMap = queryKeyStatus(drm, sessionId);
                    }
                }
            } catch (ResourceBusyException e) {
            } catch (UnsupportedSchemeException e) {
            } catch (NotProvisionedException e) {
            } catch (IllegalStateException e) {
            } catch (IllegalArgumentException e) {
            } finally {
                // Runs on every path: the session is closed and the MediaDrm released. A failed
                // close is ignored so that release() still runs.
                if (drm != null) {
                    if (sessionId != null) {
                        try {
                            drm.closeSession(sessionId);
                        } catch (IllegalStateException e) {
                            // no need to do anything in a case that closing
                            // session fails, just swallow this exception.
                        } catch (IllegalArgumentException e) {
                            // closing an invalid session is ignored as well.
                        }
                    }
                    drm.release();
                }
            }
            return retMap;
        }

        /**
         * Remove rights associated to the content in the DRM file. If user not input content ID ,
         * The uri need be represent DRM file path (content path) and if errors occurred, not
         * delete the License file under MLN_ROOT/LICENSE/.
         *
         * @param uri File URI; points to a DRM content item. it's optional and
         *            If user not input any info in the uri parameter, user need set parameters info in param
         *            to tell service to query license info, otherwise, the service task terminate.
         * @param param It contains the content ID, or it points to a non-DRM content item or a DRM content
         *              item. this parameter can be initialized to null if not used
         * @return a boolean, true if rights has been removed, false otherwise.
         */
        @Override
        public boolean removeRights(Uri uri,Bundle param) throws RemoteException {
            MediaDrm drm = null;
            byte[] sessionId = null;
            byte[] keySetId = null;
            String cid = null;
            boolean isValid = true;
            boolean ret = false;
            try {
                if (param != null) {
                    // A content ID and a file URI must not be given together.
                    if (param.containsKey("CONTENT_ID") && uri != null) {
                        isValid = false;
                        Log.d("MarlinDrmLicenseService", "input value is illegal");
                    } else {
                        cid = param.getString("CONTENT_ID");
                    }
                }
                // Same input rules as acquireRightsInfo: a content ID is used first, then the
                // file's IPMP data.
                if (isValid) {//license remove process.
                    if (cid != null && !cid.isEmpty()) {
                        keySetId = getPSSHInfo(cid, param);
                    }
                    if (keySetId == null && uri != null) {
                        keySetId = getIPMPInfo(uri, param);
                    }

                    if (keySetId != null) {
                        drm = new MediaDrm(Constants.MBB_UUID);
                        sessionId = drm.openSession();
                        // Keys are restored into the session first so that removeKeys has a key
                        // set to act on.
                        restoreKeys(drm, sessionId, keySetId);
                        removeKeys(drm, sessionId);
                        ret = true;
                    }
                }
            } catch (ResourceBusyException e) {
                ret = false;
            } catch (UnsupportedSchemeException e) {
                ret = false;
            } catch (NotProvisionedException e) {
                ret = false;
            } catch (IllegalStateException e) {
                ret = false;
            } catch (IllegalArgumentException e) {
                ret = false;
            } finally {
                if (drm != null) {
                    if (sessionId != null) {
                        try {
                            drm.closeSession(sessionId);
                        } catch (IllegalStateException e) {
                            // no need to do anything in a case that closing
                            // session fails, just swallow this exception.
                        } catch (IllegalArgumentException e) {
                            // closing an invalid session is ignored as well.
                        }
                    }
                    drm.release();
                }
            }
            // The license file is deleted only when the keys were removed and a URI was given.
            // Removal by content ID alone leaves files on storage.
            if (uri != null && ret) {//remove licenses in MLN_ROOT/LICENSE dir
                removeLicenseFile(uri);
            }

            return ret;
        }
    };

    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        // Lowers the priority of the thread running onCreate.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work is driven through binding, so the system is not asked to recreate the service after
        // it is killed.
        return Service.START_NOT_STICKY;
    }

    private void restoreKeys(MediaDrm drm, byte[] sessionId, byte[] keySetId) {
        if (drm != null) {
            drm.restoreKeys(sessionId, keySetId);
        } else {
            throw new IllegalArgumentException();
        }
    }

    private HashMap<String, String> queryKeyStatus(MediaDrm drm, byte[] sessionId) {
        if (drm != null) {
            HashMap<String, String> rawMap = drm.queryKeyStatus(sessionId);
            return convertMap(rawMap);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Convert the raw key status map to the key names reported by this service.
     * @param raw: Source map.
     * @return HashMap<key, value>: Map with the converted keys
     */
    private HashMap<String, String> convertMap(HashMap<String, String> raw) {
        HashMap<String, String> ret = new HashMap<String, String>();

        //Add only keys which are existed in a raw HashMap.
        if (raw.containsKey("license.status")) {
            if ("valid".equals(raw.get("license.status"))
                    || "expired".equals(raw.get("license.status"))) {
                ret.put("license validity",
                        raw.get("license.status"));
            } else {
                //"license.status" value is INVALID or another.
                //Set "license validity" to "invalid" in this case.
                ret.put("license validity",
                        "invalid");
            }
        }
        if (raw.containsKey("mbb.stime")) {
            ret.put("license start time",
                    raw.get("mbb.stime"));
        }
        if (raw.containsKey("mbb.etime")) {
            ret.put("license expiry time",
                    raw.get("mbb.etime"));
        }
        if (raw.containsKey("mbb.p.atime")) {
            ret.put("license available time",
                    raw.get("mbb.p.atime"));
        }
        if (raw.containsKey("mbb.p.time.1st.use")) {
            ret.put("Play: Time of first use",
                    raw.get("mbb.p.time.1st.use"));
        }
        if (raw.containsKey("mbb.p.etime.1st.use")) {
            ret.put("Play: Expiry time after first use",
                    raw.get("mbb.p.etime.1st.use"));
        }
        if (raw.containsKey("mbb.p.trusted.time")) {
            ret.put("Play: Trusted Current Time",
                    raw.get("mbb.p.trusted.time"));
        }
        // The result always holds "license validity": when the raw map has no status, the content
        // is reported as "invalid".
        if (!ret.containsKey("license validity")) {
            //If the status key is not included in raw Map,
            //set "invalid" to the status to decline the content.
            ret.put("license validity",
                    "invalid");
        }

        return ret;
    }

    private void removeKeys(MediaDrm drm, byte[] sessionId) {
        if (drm != null) {
            drm.removeKeys(sessionId);
        } else {
            throw new IllegalArgumentException();
        }
    }
    private static final String LICENSE_DIRECTORY = "MLN_ROOT/LICENSE/";
    private static final String LICENSE_EXTENTION = "MNL";
    /**
     * Remove License file related with Marlin DRM Content.
     * @param path: Content path which related with License file path.
     */
    private void removeLicenseFile(Uri path) {
        if (path != null) {
            String contentPath = path.getPath();
            String intStoragepath = Environment.getExternalStorageDirectory().getPath();
            String extStoragepath = System.getenv("SECONDARY_STORAGE");
            String licensePath = null;
            String contentFileName = path.getLastPathSegment();
            String licenseFileName = null;
            //get filename without extension
            if (contentFileName.lastIndexOf(".") == -1) {
                licenseFileName = contentFileName + "." + LICENSE_EXTENTION;
            } else {
                // Only the last extension is cut, so "a.b.mp4" becomes "a.b.MNL".
                int postionOfFullPath = contentFileName.lastIndexOf(".");
                String pathWithoutExt = contentFileName.substring(0, postionOfFullPath);
                licenseFileName = pathWithoutExt + "." + LICENSE_EXTENTION;
            }
            String licenseDirPath = null;
            // Internal storage is matched first. The secondary-storage variable may be unset, and
            // contents on any other root are left alone.
            if (contentPath.startsWith(intStoragepath)) {
                licenseDirPath = intStoragepath + "/" + LICENSE_DIRECTORY;
            } else if (extStoragepath != null && contentPath.startsWith(extStoragepath)) {
                licenseDirPath = extStoragepath + "/" + LICENSE_DIRECTORY;
            } else {
                //uri may be other device sd-card path. do nothing here.
                return;
            }
            licensePath = licenseDirPath + licenseFileName;

            File licenseFile = new File(licensePath);
            // The file is deleted only if its canonical parent is the license directory itself, so
            // a name that resolves elsewhere is never deleted.
            if (!isDirectChild(new File(licenseDirPath), licenseFile)) {
                return;
            }
            if (licenseFile.exists()) {
                licenseFile.delete();
            }
        }
    }

    /**
     * True only when the canonical parent of file equals the canonical path of dir. If either path
     * cannot be resolved, false is returned so that nothing is deleted.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String parentPath = file.getCanonicalFile().getParent();
            return dirPath.equals(parentPath);
        } catch (IOException e) {
            return false;
        }
    }

    //================================
    //
    //IPMP Data related Logic
    //
    /**
     * Get IPMP data of the video track from media file and convert the data as JSON format.
     * @param uri: Content path.
     * @param param: Bundle contained the ODRM related information input by user like content ID
     * @return byte[]: return the Json format data.
     */
    private byte[] getIPMPInfo(Uri uri, Bundle param) {
        byte[] initData = null;
        byte[] sinfs = null;
        MediaParser parser =
                (MediaParser) MetaDataParserFactory.create(uri.getPath());
        if (parser == null) {
            return null;
        }
        if (parser.parse()) {
            int numOfTracks = parser.getTrackCount();
            MetaData format;
            String mime;
            // Every video track with IPMP data overwrites initData, so the last such track wins.
            for (int i = 0; i < numOfTracks; ++i) {
                format = parser.getTrackMetaData(i);
                //Pick up specific track: Video only.
                if (!(format.containsKey("mime")
                        && format.containsKey("ipmp"))) {
                    continue;
                } else {
                    mime = format.getString("mime");
                    if (mime.startsWith("video/")) {
                        sinfs = format.getByteBuffer("ipmp");
                    } else {
                        continue;
                    }
                }
                //ipmp: size (4byte) + SINF data block
                byte[] ipmp = Utility.combineBytes(
                        Utility.intToBytes(sinfs.length), sinfs);

                initData = InitDataCreater.getIPMPJsonFormat(
                        ipmp, uri, param);
            }
        }
        return initData;
    }

    /**
     * Convert the content ID to PSSH data in JSON format.
     * @param cid: Content ID, User can input pure PSSH box data value.
     * @param param: Bundle contained the ODRM related information input by user like content ID
     * @return byte[]: return the Json format data.
     */
    private byte[] getPSSHInfo(String cid, Bundle param) {
        byte[] initData = null;

        // An empty content ID yields null, which callers treat as "no init data".
        if (!cid.isEmpty()) {
            initData = InitDataCreater.getPSSHJsonFormat(cid, param);
        }
        return initData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
