/*
 * Reads and writes account, sign-in and app settings through two backends: a ContentResolver aimed
 * at URIs held in SolsSettingsColumns, and a private SharedPreferences file. Each credential call
 * first resolves a shared Context through getCommonContext, and the preference helpers open their
 * file from that same Context. Most methods catch every exception, log it, and return a default
 * such as false, an empty string or null, so callers learn of failure only from the return value.
 * Provider writes count as successful only when exactly one row is affected, except the two
 * storage-location writers, which accept any non-zero count. Setters given a null or empty sign-in
 * ID, password or account ID delete the stored value instead, and a successful sign-in ID delete
 * then resets the wider preference set through initAllPreferences.
 */
package com.draratro.snei.vu.common.settingmanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.storage.Storage;
import com.draratro.snei.vu.tracker.SolsTrackerUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * This class is the wrapper class of ContentProvider and SharedPreference of Credential.
 */
public class SolsSettingsMgr {

    /**
     * Holds a date as three separate strings. The string constructor leaves a field null when its
     * part is null or empty, so a caller must check each field before using it.
     */
    public static class DateStrings {
        public String year = null;
        public String month = null;
        public String day = null;

        /**
         * Converts with String.valueOf, which adds no zero-padding: 2001, 3, 7 gives "2001", "3",
         * "7". The setters that use this constructor rely on a later parse-and-format round trip
         * to pad the parts.
         */
        public DateStrings(int intYear, int intMonth, int intDay) {
            year = String.valueOf(intYear);
            month = String.valueOf(intMonth);
            day = String.valueOf(intDay);
        }

        /**
         * Keeps a part only when it is non-null and non-empty; otherwise that field stays null.
         * getBirthday passes parts that are already padded, such as "2001", "03", "07".
         */
        public DateStrings(String strYear, String strMonth, String strDay) {
            if(strYear != null && !strYear.equals("")) year = strYear;
            if(strMonth != null && !strMonth.equals("")) month = strMonth;
            if(strDay != null && !strDay.equals("")) day = strDay;
        }
    }

    /**
     * Projection shared by every query against the settings provider. The boolean readers take
     * column index 1 of the first row returned for it.
     */
    private static final String[] RETURN_CURSOR = SolsSettingsColumns.createSolsSettingsColumnsCursor();

    /**
     * Parses the slash-separated birthday form in the US locale. SimpleDateFormat is lenient by
     * default, so an out-of-range part such as month 13 rolls into the next year instead of
     * failing, while non-numeric text throws ParseException. A new formatter is built on each
     * call, so no instance is shared between threads.
     */
    private static Date convertStringToDate(String strDateMonthYear) throws ParseException {
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return dateformatter.parse(strDateMonthYear);
    }

    /**
     * Formats a Date back into the zero-padded stored form; parsing "2001/3/7" and formatting the
     * result gives "2001/03/07".
     */
    private static String getFormattedYearMonthDate(Date date) {
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        return dateformatter.format(date);
    }

    /**
     * Four-digit year of the date, e.g. "2001".
     */
    private static String getFormattedYear(Date date) {
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy", Locale.US);
        return dateformatter.format(date);
    }

    /**
     * Two-digit month, counted from 1, e.g. "03" for March.
     */
    private static String getFormattedMonth(Date date) {
        SimpleDateFormat dateformatter = new SimpleDateFormat("MM", Locale.US);
        return dateformatter.format(date);
    }

    /**
     * Two-digit day of the month, e.g. "07".
     */
    private static String getFormattedDate(Date date) {
        SimpleDateFormat dateformatter = new SimpleDateFormat("dd", Locale.US);
        return dateformatter.format(date);
    }

    /**
     * Opens the preference file from the common Context in MODE_PRIVATE. Any exception, including
     * one caused by getCommonContext returning null, is logged, and the method then returns null.
     */
    private static SharedPreferences getCommonSharedPreference(Context context) {
        SharedPreferences pref = null;
        try {
            pref = (getCommonContext(context)).getSharedPreferences("com.draratro.snei.vu_preferences", Context.MODE_PRIVATE);
        } catch (Exception e) {
            LogError("Could not get SharedPreferences");
        }
        return pref;
    }

    /**
     * Picks the Context that provider and preference calls run against. A caller whose package
     * name equals the literal on the next line gets its own Context back; any other caller gets a
     * package context created with CONTEXT_RESTRICTED for the second package string. If that
     * creation throws, the result is null, and callers then fail inside their own try blocks.
     */
    private static Context getCommonContext(Context context) {
        Context commonContext = null;
        if(context.getPackageName().equals("com.draratro.snei.vu")) {
            commonContext = context;
        } else {
            try {
                commonContext = context.createPackageContext("com.draratro.snei.vu.common.settingmanager", Context.CONTEXT_RESTRICTED);
            } catch (Exception e) {
                LogError("Could not create package context");
            }
        }
        return commonContext;
    }

