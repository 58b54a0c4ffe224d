package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsDeviceCapabilityChecker;
import com.draratro.snei.vu.common.SolsLocaleUtils;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;
import com.draratro.snei.vu.storebrowsemw.BrowseMwSku;
import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Interpreter of content detail information obtained from the browse middleware.
 * It turns product and SKU information into display strings.
 */
public class StoreClientProductDetailInterpreter
{
    /**
     * The only "Type" value isValidSku accepts.
     */
    private static final int SKU_TYPE_NORMAL = 1;
    private static final int SECOND_TO_MINUTE = 60;
    public static final int DEFAULT_MAX_GENRE_COUNT = 1;
    public static final int DEFAULT_MAX_CAST_COUNT = 3;
    public static final int DEFAULT_MAX_AUDIO_COUNT = 5;
    public static final int DEFAULT_MAX_SUBTITLES_COUNT = 5;
    
    /***
     * DRM type enum
     */
    public enum DrmType
    {
    	/**
    	 * UNKNOWN stands for any Ent_DrmType code other than 6 and 16. Its own value 0 is never
    	 * compared.
    	 */
    	UNKNOWN(0),
    	VIDEO_SD(6),
    	MPEG_DASH_SD(16);

    	private int mValue = 0;

    	public int id()
    	{
    		return mValue;
    	}

    	DrmType(int value)
    	{
    		mValue = value;
    	}
    }

