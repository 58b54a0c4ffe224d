/*
 * Fetches an action token into a file for a given usage. getActionToken records the environment
 * from config, makes sure the file exists, and, when a password is given and the file exists,
 * dispatches by usage to the registration, licence-acquisition or unregistration manager, which
 * fill the file. Only registration stores a result, so getRegisteredConsoleInfo returns null until
 * a registration call has run on this instance. mEnv is static, so every call overwrites it for
 * all instances.
 */
package com.draratro.snei.vu.common.actiontokendownloader;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;

import java.io.File;
import java.io.IOException;

public class ATDLerActionTokenDownloader {

    static String mEnv = "";
    /**
     * Only usages 1 to 3 trigger a request; others return the file without contacting anything.
     */
    public static final int USAGE_REGISTRATION = 1;
    public static final int USAGE_LICENCE_ACQUISITION = 2;
    public static final int USAGE_UNREGISTRATION = 3;
    public static final int USAGE_ACQUISITION_FROM_BIVL_DEVICE = 4;
    public static final int USAGE_REGISTRATION_SUBSCTIPTION = 5;
    public static final int USAGE_DEREGISTRATION_SUBSCTIPTION = 6;

    private ATDLerRegistrationRequestMgr mRegisterReqMgr = new ATDLerRegistrationRequestMgr();
    private ATDLerUnregistrationRequestMgr mUnregisterReqMgr = new ATDLerUnregistrationRequestMgr();
    private ATDLerLicenceAcqPostRequestMgr mLicenceAcqPostReqMgr = new ATDLerLicenceAcqPostRequestMgr();
    private File mActionTokenFile = null;
    /**
     * Set only by registration; stays null otherwise.
     */
    private ATDLerConsoleInfo mRegConsoleInfo =null;

    private static void setEnv(Context aContext) {
        String env = SolsConfig.getNpEnv(aContext);
        mEnv = env;
    }

    public static String getEnv(){
        return mEnv;
    }

    public ATDLerConsoleInfo getRegisteredConsoleInfo() {
        return mRegConsoleInfo;

    }

    public File getActionToken(int aUsage, String aSigninId, String aEncryptedPassword, String aFileName,
            String aContentId, Context aContext ) throws ATDLerException{

        setEnv(aContext);

        try {
            // An existing file is reused as is; a new file that cannot be created makes this null.
            mActionTokenFile = createFile(aFileName);
        } catch (IOException e) {
            // failed to create file. Throw exception here.
            String errorMsg = "Failed to create file in "+aFileName;
            // A file-creation IOException is reported as ATDLerException with code 3.
            int error = 3;
            ATDLerException atdException =new ATDLerException(error, errorMsg);
            Log.e("SOLS",getClass().getSimpleName() +":failed to createFile("+aFileName+")");
            throw atdException;
        }

        // A null password, or a null file from createFile, skips the request and just returns the
        // file, possibly null.
        if(null != aEncryptedPassword) {
            if(null != mActionTokenFile) {
                doGetActionToken(aUsage, aSigninId, aEncryptedPassword, aContentId, aContext);
            }
        }

        return mActionTokenFile;
    }

    private void doGetActionToken(int aUsage, String aSigninId, String aEncryptedPassword, String aContentId, Context aContext) throws ATDLerException{
        switch (aUsage) {
        case USAGE_REGISTRATION:
            requestRegistrationAT(aSigninId, aEncryptedPassword, aContext);
            break;
        case USAGE_LICENCE_ACQUISITION:
            requestLicenceAcquisitionAT(aSigninId, aEncryptedPassword, aContentId, aContext);
            break;
        case USAGE_UNREGISTRATION:
            requestUnregistrationAT(aSigninId, aEncryptedPassword, aContext);
            break;
        // Usages 4, 5 and 6 fall through here with no request.
        default:
        }
}

    private void requestRegistrationAT(String aSigninId, String aEncryptedPassword, Context aContext) throws ATDLerException{
// Each registration overwrites the previous console info.
mRegConsoleInfo = mRegisterReqMgr.getActionTokenData(mActionTokenFile, aSigninId, aEncryptedPassword, aContext);
    }

    private void requestUnregistrationAT(String aSigninId, String aEncryptedPassword, Context aContext) throws ATDLerException{
        mUnregisterReqMgr.getActionTokenData(mActionTokenFile, aSigninId, aEncryptedPassword, aContext);
    }

    private void requestLicenceAcquisitionAT(String aSigninId, String aEncryptedPassword, String aContentId, Context aContext) throws ATDLerException{
        mLicenceAcqPostReqMgr.getActionTokenData(mActionTokenFile, aSigninId, aEncryptedPassword, aContentId, aContext);
    }

    private File createFile(String aFileName) throws IOException{
        File f = new File(aFileName);
        if(!f.exists()) {
            if(f.createNewFile()) {
                // successfully created.
            } else {
                // failed to create the file.
                f = null;
            }
        }
        return f;
    }

    /**
     * Builds lowercase hex, two digits per byte, e.g. {0x0A, 0xFF} gives "0aff"; null input gives
     * null.
     */
    static String asHex(byte buf[]) {
        String ret = null;
        if(null != buf) {
            StringBuffer strbuf = new StringBuffer(buf.length*2);
            int i;
            int code;
            for(i=0; i < buf.length; i++) {
                // Masking with 0xFF turns negative bytes into 0 to 255, e.g. -1 becomes 255.
                code = ((int)buf[i])&0xFF;
                // toHexString drops leading zeros, so values below 16 get an explicit "0".
                if(code < 16){
                    strbuf.append("0");
                }
                strbuf.append(Integer.toHexString(code));
            }
            ret = strbuf.toString();
        }
        return ret;
    }

}
