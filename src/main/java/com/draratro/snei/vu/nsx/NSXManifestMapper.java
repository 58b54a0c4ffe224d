/*
 * Static lookup tables and predicates that turn numbers and codes found in an NSX manifest into
 * layout and view resource IDs, configured banner space IDs and NSX language values. The
 * downloader uses the LTID, space-ID and material-type checks to decide which follow-up XML to
 * fetch. The banner helpers link a view ID's position in sBannerResId to the same position in the
 * banner space ID array from SolsConfig. All tables are built once in static initializers and only
 * read afterwards. Lookups return NOT_FOUND, null or false rather than throwing when nothing
 * matches.
 */
package com.draratro.snei.vu.nsx;

import android.content.Context;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This Mapper class maps values found on the NSX Manifest, such as LTIDs, space IDs, material types and
 * language codes, to values used by the application.
 */
public class NSXManifestMapper {
    /**
     * Returned by the int lookups when nothing matches; callers must test for it before using the
     * value as a resource or space ID.
     */
    public static final int NOT_FOUND = -1;
    // VC Module LTIDs
    private static final int LTID_VC_STORE_GLOBAL_SETTING = 128;
    private static final int LTID_VC_STORE_CONFIG = 135;
    // CV Module LTIDs
    private static final int LTID_CV_TOP = 22;
    // Supported banner image material types
    private static final int MTRL_TYPE_BANNER_TYPE_E_PNG = 13;
    private static final int MTRL_TYPE_BANNER_TYPE_E_JPG = 14;
    private static final int SPCID_COUNTRY_INFORMATION = 32769;
    private static final int MTRL_TYPE_COUNTRY_INFORMATION = 33;
    private static final int SPCID_PRESENTATION_SETTINGS = 309;
    private static final int MTRL_TYPE_PRESETNTAION_SETTINGS = 131;
    private static final String EN_LANGUAGE_CODE = "1";
    private static final String FR_LANGUAGE_CODE = "2";
    private static final String ES_LANGUAGE_CODE = "3";
    private static final String DE_LANGUAGE_CODE = "4";
    private static final String IT_LANGUAGE_CODE = "5";
    private static final String NL_LANGUAGE_CODE = "6";
    private static final String PT_LANGUAGE_CODE = "7";
    private static final String RU_LANGUAGE_CODE = "8";
    private static final String KO_LANGUAGE_CODE = "9";
    private static final String ZH_S_LANGUAGE_CODE = "10";
    private static final String ZH_T_LANGUAGE_CODE = "11";
    private static final String JP_LANGUAGE_CODE = "0";
    // Connecting LTIDs and Layout Resource IDs for each modules
    private static HashMap<Integer, Integer> sMapLtIdToResId = new HashMap<Integer, Integer>() {
        {
            put(LTID_CV_TOP, R.layout.nsx_cv_xperia_top);
        }
    };
    /**
     * Maps an LTID to the banner view IDs in that LTID's layout; only LTID_CV_TOP has an entry.
     */
    private static HashMap<Integer, ArrayList<Integer>> sMapLtIdToBannerResId = new HashMap<Integer, ArrayList<Integer>>() {
        {
            put(LTID_CV_TOP, new ArrayList<Integer>() {
                {
                    add(R.id.cv_xperia_top_banner_1);
                    add(R.id.cv_xperia_top_banner_2);
                    add(R.id.cv_xperia_top_banner_3);
                }
            });
        }
    };
    // Banner image resource IDs, in the order of the configured banner space IDs
    private static ArrayList<Integer> sBannerResId = new ArrayList<Integer>() {
        {
            add(R.id.cv_xperia_top_banner_1);
            add(R.id.cv_xperia_top_banner_2);
            add(R.id.cv_xperia_top_banner_3);
        }
    };
    /**
     * Read by isSupportedImageMaterial; only the two banner material types are accepted.
     */
    private static ArrayList<Integer> sSupportedImageMaterialType = new ArrayList<Integer>() {
        {
            add(MTRL_TYPE_BANNER_TYPE_E_PNG);
            add(MTRL_TYPE_BANNER_TYPE_E_JPG);
        }
    };

