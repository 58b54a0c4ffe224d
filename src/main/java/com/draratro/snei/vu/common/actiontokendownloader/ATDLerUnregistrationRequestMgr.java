package com.draratro.snei.vu.common.actiontokendownloader;

import android.content.Context;

import java.io.File;

/**
 * Unregistration request manager class for ATDLer
 *
 */
class ATDLerUnregistrationRequestMgr extends ATDLerRequestMgrBase {

    /**
     * Retrieves the deregistration action token and saves it to the given file.
     *
     * @param aActionTokenFile the File object of the save destination of action token.
     * @param aSigninId the Sign in ID of this Download target.
     * @param aEncryptedPassword the Password of this Download target.
     * @param aContext the Object which implements Context.
     *   <p>
     *   Failures are reported by throwing an ATDLerException.
     *   </p>
     */
    public final void getActionTokenData(File aActionTokenFile, String aSigninId,
            String aEncryptedPassword, Context aContext)
            throws ATDLerException {

        // The host is built around the getEnv value, between "mds." and the domain.
        String request_url = "https://mds." + ATDLerActionTokenDownloader.getEnv()
                + ".ac.playstation.net/ws/services/deregistrationActionToken";

        /* 3 = deregistration usage */
        super.initializeBase(3, aSigninId,
                aEncryptedPassword,
                aContext);

        // initializeBase must come first, since startDownload posts the headers and body it
        // filled. The returned console info is not used here.
        super.startDownload(aContext, aActionTokenFile,
                request_url, POST_METHOD);
    }
}
