/*
 * Maps language codes to display names for subtitle and sound tracks, and lists the language codes
 * the device knows. Both public converters normalize the code, reject locales with no language,
 * consult a shared static cache keyed by code plus target language, and on a miss fall back to
 * nativeCodeToLanguage, which scans the ISO language list and stores its result, even null, in
 * that cache. The subtitle path resolves Chinese codes to app strings before the cache. The sound
 * path collapses both Chinese codes to the ISO name.
 */
package com.draratro.snei.vu.common;

import android.content.Context;

import com.draratro.snei.vu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for Locale.
 */
public class SolsLocaleUtils {
    private static final String LANGCODE_ISO639_CHINESE = "zh";
    /**
     * Simplified Chinese uses the same value as the ISO code, so "zh" counts as simplified in the
     * subtitle path.
     */
    private static final String LANGCODE_SIMPLIFIED_CHINESE = "zh";
    private static final String LANGCODE_TRADITIONAL_CHINESE = "ch";

    /**
     * Key is code followed by target language, e.g. "fr" for a German target gives "frde"; the
     * subtitle and sound paths share entries.
     */
    private static Map<String, String> codeLanguageMap = new HashMap<String, String>();
    /**
     * Entries are cleared once the size exceeds this, but only when a lookup matches a code.
     */
    private static final int maxCacheSize = 50;

    /*
     * Converts native language-code to native language for subtitle.
     * (@param iso639code The target language-code in iso639 format.)
     */
    public static String nativeCodeToLanguageForSubtitle(String iso639Code, Locale targetLocale,
            Context context) {
        if (iso639Code == null || targetLocale == null) {
            return null;
        }

        // Lowercasing with Locale.ENGLISH keeps the result independent of the device locale's case
        // rules.
        String iso639Lower = iso639Code.toLowerCase(Locale.ENGLISH);

        String targetKey = targetLocale.getLanguage();
        String retLanguage = null;
        // Locales without a language, such as Locale.ROOT, return an empty string here and yield
        // null.
        if ("".equals(targetKey)) {
            return retLanguage;
        }

        // Chinese codes are checked before the cache and never cached here; the context is used
        // only in these two branches.
        if (LANGCODE_TRADITIONAL_CHINESE.equals(iso639Lower)) {
            retLanguage = context
                    .getString(R.string.sols_strings_traditional_chinese_txt);
        } else if (LANGCODE_SIMPLIFIED_CHINESE.equals(iso639Lower)) {
            retLanguage = context.getString(R.string.sols_strings_simplified_chinese_txt);
        } else {

            retLanguage = codeLanguageMap.get(iso639Lower + targetKey);
            if (retLanguage == null) {
                retLanguage = nativeCodeToLanguage(iso639Lower, targetLocale, targetKey);
            }
        }
        return retLanguage;
    }
    
    /*
     * Converts native language-code to native language for sound. (@param iso639code
     * The target language-code in iso639 format.)
     */
    public static String nativeCodeToLanguageForSound(String iso639Code, Locale targetLocale,
            Context context) {
        if (iso639Code == null || targetLocale == null) {
            return null;
        }

        String iso639Lower = iso639Code.toLowerCase(Locale.ENGLISH);

        String targetKey = targetLocale.getLanguage();
        String retLanguage = null;
        if ("".equals(targetKey)) {
            return retLanguage;
        }

        // For "ch" this misses every time, because the fallback below stores its result under "zh"
        // plus the target.
        retLanguage = codeLanguageMap.get(iso639Lower + targetKey);
        if (retLanguage == null) {
            /*
             * In case of Chinese, convert generally as the ISO 639 code "zh".
             */
            if (LANGCODE_TRADITIONAL_CHINESE.equals(iso639Lower)
                    || LANGCODE_SIMPLIFIED_CHINESE.equals(iso639Lower))
                retLanguage = nativeCodeToLanguage(LANGCODE_ISO639_CHINESE, targetLocale,
                        targetKey);
            else
                retLanguage = nativeCodeToLanguage(iso639Lower, targetLocale, targetKey);
        }
        return retLanguage;
    }

    /**
     * Retrieves list of available languages on the device.
     */
    public static String getAvailableLanguages() {
        Locale[] localeList = Locale.getAvailableLocales();
        List<String> stringList = new ArrayList<String>();
        StringBuffer availableLanguages = new StringBuffer();

        for (int i = 0; i < localeList.length; i++) {
            // Each language code is added once; e.g. en_US, en_GB and fr give "en, fr, " before
            // the suffix.
            String lang = localeList[i].getLanguage();
            if (!stringList.contains(lang)) {
                stringList.add(lang);
                availableLanguages.append(lang + ", ");
            }
        }
        // The separator-free tail always ends the list with "ch", e.g. "en, fr, ch".
        availableLanguages.append(LANGCODE_TRADITIONAL_CHINESE);
        return availableLanguages.toString();
    }

    /**
     * Retrieves native language from language-code(iso639)
     */
    private static String nativeCodeToLanguage(String iso639Lower, Locale targetLocale,
            String targetKey) {
        String retLanguage = null;
        String[] allCodes = Locale.getISOLanguages();
        int codeNumber = allCodes.length;
        // Linear scan over the two-letter ISO codes; an unknown code leaves retLanguage null.
        for (int i = 0; i < codeNumber; i++) {
            if (iso639Lower.equals(allCodes[i])) {
                Locale codeLocale = new Locale(allCodes[i]);
                // Gives the name in the target's language, e.g. "fr" with a German target yields
                // "Französisch".
                retLanguage = codeLocale.getDisplayLanguage(targetLocale);
                if (codeLanguageMap.size() > maxCacheSize) {
                    codeLanguageMap.clear();
                }
                break;
            }
        }
        // Null results are stored too, but get returns null for them, so callers search again.
        codeLanguageMap.put(iso639Lower + targetKey, retLanguage);
        return retLanguage;

    }

}
