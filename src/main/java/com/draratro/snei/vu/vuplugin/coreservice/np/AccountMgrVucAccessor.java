/*
 * Reads cached account settings, such as the sign-in ID, the stored password and the
 * cached-account flags, from a settings content provider that has one URI per setting. Each getter
 * queries its URI with the projection setting_index, setting_value, takes column 1 of the first
 * row, and closes the cursor in finally. A null context, a null or empty cursor, or any exception
 * gives null for strings and false for flags. Only the log line tells these cases apart.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.snei.vu.vuplugin.Logger;

class AccountMgrVucAccessor {
    private static final int COLUMNS_INDEX = 1;
    private static final String INDEX = "setting_index";
    static final int INDEX_OF_DAY = 2;
    static final int INDEX_OF_MONTH = 1;
    static final int INDEX_OF_YEAR = 0;
    private static final String VALUE = "setting_value";
    /**
     * Each URI below is written out as the content scheme, this authority and the matching name
     * constant as its path, so a renamed setting has to be changed in both places.
     */
    private static final String AUTHORITY = "com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider";
    private static final String SIGNIN_ID = "signin_id";
    private static final Uri URI_SIGN_IN_ID = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/signin_id");
    private static final String SIGNIN_PASSWD = "signin_passwd";
    private static final Uri URI_PASSWD = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/signin_passwd");
    private static final String ACCOUNT_ID = "account_id";
    private static final Uri URI_ACCOUNT_ID = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/account_id");
    private static final String USER_ACCOUNT_CACHED = "user_account_cached";
    private static final Uri URI_USER_ACCOUNT_CACHED = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/user_account_cached");
    private static final String BIRTH_DAY = "birth_day";
    private static final Uri URI_BIRTH_DAY = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/birth_day");
    private static final String COUNRTY = "country";
    private static final Uri URI_COUNTRY = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/country");
    private static final String LANGUAGE = "language";
    private static final Uri URI_LANGUAGE = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/language");
    private static final String GUEST_ACCOUNT_CACHED = "guest_account_cached";
    private static final Uri URI_GUEST_ACCOUNT_CACHED = Uri.parse("content://com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider/guest_account_cached");
    /**
     * Order matters: the getters read index 1, which is setting_value. setting_index at index 0 is
     * fetched but never read.
     */
    private static final String[] COLUMNS_CURSOR = {INDEX, VALUE};

    /**
     * Private, since the class only holds static getters.
     */
    private AccountMgrVucAccessor() {
    }

    /**
     * Returns the sign-in ID exactly as stored. Returns null when the context is null, when the
     * provider returns no cursor or no rows, or when the query throws.
     */
    static String getSigninId(Context appContext) {
        String signId = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                // Null selection, selection arguments and sort order ask the provider for its rows
                // unfiltered and in its own order.
                cursor = appContext.getContentResolver().query(URI_SIGN_IN_ID, COLUMNS_CURSOR, null, null, null);
                // getCount() > 0 short-circuits before moveToFirst, so an empty result leaves
                // signId null instead of reading a missing row.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    signId = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occurs when cached signin Id is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return signId;
    }

    /**
     * Unlike the other getters, this one passes the string "true" as the selection argument. What
     * the provider does with it is decided on the provider's side.
     */
    static String getPassword(Context appContext) {
        String password = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_PASSWD, COLUMNS_CURSOR, Boolean.toString(true), null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    password = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occurs when cached password is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return password;
    }

    /**
     * Same pattern for the account ID. The value is neither checked nor trimmed here, so an empty
     * stored string comes back as an empty string, not null.
     */
    static String getAccountId(Context appContext) {
        String accId = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_ACCOUNT_ID, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    accId = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occurs when cached account Id is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return accId;
    }

    /**
     * Returns the country code exactly as the provider stores it, with no format check here.
     */
    static String getCountryCode(Context appContext) {
        String countryCode = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_COUNTRY, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    countryCode = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occurs when cached country code is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return countryCode;
    }

    /**
     * Language counterpart of getCountryCode, read from the language URI and returning null on the
     * same failures.
     */
    static String getLanguage(Context appContext) {
        String language = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_LANGUAGE, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    language = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occurs when cached languge is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return language;
    }

    /**
     * Returns the birthday as one raw string. No splitting into year, month or day is done here.
     */
    static String getBirthday(Context appContext) {
        String birthDay = null;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_BIRTH_DAY, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    birthDay = cursor.getString(1);
                }
            } catch (Exception e) {
                Logger.e("Exception occured when cached birthday is gotten");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return birthDay;
    }

    /**
     * The stored text is parsed with Boolean.parseBoolean, so "true" in any letter case gives
     * true. "1", "yes", a null value or a failed query all give false.
     */
    static boolean isUserAccountCached(Context appContext) {
        boolean value = false;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_USER_ACCOUNT_CACHED, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    value = Boolean.parseBoolean(cursor.getString(1));
                }
            } catch (Exception e) {
                Logger.e("Exception occurs while checking cache of user account");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }

    /**
     * Guest counterpart of isUserAccountCached with the same parsing, so false means either not
     * cached or not readable.
     */
    static boolean isGuestAccountCached(Context appContext) {
        boolean value = false;
        if (appContext == null) {
            Logger.e("context is null!");
        } else {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(URI_GUEST_ACCOUNT_CACHED, COLUMNS_CURSOR, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    value = Boolean.parseBoolean(cursor.getString(1));
                }
            } catch (Exception e) {
                Logger.e("Exception occurs while checking cache of guest account");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return value;
    }
}
