/*
 * Signs a user in through the auth gateway and reduces the outcome to a SessionError.
 * processAuthGatewayApi builds the gateway API for the environment of the given context, passes in
 * the credentials and service identifiers, and runs execute. Any HTTP or gateway failure code is
 * mapped through SessionMgrUtility. Every other failure is logged by printExceptionLog and leaves
 * the default error in place.
 */
package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.gateway.AuthGatewayException;
import com.draratro.snei.np.gateway.GatewayServerException;
import com.draratro.snei.np.gateway.HttpResponseException;
import com.draratro.snei.vu.common.SolsAuthGatewayUtils;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import net.playstation.np.tcm.UnsupportedVersionException;
import net.playstation.np.ticket.BrokenTicketException;

/**
 * The responsibility of SessionMgrAuthHandler is to handle "Auth" specific APIs.
 */

public class SessionMgrAuthHandler {

    public SessionMgrAuthHandler() {
        // nop
    }

    public SessionError processAuthGatewayApi(Context context, String mailAddress, String password, String extraInfo, String serviceID, String serviceEntity) {
        // Starts as UNKNOWN_ERROR, which is what the caller gets back for every exception caught
        // below other than the HTTP and gateway ones.
        SessionError error = SessionError.UNKNOWN_ERROR;
        try {
            AuthGatewayAPI authServer =
                    SolsAuthGatewayUtils.createAPI(SessionMgrUtility.getEnv(context),
                            90000,
                            90000, context);
            if (!SolsConfig.commercialMode() && DebugModeUtils.getNavOnlyNp(context)) {
                authServer.ignoreSslCertificationVerification();
            }
            // Parameters must be set before execute, which performs the request.
            authServer.setParams(mailAddress, password, extraInfo, serviceID, serviceEntity);
            authServer.execute();
            // Reached only when execute returns without throwing. In non-commercial builds with
            // the debug EULA flag on, a successful login is reported as EULA_REAPPROVAL_REQUIRED
            // instead of SUCCESS.
            error = !SolsConfig.commercialMode()
                    && DebugModeUtils.getAcceptanceOfEULA(context) ? SessionError.EULA_REAPPROVAL_REQUIRED
                    : SessionError.SUCCESS;
        } catch (HttpResponseException hrex) {
            // HTTP failures and gateway failures use separate converters, since one carries an
            // HTTP status and the other a gateway reason code.
            Log.e("SOLS", getClass().getSimpleName() + " : Auth Server HttpResponseException " + hrex.getReasonCode().getCode() + " " + hrex.getMessage());
            int httpCode = hrex.getReasonCode().getCode();
            error = SessionMgrUtility.convertHttpResponseToError(httpCode);
        } catch (GatewayServerException gsex) {
            Log.w("SOLS", getClass().getSimpleName() + " : Auth Server GatewayServerException:" + gsex.getReasonCode().getCode() + " "
                    + gsex.getReasonCode().getMessage());
            int errorCode = gsex.getReasonCode().getCode();
            error = SessionMgrUtility.convertAuthExceptionCodeToError(context, errorCode);
        } catch (KeyManagementException ex) {
            printExceptionLog(ex);
        } catch (NoSuchAlgorithmException ex) {
            printExceptionLog(ex);
        } catch (KeyStoreException ex) {
            printExceptionLog(ex);
        } catch (CertificateException ex) {
            printExceptionLog(ex);
        } catch (UnsupportedEncodingException ex) {
            printExceptionLog(ex);
        } catch (IOException ex) {
            printExceptionLog(ex);
        } catch (BrokenTicketException ex) {
            printExceptionLog(ex);
        } catch (UnsupportedVersionException ex) {
            printExceptionLog(ex);
        } catch (AuthGatewayException ex) {
            printExceptionLog(ex);
        }
        return error;
    }

    /**
     * Logs at warning level with the exception's class name and message; it does not change the
     * returned error.
     */
    private void printExceptionLog(java.lang.Exception ex) {
        Log.w("SOLS", getClass().getSimpleName() + " : Auth Server " + ex.getClass().getSimpleName() + " : " + ex.getMessage());
    }

}
