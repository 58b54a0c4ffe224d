/*
 * Works out which account a store session uses: a signed-in user when credentials can be found, or
 * else a guest profile made of a country, a language, a birth date and a guest type. create builds
 * an instance and runs refresh once. refresh tries user credentials from NPAM and then the VUC
 * cache, and only if that fails walks the guest sources in turn: NPAM, the VUC cache, the birthday
 * in the app settings, and finally a default birth date taken 17 years before class load. The
 * results are kept in mUserInfo and mGuestInfo, which getSigninType reads to classify the session.
 * The outcome code of the latest create is kept in a static field shared by all instances.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.np.android.account.GuestAccountInfo;
import com.draratro.snei.np.android.account.UserAccountInfo;
import com.draratro.snei.np.android.account.exception.AccountManagerException;
import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.config.VUConfig;
import com.draratro.snei.vu.vuplugin.config.VUSettingsWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class is an interface class with other classes to obtain an account and
 * region information. It can be converted to the application with the account
 * and country information of the mobile terminal.
 */
public class AccountMgr {
    /**
     * Signin type - Not signin.
     */
    public static final int NOT_SIGNIN = 0;

    /**
     * Signin type - Guest.
     */
    public static final int GUEST = 1;

    /**
     * Signin type - User.
     */
    public static final int USER = 2;

    /**
     * Signin type - Auto guest.
     */
    public static final int AUTO_GUEST = 3;

    /**
     * Signin type - Force guest.
     */
    public static final int FORCE_GUEST = 4;

    /**
     * ErrorCode
     */
    private static VUError sErrorCode = VUError.SUCCESS;

    /**
     * Context of the application.
     */
    private final Context mContext;

    /**
     * NPAM accessor.
     */
    private final AccountMgrNpamAccessor mNpamAccessor;

    /**
     * Logged-in user information.
     */
    private UserInfo mUserInfo;

    /**
     * Guest information.
     */
    private GuestInfo mGuestInfo;

    /**
     * Default age of a guest.
     */
    private static final int DEFAULT_GUEST_AGE = 17;

    /**
     * Default year of birth of guest = Current year - 17
     */
    private static final int DEFAULT_GUEST_YEAR_OF_BIRTH;

    /**
     * Default month of birth of guest = Current month
     */
    private static final int DEFAULT_GUEST_MONTH_OF_BIRTH;

    /**
     * Default day of birth of guest = Current day
     */
    private static final int DEFAULT_GUEST_DAY_OF_BIRTH;

    /**
     * When converting from EPOCH to Calendar, if it is 0, contains an
     * illegal value. Set 0.
     */
    private static final int ILLEGAL_DATE = 0;

    static {
        // Computed once when the class loads: the current date moved back DEFAULT_GUEST_AGE years.
        // The values are static final, so a process that runs across a birthday keeps the age it
        // had at load time.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -DEFAULT_GUEST_AGE);
        DEFAULT_GUEST_YEAR_OF_BIRTH = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), so one is added to store months as 1 to 12.
        // This matches the MM values that buildGuestInfo parses.
        DEFAULT_GUEST_MONTH_OF_BIRTH = cal.get(Calendar.MONTH) + 1;
        DEFAULT_GUEST_DAY_OF_BIRTH = cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Initializes account information.
     *
     * @param context
     *            The Context.
     */
    private AccountMgr(Context context) {
        mContext = context;
        mNpamAccessor = new AccountMgrNpamAccessor();
    }

    /**
     * Immutable sign-in ID and password pair. The refresh paths create it only after their
     * emptiness checks on both values pass.
     */
    static class UserInfo {
        private final String mSigninId;
        private final String mPassword;

        private UserInfo() {
            mSigninId = "";
            mPassword = "";
        }

        private UserInfo(String signinId, String password) {
            mSigninId = signinId;
            mPassword = password;
        }

        String getSigninId() {
            return mSigninId;
        }

        String getPassword() {
            return mPassword;
        }
    }

    /**
     * Immutable guest profile. Month and day are 1-based. There is no getter for mType, so
     * getSigninType reads the field directly.
     */
    static class GuestInfo {

