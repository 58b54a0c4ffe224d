/*
 * Decides whether the process calling in over Binder may use this service, by comparing the X.509
 * certificate signature bytes of the caller's package with four fixed byte arrays held here.
 * validateCertificate is the entry point. isValid looks up the caller's package through the
 * PackageManager, getSignature pulls out the matching signature bytes, and isLiveKey works out
 * whether this app itself is live-signed, caching that answer in a static field. A caller signed
 * with either live array always passes. One signed with a test array passes only while this app is
 * not classed live. Every other caller, and any uid with no packages, fails.
 */
package com.draratro.snei.vu.vuplugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.config.VUConfig;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class VUClientChecker {
    /**
     * There are two live arrays and two test arrays. getSignature only ever returns bytes equal to
     * one of these four, or null.
     */
    private static final byte[] LIVE_SIGNATURE = new byte[] { -124, 10, -125, 126, -88, -42, 89, 74, -96, 103, -47,
            -27, 28, 83, -11, 54, -21, 86, 27, 64, 30, -101, 18, -24, -104, 65, 117, -67, -10, -59, -112, 3, -3, -26,
            90, -16, -63, -107, 100, -8, 68, -123, -25, -125, 29, -94, -78, -86, -19, 31, 118, -38, 20, 51, 107, -128,
            38, -90, -39, 103, 6, 113, -15, -30, -117, 122, -62, 85, -16, -76, 57, -92, 14, -51, 57, -19, 4, 91, 81,
            -71, -52, 69, 122, -57, -7, 107, -62, 14, 103, -96, 100, -127, 11, 79, 53, -124, 99, -68, -69, 100, -33,
            -113, -34, 12, 112, 63, 90, 111, 86, -53, 94, 94, 74, 27, 104, -11, -33, -119, -32, -10, -100, 58, 87, -118,
            78, -11, -115, -60, 92, -1, 77, 4, -2, -30, -45, -25, 48, -115, -29, 116, -40, 34, -110, 100, 127, -10, -3,
            108, 64, 66, -75, -83, -49, 96, -87, -72, 15, 30, -93, 19, 78, 20, 117, 25, 21, 59, 77, 47, 86, -89, 125,
            44, -116, -53, -11, -107, 54, -59, -123, -59, -101, -84, -57, -9, -78, -54, 16, -48, -105, -93, -41, 117,
            13, -65, 3, 62, -108, -1, -9, 118, -57, -115, -65, -43, -55, -128, -74, 6, 107, 7, -128, -37, 62, -125, 65,
            -77, 35, 85, 8, 108, 58, -60, 127, 10, -105, -87, -75, -120, 86, 35, -53, 24, 37, -28, 43, 77, -53, 94,
            -113, 98, 23, 10, 26, 53, 12, 78, -71, -94, 35, 72, 28, 96, 31, 119, 13, -9 };

    private static final byte[] TEST_SIGNATURE = new byte[] { -109, 109, 82, -85, -71, 49, -55, -88, 61, 3, -60, -115,
            8, 16, 42, -101, 84, 60, -3, -32, -82, -59, 86, 104, -31, 126, -93, 124, 76, -59, -13, 25, 107, -113, 103,
            36, 105, -87, 46, -47, -51, 123, 30, 121, -109, 0, -66, 96, 21, -81, 90, 31, -116, 109, 96, -123, -10, -44,
            -119, 73, -58, -52, -96, -105, 12, -24, -10, 113, -96, 68, -117, 27, 121, -86, -111, 120, 38, -68, -57, 106,
            59, 107, -109, 87, 49, 94, 63, -112, -38, 45, 24, 42, 94, 119, 49, -34, -86, 67, 90, 61, -91, -33, -113,
            -122, 20, 81, -123, 47, 6, 105, -38, 67, -42, -9, 78, 13, -60, 31, 45, -123, -52, 69, 124, -39, -128, 53,
            -13, -20, -9, -107, -5, -112, 47, 99, 110, 100, 32, -63, -1, -1, 92, -119, -63, -122, 112, -37, 109, 41, 25,
            62, -43, -117, -114, 108, -15, 41, -123, 11, 81, -40, 65, -125, -29, 69, 34, -110, -64, -16, -82, 9, -37,
            -93, 52, -59, -70, 56, 100, -73, 4, -32, -105, 39, -80, -66, -17, 47, 32, -46, -41, 14, 44, -29, -53, -56,
            107, -115, 123, -29, 74, -23, -25, -74, -92, -8, -11, 33, -102, 34, -116, 91, 37, -93, -7, -105, 31, -102,
            -35, 51, -57, 55, -121, -42, 46, 58, -97, 68, 3, 122, 112, -77, 27, -81, 116, -23, 94, 107, 8, -13, -40,
            -126, 111, 112, 87, -86, -93, -62, -49, 65, 75, 77, 123, -73, -123, 76, 124, 90 };

    private static final byte[] VU_LIVE_SIGNATURE = new byte[] { 60, -110, -52, 65, -88, -60, 46, 82, 20, 100, -28,
            -10, -106, -56, -58, 66, -1, 102, 15, -76, -28, -7, 62, 20, -35, 112, 40, -50, 117, 17, 40, 55, 44, -99,
            -31, -27, -59, -91, 119, 17, -28, -20, -111, -35, 101, 29, -82, 36, 114, -121, 36, 25, 127, -122, 120, -79,
            115, 90, 92, -11, 85, -34, -67, 109, 92, 117, 85, 14, -2, -73, -114, 45, -111, 54, 113, -68, -3, 51, 1, 49,
            -90, 40, 8, -30, -5, 107, 76, -21, 27, 42, -15, 85, -9, 14, -89, -85, 11, -95, 21, 44, 70, 61, 122, -24,
            118, 58, -64, -29, -97, -83, -30, 25, -3, -44, 43, -30, 53, -15, -123, -111, -112, 95, 53, -86, -73, 28,
            -93, -31, 105, -128, 34, -88, -95, 76, -78, 60, -11, -96, -29, -58, -36, -67, 65, -91, -10, 39, 31, 86, 125,
            -17, 51, -115, -112, 54, 31, -114, -89, -91, -44, 40, -65, -26, -45, 40, -64, -15, -35, -48, 106, 63, 23, 8,
            -105, -4, 7, -74, -36, 93, 31, -94, 8, -70, -1, -53, -49, 9, -66, -35, -11, -72, 14, 15, 70, -104, -104,
            -20, -92, -72, -43, -13, 47, 78, 32, -45, -105, 41, 45, -59, 115, -41, -60, -1, 8, -59, 61, 92, 12, -111,
            34, -37, -128, 82, 17, -19, -117, 72, 13, 89, -23, -38, -88, 53, 20, 56, -109, -93, -42, -70, -53, -117,
            -91, 89, 66, -69, 127, 27, 56, 75, -71, -110, -46, 26, -128, 26, -54, 40 };

    private static final byte[] VU_TEST_SIGNATURE = new byte[] { -121, -115, -81, 0, -128, -38, -105, -92, -73, -13, 98,
            -57, -37, 81, 107, -88, 16, 56, 88, -22, -82, -21, 74, -62, -32, -114, 110, 108, -25, -34, -3, 37, 122, 0,
            88, 21, 93, 92, -31, -40, 105, 7, -30, -125, 113, 50, 9, -115, 30, -45, -14, 83, -118, -25, 117, -50, -23,
            -94, -21, 65, 18, 40, -69, 7, 18, 71, 97, 76, 44, -84, -85, -50, -11, -112, 36, 94, -36, -28, -51, -11, 56,
            -73, 106, 11, -93, 81, -71, -42, -100, -40, 119, 101, -96, -65, 14, -123, 18, 5, -28, -121, -68, -29, 72,
            24, 67, -111, 90, -52, 87, 70, 127, 75, -88, -26, 98, -82, -120, 92, 102, 44, 35, -105, 87, -123, 91, -79,
            98, 21, 19, -5, -67, -104, 73, -11, 53, 95, -42, 8, 60, -100, 25, 83, -106, 116, -107, -71, -25, -83, -105,
            -104, 24, 36, 22, -125, 119, -124, 15, -41, -116, -43, 16, -79, -98, 93, -51, 54, -54, 6, 106, -78, 74, -81,
            -105, 116, -22, 8, 79, 66, 69, -87, -56, 75, 27, -94, 28, -47, 123, 77, -27, 32, -89, 67, 44, 36, -81, -113,
            13, -118, 76, 15, -30, 57, 100, 105, -2, 122, 119, -42, -103, 88, 117, -51, -105, -107, -101, 36, 122, 42,
            7, -89, -119, -85, -33, -99, -18, -95, 58, 47, -115, -74, 73, -24, 70, 119, -28, 84, 1, -98, -11, 88, -35,
            5, 28, -65, -91, -49, 33, -18, 88, -126, 87, 107, 79, -110, 105, -49 };

    /**
     * Delegates to CertificateFactory.getInstance; getSignature obtains its X.509 factory only
     * through this field.
     */
    private static final CertificateFactoryWrapper CERTIFICATE_FACTORY_WRAPPER = new CertificateFactoryWrapper() {
        @Override
        public CertificateFactory getInstance(final String type) throws CertificateException {
            return CertificateFactory.getInstance(type);
        }
    };

    /**
     * Null until isLiveKey finds this app's own signature among the known arrays. From then on it
     * holds Live or Test for the rest of the process, and nothing here resets it.
     */
    private static CertificationKey sCertificationKey;

    /**
     * Must run while serving an incoming Binder call, since isValid reads Binder.getCallingUid();
     * outside a transaction that returns this process's own uid. A rejected caller sees the
     * failure as a RemoteException.
     */
    static void validateCertificate(final Context context) throws RemoteException {
        if (!isValid(context)) {
            throw new RemoteException("Invalid certificate");
        }
    }

    private static boolean isLiveKey(final Context context,
                                     final PackageManager pm) {
        // A cached answer skips the package lookup and the VUConfig check on later calls.
        if (null != sCertificationKey) {
            return sCertificationKey == CertificationKey.Live;
        }
        String currentPackage = context.getPackageName();
        byte[] signature = getSignature(pm, currentPackage);
        if (signature != null) {
            byte[] checkTarget;
            // Which live array counts for this app depends on VUConfig.isLocatedInVuc(). An app
            // signed with the other live array fails the comparison below and is classed Test.
            if(VUConfig.getInstance(context).isLocatedInVuc()) {
                checkTarget = VU_LIVE_SIGNATURE;
            } else {
                checkTarget = LIVE_SIGNATURE;
            }
            if (Arrays.equals(checkTarget, signature)) {
                sCertificationKey = CertificationKey.Live;
            } else {
                sCertificationKey = CertificationKey.Test;
            }
        }

        // If this app's signature matched none of the four arrays, signature is null and nothing
        // is cached. The method then returns false and repeats the lookup on the next call.
        return sCertificationKey == CertificationKey.Live;
    }

    private static boolean isValid(final Context context) {
        boolean ret = true;
        PackageManager pm = context.getPackageManager();
        int uid = Binder.getCallingUid();
        String[] packages = pm.getPackagesForUid(uid);

        if (packages != null && packages.length > 0) {
            // A uid can be shared by several packages; only the first one returned is checked.
            String clientPackage = packages[0];
            byte[] rawData = getSignature(pm, clientPackage);
            // Either live array admits the client regardless of how this app is signed. rawData is
            // null when the client matches none of the arrays; Arrays.equals then yields false
            // here and below, so such a client is rejected.
            if ((!Arrays.equals(LIVE_SIGNATURE, rawData)) && (!Arrays.equals(VU_LIVE_SIGNATURE, rawData))) {
                // Reached only for clients that are not live-signed, so this app's own signature
                // is looked up only when it can change the outcome.
                boolean isLive = isLiveKey(context, pm);
                // A live-signed service accepts only live-signed clients
                if (isLive || ((!Arrays.equals(TEST_SIGNATURE, rawData)) && (!Arrays.equals(VU_TEST_SIGNATURE, rawData)))) {
                    // For example, a test-signed client calling a test-signed app keeps ret true,
                    // while the same client calling a live-signed app ends up here.
                    ret = false;
                }
            }
        } else {
            Logger.e("There is no package");
            ret = false;
        }
        return ret;
    }

    private static byte[] getSignature(final PackageManager pm,
                                       final String packageName) {
        byte[] signature = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // GET_SIGNATURES yields the package's signing certificates; each is parsed as
                // X.509 so its signature bytes can be compared.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                CertificateFactory factory = CERTIFICATE_FACTORY_WRAPPER.getInstance("X.509");
                for (Signature s : packageInfo.signatures) {
                    X509Certificate cert = (X509Certificate)factory.generateCertificate(
                                                                                        new ByteArrayInputStream(s.toByteArray()));
                    signature = cert.getSignature();
                    // The first certificate whose signature bytes equal any of the four arrays
                    // wins and ends the loop.
                    if (Arrays.equals(LIVE_SIGNATURE, signature) || Arrays.equals(TEST_SIGNATURE, signature)
                            || Arrays.equals(VU_TEST_SIGNATURE, signature) || Arrays.equals(VU_LIVE_SIGNATURE, signature)) {
                        break;
                    } else {
                        // Resetting on a miss keeps the bytes of a non-matching last certificate
                        // from being returned.
                        signature = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Lookup and parsing failures are only logged. The result stays null, which
                // callers treat like an unrecognised signature.
                Logger.e("package " + packageName + " is not found: " + e.getMessage());
            } catch (CertificateException e) {
                Logger.e(e.getClass().getSimpleName() + " occurred: " + e.getMessage());
            }
        }

        return signature;
    }

    interface CertificateFactoryWrapper {
        CertificateFactory getInstance(String type) throws CertificateException;
    }

    /**
     * Holds the result cached in sCertificationKey, where a null field means the classification is
     * not yet known.
     */
    private enum CertificationKey {
        Live, Test,
    }

    interface VUConfigWrapper {
        String getKamajiEnv(Context context);

        String getNpEnv(Context context);

        boolean getIgnoreSignatureCheckSetting(Context context);
    }

}