    /***
     * Determine if specified SKU can be browsed. It considers:
     * <li>SKU type supported</li>
     * <li>Every DRM type is supported</li>
     * @param browseMwsku SKU object in context 
     * @return True if valid
     */
    public static boolean isValidSku(BrowseMwSku browseMwsku) {
        boolean ret = false;
        
        // A missing or non-numeric "Type" throws NumberFormatException; there is no fallback.
        int skuType = Integer.parseInt(browseMwsku.get("Type"));
        if (skuType == SKU_TYPE_NORMAL) {
            List<DrmType> drmTypes = getDrmTypes(browseMwsku);
            // An SKU with no entitlements is invalid. One unrecognised DRM code makes the whole
            // SKU invalid, even when other entitlements are known.
            if (!drmTypes.isEmpty() && !drmTypes.contains(DrmType.UNKNOWN)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Return list of DRM types contained in given SKU
     *
     * @param browseMwsku SKU
     * @return DRM types
     */
    public static List<DrmType> getDrmTypes(BrowseMwSku browseMwsku) {
        // Gives one entry per entitlement, in order, keeping duplicates, and never returns null. A
        // null entitlement list gives an empty list. A missing or non-numeric "Ent_DrmType" throws
        // NumberFormatException.
        List<DrmType> drmList = new ArrayList<DrmType>();
        List<Map<String, String>> skuEntitlements = browseMwsku.getSkuEntitlementInfos();
        if (skuEntitlements != null)
        {
            for (Map<String, String> entitlement : skuEntitlements)
            {
                int drmType = Integer.parseInt(entitlement.get("Ent_DrmType"));
                if (drmType == DrmType.VIDEO_SD.id()) {
                    drmList.add(DrmType.VIDEO_SD);
                }
                else if (drmType == DrmType.MPEG_DASH_SD.id()) {
                    drmList.add(DrmType.MPEG_DASH_SD);
                }
                else {
                    drmList.add(DrmType.UNKNOWN);
                }
            }
        }

        return drmList;
    }

    /***
     * Determine if a given SKU (title) is downloadable. At least content with
     * a downloadable DRM opens access to download.
     *
     * @param browseMwsku SKU in context
     * @return true if one or more items are downloadable
     */
    public static boolean isSkuDownloadable(BrowseMwSku browseMwsku) {
        boolean ret = false;
        List<DrmType> typeList = getDrmTypes(browseMwsku);
        // Unlike isValidSku, UNKNOWN entries are ignored here: [UNKNOWN, VIDEO_SD] is downloadable
        // but not valid.
        if (typeList.contains(DrmType.VIDEO_SD) ||
        	typeList.contains(DrmType.MPEG_DASH_SD))
        {
            ret = true;
        }
        return ret;
    }

    /***
     * Check that this device supports ABS (Adaptive Bitrate Streaming) for the SKU.
     * It is supported when the device supports ABS playback of SD video
     * and the SKU contains MPEG-DASH SD content.
     *
     * @param aCapability SolsDeviceCapabilityChecker object in context
     * @param aSku SKU object in context
     * @return true if ABS is supported
     */
    public static boolean isAbsSupported(SolsDeviceCapabilityChecker aCapability, BrowseMwSku aSku) {
        boolean ret = false;

        // Without SD ABS playback the answer is false, whatever DRM types the SKU has.
        if(!aCapability.isSupportAbsPlayback(SolsDeviceCapabilityChecker.VideoType.SD)) {
            // Device constraint
            // And it is SD video
            return ret;
        }

        List<DrmType> typeList = getDrmTypes(aSku);
        if (typeList.contains(DrmType.MPEG_DASH_SD)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Return genres of movie
     *
     * @param con Context of Application
     * @param browseMwProduct MwProduct information to obtain the genres
     * @return Genres of movie
     */
    public static String getGenre(Context con, BrowseMwProduct browseMwProduct) {
    	return getGenre(con, browseMwProduct, DEFAULT_MAX_GENRE_COUNT);
    }

    /**
     * Return genres of movie
     *
     * @param con Context of Application
     * @param browseMwProduct MwProduct information to obtain the genres
     * @param genreCountMax Specify max number with which to display genre.
     * @return The string genres of movie
     */
    public static String getGenre(Context con, BrowseMwProduct browseMwProduct, int genreCountMax) {
        // A null product gives null, while a product without genres gives "". Entries are joined
        // with the localized comma plus a space.
        String retStr = null;

        if (browseMwProduct == null) {
            return retStr;
        }

        String strComma = con.getString(R.string.sols_strings_comma_txt);
        StringBuilder ret = new StringBuilder();
        String[] genres = browseMwProduct.getGenres();
    
        if( genres != null)
        {   
        	int genreCount = genres.length;
        	// Example: 4 genres with a max of 1 gives only the first genre. A max of 0 or less
        	// gives "".
        	genreCount = (genreCount <= genreCountMax) ? genreCount : genreCountMax;
            for(int i = 0; i < genreCount; ++i)
            {   
                ret.append(genres[i]);
                if( i + 1 < genreCount)
                {   
                    ret.append(strComma);
                    ret.append(" ");
                }
            }
        }
        retStr = ret.toString();
        return retStr;
    }

    /**
     * Return string of staffs of movie
     *
     * @param con Context of Application
     * @param browseMwProduct MwProduct information to obtain the staffs of movie
     * @return staffsStr The string of the staffs of movie
     */
    public static String getStaff(Context con, BrowseMwProduct browseMwProduct)
    {
        String retStr = null;
    	
        if (browseMwProduct == null) {
            return retStr;
        }
        StringBuilder staffsStr = new StringBuilder();
    	String strComma = con.getString(R.string.sols_strings_comma_txt);

        // Role codes "1", "2" and "3" pair by index with the director, producer and writer labels.
        // Output follows this order, not the crew order.
        final String[] priority = new String[] { "1", "2", "3"};
        final String[] rollName = new String[] 
                { con.getString(R.string.sols_strings_cdv_director_txt),
        		  con.getString(R.string.sols_strings_cdv_producer_txt),
        		  con.getString(R.string.sols_strings_cdv_writer_txt)
        		};
        BrowseMwProduct.BrowseMwPeople[] crews = browseMwProduct.getCrews();
        if(crews != null)
        {
            int crewCount = crews.length;
            int prirityIdx = priority.length;
            int ret = 0;
            for(int idx = 0; idx < prirityIdx; ++idx)
            {   
                for(int i = 0; i < crewCount ; ++i)
                {
                    if( crews[i].getRole().compareTo( priority[idx]) == 0)
                    {   
                        // ret counts entries already written, so a separator goes before every
                        // entry but the first, even when a role is absent. Example: crew roles 3
                        // and 1 give "A <director>, B <writer>".
                        if(1 < ++ret)
                        {   
                        	staffsStr.append(strComma + " ");
                        }
                        staffsStr.append(crews[i].getName());
                        staffsStr.append(" " + rollName[idx]);
                        // Only the first crew member with each role is used, so there are at most
                        // three entries.
                        break;
                    }
                }
            }           
        }
        
        retStr = staffsStr.toString();
        return retStr;
    }

    /**
     * Return string of names of actors
     * <p>
     * If the actor that the MwProduct have is over 3 people, string of names of actors is "actor1, actor2, actor3", and let 3 people be the upper limit.
     *
     * @param con Context of Application
     * @param browseMwProduct MwProduct information to obtain the actors of movie.
     * @return		castStr The string of string of names of actors.
     */
    public static String getCast(Context con, BrowseMwProduct browseMwProduct)
    {
    	return getCast(con, browseMwProduct, DEFAULT_MAX_CAST_COUNT);
    }
    
    /**
     * Return string of names of actors
     * <p>
     * If the actor that the MwProduct have is over maxCount people, string of names of actors is "actor1, actor2, actor3...", and let maxCount people be the upper limit.
     *
     * @param con Context of Application
     * @param browseMwProduct MwProduct information to obtain the actors of movie.
     * @param maxCount Specify max number with which to display actor.
     * @return		castStr The string of string of names of actors.
     */
    public static String getCast(Context con, BrowseMwProduct browseMwProduct, int maxCount)
    {
        String retStr = null;
    
        if (browseMwProduct == null) {
            return retStr;
        }
        
        
        String strComma = con.getString(R.string.sols_strings_comma_txt);
        StringBuilder castStr = new StringBuilder();
        BrowseMwProduct.BrowseMwPeople[] casts = browseMwProduct.getCasts();

        if (casts != null) {
            final int castCount = casts.length;
            final int maxCastCount = maxCount;
            // Names beyond maxCount are dropped without any marker. Example: 5 casts with max 3
            // gives "c1, c2, c3".
            int castCountMax = (castCount <= maxCastCount)? castCount : maxCastCount;
            for (int i = 0; i < castCountMax; i++) {
            	castStr.append(casts[i].getName());
            	if (i + 1 < castCountMax) {
            		castStr.append(strComma + " ");
            	}
            }
        }
        retStr = castStr.toString();
        return retStr;
    }

    /*
     * Return the localized string of aspect ratio for codes 1 to 23.
     * Any other code, or a code that is not a number, returns null.
     *
     * @param aspectCode Specify aspect ratio code. 
     * @return aspectStr String service of aspect ratio
     */
    public static String getAspectRatioString(Context context, String aspectCode) {
        String aspectStr = null;
        
        // A null code returns null without logging.
        if(aspectCode != null){
        	// Reference, aspect table
        	int[] aspecRatioRef= 
        		{
        			0, 
        			R.string.sols_strings_aspect_ratio_value_s_txt,
        			R.string.sols_strings_aspect_ratio_value_t_txt,
        			R.string.sols_strings_aspect_ratio_value_l_txt,
        			R.string.sols_strings_aspect_ratio_value_w_txt,
        			R.string.sols_strings_aspect_ratio_value_f_txt,
        			R.string.sols_strings_aspect_ratio_value_u_txt,
        			R.string.sols_strings_aspect_ratio_value_v_txt,
        			R.string.sols_strings_aspect_ratio_value_r_txt,
        			R.string.sols_strings_aspect_ratio_value_q_txt,
        			R.string.sols_strings_aspect_ratio_value_p_txt,
        			R.string.sols_strings_aspect_ratio_value_o_txt,
        			R.string.sols_strings_aspect_ratio_value_n_txt,
        			R.string.sols_strings_aspect_ratio_value_m_txt,
        			R.string.sols_strings_aspect_ratio_value_k_txt,
        			R.string.sols_strings_aspect_ratio_value_j_txt,
        			R.string.sols_strings_aspect_ratio_value_i_txt,
        			R.string.sols_strings_aspect_ratio_value_h_txt,
        			R.string.sols_strings_aspect_ratio_value_g_txt,
        			R.string.sols_strings_aspect_ratio_value_e_txt,
        			R.string.sols_strings_aspect_ratio_value_d_txt,
        			R.string.sols_strings_aspect_ratio_value_c_txt,
        			R.string.sols_strings_aspect_ratio_value_b_txt,
        			R.string.sols_strings_aspect_ratio_value_a_txt
        		};
        	// Get proper index
        	int aspectRatioIndex = 0;
        	try{
        		aspectRatioIndex = Integer.parseInt(aspectCode);
        	}
        	catch (NumberFormatException e) {
                // The log tag is the class name of the passed context, not of this class.
                StoreClientConstants.errorLog(context.getClass().getSimpleName(), e.getMessage());
                return aspectStr;
            }
        	// Check range
        	if(1 <= aspectRatioIndex && aspectRatioIndex < aspecRatioRef.length){
        		int referOffset = aspecRatioRef[aspectRatioIndex];
        		aspectStr = context.getString(referOffset);
        	}
        	else{
        		StoreClientConstants.errorLog(context.getClass().getSimpleName(), "Out of index, aspectCode(" + aspectCode + ")");
        	}
        }
        
        return aspectStr;
    }

    /*
     * Obtain runtime from SKU and process to string
     * @see secondToMinuteForRunTime
     * @param con Context in this application
     * @param browseMwProduct SKU that have runtime info
     */
    public static String getRuntime(Context con, BrowseMwProduct browseMwProduct)
    {
        String strRuntime = null;
        
        // Uses the runtime of the first SKU that passes isValidSku and has "Runtime". Invalid SKUs
        // are skipped even when they carry one. Returns null when none matches, whereas
        // secondToMinuteForRunTime returns "" for a null runtime.
        BrowseMwSku[] browseMwSKUList = browseMwProduct.getSkus();
        for (int i = 0; i < browseMwSKUList.length; i ++) {
            if (isValidSku(browseMwSKUList[i])) {
                String runtime = browseMwSKUList[i].get("Runtime");
                if(runtime != null) {
                    strRuntime = secondToMinuteForRunTime(con, runtime);
                    break;
                }
            }
        }
        return strRuntime;
    }

    /*
     * Obtain size from SKU
     * @see StoreClientFormatUtil.toSizeString()
     * @param con Context in this application
     * @param browseMwProduct Browse product
     */
    public static String getSize(Context con, BrowseMwProduct browseMwProduct)
    {
        // Size comes only from a VIDEO_SD entitlement of a valid SKU, and MPEG_DASH_SD
        // entitlements never contribute. The first entitlement with "Ent_DrmSize" wins. Returns
        // null when none matches.
        BrowseMwSku[] browseMwSKUList = browseMwProduct.getSkus();
        List<Map<String, String>> entitlements;
        String size;
        int i;
        for (i = 0; i < browseMwSKUList.length; i ++) {
            if (isValidSku(browseMwSKUList[i])) {
                entitlements = browseMwSKUList[i].getSkuEntitlementInfos();
                for (Map<String,String> entitlement: entitlements) {
                    final String drmType = entitlement.get("Ent_DrmType");
                    // The match is on the string "6", so a code written as "06" is not matched
                    // here, although getDrmTypes would parse it to VIDEO_SD.
                    if (drmType.equals(String.valueOf(DrmType.VIDEO_SD.id()))) {
                        size = entitlement.get("Ent_DrmSize");
                        if(size != null) {
                            // A non-numeric size throws NumberFormatException.
                            long fileSize = Long.parseLong(size);
                            return StoreClientFormatUtil.toSizeString(fileSize, con);
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getSubtitlesString(Context con, BrowseMwSku browseMwSKU) {
    	return getSubtitlesString(con, browseMwSKU, DEFAULT_MAX_SUBTITLES_COUNT);
    }

    public static String getSubtitlesString(Context con, BrowseMwSku browseMwSKU, int itemMaxCount) {
        StringBuilder subtitle = new StringBuilder();
        String strComma = con.getString(R.string.sols_strings_comma_txt);
        List<String> subtitleLanguageList =  browseMwSKU.getSubtitleLanguageInfos();
        int subtitleCount = subtitleLanguageList.size();
        // Example: 7 languages with the default max of 5 lists the first five.
        subtitleCount = (itemMaxCount < subtitleCount)? itemMaxCount : subtitleLanguageList.size();
        Locale sysLocale = Locale.getDefault();
        for(int i = 0; i < subtitleCount; ++i)
        {   
        	subtitle.append(SolsLocaleUtils.nativeCodeToLanguageForSubtitle(subtitleLanguageList.get(i), sysLocale, con));
            if( i + 1 < subtitleCount)
            {   
            	subtitle.append(strComma + " ");
            }
        }
        return subtitle.toString();
    }

    public static String getAudioString(Context con, BrowseMwSku browseMwSKU) {
    	return getAudioString(con, browseMwSKU, DEFAULT_MAX_AUDIO_COUNT);
    }

    public static String getAudioString(Context con, BrowseMwSku browseMwSKU, int itemMaxCount) {
        StringBuilder audio = new StringBuilder();
        
        String strComma = con.getString(R.string.sols_strings_comma_txt);
        List<Map<String, String>> audioLanguageList = browseMwSKU.getAudioLanguageInfos();
        int audioCount = audioLanguageList.size();
        audioCount = (itemMaxCount < audioCount)? itemMaxCount : audioLanguageList.size();

        for (int i = 0; i < audioCount; ++i)
        {
            Map<String, String> audioInfos = audioLanguageList.get(i);
            
            String audioLang = audioInfos.get("ADL_AudioLanguage");
            String audioType = audioInfos.get("ADL_AudioType");
            String audioLangType = createAudioLangType(con, audioLang, audioType);

            audio.append(audioLangType);
            
            if (i + 1 < audioCount) {                
                audio.append(strComma + " ");
            }
            
        }
        return audio.toString();
    }

    /**
     * Always returns "language type" with one space between. A missing side leaves a stray space,
     * e.g. "<language> " when the type is null.
     */
    private static String createAudioLangType(Context con, String aLang, String aType) {
        String translatedLang = "";
        if(aLang != null) {
            Locale sysLocale = Locale.getDefault();
            
            translatedLang = SolsLocaleUtils.nativeCodeToLanguageForSound(
                    aLang, 
                    sysLocale, 
                    con);
        }
        
        String chString = "";
        if(aType != null) {
            chString = getAudioTypeName(con, aType);
        }
        
        return String.format("%s %s", translatedLang, chString);
    }

    /**
     * Only types "1" and "2" have labels; any other type gives "".
     */
    private static String getAudioTypeName(Context con, String aAudioType) {
        String audioTypeName = "";

        if(aAudioType.compareTo("1") == 0) {
            audioTypeName = con.getString(R.string.sols_strings_audio_ch_txt);
        }
        else if(aAudioType.compareTo("2") == 0) {
            audioTypeName = con.getString(R.string.sols_strings_audio_channel_txt);
        }

        return audioTypeName;
    }

    /**
     * Method to create duration string supported minute only.<br><br>
     * Converts a string representing runtime from seconds to minutes.<br><br>
     *
     * If Runtime is 60 seconds or less, runtime is returned as 1 minute.<br>
     * If Runtime is null, an empty string is returned.<br>
     *
     * @param context       the context of this application
     * @param runTime       the runTime.
     * @return              the formatted string for the duration or empty string.
     */
    public static String secondToMinuteForRunTime(Context context, String runTime) {
        // Division truncates, and anything up to 60 seconds, including 0 or negative, shows 1
        // minute. Examples: 60 gives 1, 119 gives 1, 150 gives 2. A non-numeric value throws
        // NumberFormatException.
        String returnString = "";
        if (runTime == null) {
            return returnString;
        }
        
        long minute;
        long second = Long.parseLong(runTime);
        if (second > SECOND_TO_MINUTE) {
            minute = (second / SECOND_TO_MINUTE);
        } else {
            minute = 1;
        }

        final String string = context.getString(R.string.sols_strings_duration_txt);
        returnString = String.format(string, minute);
        
        return returnString;
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private StoreClientProductDetailInterpreter() {}
}