    /**
     * Writes a guest profile in a single update to the guest account URI: country, language, the
     * normalised birthday and, when accountInfo is present, its age. Returns true only when the
     * provider reports exactly one updated row. A birthday that cannot be parsed, or any provider
     * exception, gives false.
     */
    public static boolean setGuestCredentialInfo(
            Context context,
            String country,
            String language,
            int birth_year,
            int birth_month,
            int birth_day,
            AccountInfoTLV accountInfo)
    {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setGuestCredentialInfo_S");
        try {
            DateStrings ds = new SolsSettingsMgr.DateStrings(birth_year, birth_month, birth_day);
            // Builds an unpadded string such as "1990/5/9"; the parse and format below turn it
            // into "1990/05/09" before it is stored.
            String strBirth = ds.year + "/" + ds.month + "/" + ds.day;
            Date date = convertStringToDate(strBirth);
            strBirth = getFormattedYearMonthDate(date);
            ContentValues values = new ContentValues();
            values.put("country", country);
            values.put("language", language);
            values.put("birth_day", strBirth);
            // account_detail records whether the age column is included in this write. With no
            // accountInfo, only the flag false is sent.
            if(accountInfo != null){
                values.put("account_detail", true);
                values.put("age", Long.valueOf(accountInfo.getAge()));
            }else{
                values.put("account_detail", false);
            }
            // The row count must be exactly 1. Zero rows or several rows both leave rtn false.
            if ((getCommonContext(context)).getContentResolver().update(
                    SolsSettingsColumns.CONTENT_URI_GUEST_ACCOUNT,
                    values,
                    null,
                    null) == 1) {
                rtn = true;
            }
            values.clear();
        } catch (Exception e) {
            LogError("setGuestCredentialInfo()  Exception occured when writing to CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::setGuestCredentialInfo_E");
        return rtn;
    }

    /**
     * Stores the sign-in ID, password, auto sign-in flag and save-password flag in one update to
     * the user account URI. When accountInfo is given, country, language, account ID and age are
     * added to the same write. A null or empty usrID skips the write and deletes the sign-in ID
     * instead; on success that delete also resets preferences through initAllPreferences.
     */
    public static boolean setUserCredentialInfo(
            Context context,
            String usrID,
            String pwd,
            boolean autoSignIn,
            boolean savePasswd,
            AccountInfoTLV accountInfo)
    {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setUserCredentialInfo_S");

        if(usrID != null && !(usrID.equals(""))){
            try {
                ContentValues values = new ContentValues();

                values.put("signin_id", usrID);
                // pwd is written as given, even when null or empty; only usrID is checked above.
                values.put("signin_passwd", pwd);
                values.put("auto_signin", autoSignIn);
                values.put("save_password", savePasswd);
                if(accountInfo != null){
                    values.put("account_detail", true);
                    values.put("country", accountInfo.getCountryCode());
                    values.put("language", accountInfo.getLanguageCode());
                    // Account ID and age are boxed as Long, so the provider receives numbers here,
                    // whereas setAccountID puts a String.
                    values.put("account_id", Long.valueOf(accountInfo.getAccountId()));
                    values.put("age", Long.valueOf(accountInfo.getAge()));
                }else{
                    values.put("account_detail", false);
                }
                if ((getCommonContext(context)).getContentResolver().update(
                        SolsSettingsColumns.CONTENT_URI_USER_ACCOUNT,
                        values,
                        null,
                        null) == 1) {
                    rtn = true;
                }
                values.clear();
            } catch (Exception e) {
                LogError("setUserCredentialInfo()  Exception occured when writing to CredentialManagerService");
            }
        }
        else
        {
            rtn = deleteSignInID(context);
        }

        LogDebug("Credential_SolsSettingsMgr::setUserCredentialInfo_E");
        return rtn;
    }

    /**
     * Queries the cached-user URI and reads column 1 of the first row as text.
     * Boolean.parseBoolean returns true only for "true" in any letter case, so every other case
     * gives false: null or other text, no rows, a null cursor, or an exception.
     */
    public static boolean isUserAccountInfoCached(Context context) {
        boolean ret = false;
        LogDebug("Credential_SolsSettingsMgr::isUserAccountInfoCached_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_USER_ACCOUNT_CACHED,
                    RETURN_CURSOR,
                    null,
                    null,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = Boolean.parseBoolean(c.getString(1));
                }
                c.close();
            }
        } catch (Exception e) {
            LogError("isUserAccountInfoCached() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::isUserAccountInfoCached_E");
        return ret;
    }