        /**
         * Guest account type
         */
        enum Type {
            /**
             * The guest information that is got by NORMAL type when the guest
             * sign-in to S series movie store of EVU.
             */
            NORMAL,

            /**
             * The guest information that is got by AUTO type when
             * the Android without guest information sign-in to
             * S series movie store of EVU.
             */
            AUTO,

            /**
             * The guest information that is got by FORCE type when the signed as a user changes to
             * guest in S series movie store of EVU.
             */
            FORCE
        }

        private final String mCountry;
        private final String mLanguage;
        private final int mYearOfBirth;
        private final int mMonthOfBirth;
        private final int mDayOfBirth;
        private final Type mType;

        private GuestInfo(final String country, final String language, final int yearOfBirth,
                          final int monthOfBirth, final int dayOfBirth, final Type type) {
            mCountry = country;
            mLanguage = language;
            mYearOfBirth = yearOfBirth;
            mMonthOfBirth = monthOfBirth;
            mDayOfBirth = dayOfBirth;
            mType = type;
        }

        String getCountry() {
            return mCountry;
        }

        String getLanguage() {
            return mLanguage;
        }

        int getYearOfBirth() {
            return mYearOfBirth;
        }

        int getMonthOfBirth() {
            return mMonthOfBirth;
        }

        int getDayOfBirth() {
            return mDayOfBirth;
        }
    }

    /**
     * Creates a user information instance.
     *
     * @param context
     *            The Context.
     * @param serviceCoverage
     *            Service coverage.
     * @return An instance if success, otherwise it returns null.
     */
    public static AccountMgr create(Context context, ServiceCoverage serviceCoverage) {
        // The constructor only stores the context, and refresh does every lookup. When refresh
        // fails, the instance is dropped and null is returned, so a caller must read getErrorCode
        // to learn why.
        AccountMgr accMgr = new AccountMgr(context);
        sErrorCode = accMgr.refresh(serviceCoverage);
        if (sErrorCode != VUError.SUCCESS) {
            accMgr = null;
        }
        return accMgr;
    }

    /**
     * sErrorCode is static, so it reports the result of the most recent create across all
     * instances, not of any particular one.
     */
    public static synchronized VUError getErrorCode() {
        return sErrorCode;
    }

    /**
     * Get signin type.
     *
     * @return Sign-in type.
     *         {@link #NOT_SIGNIN}
     *         {@link #GUEST}
     *         {@link #USER}
     *         {@link #AUTO_GUEST}
     *         {@link #FORCE_GUEST}
     */
    public int getSigninType() {
        // forceChangeToGuest keeps mUserInfo set, so this test must come before the USER test.
        // Without it, a forced guest would still report USER.
        if (mUserInfo != null && mGuestInfo !=null && GuestInfo.Type.FORCE.equals(mGuestInfo.mType)) {
            return FORCE_GUEST;
        } else if (mUserInfo != null) {
            return USER;
        } else if (mGuestInfo == null) {
            return NOT_SIGNIN;
        }

        // Reached only when there is no user and a guest exists. The guest type maps as NORMAL to
        // GUEST, AUTO to AUTO_GUEST and FORCE to FORCE_GUEST.
        switch (mGuestInfo.mType) {
            case NORMAL:
                return GUEST;
            case AUTO:
                return AUTO_GUEST;
            case FORCE:
                return FORCE_GUEST;
            default:
                return NOT_SIGNIN;
        }
    }

    /**
     * Gets the user information.
     *
     * @return User information. Return null unless user is signed in.
     */
    UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Gets the guest information.
     *
     * @return Guest information. Return null unless guest is signed in.
     */
    GuestInfo getGuestInfo() {
        return mGuestInfo;
    }

    void forceChangeToGuest(ServiceCoverage serviceCoverage) {
        // Overwrites any guest with the default birth date and locale, tagged FORCE, and leaves
        // the user entry in place. The returned code is discarded: if the locale lookup fails,
        // mGuestInfo keeps its old value and the caller is not told.
        refreshGuestInfoWithDefault(serviceCoverage, GuestInfo.Type.FORCE);
    }

