package com.draratro.snei.vu.common;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.snei.vu.R;

/**
 * Class implements common string processing.
 */
public class SolsStringUtil {

    /**
     * Lists DRM capabilities by value (download, streaming or both), and surrounds with parentheses
     * if necessary.
     * 
     * The output string depends on the values of the downloadStr and streamingStr parameters like
     * below:<br>
     * [ downloadStr=null,   streamingStr=null,   hasParentheses=false]: ""<br> 
     * [ downloadStr="xx",   streamingStr=null,   hasParentheses=false]: "xx"<br>
     * [ downloadStr="xx",   streamingStr="yy",   hasParentheses=false]: "xx, yy"<br>
     * [ downloadStr=null,   streamingStr="yy",   hasParentheses=false]: ""<br>
     * [ downloadStr=null,   streamingStr=null,   hasParentheses=true]:  ""<br>
     * [ downloadStr="xx",   streamingStr=null,   hasParentheses=true]:  " (xx) "<br>
     * [ downloadStr="xx",   streamingStr="yy",   hasParentheses=true]:  " (xx, yy) "<br>
     * [ downloadStr=null,   streamingStr="yy",   hasParentheses=true]:  ""<br>
     * 
     * 
     * @param context
     * @param downloadStr
     *            download text. ("download", "x1", "x2", etc...)
     * @param streamingStr
     *            stream text. ("stream", "y1", "y2", etc...)
     * @param hasParentheses
     *            true: has parentheses, or no parentheses.
     * @return Download capabilities as a string, e.g. "xxx" or " (xxx, yyy) ".
     */
    public static String getCapabilityString(Context context, String downloadStr,
            String streamingStr, boolean hasParentheses) {
        StringBuilder drmStr = new StringBuilder();

        if (!TextUtils.isEmpty(downloadStr)) {

            // Add "(xxx" to the string
            if (hasParentheses) {
                // The parentheses carry their own outer spaces, so callers can concatenate the
                // result directly.
                drmStr.append(" (");
            }
            drmStr.append(downloadStr);

            // Add "xxx, yyy" or "xxx" to the string
            if (!TextUtils.isEmpty(streamingStr)) {
                // The separator comes from a resource so it can be localized. A space is always
                // added after it.
                String comma = context.getString(R.string.sols_strings_comma_txt) + " ";
                drmStr.append(comma);
                drmStr.append(streamingStr);

            }

            // Add "xxx, yyy)" or "xxx)" to the string
            if (hasParentheses) {
                drmStr.append(") ");
            }
        }

        return drmStr.toString();
    }

}
