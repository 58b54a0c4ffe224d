/*
 * Turns the country TLV list from the server into the countries and languages the video store
 * supports. setCountryList stores the raw list, rebuilds the supported country codes from entries
 * whose store-support bits include VIDEO_STORE_SUPPORTED, and picks a default country. The query
 * methods then read those lists. Until setCountryList receives a non-null list, both lists are
 * empty, no country is supported and the default is US.
 */
package com.draratro.snei.vu.common.sessionmanager;

import android.content.Context;

import com.draratro.snei.np.nativeclient.tlv.CountryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class for manipulationg supported country list and supported language list
 *
 */
public class SessionMgrSupportedLocale {

    private final static long VIDEO_STORE_SUPPORTED = 0x00000002;
    /**
     * Locale.US.getCountry() already yields "US"; this stays the default until a supported SIM or
     * device country replaces it.
     */
    private final static String DEFAULT_COUNTRY = Locale.US.getCountry().toUpperCase(Locale.ENGLISH);

    private SessionMgrLocaleGetter mLocaleGetter;
    private List<TLV> mCountryList;
    private List<String> mSupportedCountryList;
    private String mDefaultCountry;

    private Context mContext;

    public SessionMgrSupportedLocale(Context context) {
        mCountryList = new ArrayList<TLV>();
        mSupportedCountryList = new ArrayList<String>();
        mDefaultCountry = DEFAULT_COUNTRY;
        mContext = context;
        mLocaleGetter = new SessionMgrLocaleGetter();
    }

    public List<String> getCountryList() {
        return mSupportedCountryList;
    }

    /**
     * This method returns the language information according to the countrycode.
     *
     * @param countrycode
     *            The country code.
     * @return Returns a list of formatted language.
     */
    public List<String> getLanguageList(String countrycode) {
        // Only the first entry whose code matches exactly and which supports the video store is
        // used. An unknown or unsupported code returns an empty list, never null.
        List<String> languageList = new ArrayList<String>();

        CountryInfoTLV countryinfo;
        for (int i = 0; i < mCountryList.size(); i++) {
            // Every entry of mCountryList must be a CountryInfoTLV, otherwise the cast throws
            // ClassCastException.
            countryinfo = (CountryInfoTLV) mCountryList.get(i);
            if (countryinfo.getCountryCode().equals(countrycode) && isVideoStoreSupported(countryinfo)) {
                List<TLV> languageListTLV = countryinfo.getCountryLanguages();
                languageList = getLanguageList(languageListTLV);
                break;
            }
        }
        return languageList;
    }

    /**
     * This method returns default country
     *
     */
    public String getDefaultCountry() {
        return mDefaultCountry;
    }

    /**
     * This method returns default device language if it is supported in selected store
     *
     * @param selectedCountry
     *            country code.
     * @return language code.
     */
    public String getDefaultLanguage(String selectedCountry) {
        // Returns null for an unsupported country. For a supported one, the device language is
        // kept when the country lists it; otherwise the country's first language is used. For
        // example, device "de" for a country listing only "en" and "fr" gives "en".
        if (!isCountrySupported(selectedCountry)) {
            return null;
        }

        String defaultLanguage = mLocaleGetter.getDeviceLanguage();
        if (!isLanguageSupported(selectedCountry, defaultLanguage)) {
            // Fall back to the first supported language.
            List<String> languageList = getLanguageList(selectedCountry);
            defaultLanguage = languageList.get(0);
        }

        return defaultLanguage;
    }

    /**
     * This method sets country list in Tlv format.
     *
     * @param countryList
     *            List of TLV that represents supported countries.
     */
    protected void setCountryList(List<TLV> countryList) {
        // A null list is ignored, leaving the previous lists and default in place. The supported
        // list must be rebuilt before setDefaultCountry, because that method checks candidates
        // against it.
        if (countryList != null) {
            mCountryList = countryList;
            setSupportedCountryList(); // set Suported locale list
            setDefaultCountry(); // set default country
        }
    }

    /**
     * This method checks specific country is supported or not.
     *
     * @param countryCode
     *            Country code.
     * @return Result of judgement for supported country.
     */
    protected boolean isCountrySupported(String countryCode) {
        boolean isSupported = false;
        // Codes are compared exactly with equals, so case matters.
        for (String country : mSupportedCountryList) {
            if (country.equals(countryCode)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * This method checks specific language is supported in selected country.
     *
     * @param country
     *            country code.
     * @param language
     *            language code.
     */
    protected boolean isLanguageSupported(String country, String language) {
        boolean isSupported = false;

        List<String> languageList = getLanguageList(country);
        for (String lang : languageList) {
            if (lang.equals(language)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

    /**
     * This method supported country list
     *
     */
    private void setSupportedCountryList() {
        // The list is cleared and refilled in place, so a list obtained earlier from
        // getCountryList sees the new contents.
        mSupportedCountryList.clear();
        for (int i = 0; i < mCountryList.size(); i++) {
            CountryInfoTLV countryinfo = (CountryInfoTLV) mCountryList.get(i);
            if (isVideoStoreSupported(countryinfo)) {
                mSupportedCountryList.add(countryinfo.getCountryCode());
            }
        }
    }

    /**
     * This method sets default country
     *
     */
    private void setDefaultCountry() {
        // The SIM country takes precedence. The device country is used only when the SIM value is
        // empty, and it is upper-cased with English rules first, so an empty SIM value and device
        // "jp" give the candidate "JP".
        String countryCode = SolsConfig.getSimCountryCode(mContext);
        if (countryCode.isEmpty()) {
            countryCode = mLocaleGetter.getDeviceCountry().toUpperCase(Locale.ENGLISH);
        }
        // Keeps the "US" country if the sim or locale country is not supported.
        if (isCountrySupported(countryCode)) {
            // mDefaultCountry is not reset first, so when the candidate is unsupported the earlier
            // default stays, whether that is US or a country chosen from a previous list.
            mDefaultCountry = countryCode;
        }
    }

    /**
     * This method returns formatted language list set in TLV format.
     *
     * @param languageList
     *            Language list in TLV format.
     * @return Formatted Languaage List
     */
    private List<String> getLanguageList(List<TLV> languageList) {
        List<String> list = new ArrayList<String>();
        StringTLV stringTLV;

        for (int i = 0; i < languageList.size(); i++) {
            // Each language entry must be a StringTLV, and its value is copied in list order.
            stringTLV = (StringTLV) languageList.get(i);
            list.add(stringTLV.getValue());
        }
        return list;
    }

    /**
     * This method returns specific country supports Video store or not
     *
     * @param country
     *            information of country.
     * @return supports Video store or not.
     */
    private boolean isVideoStoreSupported(CountryInfoTLV country) {
        boolean support = false;
        long bitField = country.getStoreSupport();
        // VIDEO_STORE_SUPPORTED is a bit mask tested against the store-support field: a value of 3
        // gives 3 & 2 = 2 and counts as supported, while 1 gives 0 and does not.
        if ((bitField & VIDEO_STORE_SUPPORTED) != 0) {
            support = true;
        }
        return support;
    }

}