    /**
     * Refreshes the user information instance.
     *
     * @param serviceCoverage
     *            Service coverage.
     * @return {@link VUError#SUCCESS}
     *         {@link VUError#ERROR_INVALID_ACCOUNT}
     *         {@link VUError#ERROR_NPAM}
     *         {@link VUError#ERROR_UNKNOWN}
     */
    private VUError refresh(ServiceCoverage serviceCoverage) {
        // Guest sources are tried only when the user lookup fails. In that case the guest result
        // replaces the user error, so a guest success returns SUCCESS with mUserInfo left null.
        VUError error = refreshUserInfo();
        if (!VUError.SUCCESS.equals(error) || mUserInfo == null) {
            error = refreshGuestInfo(serviceCoverage);
        }

        return error;
    }

    /************* User account *************/

    private VUError refreshUserInfo() {
        VUError result;

        // Outside VUC, neither NPAM nor the VUC cache is asked for a user, so only a guest can be
        // resolved.
        if (!VUConfig.getInstance(mContext).isLocatedInVuc()) {
            result = VUError.ERROR_INVALID_ACCOUNT;
        } else {
            result = refreshUserInfoWithNpam();
            if (!VUError.SUCCESS.equals(result)) {
                result = refreshUserInfoWithVuc();
            }
        }

        return result;
    }

    private VUError refreshUserInfoWithNpam() {
        VUError e;
        if (!VUConfig.getInstance(mContext).isNpamSupported()) {
            e = VUError.ERROR_NPAM;
        } else {
            e = VUError.SUCCESS;
            try {
                final UserAccountInfo user = mNpamAccessor.getUserInfo(mContext);
                // An account whose username or password equals the empty string counts as no
                // account, and any earlier user is cleared.
                if (user == null
                        || "".equals(user.getUsername())
                        || "".equals(user.getPassword())) {
                    mUserInfo = null;
                    e = VUError.ERROR_INVALID_ACCOUNT;
                } else {
                    mUserInfo = new UserInfo(
                            user.getUsername(), user.getPassword());
                }
            } catch (AccountManagerException ame) {
                // The NPAM reason code is converted to a VUError and the user is cleared. Because
                // this result is not SUCCESS, refreshUserInfo still falls back to the VUC cache.
                e = NPExceptionConverter.fromAccountManagerException(
                        ame.getReasonCode());
                mUserInfo = null;
            }
        }

        return e;
    }

    private VUError refreshUserInfoWithVuc() {
        VUError e;
        // Cached credentials are read only when the cache reports a user. Unlike the NPAM path, a
        // failure here does not clear mUserInfo.
        if (!AccountMgrVucAccessor.isUserAccountCached(mContext)) {
            e = VUError.ERROR_INVALID_ACCOUNT;
        } else {
            String signinId = AccountMgrVucAccessor.getSigninId(mContext);
            String password = AccountMgrVucAccessor.getPassword(mContext);

            // TextUtils.isEmpty rejects both null and empty strings, so either missing value fails
            // the lookup.
            if (TextUtils.isEmpty(signinId)
                    || TextUtils.isEmpty(password)) {
                e = VUError.ERROR_INVALID_ACCOUNT;
            } else {
                mUserInfo = new UserInfo(signinId, password);
                e = VUError.SUCCESS;
            }
        }
        return e;
    }

    /********** User account - END **********/

    /************** Guest account **************/

    private VUError refreshGuestInfo(ServiceCoverage serviceCoverage) {
        // Starting from ERROR_INVALID_ACCOUNT means that outside VUC both in-VUC sources are
        // skipped and the app-settings source is tried directly.
        VUError result = VUError.ERROR_INVALID_ACCOUNT;

        if (VUConfig.getInstance(mContext).isLocatedInVuc()) {
            result = refreshGuestInfoWithNpam();
            if (!VUError.SUCCESS.equals(result)) {
                result = refreshGuestInfoWithVuc();
            }
        }

        if (!VUError.SUCCESS.equals(result)) {
            result = refreshGuestInfoWithMovies(serviceCoverage);
        }

        if (!VUError.SUCCESS.equals(result)) {
            // Last resort, which fails only when refreshDefaultGuestLocale fails, for example when
            // there is no country code or the store lists no languages. In that case refresh, and
            // therefore create, fails.
            result = refreshGuestInfoWithDefault(serviceCoverage, GuestInfo.Type.AUTO);
        }
        return result;
    }

