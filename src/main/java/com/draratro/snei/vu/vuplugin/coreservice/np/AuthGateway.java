package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.text.TextUtils;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.gateway.AuthGatewayException;
import com.draratro.snei.np.gateway.GatewayServerException;
import com.draratro.snei.np.gateway.HttpResponseException;
import com.draratro.snei.np.gateway.ReasonCode;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.TrustedTime;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import net.playstation.np.tcm.UnsupportedVersionException;
import net.playstation.np.ticket.BrokenTicketException;
import net.playstation.np.ticket.Ticket;

/**
 * Wrapper of AuthGatewayAPI. Method of this API is not allowed to be called on UI thread.
 */
final class AuthGateway {

    private final String mNpEnv;
    private final String mAvailableLang;
    private final String mSigninId;
    private final String mPassword;
    private final String mConsoleId;
    private final String mServiceId;
    private final String mServiceEntity;
    private int mErrorReasonCode;

    /**
     * Constructor.
     * 
     * @param npEnv must not be null.
     * @param availableLang must not be null.
     * @param signinId may be empty for clock synchronization.
     * @param password may be empty for clock synchronization.
     * @param consoleId must not be null.
     * @param serviceId must not be null.
     * @param serviceEntity must not be null.
     */
    AuthGateway(String npEnv, String availableLang, String signinId, String password,
            String consoleId, String serviceId, String serviceEntity) {
        // isEmpty rejects empty strings as well as null, despite the message.
        if (TextUtils.isEmpty(npEnv) || TextUtils.isEmpty(availableLang)
                || TextUtils.isEmpty(consoleId) || TextUtils.isEmpty(serviceId)
                || TextUtils.isEmpty(serviceEntity)) {
            throw new IllegalArgumentException("args must not be null.");
        }
        mNpEnv = npEnv;
        mAvailableLang = availableLang;
        mSigninId = signinId;
        mPassword = password;
        mConsoleId = consoleId;
        mServiceId = serviceId;
        mServiceEntity = serviceEntity;
    }

    /**
     * This methods executes AuthgatewayAPI. Used for time synchronization. If signing ID and
     * password are not specified, this methods call AuthGateway API for clock synchronization.
     */
    VUError executeApi() {
        VUError result = VUError.ERROR_UNKNOWN;

        // The ticket issue date becomes the trusted auth time, so a clock-sync call made without
        // credentials still sets it.
        AuthGatewayAPI ag = getExecutedAuthGatewayAPI();
        if (ag != null) {
            final Date ticketTime = ag.getIssueDate();
            TrustedTime.getInstance().setAuthTime(ticketTime);
            result = VUError.SUCCESS;
        }

        return result;
    }

    /**
     * This methods is used for user login. AuthGatewayAPI is executed and Ticket object is
     * returned.
     * 
     * @return Ticket object, or null on failure.
     */
    Ticket getTicket() {
        // Checked here because without credentials the call below would fall back to clock sync.
        if (TextUtils.isEmpty(mSigninId) || TextUtils.isEmpty(mPassword)) {
            throw new IllegalArgumentException("signinId and password cannot be null.");
        }

        final AuthGatewayAPI ag = getExecutedAuthGatewayAPI();
        if (ag == null) {
            return null;
        }

        return ag.getTicket();
    }

    /**
     * Reason code of the most recent call; it is reset to unknown at the start of each call.
     */
    int getErrorCode() {
        return mErrorReasonCode;
    }

    private AuthGatewayAPI getExecutedAuthGatewayAPI() {
        boolean bSucceeded = false;
        // Reset first, so a failure that carries no reason code does not report a stale one.
        mErrorReasonCode = ReasonCode.REASON_CODE_UNKNOWN.getCode();
        // 90 * 1000 = 90000 ms, passed for both timeout arguments.
        final int socketTimeoutTime = 90 * 1000;
        final AuthGatewayAPI ag = new AuthGatewayAPI(mNpEnv, socketTimeoutTime, socketTimeoutTime,
                mAvailableLang, "4.0");
        try {
            // If either credential is missing, clock-sync parameters are used instead.
            if (TextUtils.isEmpty(mSigninId) || TextUtils.isEmpty(mPassword)) {
                ag.setParamsForClockSync(mConsoleId, mServiceId, mServiceEntity);
            } else {
                ag.setParams(mSigninId, mPassword, mConsoleId, mServiceId, mServiceEntity);
            }
            ag.execute();
            bSucceeded = true;
        } catch (UnsupportedEncodingException e) {
            Logger.e("Failed to get AuthGatewayAPI", e);
        } catch (BrokenTicketException e) {
            Logger.e("Failed to get AuthGatewayAPI", e);
        } catch (UnsupportedVersionException e) {
            Logger.e("Failed to get AuthGatewayAPI", e);
        } catch (GatewayServerException e) {
            // Only gateway server and HTTP failures record a reason code. If these exceptions
            // extend AuthGatewayException, moving their catches below it would not compile.
            mErrorReasonCode = e.getReasonCode().getCode();
            Logger.e("Failed to get AuthGatewayAPI", e);
        } catch (HttpResponseException e) {
            mErrorReasonCode = e.getReasonCode().getCode();
            Logger.e("Failed to get AuthGatewayAPI", e);
        } catch (AuthGatewayException e) {
            Logger.e("Failed to get AuthGatewayAPI", e);
        }

        // Null on any caught failure, so callers only ever read from an executed instance.
        return bSucceeded ? ag : null;
    }
}
