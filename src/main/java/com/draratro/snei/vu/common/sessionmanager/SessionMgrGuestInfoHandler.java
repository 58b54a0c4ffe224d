/*
 * Collects a guest's birth date, country and language, keeps them in fields, and writes them back
 * through SolsSettingsMgr with one of the save methods. The values come either from saved settings
 * via isSetGuestInfo or from the caller via resetGuestInfo. The getters and save methods only see
 * what one of those calls stored, so one must run first. The class also caches the
 * supported-country TLV list fetched through a NativeClient.
 */
package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetSupportedCountries;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.io.IOException;
import java.util.List;

/**
 * GuestInfoManager provides information on the set of entered guest data.
 *
 */
public class SessionMgrGuestInfoHandler {

    private Context mContext;

    /**
     * Birth fields are kept as strings, as stored in settings or passed by the caller, and are
     * parsed to int only when saving.
     */
    private String mBirthtYear;
    private String mBirthtMonth;
    private String mBirthtDay;
    private String mCountry;
    private String mLanguage;

    // Country list in Tlv format.
    private List<TLV> mCountryList;

    public SessionMgrGuestInfoHandler(Context context) {
        mContext = context;
    }

    /**
     * This method returns true when the guest data has previously been set.
     *
     * @return boolean - Exists Guest data.
     */
    public boolean isSetGuestInfo() {
        // There are two sources. When a complete saved birthday exists, country and language come
        // from the regular settings. Otherwise the auto-guest settings are used, and the birth
        // fields keep whatever they held before.
        boolean isSet = false;
        if (isSetBirthInfo()) {
            String countryCode = SolsSettingsMgr.getCountryCode(mContext);
            String languageCode = SolsSettingsMgr.getLanguage(mContext);
            // The country and language fields are overwritten only when both values are non-empty;
            // otherwise they keep earlier values and false is returned.
            if (isSetLocaleInfo(countryCode, languageCode)) {
                isSet = true;
                mCountry = countryCode;
                mLanguage = languageCode;
            }
        } else {
            // preferences for auto guest
            String countryCode = SolsSettingsMgr.getCountryCodeForAutoGuest(mContext);
            String languageCode = SolsSettingsMgr.getLanguageForAutoGuest(mContext);
            if (isSetLocaleInfo(countryCode, languageCode)) {
                isSet = true;
                mCountry = countryCode;
                mLanguage = languageCode;
            }
        }
        return isSet;
    }

    private boolean isSetBirthInfo() {
        boolean isSet = false;
        // All three parts must be non-null and non-empty. A partial birthday, such as a year and
        // month without a day, counts as not set and stores nothing.
        SolsSettingsMgr.DateStrings dateString = SolsSettingsMgr.getBirthday(mContext);
        if (dateString != null) {
            if (dateString.year != null && dateString.year.length() > 0) {
                if (dateString.month != null && dateString.month.length() > 0) {
                    if (dateString.day != null && dateString.day.length() > 0) {
                        // specific setting exists.
                        isSet = true;
                        mBirthtYear = dateString.year;
                        mBirthtMonth = dateString.month;
                        mBirthtDay = dateString.day;
                    }
                }
            }
        }
        return isSet;
    }

    /**
     * This method returns true when the guest data is correct.
     *
     * @return boolean - Exists Guest data.
     */
    public boolean resetGuestInfo(String year, String month, String day,
            String countryName, String language) {
        boolean isSet = false;
        // resetBirthInfo runs first and stores the birth fields even when the locale check then
        // fails. For example, year 1990, month 1 and day 2 with an empty country returns false but
        // keeps the new birth date, while country and language stay unchanged.
        if (resetBirthInfo(year, month, day) && isSetLocaleInfo(countryName, language)) {
            isSet = true;
            mCountry = countryName;
            mLanguage = language;
        }
        return isSet;
    }


    /**
     * This method returns true when the guest data is correct.
     *
     * @return boolean - Exists Guest data.
     */
    public boolean resetBirthInfo(String year, String month, String day) {
        boolean isSet = false;

        // specific setting exists.
        if (year != null && year.length() > 0) {
            if (month != null && month.length() > 0) {
                if (day != null && day.length() > 0) {
                    isSet = true;
                    mBirthtYear = year;
                    mBirthtMonth = month;
                    mBirthtDay = day;
                }
            }
        }

        return isSet;
    }