    private VUError refreshGuestInfoWithNpam() {
        VUError e;
        if (!VUConfig.getInstance(mContext).isNpamSupported()) {
            e = VUError.ERROR_NPAM;
        } else {
            e = VUError.SUCCESS;
            try {
                GuestAccountInfo guest = mNpamAccessor.getGuestInfo(mContext);
                // A value of -1 marks a missing year, month or day of birth, and an empty region
                // or language also rejects the guest.
                if (guest == null || "".equals(guest.getRegion())
                        || "".equals(guest.getLanguage())
                        || -1 == guest.getYob()
                        || -1 == guest.getMob()
                        || -1 == guest.getDob()) {
                    mGuestInfo = null;
                    e = VUError.ERROR_INVALID_ACCOUNT;
                } else {
                    mGuestInfo = new GuestInfo(guest.getRegion(), guest.getLanguage(),
                            guest.getYob(), guest.getMob(), guest.getDob(), GuestInfo.Type.NORMAL);
                }
            } catch (AccountManagerException ame) {
                e = NPExceptionConverter.fromAccountManagerException(ame.getReasonCode());
                mGuestInfo = null;
            }
        }
        return e;
    }

    private VUError refreshGuestInfoWithVuc() {
        VUError e;
        if (!AccountMgrVucAccessor.isGuestAccountCached(mContext)) {
            e = VUError.ERROR_INVALID_ACCOUNT;
        } else {

            String country = AccountMgrVucAccessor.getCountryCode(mContext);
            String language = AccountMgrVucAccessor.getLanguage(mContext);
            String birthday = AccountMgrVucAccessor.getBirthday(mContext);

            // Only null is checked here. Empty strings and unparseable birthdays are rejected
            // later by buildGuestInfo, which returns null for them.
            if ((country == null) || (language == null) || (birthday == null)) {
                e = VUError.ERROR_INVALID_ACCOUNT;
            } else {
                GuestInfo guestInfo = buildGuestInfo(country, language, birthday);
                if (guestInfo == null) {
                    e = VUError.ERROR_INVALID_ACCOUNT;
                } else {
                    mGuestInfo = guestInfo;
                    e = VUError.SUCCESS;
                }
            }
        }
        return e;
    }

    private VUError refreshGuestInfoWithMovies(ServiceCoverage serviceCoverage) {
        // The birthday comes from the app settings, while the country and language come from the
        // device and store, as in the default path. A guest built here is typed NORMAL.
        String birthday = VUSettingsWrapper.getBirthday(mContext);
        VUError result;
        if (birthday == null) {
            result = VUError.ERROR_INVALID_ACCOUNT;
        } else {
            // The buffers act as output parameters. refreshDefaultGuestLocale appends to them only
            // on success, so they are read only after SUCCESS.
            StringBuffer country = new StringBuffer();
            StringBuffer language = new StringBuffer();
            result = refreshDefaultGuestLocale(serviceCoverage, country, language);
            if (VUError.SUCCESS.equals(result)) {
                GuestInfo guestInfo = buildGuestInfo(country.toString(), language.toString(),
                        birthday);
                if (guestInfo == null) {
                    result = VUError.ERROR_INVALID_ACCOUNT;
                } else {
                    mGuestInfo = guestInfo;
                    result = VUError.SUCCESS;
                }
            }
        }
        return result;
    }

