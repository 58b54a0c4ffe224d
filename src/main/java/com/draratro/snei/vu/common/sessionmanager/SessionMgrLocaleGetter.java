/*
 * Reads the language and country of the JVM default locale, which on Android follows the device
 * setting; getCountry returns an empty string when the locale has no country.
 */
package com.draratro.snei.vu.common.sessionmanager;

import java.util.Locale;

/**
 * The SessionLocaleGetter class provides the locale information of the device.
 */

public class SessionMgrLocaleGetter {

    /**
     * Fetches the language of the device.
     * 
     * @return Device Language.
     */
    public String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Fetches the country of the device.
     * 
     * @return Device Country.
     */
    public String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

}
