/*
 * Decides whether the app that launched an activity may use it, by comparing the certificate
 * signatures of the launching package against two fixed byte arrays, one for live signing and one
 * for test signing. isValid asks the activity manager for the launching package, reads that
 * package's certificates and accepts a live match at once. A test match is accepted only when
 * isSignedAsLiveApk finds this app itself is not live-signed, or when the debug override is on
 * outside commercial mode. Every lookup or parsing failure ends in false.
 */
package com.draratro.snei.vu.common.config;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class SolsConfigSignatureChecker {

    /**
     * Compared whole with Arrays.equals against X509Certificate.getSignature(), the signature
     * bytes over the client's certificate, so any difference in length or content means no match.
     */
    static private final byte[] LIVE_SIGNATURE = {-124, 10, -125, 126, -88, -42, 89, 74,
                                                        -96, 103, -47, -27, 28, 83, -11, 54,
                                                        -21, 86, 27, 64, 30, -101, 18, -24,
                                                        -104, 65, 117, -67, -10, -59, -112,
                                                        3, -3, -26, 90, -16, -63, -107, 100,
                                                        -8, 68, -123, -25, -125, 29, -94, -78,
                                                        -86, -19, 31, 118, -38, 20, 51, 107,
                                                        -128, 38, -90, -39, 103, 6, 113, -15,
                                                        -30, -117, 122, -62, 85, -16, -76, 57,
                                                        -92, 14, -51, 57, -19, 4, 91, 81,
                                                        -71, -52, 69, 122, -57, -7, 107, -62,
                                                        14, 103, -96, 100, -127, 11, 79, 53,
                                                        -124, 99, -68, -69, 100, -33, -113, -34,
                                                        12, 112, 63, 90, 111, 86, -53, 94,
                                                        94, 74, 27, 104, -11, -33,
                                                        -119, -32, -10, -100, 58, 87, -118, 78,
                                                        -11, -115, -60, 92, -1, 77, 4, -2,
                                                        -30, -45, -25, 48, -115, -29, 116, -40,
                                                        34, -110, 100, 127, -10, -3, 108, 64,
                                                        66, -75, -83, -49, 96, -87, -72, 15,
                                                        30, -93, 19, 78, 20, 117, 25, 21,
                                                        59, 77, 47, 86, -89, 125, 44, -116,
                                                        -53, -11, -107, 54, -59, -123, -59, -101,
                                                        -84, -57, -9, -78, -54, 16, -48, -105,
                                                        -93, -41, 117, 13, -65, 3, 62, -108,
                                                        -1, -9, 118, -57, -115, -65, -43, -55,
                                                        -128, -74, 6, 107, 7, -128, -37, 62,
                                                        -125, 65, -77, 35, 85, 8, 108, 58,
                                                        -60, 127, 10, -105, -87, -75, -120, 86,
                                                        35, -53, 24, 37, -28, 43, 77, -53,
                                                        94, -113, 98, 23, 10, 26, 53, 12,
                                                        78, -71, -94, 35, 72, 28, 96, 31,
                                                        119, 13, -9};

    /**
     * Matched the same way as the live array, but a match only counts when the test-signing rule
     * in isValid allows it.
     */
    static private final byte[] TEST_SIGNATURE = {-109, 109, 82, -85, -71, 49, -55, -88,
                                                        61, 3, -60, -115, 8, 16, 42, -101,
                                                        84, 60, -3, -32, -82, -59, 86, 104,
                                                        -31, 126, -93, 124, 76, -59, -13, 25,
                                                        107, -113, 103, 36, 105, -87, 46, -47,
                                                        -51, 123, 30, 121, -109, 0, -66, 96,
                                                        21, -81, 90, 31, -116, 109, 96, -123,
                                                        -10, -44, -119, 73, -58, -52, -96, -105,
                                                        12, -24, -10, 113, -96, 68, -117, 27,
                                                        121, -86, -111, 120, 38, -68, -57, 106,
                                                        59, 107, -109, 87, 49, 94, 63, -112,
                                                        -38, 45, 24, 42, 94, 119, 49, -34,
                                                        -86, 67, 90, 61, -91, -33, -113, -122,
                                                        20, 81, -123, 47, 6, 105, -38, 67,
                                                        -42, -9, 78, 13, -60, 31, 45, -123,
                                                        -52, 69, 124, -39, -128, 53, -13, -20,
                                                        -9, -107, -5, 	-112, 47, 99, 110, 100,
                                                        32, -63, -1, -1, 92, -119, -63, -122,
                                                        112, -37, 109, 41, 25, 62, -43, -117,
                                                        -114, 108, -15, 41, -123, 11, 81, -40,
                                                        65, -125, -29, 69, 34, -110, -64, -16,
                                                        -82, 9, -37, -93, 52, -59, -70, 56,
                                                        100, -73, 4, -32, -105, 39, -80, -66,
                                                        -17, 47, 32, -46, -41, 14, 44, -29,
                                                        -53, -56, 107, -115, 123, -29, 74, -23,
                                                        -25, -74, -92, -8, -11, 33, 	-102, 34, -116,
                                                        91, 37, -93, -7, -105, 31, -102, -35,
                                                        51, -57, 55, -121, -42, 46, 58, -97,
                                                        68, 3, 122, 112, -77, 27, -81, 116,
                                                        -23, 94, 107, 8, -13, -40, -126, 111,
                                                        112, 87, -86, -93, -62, -49, 65, 75,
                                                         77, 123, -73, -123, 76, 124, 90};

    /**
     * Returns false when the launching package is unknown, is not installed, has a certificate
     * that cannot be parsed, or carries no certificate matching either array.
     */
    static public boolean isValid(Activity activity) {
        final PackageManager pm = activity.getPackageManager();
        String clientPackage = null;

        try {
            // getLaunchedFromPackage is a platform-internal call keyed by the activity's token; on
            // a platform without it the NoSuchMethodError is caught, clientPackage stays null and
            // the method returns false instead of throwing.
            IActivityManager am = ActivityManagerNative.getDefault();
            clientPackage = am.getLaunchedFromPackage (activity.getActivityToken());
        } catch (NoSuchMethodError e) {
            SolsLog.d("getLaunchedFromPackage() method does not exist in this platform.");
        }catch (RemoteException e) {
            SolsLog.d("RemoteException happened.");
        }


        // TextUtils.isEmpty covers both the null left by a failed lookup and an empty package
        // name, and both lead straight to false.
        if (!TextUtils.isEmpty(clientPackage)) {
            // client source is known!
            try {

                // GET_SIGNATURES fills packageInfo.signatures with the signing certificates of the
                // launching package, not of this app.
                final PackageInfo packageInfo = pm.getPackageInfo(clientPackage, PackageManager.GET_SIGNATURES);
                final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

                for (Signature s : packageInfo.signatures) {
                    // Each Signature holds an encoded certificate, so it is parsed as X.509 to
                    // reach its signature bytes; a CertificateException here leaves the loop, so
                    // later certificates of the same package are not checked.
                    final X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(s.toByteArray()));
                    final byte[] rawData = cert.getSignature();
                    // A live match is accepted regardless of how this app is signed or of any
                    // debug setting.
                    if (Arrays.equals(LIVE_SIGNATURE, rawData)) {
                        return true;
                    }
                    // Example: with this app live-signed and the override off the condition below
                    // is !true || false, so the test client is rejected and the loop moves on;
                    // with this app not live-signed it is true at once.
                    if (Arrays.equals(TEST_SIGNATURE, rawData)) {
                        // test-signed clients are accepted unless this app is live-signed without the debug override
                        if (!isSignedAsLiveApk(activity) || getIgnoreSignatureCheckSetting(activity)) {
                            return true;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                SolsLog.e("package " + clientPackage + " is not found: " + e.getMessage());
            } catch (CertificateException e) {
                SolsLog.e(e.getClass().getSimpleName() + " occurred: " + e.getMessage());
            }
        } else {
            SolsLog.d("package is not found");
        }
        // Reached when no certificate matched or when any exception above was caught.
        return false;
    }

    /**
     * Hex prefix searched for inside this app's own signature text by isSignedAsLiveApk; the check
     * is a substring test, so a signature only has to contain it.
     */
    static private final String LIVE_SIGNATURE_DUMP = "da308202c2a00302010202044ffffc38300d06092a864886f70d01010505003081ae310b3009060355040";

    /**
     * Reads this app's own signatures and returns true as soon as one, rendered by
     * Signature.toCharsString as hex text, contains the live prefix; no signatures or none
     * matching gives false. A warning is logged for each signature that does not match.
     */
    public static boolean isSignedAsLiveApk(final Context context) {
        boolean res = false;
        final Signature[] sigs = getPackageSignatures(context);
        if (sigs != null) {
            for (final Signature s : sigs) {
                if (s.toCharsString().contains(LIVE_SIGNATURE_DUMP)) {
                    return true;
                }
                SolsLog.w("SOLS", "SolsConfigSignatureChecker#isSignedAsLiveApk: Not Live signature.");
            }
        }
        return res;
    }

    private static boolean getIgnoreSignatureCheckSetting(final Context context) {
        // In commercial mode the result is false whatever the debug setting says, so only
        // non-commercial mode can let test-signed clients through on a live-signed app.
        return SolsConfig.commercialMode() ? false : DebugModeUtils.getIgnoreSignatureCheckSetting(context);
    }

    /**
     * Looks up this app's own package rather than a caller's; a missing package yields null, which
     * isSignedAsLiveApk treats as not live-signed.
     */
    private static Signature[] getPackageSignatures(final Context context) {
        Signature[] res = null;
        try {
            final String pkgName = context.getApplicationInfo().packageName;
            res = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
        } catch (final PackageManager.NameNotFoundException e) {
            ;
        }
        return res;
    }
}