    private VUError refreshGuestInfoWithDefault(ServiceCoverage serviceCoverage, GuestInfo.Type type) {
        VUError e = VUError.SUCCESS;
        StringBuffer country = new StringBuffer();
        StringBuffer language = new StringBuffer();
        VUError result = refreshDefaultGuestLocale(serviceCoverage, country, language);
        // On failure, mGuestInfo is not touched, so an earlier guest survives.
        if (VUError.SUCCESS.equals(result)) {
            mGuestInfo = new GuestInfo(country.toString(), language.toString(),
                    DEFAULT_GUEST_YEAR_OF_BIRTH, DEFAULT_GUEST_MONTH_OF_BIRTH, DEFAULT_GUEST_DAY_OF_BIRTH, type);
        }
        return result;
    }

    private VUError refreshDefaultGuestLocale(ServiceCoverage serviceCoverage,
                                              final StringBuffer countryBuf, final StringBuffer languageBuf) {
        VUConfig config = VUConfig.getInstance(mContext);
        String country = config.getCountryCode();
        VUError result;

        // An empty or null country code from the config fails with ERROR_UNKNOWN before the
        // service coverage is queried.
        if (TextUtils.isEmpty(country)) {
            result = VUError.ERROR_UNKNOWN;
        } else {
            String npEnv = config.getNpEnv();

            List<String> supportedLanguages = new ArrayList<String>();
            // serviceCoverage fills the list with the languages offered for this country and NP
            // environment, and returns its own error code.
            result = serviceCoverage.getSupportedLanguages(mContext, supportedLanguages, country, npEnv);

            if (VUError.SUCCESS.equals(result)) {
                if (supportedLanguages.isEmpty()) {
                    result = VUError.ERROR_UNKNOWN;
                    Logger.w("refreshDefaultGuestLocale: Locale language is unsupported in the store.");
                } else {
                    // The device language is kept when the store supports it, ignoring case.
                    // Otherwise the first supported entry is used: for example, device "fr" with
                    // ["en", "de"] gives "en", while with ["en", "fr"] it gives "fr".
                    String language = Locale.getDefault().getLanguage();
                    boolean isSupported = false;
                    for (final String supportedLanguage : supportedLanguages) {
                        if (supportedLanguage.equalsIgnoreCase(language)) {
                            isSupported = true;
                            break;
                        }
                    }
                    if (!isSupported) {
                        language = supportedLanguages.get(0);
                    }
                    countryBuf.append(country);
                    languageBuf.append(language);
                }
            }
        }

        return result;
    }

    private GuestInfo buildGuestInfo(String country, String language, String dateString) {
        GuestInfo ret = null;
        // Any null or empty input gives null. Callers turn a null result into
        // ERROR_INVALID_ACCOUNT.
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(language) || TextUtils.isEmpty(dateString)) {
            ret = null;
        } else {
            try {
                /* dateString is in the form of "yyyy/MM/dd". */
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                Date date = df.parse(dateString);
                // Formatting the parsed Date with single-field patterns gives a 1-based month
                // directly, avoiding Calendar's zero-based month.
                df.applyPattern("yyyy");
                int year = Integer.parseInt(df.format(date));
                df.applyPattern("MM");
                int month = Integer.parseInt(df.format(date));
                df.applyPattern("dd");
                int day = Integer.parseInt(df.format(date));

                // If there is the information, YOB, MOB, DOB are greater or
                // equal to 0. When reference to the calendar class,
                // check whether or not to set the value of ILLEGAL_DATE.
                if (year <= 0 || month <= 0 || day <= 0) {
                    return ret;
                }

                // Every guest built here is typed NORMAL, including guests from the app-settings
                // birthday.
                ret = new GuestInfo(country, language, year, month, day, GuestInfo.Type.NORMAL);

            } catch (IllegalArgumentException e) {
                // NumberFormatException from Integer.parseInt is a subclass of
                // IllegalArgumentException, so a field that cannot be read as a number also ends
                // up here and returns null.
                Logger.e("SimpleDataFormat cannot be created!", e);
            } catch (ParseException e) {
                Logger.e("SimpleDataFormat#parse() failed!", e);
            }
        }

        return ret;
    }

    /************ Guest account - END ************/
}