    /**
     * Same read as isUserAccountInfoCached, but against the guest cache URI.
     */
    public static boolean isGuestAccountInfoCached(Context context) {
        boolean ret = false;
        LogDebug("Credential_SolsSettingsMgr::isGuestAccountInfoCached_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_GUEST_ACCOUNT_CACHED,
                    RETURN_CURSOR,
                    null,
                    null,
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = Boolean.parseBoolean(c.getString(1));
                }
                c.close();
            }
        } catch (Exception e) {
            LogError("isGuestAccountInfoCached() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::isGuestAccountInfoCached_E");
        return ret;
    }

    /**
     * Clears cached account data with one provider delete. Returns true only when the provider
     * reports exactly one deleted row.
     */
    public static boolean clearCachedAccountInfo(Context context) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::clearCachedAccountInfo_S");
        try {
            if ((getCommonContext(context)).getContentResolver().delete(
                    SolsSettingsColumns.CONTENT_URI_ACCOUNT_CACHED,
                    null,
                    null) == 1) {
                rtn = true;
            }
        } catch (Exception e) {
            LogError("clearCachedAccountInfo()  Exception occured when deleting from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::clearCachedAccountInfo_E");
        return rtn;
    }
    /**
     * Returns the stored sign-in ID from getStringFromCursor, mapping null to "". A null cursor or
     * an exception also yields "", so callers cannot tell a missing ID from a failed read.
     */
    public static String getSignInID(Context context) {
        String rtnStr = "";
        LogDebug("Credential_SolsSettingsMgr::getSignInID_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(SolsSettingsColumns.CONTENT_URI_SIGN_IN,
                    RETURN_CURSOR, null, null, null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                if (rtnStr == null) rtnStr = "";
                c.close();
            }
        } catch (Exception e) {
            LogError("setSignInID()  Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getSignInID_E");
        return rtnStr;
    }
    /**
     * Writes a non-empty ID to the sign-in URI and succeeds only on exactly one updated row. Null
     * or "" goes to deleteSignInID instead, so passing an empty ID also triggers the preference
     * reset when that delete succeeds.
     */
    public static boolean setSignInID(Context context, String str) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setSignInID_S");

        if(str != null && !(str.equals(""))) {
            try {
                ContentValues values = new ContentValues();
                values.put("signin_id", str);
                if ((getCommonContext(context)).getContentResolver().update(
                        SolsSettingsColumns.CONTENT_URI_SIGN_IN,
                        values,
                        null,
                        null) == 1) {
                    rtn = true;
                }
                values.remove("signin_id");
            } catch (Exception e) {
                LogError("setSignInID()  Exception occured when writing to CredentialManagerService");
            }
        }
        else
        {
            rtn = deleteSignInID(context);
        }
        LogDebug("Credential_SolsSettingsMgr::setSignInID_E");
        return rtn;
    }

    /**
     * Deletes the sign-in ID. Only when exactly one row is removed does it call
     * initAllPreferences, which clears guest data and the auto-guest country and language and
     * restores the alert, warning, storage and preview settings to fixed values. The outcome of
     * that reset does not affect the returned value.
     */
    public static boolean deleteSignInID(Context context) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::deleteSignInID_S");
        try {
            if ((getCommonContext(context)).getContentResolver().delete(
                    SolsSettingsColumns.CONTENT_URI_SIGN_IN,
                    null,
                    null) == 1) {
                rtn = true;
                // Runs only after a successful delete, so a failed sign-out leaves all other
                // settings as they were.
                initAllPreferences(getCommonContext(context));
            }
        } catch (Exception e) {
            LogError("deleteSignInID()  Exception occured when deleting from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::deleteSignInID_E");
       return rtn;
    }

    /**
     * Reads the cached password by passing true to the two-argument form.
     */
    public static String getSignInPasswd(Context context) {
        return getSignInPasswd(context, true);
    }

    /**
     * The cached flag reaches the provider as the selection string "true" or "false", and
     * selectionArgs stay null. A null value, a null cursor or an exception all give "".
     */
    public static String getSignInPasswd(Context context, boolean cached) {
        String rtnStr = "";
        LogDebug("Credential_SolsSettingsMgr::getSignInPasswd_S");

        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_SIGN_IN_PASSWD,
                    RETURN_CURSOR,
                    Boolean.toString(cached),
                    null,
                    null);
            if (c != null) {

                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                if (rtnStr == null) rtnStr = "";
                c.close();
            }
        } catch (Exception e) {
            LogError("getSignInPasswd()Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getSignInPasswd_E");
        return rtnStr;


    }
    /**
     * Updates only the password column at the password URI. Null or empty input calls
     * deleteSignInPasswd, which, unlike deleteSignInID, does not reset any other preferences.
     */
    public static boolean setSignInPasswd(Context context, String str) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setSignInPasswd_S");
        if(str != null && !(str.equals(""))) {
            try {
                ContentValues values = new ContentValues();
                values.put("signin_passwd", str);
                if ((getCommonContext(context)).getContentResolver().update(
                        SolsSettingsColumns.CONTENT_URI_SIGN_IN_PASSWD,
                        values,
                        null,
                        null) == 1) {
                    rtn = true;
                }
                values.remove("signin_passwd");
            } catch (Exception e) {
                LogError("signin_passwd()  Exception occured when writing to CredentialManagerService");
            }
        }
        else
        {
            rtn = deleteSignInPasswd(context);
        }
        LogDebug("Credential_SolsSettingsMgr::setSignInPasswd_E");
        return rtn;
    }

    /**
     * Removes the stored password. Returns true only when exactly one row is deleted.
     */
    public static boolean deleteSignInPasswd(Context context) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::deleteSignInPasswd_S");
        try {
            if ((getCommonContext(context)).getContentResolver().delete(
                    SolsSettingsColumns.CONTENT_URI_SIGN_IN_PASSWD,
                    null,
                    null) == 1) {
                rtn = true;
            }
        } catch (Exception e) {
            LogError("deleteSignInID()  Exception occured when deleting from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::deleteSignInPasswd_E");
        return rtn;
    }

    /**
     * Reads the account ID as text; null, a null cursor and exceptions all give "".
     */
    public static String getAccountID(Context context) {
        String rtnStr = "";
        LogDebug("Credential_SolsSettingsMgr::getAccountID_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID,
                    RETURN_CURSOR,
                    null,
                    null,
                    null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                if (rtnStr == null) {
                    rtnStr = "";
                }
                c.close();
            }
        } catch (Exception e) {
            LogError("getAccountID() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getAccountID_E");
        return rtnStr;
    }
    /**
     * Puts the ID as a String and sends it through the update constant, not the constant
     * getAccountID queries. Null or empty input deletes through a third constant via
     * deleteAccountID. Success means exactly one updated row.
     */
    public static boolean setAccountID(Context context, String str) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setAccountID_S");

        if(str != null && !(str.equals(""))) {
            try {
                ContentValues values = new ContentValues();
                values.put("account_id", str);
                if ((getCommonContext(context)).getContentResolver().update(
                        SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_UPDATE,
                        values,
                        null,
                        null) == 1) {
                    rtn = true;
                }
                values.remove("account_id");
            } catch (Exception e) {
                LogError("setAccountID()"
                        + "  Exception occuerd when writing to CredentialManagerService");
            }
        }
        else
        {
            rtn = deleteAccountID(context);
        }
        LogDebug("Credential_SolsSettingsMgr::setAccountID_E");
        return rtn;
    }

    /**
     * Deletes through the account ID delete constant. Returns true only when exactly one row is
     * removed.
     */
    public static boolean deleteAccountID(Context context) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::deleteAccountID_S");
        try {
            if ((getCommonContext(context)).getContentResolver().delete(
                    SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_DELETE,
                    null,
                    null) == 1) {
                rtn = true;
            }
        } catch (Exception e) {
            LogError("deleteAccountID()  Exception occured when deleting from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::deleteAccountID_E");
        return rtn;
    }

    /**
     * Normalises the date to the zero-padded slash form by parsing and reformatting it, then
     * writes only the birth_day column. For example, 1990, 5, 9 is stored as "1990/05/09". Because
     * parsing is lenient, 1990, 13, 9 is stored as "1991/01/09".
     */
    public static boolean setBirthday(Context context, int year, int month, int day) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setBirthday_S");
        try {
            DateStrings ds = new SolsSettingsMgr.DateStrings(year, month, day);
            String birthStr = ds.year + "/" + ds.month + "/" + ds.day;
            Date date = convertStringToDate(birthStr);
            birthStr = getFormattedYearMonthDate(date);
            ContentValues values = new ContentValues();
            values.put("birth_day", birthStr);
            if ((getCommonContext(context)).getContentResolver().update(
                    SolsSettingsColumns.CONTENT_URI_BIRTH_DAY,
                    values,
                    null,
                    null) == 1) {
                rtn = true;
            }
            values.clear();
        } catch (Exception e) {
            LogError("setBirthday()"
                    + "  Exception occuerd when writing to Account Manager");
        }
        LogDebug("Credential_SolsSettingsMgr::setBirthday_E");
        return rtn;
    }

    /**
     * Reads the stored birthday string and splits it into padded parts, e.g. "1990/05/09" gives
     * "1990", "05", "09". Returns null in each of these cases: a null cursor, a null or empty
     * value, text that does not parse, or a query exception. The finally block closes the cursor
     * on every path.
     */
    public static DateStrings getBirthday(Context context) {
        DateStrings rtnDs = null;
        LogDebug("Credential_SolsSettingsMgr::getBirthday_S");
        Cursor c = null;

        try {
            c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_BIRTH_DAY,
                    RETURN_CURSOR,
                    null,
                    null,
                    null);
            if (c != null) {
                String strDate = SolsSettingsColumns.getStringFromCursor(c);
                // Empty text is skipped here, because parsing it would throw and only reach the
                // log.
                if (strDate != null && !strDate.isEmpty()) {
                    Date dateBirth = convertStringToDate(strDate);
                    rtnDs = new SolsSettingsMgr.DateStrings(getFormattedYear(dateBirth), getFormattedMonth(dateBirth), getFormattedDate(dateBirth));
                }
            }
        } catch (Exception e) {
            LogError("getBirthday() Exception occured when reading from CredentialManagerService");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        LogDebug("Credential_SolsSettingsMgr::getBirthday_E");
        return rtnDs;
    }

    /**
     * Sends the value through String.valueOf, so a null argument is stored as the text "null".
     * Success means exactly one updated row.
     */
    public static boolean setCountryCode(Context context, String str) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setCountryCode_S");
        try {
            ContentValues values = new ContentValues();
            values.put("country", String.valueOf(str));
            if ((getCommonContext(context)).getContentResolver().update(
                    SolsSettingsColumns.CONTENT_URI_COUNTRY,
                    values,
                    null,
                    null) == 1) {
                rtn = true;
            }
            values.clear();
        } catch (Exception e) {
            LogError("setCountryCode()"
                    + "  Exception occuerd when writing to Account Manager");
        }
        LogDebug("Credential_SolsSettingsMgr::setCountryCode_E");
        return rtn;
    }

    /**
     * Unlike the sign-in getters, a missing value comes back as null rather than "". Null is also
     * returned when the query throws or yields no cursor.
     */
    public static String getCountryCode(Context context) {
        String rtnStr = null;
        LogDebug("Credential_SolsSettingsMgr::getCountryCode_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_COUNTRY,
                    RETURN_CURSOR,
                    null,
                    null,
                    null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                c.close();
            }
        } catch (Exception e) {
            LogError("getCountryCode() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getCountryCode_E");
        return rtnStr;
    }
    /**
     * Same pattern as setCountryCode, applied to the language column at its own URI.
     */
    public static boolean setLanguage(Context context, String str) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setLanguage_S");
        try {
            ContentValues values = new ContentValues();
            values.put("language", String.valueOf(str));
            if ((getCommonContext(context)).getContentResolver().update(
                    SolsSettingsColumns.CONTENT_URI_LANGUAGE,
                    values,
                    null,
                    null) == 1) {
                rtn = true;
            }
            values.clear();
        } catch (Exception e) {
            LogError("setLanguage()  Exception occuerd when writing to Account Manager");
        }
        LogDebug("Credential_SolsSettingsMgr::setLanguage_E");
        return rtn;
    }

    /**
     * Returns null for a missing value, a null cursor, or a failed query.
     */
    public static String getLanguage(Context context) {
        String rtnStr = null;
        LogDebug("Credential_SolsSettingsMgr::getLanguage_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(SolsSettingsColumns.CONTENT_URI_LANGUAGE,
                    RETURN_CURSOR, null, null, null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                c.close();
            }
        } catch (Exception e) {
            LogError("getLanguage() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getLanguage_E");
        return rtnStr;
    }
    /**
     * Guest info counts as set whenever getBirthday returns a DateStrings, which happens only for
     * a non-empty stored birthday that parses. Country and language are not checked.
     */
    public static boolean isSetGuestInfo(Context context) {
        DateStrings ds = getBirthday(context);
        return ((ds != null) ? true : false);
    }

    /**
     * Auto-guest values live in SharedPreferences, not the provider. apply() writes
     * asynchronously, so the returned true does not confirm the disk write. Putting null removes
     * the key, and resetAutoGuestInfo passes null for exactly that purpose.
     */
    public static boolean setCountryCodeForAutoGuest(Context context, String country) {
        SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
        edit.putString("country_for_autoguest", country);
        edit.apply();
        return true;
    }
    /**
     * Returns null when the key is absent.
     */
    public static String getCountryCodeForAutoGuest(Context context) {
        return getCommonSharedPreference(context).getString("country_for_autoguest",null);
    }
    /**
     * Same as setCountryCodeForAutoGuest, for the auto-guest language key.
     */
    public static boolean setLanguageForAutoGuest(Context context, String language) {
        SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
        edit.putString("language_for_autoguest", language);
        edit.apply();
        return true;
    }
    public static String getLanguageForAutoGuest(Context context) {
        return getCommonSharedPreference(context).getString("language_for_autoguest",null);
    }

    /**
     * True only when both the auto-guest country and the language are stored; if either is
     * missing, the result is false.
     */
    public static boolean isSetAutoGuestInfo(Context context) {
        boolean ret = false;
        String country = getCountryCodeForAutoGuest(context);
        String language = getLanguageForAutoGuest(context);
        if(country != null && language != null) ret = true;
        return ret;
    }
    /**
     * Writes the auto sign-in flag as a boolean value. Returns true only when exactly one row is
     * updated.
     */
    public static boolean setAutoSigninSetting(Context context, boolean flg) {
        boolean rtn = false;
        LogDebug("Credential_SolsSettingsMgr::setAutoSigninSetting_S");
        try {
            ContentValues values = new ContentValues();
            values.put("auto_signin", flg);
            if ((getCommonContext(context)).getContentResolver().update(
                    SolsSettingsColumns.CONTENT_URI_AUTO_SIGNIN,
                    values,
                    null,
                    null) == 1) {
                rtn = true;
            }
            values.clear();
        } catch (Exception e) {
            LogError("setAutoSigninSetting()  Exception occuerd when writing to Account Manager");
        }
        LogDebug("Credential_SolsSettingsMgr::setAutoSigninSetting_E");
        return rtn;
    }
    /**
     * Defaults to true, so a null cursor, an empty result or an exception all report auto sign-in
     * as on. Only a row whose column 1 is not "true" in some letter case gives false.
     */
    public static boolean getAutoSigninSetting(Context context) {
        boolean resultFlg = true;
        LogDebug("Credential_SolsSettingsMgr::getAutoSigninSetting_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(SolsSettingsColumns.CONTENT_URI_AUTO_SIGNIN,
                    RETURN_CURSOR, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    resultFlg = Boolean.parseBoolean(c.getString(1));
                }
                c.close();
            }
        } catch (Exception e) {
            LogError("getAutoSigninSetting() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getAutoSigninSetting_E");
        return resultFlg;
    }
    /**
     * Queries the digest URI with the literal selection "user_account". The cursor is closed
     * before a null result is mapped to "".
     */
    public static String getUserDigestInfo(Context context) {
        String rtnStr = "";
        LogDebug("Credential_SolsSettingsMgr::getUserDigestInfo_S");
        try {
            Cursor c = (getCommonContext(context)).getContentResolver().query(
                    SolsSettingsColumns.CONTENT_URI_DIGEST,
                    RETURN_CURSOR,
                    "user_account",
                    null,
                    null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                c.close();
                if(rtnStr == null) rtnStr = "";
            }
        } catch (Exception e) {
            LogError("getUserDigestInfo() Exception occured when reading from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::getUserDigestInfo_E");
        return rtnStr;
    }
    /**
     * Stores a temporary ID and password pair in one update, without checking either for null or
     * empty. Returns true only when exactly one row is updated. On an exception, the log includes
     * the exception message.
     */
    public static boolean setTemporarySigninIDAndPassword(Context context, String signinId, String password)
    {
        boolean ret = false;
        try
        {
            ContentValues values = new ContentValues();
            values.put("temp_signin_id", signinId);
            values.put("temp_password", password);
            if( (getCommonContext(context)).getContentResolver()
                    .update(SolsSettingsColumns.CONTENT_URI_TEMP_SIGNIN_ID_PASSWORD,
                            values,
                            null,
                            null) == 1){
                ret = true;
            }
        }
        catch (Exception ex)
        {
            LogError("setTemporarySigninIDAndPassword()  : " + ex.getMessage());
        }
        return ret;
    }
    /**
     * Passes "" rather than null as the delete selection. Returns true only when exactly one row
     * is deleted.
     */
    public static boolean clearTempSigninIdAndPassword(Context context)
    {
        boolean ret = false;
        try
        {
            if( (getCommonContext(context)).getContentResolver()
                    .delete(SolsSettingsColumns.CONTENT_URI_TEMP_SIGNIN_ID_PASSWORD,
                            "",
                            null) == 1)
            {
                ret = true;
            }
        }
        catch (Exception ex)
        {
            LogError("clearTempSigninIdAndPassword()  : " + ex.getMessage());
        }
        return ret;
    }
    /**
     * Reads the temporary ID from its own URI, which is a different constant from the combined one
     * the pair is written through. Null maps to "".
     */
    public static String getTemporarySigninId(Context context)
    {
        String rtnStr = "";
        try
        {
            Cursor c = (getCommonContext(context)).getContentResolver()
                    .query(SolsSettingsColumns.CONTENT_URI_TEMP_SIGNIN_ID,
                            RETURN_CURSOR,
                            null,
                            null,
                            null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                if(rtnStr == null) rtnStr = "";
                c.close();
            }
        }
        catch (Exception ex)
        {
            LogError("getTemporarySigninId()  : " + ex.getMessage());
        }
        return rtnStr;
    }
    /**
     * Reads the temporary password from its own URI; null, a null cursor and exceptions all give
     * "".
     */
    public static String getTemporaryPassword(Context context)
    {
        String rtnStr = "";
        try
        {
            Cursor c = (getCommonContext(context)).getContentResolver()
                    .query(SolsSettingsColumns.CONTENT_URI_TEMP_PASSWORD,
                            RETURN_CURSOR,
                            null,
                            null,
                            null);
            if (c != null) {
                rtnStr = SolsSettingsColumns.getStringFromCursor(c);
                if(rtnStr == null) rtnStr = "";
                c.close();
            }
        }
        catch (Exception ex)
        {
            LogError("getTemporaryPassword()  : " + ex.getMessage());
        }
        return rtnStr;
    }

    /**
     * true means apply() was queued without an exception, not that the value reached disk. A null
     * preference object makes edit() throw, which the catch turns into false.
     */
    public static boolean setDlWiFiOnlyAlertSetting(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("dl_wifionly_alert", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            LogError("setDlWiFiOnlyAlertSettingg()  Exception when writing preference");
        }
        return resultFlg;
    }
    /**
     * Defaults to false when the key is absent or the read fails.
     */
    public static boolean getDlWiFiOnlyAlertSetting(Context context) {
        boolean resultFlg = false;
        try {
            resultFlg = (getCommonSharedPreference(context)).getBoolean("dl_wifionly_alert",false);
        } catch (Exception e) {
            LogError("getDlWiFiOnlyAlertSetting()Exception when reading preference");
        }
        return resultFlg;
    }
    /**
     * Same write pattern as setDlWiFiOnlyAlertSetting; initAllPreferences resets this flag to
     * false.
     */
    public static boolean setDlOtherDevicesAlertSetting(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("dl_other_devices_alert", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            LogError("setDlOtherDevicesAlertSetting()  Exception when writing preference");
        }
        return resultFlg;
    }

    /**
     * Defaults to false when the key is absent or the read fails.
     */
    public static boolean getDlOtherDevicesAlertSetting(Context context) {
        boolean resultFlg = false;
        try{
            resultFlg = (getCommonSharedPreference(context)).getBoolean("dl_other_devices_alert",false);
        } catch (Exception e) {
            LogError("getDlOtherDevicesAlertSettinge()Exception when reading preference");
        }
        return resultFlg;
    }
    /**
     * Stores whether the usage warning should be shown; initAllPreferences sets it back to true.
     */
    public static boolean setShowUsageWarningSetting(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("show_usage_warning", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            LogError("setShowUsageWarningSetting()  Exception when writing preference");
        }
        return resultFlg;
    }
    /**
     * Defaults to true both when the key is absent and when the read fails, matching the value
     * initAllPreferences restores.
     */
    public static boolean getShowUsageWarningSetting(Context context) {
        boolean resultFlg = true;
        try {
            resultFlg = (getCommonSharedPreference(context)).getBoolean("show_usage_warning",true);
        } catch (Exception e) {
            LogError("getShowUsageWarningSetting()Exception when reading preference");

        }
        return resultFlg;
    }

    /**
     * Stores the welcome-screen flag. initAllPreferences does not touch it, so it survives a
     * sign-out reset.
     */
    public static boolean setShowWelcomeScreen(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("show_welcome_screen", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            LogError("setShowWelcomeScreen()  Exception when writing preference");
        }
        return resultFlg;
    }

    /**
     * Defaults to true when the key is absent or the read fails.
     */
    public static boolean getShowWelcomeScreen(Context context) {
        boolean resultFlg = true;
        try {
            resultFlg = (getCommonSharedPreference(context)).getBoolean("show_welcome_screen",true);
        } catch (Exception e) {
            LogError("getShowWelcomeScreen()Exception when reading preference");
        }
        return resultFlg;
    }

    /**
     * Stores the drawer flag; like the welcome-screen flag, the reset in initAllPreferences leaves
     * it alone.
     */
    public static boolean setShowDrawer(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("show_drawer", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            LogError("setShowDrawer()  Exception when writing preference");
        }
        return resultFlg;
    }

    /**
     * Defaults to true when the key is absent or the read fails.
     */
    public static boolean getShowDrawer(Context context) {
        boolean resultFlg = true;
        try {
            resultFlg = (getCommonSharedPreference(context)).getBoolean("show_drawer",true);
        } catch (Exception e) {
            LogError("getShowDrawer()Exception when reading preference");
        }
        return resultFlg;
    }

    /**
     * Unlike its neighbours, this setter returns nothing and has no try block, so any exception
     * reaches the caller, including initAllPreferences.
     */
    public static void setShowAppMovedToSdWarningSetting(Context context, boolean flg) {
        SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
        edit.putBoolean("show_app_moved_to_sd_warning", flg);
        edit.apply();
    }

    /**
     * Defaults to true when the key is absent; there is no try block here either.
     */
    public static boolean getShowAppMovedToSdWaringSetting(Context context) {
        return (getCommonSharedPreference(context)).getBoolean("show_app_moved_to_sd_warning", true);
    }

    /**
     * The error log appends the exception message only when there is one and uses "" otherwise, so
     * the line never ends with the text "null".
     */
    public static boolean setShowRequirePasswdWarningSetting(Context context, boolean flg) {
        boolean resultFlg = false;
        try {
            SharedPreferences.Editor edit = getCommonSharedPreference(context).edit();
            edit.putBoolean("show_reqire_passwd_warning", flg);
            edit.apply();
            resultFlg = true;
        } catch (Exception e) {
            String err = "";
            if(e.getMessage() != null) err = e.getMessage();
            LogError("setShowRequirePasswdWarningSetting()"
                    + "  Exception when writing preference " + err);
        }
        return resultFlg;
    }

    /**
     * Defaults to true when the key is absent or the read fails.
     */
    public static boolean getShowRequirePasswdWarningSetting(Context context) {
        boolean resultFlg = true;
        try {
            resultFlg = (getCommonSharedPreference(context)).getBoolean("show_reqire_passwd_warning", true);
        } catch (Exception e) {
            LogError("getShowRequirePasswdWarningSetting()Exception when reading preference");

        }
        return resultFlg;
    }

    /**
     * Checks for a null preference object first, so an unavailable file makes this a silent no-op
     * rather than an exception.
     */
    public static void setWishlistDirtyFlag(Context context, boolean value) {
        SharedPreferences pref = getCommonSharedPreference(context);
        if (pref != null) {
            try {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("wishlist_dirty_flag", value);
                edit.apply();
            } catch (Exception e) {
                LogError("setWishlistDirtyFlag()  Exception[" + e.getMessage() + "]");
            }
        }
    }

    /**
     * Returns false when the flag is absent, when the file is unavailable, or when the read fails.
     */
    public static boolean isWishlistDirty(Context context) {
        boolean resultFlg = false;
        SharedPreferences pref = getCommonSharedPreference(context);
        if (pref != null) {
            try {
                resultFlg = pref.getBoolean("wishlist_dirty_flag", false);
            } catch (Exception e) {
                LogError("isWishlistDirty()Exception[" + e.getMessage() + "]");
            }
        }
        return resultFlg;
    }

    /**
     * Writes to a fixed provider URI using the caller's own Context rather than the common one.
     * There is no try block, so resolver exceptions propagate. Any non-zero row count counts as
     * success, unlike the exactly-one rule of the credential writers.
     */
    public static boolean setShowStorageLocationSetting(Context context, boolean show) {
        ContentValues values = new ContentValues();
        values.put("value", show);
        int result = context.getContentResolver().update(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/ask_storage_location"),
                values, null, null);
        boolean resultFlg;

        if (result != 0) {
            resultFlg =  true;
        } else {
            resultFlg = false;
        }
        return resultFlg;
    }

    /**
     * Reads the int column "value" from the first row; any non-zero value means true. A null
     * cursor or an empty result leaves the default true.
     */
    public static boolean getShowStorageLocationSetting(Context context) {
        boolean resultFlg = true;
        String[] projection = new String[] {"value"};
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/ask_storage_location"),
                projection,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int result = cursor.getInt(cursor.getColumnIndex(
                        "value"));
                if (result != 0) {
                    resultFlg = true;
                } else {
                    resultFlg = false;
                }
            }
            cursor.close();
        }
        return resultFlg;
    }

    /**
     * Ties the two storage choices to Storage.StorageType. The stored integer is that type's
     * ordinal, so reordering StorageType changes what values already stored mean.
     */
    public enum StorageLocation {
        INTERNAL(Storage.StorageType.INTERNAL),
        EXTERNAL_CARD(Storage.StorageType.EXTERNAL_CARD);

        private Storage.StorageType mType = Storage.StorageType.INTERNAL;

        StorageLocation(final Storage.StorageType type) { mType = type; }

        /**
         * Returns the ordinal that setStorageLocationSetting writes and convert reads back.
         */
        public int id() { return mType.ordinal(); }

        /**
         * An id matching neither constant, such as a negative value, falls back to INTERNAL.
         */
        static StorageLocation convert(final int id) {
            return id == INTERNAL.id() ? INTERNAL
                    : (id == EXTERNAL_CARD.id() ? EXTERNAL_CARD : INTERNAL);
        }
    }

    /**
     * Stores location.id() in the provider's "value" column through the caller's Context. Any
     * non-zero updated-row count counts as success, and resolver exceptions reach the caller.
     */
    public static boolean setStorageLocationSetting(
            final Context context,
            final StorageLocation location) {
        ContentValues values = new ContentValues();
        values.put("value", location.id());
        int result = context.getContentResolver().update(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/storage_location"),
                values,
                null,
                null);
        boolean resultFlg;

        if (result != 0) {
            resultFlg = true;
        } else {
            resultFlg = false;
        }
        return resultFlg;
    }

  /**
   * Starts from the default in SolsCommonDefaultSettings and replaces it only when a first row
   * exists. The stored int passes through StorageLocation.convert, so an unknown id becomes
   * INTERNAL.
   */
  public static StorageLocation getStorageLocationSetting(final Context context) {
        StorageLocation resultFlg = SolsCommonDefaultSettings.STORAGE_LOCATION_DEFAULT_SETTING;
        String[] projection = new String[] {"value"};
        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/storage_location"),
                projection,
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int result = cursor.getInt(cursor.getColumnIndex(
                        "value"));
                resultFlg = StorageLocation.convert(result);
            }
            cursor.close();
        }
        return resultFlg;
    }

    /**
     * @param context
     * @return true if the setting was written
     */
    public static boolean setStartPreviewAutomatically(final Context context,
                                                       final boolean value) {
        // Returns false both when no preference object is available and when writing throws.
        boolean resultFlg = false;
        SharedPreferences pref = getCommonSharedPreference(context);
        if (pref != null) {
            try {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("setting_start_preview_automatically",
                        value);
                edit.apply();
                resultFlg = true;
            } catch (Exception e) {
                LogError("setStartPreviewAutomatically()  Exception["
                        + e.getMessage() + "]");
            }
        }
        return resultFlg;
    }

    /**
     * @param context
     * @return true if preview should start automatically when user back from
     *         full screen
     */
    public static boolean shouldStartPreviewAutomatically(final Context context) {
        // The default true applies when the key is absent, the file is unavailable, or the read
        // fails.
        boolean resultFlg = true;
        SharedPreferences pref = getCommonSharedPreference(context);
        if (pref != null) {
            try {
                resultFlg = pref.getBoolean("setting_start_preview_automatically",true);
                // Passes the value just read to SolsTrackerUtil on every call of this getter, not
                // only when the setting changes.
                SolsTrackerUtil.trackStartPreviewAutomaticallySetting(resultFlg);
            } catch (Exception e) {
                LogError("shouldStartPreviewAutomatically()Exception["
                        + e.getMessage() + "]");
            }
        }
        return resultFlg;
    }


    /**
     * Deletes guest data through the same guest account URI that setGuestCredentialInfo updates.
     * Returns true only when exactly one row is removed. Within this class, initAllPreferences is
     * its only caller.
     */
    private static boolean resetGuestAccount(Context context) {
        boolean resultFlg = false;
        LogDebug("Credential_SolsSettingsMgr::resetGuestAccount_S");
        try {
            if((getCommonContext(context)).getContentResolver().delete(
                    SolsSettingsColumns.CONTENT_URI_GUEST_ACCOUNT,
                    null,
                    null) == 1){
                resultFlg = true;
            }
        } catch (Exception e) {
            LogError("resetGuestInfo()  Exception occured when deleting from CredentialManagerService");
        }
        LogDebug("Credential_SolsSettingsMgr::resetGuestAccount_E");
       return resultFlg;
    }

    /**
     * Clears the country key first, and the language key only if that returned true. Both setters
     * return true whenever they complete, so in practice both keys are removed, unless an
     * exception escapes.
     */
    public static boolean resetAutoGuestInfo(Context context) {
        boolean resultFlg = setCountryCodeForAutoGuest(context, null);
        if(resultFlg) resultFlg = setLanguageForAutoGuest(context, null);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting auto guest info");
        return resultFlg;
    }

    /**
     * Resets guest data and preferences in a fixed order, logging each failure and carrying on.
     * Only the last step's result, from setStartPreviewAutomatically, is returned, so earlier
     * failures appear only in the log. The welcome-screen, drawer and wishlist flags are left
     * unchanged.
     */
    public static boolean initAllPreferences(Context context ) {
        boolean resultFlg;
        resultFlg = resetGuestAccount(context);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting Birthday");
        resultFlg = resetAutoGuestInfo(context);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting Country code and Language for auto guest");
        resultFlg = setDlOtherDevicesAlertSetting(context, false);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting DlOtherDevicesAlertSetting");
        resultFlg = setDlWiFiOnlyAlertSetting(context, false);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting DlWiFiOnlyAlertSetting");
        resultFlg = setShowUsageWarningSetting(context, true);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting ShowUsageWarningSetting");
        // This step returns nothing, so it has no result to log.
        setShowAppMovedToSdWarningSetting(context, true);
        resultFlg = setShowRequirePasswdWarningSetting(context, true);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting ShowRequirePasswdWarningSetting");
        // This step and the storage-location write go through the caller-supplied Context and have
        // no try block. A provider exception in either one ends the reset before the preview
        // setting is restored.
        resultFlg = setShowStorageLocationSetting(context, true);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting ShowStorageLocationSetting");
        resultFlg = setStorageLocationSetting(
                context, SolsCommonDefaultSettings.STORAGE_LOCATION_DEFAULT_SETTING);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting StorageLocationSetting");
        resultFlg = setStartPreviewAutomatically(context, true);
        if(!resultFlg) LogError("SolsSettingsMgr : Failed in resetting setStartPreviewAutomatically");

        return resultFlg;
    }

    /**
     * Every error goes to the "SOLS" tag with a class prefix, whatever the config says.
     */
    private static void LogError(String logErrorStr)
    {
        Log.e("SOLS", "SolsSettingsMgr : " + logErrorStr);
    }
    /**
     * Debug traces, including the _S and _E start and end markers, are written only when
     * SolsConfig.logEnabled() returns true.
     */
    private static void LogDebug(String logDebugStr)
    {
        if (SolsConfig.logEnabled()) Log.d("SOLS", "SolsSettingsMgr : " + logDebugStr);
    }
}
