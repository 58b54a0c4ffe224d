package com.draratro.snei.vu.common;

import android.content.Context;
import android.os.SystemClock;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.gateway.AuthGatewayException;
import com.draratro.snei.np.gateway.GatewayServerException;
import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.deviceidutil.DuidGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Functions for handling dates and times.
 */
public class SolsTimeUtils {

    // Time stamp received from the auth server and the system time
    // at which it was received. The stamp received should be in UTC.
    private Date mTrustedTime;
    /**
     * SystemClock.elapsedRealtime() at the moment mTrustedTime was received. It is monotonic and
     * unaffected by changes to the device clock.
     */
    private long mStartTime;

    // Time formats as specified in RFC 3339
    private static final String RFC3339 = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String RFC3339_FRACTIONAL = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
    private static final String RFC3339_ENDS_WITH_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String RFC3339_FRACTIONAL_ENDS_WITH_Z = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";

    private static SolsTimeUtils mSingleton = new SolsTimeUtils();

    /**
     * The constructor is protected so getInstance() supplies the shared instance, while subclasses
     * remain possible.
     */
    protected SolsTimeUtils() {
    }

    public static SolsTimeUtils getInstance() {
        return mSingleton;
    }

    /**
     * Get a trusted time stamp to compare against server values.
     *
     * @return provide a UTC time stamp suitable for calculations and<br>
     *         comparisons to other time stamps, or null on a communication error.
     *
     * @throws Exception if the auth server reports an error.
     */
    public synchronized Date getTrustedTime(final Context context) throws Exception {
        Date now = null;
        // Only the first successful call contacts the server. Later calls extrapolate locally.
        if (mTrustedTime == null) {
            // we haven't asked the auth server for a time stamp
            try {
                AuthGatewayAPI authServer = SolsAuthGatewayUtils.createAPI(
                        SolsConfig.getNpEnv(context), 90000,
                        90000, context);

                if (!SolsConfig.commercialMode() && DebugModeUtils.getNavOnlyNp(context)) {
                    authServer.ignoreSslCertificationVerification();
                }

                String deviceId = DuidGenerator.getDuid(context);

                authServer.setParamsForClockSync(deviceId, SolsConfig.getServiceId(context),
                        NativeClient.ServiceEntity.MOBILE_VIDEO.getUrn());
                authServer.execute();
                now = mTrustedTime = authServer.getIssueDate();
                mStartTime = SystemClock.elapsedRealtime();
            } catch (AuthGatewayException e) {
                SolsLog.e("SOLS", getClass().getSimpleName() + ": Auth Server Communication Error.:" + e.getMessage(), e);
            } catch (GatewayServerException e) {
                SolsLog.e("SOLS", getClass().getSimpleName() + ": Auth Server Error.:" + e.getMessage(), e);
                throw e;
            } catch (Exception e) {
                SolsLog.e("SOLS", getClass().getSimpleName() + ": Auth Server Error.:" + e.getMessage(), e);
                throw e;
            }
        } else {
            long now_since_boot = SystemClock.elapsedRealtime();
            final long offset = now_since_boot - mStartTime;
            // Server time plus elapsed time since receipt, e.g. a 12:00:00 stamp plus 5000 ms
            // elapsed gives 12:00:05.
            now = new Date(mTrustedTime.getTime() + offset);
        }

        return now;
    }

    /**
     * Utility for parsing RFC 3339 dates.
     * @param strTime
     * @throws ParseException if any unrecognized characters appear in the string
     * @return
     */
    public static Date parse3339(String strTime) throws ParseException {
        // "2001-07-04T12:08:56.235-07:00"
        // "2001-07-04T12:08:56.235Z"
        Date d = new Date();
        SimpleDateFormat sdf = null;
        String testTime = null;
        // Locale.US keeps parsing independent of the device locale's digits and symbols.
        final Locale US = Locale.US;
        if (strTime.endsWith("Z")) {
            try {
                // A new SimpleDateFormat is created per call because instances are not
                // thread-safe.
                sdf = new SimpleDateFormat(RFC3339_ENDS_WITH_Z, US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // parse the string
                d = sdf.parse(strTime);
            } catch (ParseException e) {
                sdf = new SimpleDateFormat(RFC3339_FRACTIONAL_ENDS_WITH_Z, US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                sdf.setLenient(true);
                d = sdf.parse(toMillisFraction(strTime));
            }
        } else {
            // get the time delimiter (sign of the timezone offset)
            final int zoneIndex = Math.max(strTime.lastIndexOf('-'), strTime.lastIndexOf('+'));
            final String strPreTimeZone = strTime.substring(0, zoneIndex);
            testTime = strTime.substring(zoneIndex);
            // remove the colon from the timezone
            final String strTimeZone =
                testTime.substring(0, testTime.indexOf(':'))
                + testTime.substring(testTime.indexOf(':') + 1);

            testTime = strPreTimeZone + strTimeZone;
            sdf = new SimpleDateFormat(RFC3339, US);
            try {
                // parse the string
                d = sdf.parse(testTime);
            } catch (ParseException e) {
                sdf = new SimpleDateFormat(RFC3339_FRACTIONAL, US);
                sdf.setLenient(true);
                d = sdf.parse(toMillisFraction(testTime));
            }
        }
        return d;
    }

    public static String toMillisFraction(String strTime) {
        final int dot = strTime.indexOf('.');
        if (dot < 0) {
            return strTime;
        }
        int end = dot + 1;
        while (end < strTime.length() && Character.isDigit(strTime.charAt(end))) {
            end++;
        }
        if (end == dot + 1) {
            return strTime;
        }
        final String digits = (strTime.substring(dot + 1, end) + "000").substring(0, 3);
        return strTime.substring(0, dot + 1) + digits + strTime.substring(end);
    }
}
