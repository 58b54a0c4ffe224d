/*
 * Changes only the password-confirmation flag of the wallet options and keeps the current
 * auto-deposit setting, working in a background task whose result code goes to the listener's
 * setPasswordConfirmationCompleted. doInBackground must read the options first, because the set
 * call takes both flags and the auto-deposit value read is written back unchanged. Exceptions map
 * to their own server or input code, or to 209, 210 or 211 for connection failures, and
 * onPostExecute reports 1 only for OK.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetWalletOptions;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletOptionTLV;

/**
 * Set the password flag of the wallet options, keeping the current auto deposit flag
 */

public class CommerceUtilSetWalletOptionTask extends
        CommerceUtilAsyncTask {

    /**
     * Value that marks an enabled option; any other auto-deposit value, such as 0, is treated as
     * disabled.
     */
    private static final int WALLET_OPTION_ENABLE = 1;

    /**
     * Requested password-confirmation setting, sent to the server as "true" or "false" through
     * String.valueOf.
     */
    private boolean mPasswordFlag = false;

    /**
     * Constructor
     * @param context context
     * @param nativeClient NativeClient
     * @param listener listener
     * @param passwordFlag flag of password
     */
    CommerceUtilSetWalletOptionTask(Context context,
            NativeClient nativeClient, CommerceUtilListener listener, boolean passwordFlag) {
        super(context, nativeClient, listener);
        mPasswordFlag = passwordFlag;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String logTag = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(logTag, "doInBackground");

        int errorCode;
        try {
            // keep the current flag of Automatic deposit
            GetWalletOptions walletOption = NativeClientAPI.
                    getWalletOptions(mClient);
            TLVParser parser = walletOption.getParser();
            WalletOptionTLV walletOptionTLV = (WalletOptionTLV) parser.getInstance(Tag.WALLET_OPTION_TLV);
            boolean autoDepositFlag = false;
            // Converting to a boolean lets String.valueOf produce "true" or "false", the same form
            // used for the password flag; for example, a stored 1 becomes "true".
            if (walletOptionTLV.getAutoDepositFlag() == WALLET_OPTION_ENABLE) {
                autoDepositFlag = true;
            }
            // Both flags are written in one call, so without the read above there would be no
            // current auto-deposit value to send back.
            NativeClientAPI.setWalletOptions(mClient, String.valueOf(autoDepositFlag),
                    String.valueOf(mPasswordFlag));
            errorCode = NativeServerSpec.OK.getCode();
        } catch (NativeInputException ex) {
            // Input and server errors report their own code to the listener instead of a
            // connection code.
            exceptionLog(ex);
            errorCode = ex.getCode();
        } catch (NativeClientException ex) {
            exceptionLog(ex);
            // Connection failure (external factors)
            errorCode = 210;
            // Connectivity is checked after the failure to separate no network (209) from other
            // client-side failures (210).
            if (!isConnectionAvaiable()) {
                // No network
                errorCode = 209;
            }
        } catch (NativeServerException ex) {
            exceptionLog(ex);
            errorCode = ex.getCode();
        } catch (UndefinedServerException ex) {
            exceptionLog(ex);
            // Connection failure (internal detail)
            errorCode = 211;
        } catch (HttpResponseException ex) {
            exceptionLog(ex);
            // Connection failure (internal detail)
            errorCode = 211;
        }
        return errorCode;
    }

    @Override
    protected void onPostExecute(Integer result) {

        super.onPostExecute(result);
        CommerceUtilLog.printLog(this.getClass().getSimpleName(),
                "onPostExecute(%d) canceled:%s", result,
                Boolean.valueOf(isTaskCancelled()));
        // A null result is replaced by 254 before the comparison below, because comparing a null
        // Integer with an int would throw on unboxing.
        if (result == null) {
            CommerceUtilLog.printLog(6,
                    "CommerceUtilSetWalletOptionTask",
                    "errorCode is null, set other error");
            result = 254;
        }
        boolean completedFlag = false;
        if (result == NativeServerSpec.OK.getCode()) {
            completedFlag = true;
        }
        mListener.setPasswordConfirmationCompleted(completedFlag ? 1 : 0, result);

    }

}
