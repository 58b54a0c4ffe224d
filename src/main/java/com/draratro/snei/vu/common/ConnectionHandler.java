package com.draratro.snei.vu.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.common.config.SolsConfig;

/**
 * ConnectionHandler class is used to get connection information.
 */
public final class ConnectionHandler {

    /**
     * TYPE_ERROR which is set API - getActiveNetworkInfo() returns null.
     */
    public static final int TYPE_ERROR = -1;
    /**
     * TYPE_MOBILE which is set when MOBILE connection is active.
     */
    public static final int TYPE_MOBILE = 0;
    /**
     * TYPE_WIFI which is set when WIFI connection is active.
     */
    public static final int TYPE_WIFI = 1;

    /**
     * method to get connection information.
     *
     * @param context Context
     * @return the active network type, or TYPE_ERROR if there is no active network
     */
    public static int getConnectionType(Context context) {
        // The values match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Other active network
        // types are returned unchanged.
        int type = TYPE_ERROR;
        ConnectivityManager connmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connmgr.getActiveNetworkInfo();
        if (info != null) {
            type = info.getType();
        }
        SolsLog.d("SOLS", "ConnectionHandler:getConnectionType = " + type);
        return type;
    }

    /**
     * method to check whether js countryCode matches the network country.
     *
     * @param context Context
     * @param countryCode Country Code from JS
     * @return isMatch whether the country code matches the network country
     */
    public static boolean isMatchCountry(Context context, String countryCode) {
        boolean result = false;
        SolsLog.d("SOLS", "ConnectionHandler:isMatchCountry(" + countryCode + ")");

        if (countryCode == null) {
            SolsLog.w("SOLS", "ConnectionHandler:isMatchCountry countryCode is null");
        } else if (countryCode.length() <= 0) {
            SolsLog.w("SOLS", "ConnectionHandler:isMatchCountry countryCode is empty");
        } else {
            TelephonyManager telmgr = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is compared ignoring case, so "US" matches "us". A null network
            // country becomes "" and so matches no non-empty code.
            String country = telmgr.getNetworkCountryIso();
            if (country  == null) {
                country  = "";
            }

            result = countryCode.equalsIgnoreCase(country);

            // Outside commercial mode with the geo filter off, every non-empty code passes. Null
            // or empty codes still return false.
            if (!SolsConfig.commercialMode() && !SolsConfig.geoFilterEnabled(context)) {
                SolsLog.d("ConnectionHandler", "Match(" + countryCode + ") result=" + result);
                result = true;
            }
        }

        return result;
    }

    /**
     * method to check whether wifi connection or correct country from js.
     *
     * @param context Context
     * @param countryCode Country Code from JS
     * @return boolean wifi connection or if mobile connection and js countryCode matches the network country
     */
    public static boolean checkCountryCompliance(Context context, String countryCode) {
        SolsLog.d("SOLS", "ConnectionHandler:checkCountryCompliance(" + countryCode + ")");
        boolean isCorrectCountry = false;

        int connectiontype = getConnectionType(context);

        // Any other type, including TYPE_ERROR when no network is active, returns false.
        if (connectiontype == TYPE_WIFI) {
            // always enable if wifi connection
            isCorrectCountry = true;
        } else if (connectiontype == TYPE_MOBILE) {
            // check if js countryCode matches the network country
            isCorrectCountry = isMatchCountry(context, countryCode);
        }

        return isCorrectCountry;
    }

    /**
     * ConnectionHandler is not instantiable.
     */
    private ConnectionHandler() {
    }
}
