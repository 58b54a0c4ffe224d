package com.draratro.snei.vu.common.actiontokendownloader;

import android.content.Context;

import java.io.File;

class ATDLerRegistrationRequestMgr extends ATDLerRequestMgrBase {
    /**
     * Usage 1 goes into the container header byte. Unlike licence acquisition, no content ID is
     * added, and the console info from startDownload is returned.
     */
    public final ATDLerConsoleInfo getActionTokenData(File aActionTokenFile,
            String aSigninId, String aEncryptedPassword, Context aContext)
            throws ATDLerException {

        // Server URL.
        String request_url = "https://mds."
                + ATDLerActionTokenDownloader.getEnv()
                + ".ac.playstation.net/ws/services/registrationActionToken";

        // Container usage for registration.
        int usage = 1;

        // Initializes the base and set information.
        super.initializeBase(usage, aSigninId, aEncryptedPassword, aContext);

        // Start the process to get action token from server.
        ATDLerConsoleInfo consoleInfo = super
                .startDownload(aContext, aActionTokenFile, request_url, 1);

        return consoleInfo;
    }
}
