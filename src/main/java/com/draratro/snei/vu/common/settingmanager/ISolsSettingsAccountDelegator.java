package com.draratro.snei.vu.common.settingmanager;

import android.content.Context;

/**
 * Common settings delegate interface
 *
 */
public interface ISolsSettingsAccountDelegator {
    /**
     * create accountDb instance.
     */
    boolean doCreateDbHelper(Context context);

    /**
     * get server credential info.
     */
    String getCredentialInfo(Context context, int credentialType, String key);

    /**
     * Set the credential signin id.
     */
    boolean setCredentialSignInID(Context context, String signInId);

    /**
     * Set the credential id.
     */
    String setCredentialAccountID(Context context, String accountID);

    /**
     * Set the credential signin password.
     */
    boolean setCredentialSignInPasswd(Context context, String password);

    /**
     * delete credential signin id.
     */
    boolean deleteCredentialSignInID(Context context);

    /**
     * delete credential id.
     */
    boolean deleteCredentialAccountID(Context context);

    /**
     * delete credential signin password.
     */
    boolean deleteCredentialSignInPasswd(Context context);

    /**
     * Set the temporary signin id and password.
     */
    boolean setTempSigninIdAndPassword(Context context, String signinid, String passwd);

    /**
     * delete the temporary signin id and password.
     */
    boolean deleteTempSigninIdAndPassword(Context context);

    /**
     * delete the cached account.
     */
    boolean deleteCachedAccount(Context context);

    /**
     * Set the auto signin flag.
     */
    boolean setAutoSignIn(Context context, boolean value);

    /**
     * delete the auto signin flag.
     */
    boolean deleteAutoSignIn(Context context);

    /**
     * Set the user language.
     */
    boolean setLanguage(Context context, String lang);

    /**
     * Set the user country code.
     */
    boolean setCountry(Context context, String country);

    /**
     * Delete the stored guest account.
     */
    boolean deleteGuestAccount(Context context);

    /**
     * Set the user birthdate.
     */
    boolean setBirthDay(Context context, String birthday);

    /**
     * lExpire is the guest token expiry, passed as a long.
     */
    boolean setGuestAccountInfo(Context context, String accountID, String token,
            String language, boolean autoLogin, long lExpire);

    /**
     * Unlike most setters here, this returns a String, as setCredentialAccountID does.
     * isTrustedAccount is a boxed Boolean, so callers may pass null, unlike the primitive flags.
     */
    String setUserAccountInfo(Context context, String username, String token,
            boolean isAdult, boolean isVerified, Boolean isTrustedAccount, String birthday,
            String language, long lExpire, long lShopExpire);

}
