package com.draratro.snei.vu.common.actiontokendownloader;

import android.content.Context;

import java.io.File;

class ATDLerLicenceAcqPostRequestMgr extends ATDLerRequestMgrBase {
    /**
     * "contentid"
     */
    public static final String CONTENTID_PARAMNAME = "contentid";

    /**
     * The environment name is inserted into the host name. Usage 2 goes into the container header
     * byte, and the console info returned by startDownload is discarded.
     */
    public final void getActionTokenData(File aActionTokenFile,
            String aSigninId, String aEncryptedPassword, String aContentId, Context aContext)
            throws ATDLerException {

        // Server URL.
        String request_url = "https://mds."
                + ATDLerActionTokenDownloader.getEnv()
                + ".ac.playstation.net/ws/services/licenseActionToken";

        // Container usage for license acquisition.
        int usage = 2;

        // Initializes the base and set information.
        super.initializeBase(usage, aSigninId, aEncryptedPassword, aContext);

        // Adds specific parameters for LicenseAcquisition.
        super.addBody(CONTENTID_PARAMNAME, aContentId);

        // Start the process to get action token from server.
        super.startDownload(aContext, aActionTokenFile, request_url, 1);
    }

}
