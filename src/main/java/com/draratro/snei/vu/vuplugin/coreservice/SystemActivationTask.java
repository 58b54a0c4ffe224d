/*
 * Runs one system activation or deactivation through DlsController and reports its VUError through
 * CallbackSender. The constructor requires a callback sender, a controller, and a non-empty
 * account id and action token. runTask converts the action token from hexadecimal to decimal text
 * before the call. A cancel seen before or after the call is reported as ERROR_UNKNOWN.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.drm.DlsController;

import java.math.BigInteger;

public class SystemActivationTask extends BaseTask {

    private final CallbackSender mCallbackSender;

    private final String mAccountIdForMarlin;
    private final String mActionToken;
    private final boolean mIsActivate;
    private final boolean mIsActivateForce;
    private final DlsController mDlsController;

    public SystemActivationTask(CallbackSender callbackSender,
            DlsController dlsController, boolean isActivate, boolean isActivateForce,
            String accountIdForMarlin, String actionToken) {

        // TextUtils.isEmpty rejects both null and empty strings.
        if ((callbackSender == null) || (dlsController == null)
                || (TextUtils.isEmpty(accountIdForMarlin))
                || (TextUtils.isEmpty(actionToken))) {
            throw new IllegalArgumentException("args cannot be null");
        }
        mCallbackSender = callbackSender;
        mDlsController = dlsController;
        mIsActivate = isActivate;
        mIsActivateForce = isActivateForce;
        mAccountIdForMarlin = accountIdForMarlin;
        mActionToken = actionToken;

    }

    @Override
    void runTask(TaskStatus taskStatus, int taskid) {
        // This initial value is what gets reported on an early cancel.
        VUError vuError = VUError.ERROR_UNKNOWN;

        if (taskStatus.isCancelled()) {
            Logger.e("SystemActivateion task canceled");
            mCallbackSender.notifySystemActivate(taskid, vuError);
            return;
        }

        // Action token converted from hex to decimal.
        BigInteger actionTokenBytes = new BigInteger(mActionToken, 16);
        String actionToken =  new BigInteger(actionTokenBytes.toByteArray()).toString();

        vuError = mDlsController.systemActivate(mIsActivate, mIsActivateForce,
                mAccountIdForMarlin, actionToken);
        // A cancel seen here replaces even a successful result, although the controller call has
        // already run.
        if (taskStatus.isCancelled()) {
            Logger.e("SystemActivateion task canceled");
            vuError = VUError.ERROR_UNKNOWN;
        }
        mCallbackSender.notifySystemActivate(taskid, vuError);
    }
}
