/*
 * Builds download URLs for NSX category XML manifests and classifies the ids found in parsed
 * manifests. The constructor takes the environment name, two category id templates and the first
 * banner space id from a VUConfig. Each URL getter fills a template with a country code and
 * appends it to an environment-specific prefix. The package-private predicates compare layout,
 * space and material type ids with fixed constants or with the configured banner space.
 * getLanguageId maps a language and country to a numeric language id string.
 */
package com.draratro.snei.vu.vuplugin.coreservice.nsx;

import com.draratro.snei.vu.vuplugin.config.VUConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NSXConfig {
    // The store client's NSX access key: one key for both.
    private static final String PREFIX = "https://nsx.sec.%s.dl.playstation.net/nsx/sec/"
            + com.draratro.snei.vu.nsx.NSXManifestDownloader.ACCESS_KEY + "/";
    private static final String SLASH = "/";

    /**
     * Template with two %s, both filled with the same country code by buildUrl; for "US" it
     * becomes "PN.PC.US-PN.PC.VIDEO.US-BASE-Q".
     */
    private static final String CATEGORY_ID_BASE_Q = "PN.PC.%s-PN.PC.VIDEO.%s-BASE-Q";
    private static final String TYPE_CATEGORY = "c";
    private static final String EXTENSION_XML = ".xml";

    private static final int LTID_STORE_CONFIG = 135;
    private static final int LTID_GLOBAL_SETTINGS = 128;
    private static final int LTID_CATEGORY_TOP = 22;
    private static final int SPC_ID_COUNTRY_INFO = 32769;
    private static final int SPC_ID_PRESENTATION_SETTINGS = 309;
    private static final int MTRL_TYPE_BANNER_TYPE_E_PNG = 13;
    private static final int MTRL_TYPE_BANNER_TYPE_E_JPG = 14;
    private static final int MTRL_TYPE_COUNTRY_INFO = 33;
    private static final int MTRL_TYPE_PRESETNTAION_SETTINGS = 131;


    private static final List<Integer> SUPPORTED_IMAGE_MATERIAL_TYPES = new ArrayList<Integer>();
    static {
        SUPPORTED_IMAGE_MATERIAL_TYPES.add(MTRL_TYPE_BANNER_TYPE_E_PNG);
        SUPPORTED_IMAGE_MATERIAL_TYPES.add(MTRL_TYPE_BANNER_TYPE_E_JPG);
    }

    /**
     * Marks that no banner space was configured; isSupportedImageSpace checks for it so an input
     * of -1 never matches.
     */
    private static final int ILLEGAL_SPC_ID = -1;

    private final String mNpEnv;

    private final String mGlobalSettingsCategoryId;
    private final String mStoreConfigCategoryId;
    private final int mBannerSpaceId;

    public NSXConfig(VUConfig Config) {
        mNpEnv = Config.getNpEnv();

        mGlobalSettingsCategoryId = Config.getGlobalSettingsCategoryId();
        mStoreConfigCategoryId = Config.getStoreConfigCategoryId();

        // Only the first configured banner space id is kept; a null or empty array leaves the
        // sentinel.
        int[] bannerSpaceIds = Config.getBannerSpaceIds();
        if (bannerSpaceIds != null && bannerSpaceIds.length > 0) {
            mBannerSpaceId = bannerSpaceIds[0];
        } else {
            mBannerSpaceId = ILLEGAL_SPC_ID;
        }
    }

    public String getGlobalSettingsUrl(String countryCode) {
        return buildUrl(mGlobalSettingsCategoryId, countryCode);
    }

    public String getStoreConfigUrl(String countryCode) {
        return buildUrl(mStoreConfigCategoryId, countryCode);
    }

    public String getAdBannersUrl(String countryCode) {
        return buildUrl(CATEGORY_ID_BASE_Q, countryCode);
    }

    boolean isLtIdGlobalSettings(int ltId) {
        return ltId == LTID_GLOBAL_SETTINGS;
    }

    boolean isLtIdStoreConfig(int ltId) {
        return ltId == LTID_STORE_CONFIG;
    }

    boolean isSupportedImageLayout(int ltId) {
        return ltId == LTID_CATEGORY_TOP;
    }

    boolean isSpcIdCountryInfo(int spcId) {
        return spcId == SPC_ID_COUNTRY_INFO;
    }

    boolean isSpcIdPresentationSettings(int spcId) {
        return spcId == SPC_ID_PRESENTATION_SETTINGS;
    }

    boolean isSupportedImageSpace(int spcId) {
        // With no configured banner space this returns false for every input.
        return mBannerSpaceId != ILLEGAL_SPC_ID && spcId == mBannerSpaceId;
    }

    boolean isMtrlTypeCountryInfo(int mtrlType) {
        return mtrlType == MTRL_TYPE_COUNTRY_INFO;
    }

    boolean isMtrlTypePresentationSettings(int mtrlType) {
        return mtrlType == MTRL_TYPE_PRESETNTAION_SETTINGS;
    }

    boolean isSupportedImageMaterial(int mtrlType) {
        boolean ret = false;
        // Scans the two supported types; each Integer element is unboxed before the comparison
        // with the int argument.
        for (Integer type: SUPPORTED_IMAGE_MATERIAL_TYPES) {
            if (type == mtrlType) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Keys are a lowercase language or "zh_" plus a country code; the Chinese variants share "10"
     * or "11".
     */
    private static final Map<String, String> LANGUAGE_MAP = new HashMap<String, String>();
    static {
        LANGUAGE_MAP.put("ja", "0");
        LANGUAGE_MAP.put("en", "1");
        LANGUAGE_MAP.put("fr", "2");
        LANGUAGE_MAP.put("es", "3");
        LANGUAGE_MAP.put("de", "4");
        LANGUAGE_MAP.put("it", "5");
        LANGUAGE_MAP.put("nl", "6");
        LANGUAGE_MAP.put("pt", "7");
        LANGUAGE_MAP.put("ru", "8");
        LANGUAGE_MAP.put("ko", "9");
        LANGUAGE_MAP.put("zh", "10");
        LANGUAGE_MAP.put("zh_CH", "10");
        LANGUAGE_MAP.put("zh_HK", "10");
        LANGUAGE_MAP.put("zh_SG", "10");
        LANGUAGE_MAP.put("zh_MO", "11");
        LANGUAGE_MAP.put("zh_TW", "11");
    }

    /**
     * Lowercases the language; only when the language is exactly "zh" and country is non-null does
     * the key become "zh_" plus country, so ("zh", "TW") gives "zh_TW" and "11". Because the check
     * uses the unlowered argument, "ZH" skips the country and gives "10". A lowercase country such
     * as "tw" gives no match. Any unknown key returns null, and language must be non-null.
     */
    String getLanguageId(String language, String country) {
        String languageCode = language.toLowerCase(Locale.ENGLISH);
        if (language.equals("zh") && country != null) {
            languageCode = language + "_" + country;
        }

        return LANGUAGE_MAP.get(languageCode);
    }

    /**
     * Formats PREFIX with the environment, then formats the template with the country twice;
     * templates with fewer %s ignore the extra argument. The text before the first '-' becomes the
     * directory. For "US" the ad banner URL ends in
     * "c/PN.PC.US/PN.PC.US-PN.PC.VIDEO.US-BASE-Q.xml". The formatted id must contain '-', or
     * substring throws StringIndexOutOfBoundsException.
     */
    private String buildUrl(String id, String countryCode) {
        String prefix = String.format(PREFIX, mNpEnv);
        String categoryId = String.format(id, countryCode, countryCode);
        int index = categoryId.indexOf("-");
        String spId = categoryId.substring(0, index);

        return prefix + TYPE_CATEGORY + SLASH + spId + SLASH + categoryId + EXTENSION_XML;
    }
}
