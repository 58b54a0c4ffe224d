package com.velnenor.android.media.marlindrmlicenseservice;

import android.os.Bundle;

interface IMarlinDrmLicenseServiceCallback {
    boolean onProgressReport(long sessionId, int stateType, boolean unrecoverableError, in Bundle parameters);
}