    /**
     * Find the id of layout resource for the given LTID. If there is no layout resource that matches the LTID, it
     * returns NOT_FOUND.
     *
     * @param ltid
     *            a target identifier on the manifest, which identifies a logical target of a link
     * @return A layout resource ID that has a layout for the LTID.
     */
    public static int findLayoutResIdByLtid(int ltid) {
        // An unmapped LTID gets null from the map, which is turned into NOT_FOUND so that null is
        // never unboxed.
        Integer resId = sMapLtIdToResId.get(ltid);
        if (resId == null) {
            return NOT_FOUND;
        }
        return resId;
    }

    /**
     * Find the configured space ID for the given banner resource ID
     *
     * @return The space ID at the position of the banner, or NOT_FOUND.
     */
    public static int findSpcidByBannerResId(Context context, int bannerResId) {
        // Read from SolsConfig on every call, so configuration changes are seen without rebuilding
        // any table.
        int[] solSpaceIds = SolsConfig.getBannerSpaceIds(context);
        // Example: banner_2 is at index 1, so it maps to the second configured space ID when at
        // least two are configured. An unknown view ID gives index -1 and, like a too-short array,
        // yields NOT_FOUND.
        int bannerOrder = sBannerResId.indexOf(bannerResId);
        if (bannerOrder >= 0 && bannerOrder < solSpaceIds.length) {
            return solSpaceIds[bannerOrder];
        }
        return NOT_FOUND;
    }

    /**
     * Find the banner resource IDs for the LTID. If there is no banner resource IDs are associated, null will be
     * returned.
     *
     * @param ltid
     *            a target identifier on the manifest, which identifies a logical target of a link
     * @return ArrayList of a banner image resource IDs that are associated the LTID.
     */
    public static ArrayList<Integer> findBannerResIdByLtid(int ltid) {
        // Returns the list held in the static map itself, so callers must not modify it; any LTID
        // other than LTID_CV_TOP gives null.
        return sMapLtIdToBannerResId.get(ltid);
    }

