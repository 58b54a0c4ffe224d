package com.velnenor.android.media.marlindrmlicenseservice;

import android.net.Uri;
import android.os.Bundle;
import com.velnenor.android.media.marlindrmlicenseservice.IMarlinDrmLicenseServiceCallback;

interface IMarlinDrmLicenseService {
    long handleActionToken(in Uri tk, in Bundle params, IMarlinDrmLicenseServiceCallback cb);
    boolean setCallbackListener(long pid, IMarlinDrmLicenseServiceCallback cb, in Bundle param);
    boolean cancelSession(long pid);
    Map acquireRightsInfo(in Uri uri, in Bundle param);
    boolean removeRights(in Uri uri, in Bundle param);
}