    /**
     * This method returns the Year Information specified for the guest. this method must be called
     * after isSetGuestInfo() is executed.
     */
    public String getBirthtYear() {
        return mBirthtYear;
    }

    /**
     * This method returns the Month Information specified for the guest. this method must be called
     * after isSetGuestInfo() is executed.
     */
    public String getBirthtMonth() {
        return mBirthtMonth;
    }

    /**
     * This method returns the Day Information specified for the guest. this method must be called
     * after isSetGuestInfo() is executed.
     */
    public String getBirthtDay() {
        return mBirthtDay;
    }

    /**
     * This method returns the Country Information specified for the guest. this method must be
     * called after isSetGuestInfo() is executed.
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * This methods returns the Language Information specified for the guest. this method must be
     * called after isSetGuestInfo() is executed.
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * This method saves the setting information for the guest. this method must be called after
     * isSetGuestInfo() is executed.
     */
    public void saveGuestData(AccountInfoTLV accountInfo) throws IOException {
        // Integer.parseInt throws NumberFormatException when a birth field is null or not numeric,
        // as after isSetGuestInfo took the auto-guest path with no birth data set.
        int year = Integer.parseInt(mBirthtYear);
        int month = Integer.parseInt(mBirthtMonth);
        int day = Integer.parseInt(mBirthtDay);
        if (!SolsSettingsMgr.setGuestCredentialInfo(mContext, mCountry, mLanguage,
                year, month, day, accountInfo)) {
            throw new IOException("Could not save Guest Info");
        }
    }

    /**
     * This method saves the setting information for the guest. this method must be called after
     * isSetGuestInfo() is executed.
     */
    public void saveGuestData() throws IOException {
        boolean result;
        // Each write runs only if the previous one succeeded. A failure stops the later writes but
        // leaves the earlier ones in place before the IOException is thrown.
        result = SolsSettingsMgr.setCountryCode(mContext, mCountry);
        if (result) {
            result = SolsSettingsMgr.setLanguage(mContext, mLanguage);
        }
        if (result) {
            result = SolsSettingsMgr.setBirthday(mContext, Integer.parseInt(mBirthtYear),
                    Integer.parseInt(mBirthtMonth), Integer.parseInt(mBirthtDay));
        }
        if (!result) {
            throw new IOException("Could not save Guest Info");
        }
    }

    public void saveAutoGuestData() throws IOException {
        // save settings for auto guest. 
        boolean result;
        result = SolsSettingsMgr.setCountryCodeForAutoGuest(mContext, mCountry);
        if (result) {
            SolsSettingsMgr.setLanguageForAutoGuest(mContext, mLanguage);
        }
        if (!result) {
            throw new IOException("Could not save Auto Guest Info");
        }
    }

    protected List<TLV> getCountryList(NativeClient client) throws NativeInputException,
            NativeClientException, NativeServerException,
            UndefinedServerException,
            HttpResponseException {
        List<TLV> countryList = null;
        // The list is fetched once and cached for the life of this handler, and later calls return
        // it whichever client is passed. If the request throws, the cache stays null and the next
        // call tries again.
        if (mCountryList != null) {
            countryList = mCountryList;
        } else {
            GetSupportedCountries gsc = NativeClientAPI.getSupportedCountries(client, SessionMgrConstants.VERSION);
            // Takes the LIST tag from the response parser and casts it to ListTLV; its entries
            // become the cached list.
            ListTLV list = (ListTLV) gsc.getParser().getInstance(Tag.LIST);
            mCountryList = list.getTlvList();
            countryList = mCountryList;
        }
        return countryList;
    }

    /**
     * True only when both strings are non-null and non-empty; the values are not checked against
     * any supported list.
     */
    private boolean isSetLocaleInfo(String countryName, String language) {
        boolean isSet = false;

        // specific setting exists.
        if (countryName != null && countryName.length() > 0) {
            if (language != null && language.length() > 0) {
                isSet = true;
            }
        }
        return isSet;
    }
}