    /**
     * Returns whether the space is defined in the configuration by spcid of the space on the manifest.
     *
     * @param context
     *            A ApplicationContext object
     * @param spaceId
     *            Space ID
     * @return true if the space ID has the same space ID in the configuration, otherwise false.
     */
    public static boolean isSupportedImageSpace(Context context, int spaceId) {
        int[] solSpaceIds = SolsConfig.getBannerSpaceIds(context);
        // Linear scan over the configured IDs; an empty configuration makes every space
        // unsupported.
        for (int id : solSpaceIds) {
            if (id == spaceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether the material is one of the supported types, such as image in jpg or png.
     *
     * @param type
     *            Material type defined in the NSX manifest specification.
     * @return true if the material is supported type. Otherwise, false.
     */
    public static boolean isSupportedImageMaterial(int type) {
        for (Integer i : sSupportedImageMaterialType) {
            // The Integer is unboxed here, so numeric values are compared rather than object
            // references.
            if (i == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the LTID is virtual category.
     *
     * @param ltid
     *            a target identified on the manifest as logical target
     * @return true if the LTID is in virtual category, otherwise false.
     */
    public static boolean isLtidVirtualCategory(int ltid) {
        // Only these two LTIDs make the downloader fetch country-information and
        // presentation-settings XML.
        return ltid == LTID_VC_STORE_GLOBAL_SETTING || ltid == LTID_VC_STORE_CONFIG;
    }

    /**
     * Returns whether the space ID belongs to country information XML
     *
     * @param spaceId
     *            a space identified with an ID
     * @return true if the space ID is for country information. Otherwise, false.
     */
    public static boolean isSpcIdCountryInfoXML(int spaceId) {
        return spaceId == SPCID_COUNTRY_INFORMATION;
    }

    /**
     * Returns whether the material ID belongs to country information XML
     *
     * @param type
     *            type of the material that host country information XML file or data
     * @return true if the material is type country information. Otherwise, false.
     */
    public static boolean isMaterialTypeCountryInfoXML(int type) {
        return type == MTRL_TYPE_COUNTRY_INFORMATION;
    }

    /**
     * Returns whether the param is presentation settings XML
     *
     * @param spaceId
     *            a space identified with an ID
     * @return true if the space is for presentation settings. Otherwise, false.
     */
    public static boolean isSpaceIdPresentationSettingXML(int spaceId) {
        return spaceId == SPCID_PRESENTATION_SETTINGS;
    }

    /**
     * Returns whether the material ID belongs to presentation setting XML file
     *
     * @param type
     *            type of the material that host presentation settings XML file or data
     * @return true if the given type is for presentation settings XML file. Otherwise, false.
     */
    public static boolean isMaterialTypePresentationSettingsXML(int type) {
        if (type == MTRL_TYPE_PRESETNTAION_SETTINGS) {
            return true;
        }
        return false;
    }

    public static String convertISO639ToNSXValue(String language, String country) {
        // Only the lookup key is lowercased; the Chinese check below uses the argument as given,
        // so "ZH" becomes "zh" with no country appended. A null language throws
        // NullPointerException.
        String languageCode = language.toLowerCase(Locale.ENGLISH);
        // append country code when it is available with Chinese
        if (language.equals(Locale.CHINESE.getLanguage()) && country != null) {
            // Example: language "zh" with country "TW" gives "zh_TW", which maps to
            // ZH_T_LANGUAGE_CODE. With a null country the key stays "zh" and maps to
            // ZH_S_LANGUAGE_CODE.
            languageCode = language + "_" + country;
        }
        String value = null;
        // The whole list is scanned and the last match wins; the keys are unique, so at most one
        // entry matches, and an unlisted key returns null.
        for (LanguageMap langMap : sLanguageMap) {
            if (languageCode.equals(langMap.ISO639Code)) {
                value = langMap.value;
            }
        }
        return value;
    }

    // ISO 639-1 codes to what NSX Manifest is using. If there is no equivalent value, it will be null.
    private static ArrayList<LanguageMap> sLanguageMap = new ArrayList<LanguageMap>() {
        {
            add(new LanguageMap("ja", JP_LANGUAGE_CODE));
            add(new LanguageMap("en", EN_LANGUAGE_CODE));
            add(new LanguageMap("fr", FR_LANGUAGE_CODE));
            add(new LanguageMap("es", ES_LANGUAGE_CODE));
            add(new LanguageMap("de", DE_LANGUAGE_CODE));
            add(new LanguageMap("it", IT_LANGUAGE_CODE));
            add(new LanguageMap("nl", NL_LANGUAGE_CODE));
            add(new LanguageMap("pt", PT_LANGUAGE_CODE));
            add(new LanguageMap("ru", RU_LANGUAGE_CODE));
            add(new LanguageMap("ko", KO_LANGUAGE_CODE));
            add(new LanguageMap("zh", ZH_S_LANGUAGE_CODE)); // Chinese(ISO 639), Chinese Simplified(any other)
            add(new LanguageMap("zh_CH", ZH_S_LANGUAGE_CODE)); // zh_CH==Chinese Simplified(NSX Mapping Code)
            // zh_HK and zh_SG map to the simplified value, and zh_MO and zh_TW to the traditional
            // one; any other country appended to zh finds no entry.
            add(new LanguageMap("zh_HK", ZH_S_LANGUAGE_CODE));
            add(new LanguageMap("zh_SG", ZH_S_LANGUAGE_CODE));
            add(new LanguageMap("zh_MO", ZH_T_LANGUAGE_CODE));
            add(new LanguageMap("zh_TW", ZH_T_LANGUAGE_CODE));
        }
    };

    /**
     * Pairs a lookup key, which is an ISO 639 code or zh joined to a country code by an
     * underscore, with the NSX language value returned for it.
     */
    private static class LanguageMap {
        public String ISO639Code;
        public String value;

        public LanguageMap(String code, String nsxValue) {
            ISO639Code = code;
            value = nsxValue;
        }
    }
}
