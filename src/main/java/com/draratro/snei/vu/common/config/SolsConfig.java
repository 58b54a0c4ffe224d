/*
 * Static configuration helpers that derive the network environment, device strings, feature
 * switches and URLs from the build type, app resources and device key or ID type. commercialMode,
 * which is true for "user" builds, acts as the gate. On other builds, DebugModeUtils settings can
 * override or disable most values. getNpEnv is central: Google Analytics, GRC URLs, isTestNpEnv
 * and the auto-test flag all depend on the environment it returns. The only mutable state is the
 * static sAutoTestRunning flag.
 */
package com.draratro.snei.vu.common.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.debugmodesettings.DebugModeUtils;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil;
import com.draratro.snei.vu.common.deviceidutil.DeviceInfoRetriever;
import com.velnenor.android.media.marlindrmlicenseservice.Constants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.UUID;

/**
* Configuration class for SOLS
*
**/


public class SolsConfig {
    private final static String CLASSNAME = "SolsConfig"; //$NON-NLS-1$
    private final static String DEFAULT_NP_ENV = "np"; //$NON-NLS-1$
    /**
     * Fallbacks used when getDeviceInfo returns an empty string, for example when the context or
     * display is unavailable.
     */
    private final static String DEFAULT_USER_AGENT = "XPERIA/480x854"; //$NON-NLS-1$
    private final static String DEFAULT_XMEDIA_INFO = "XPERIA/480x854"; //$NON-NLS-1$
    /**
     * Environment names compared against getNpEnv results; only np and mgmt count as production in
     * isTestNpEnv.
     */
    public static final String NP_ENV_NP = "np"; //$NON-NLS-1$
    public static final String NP_ENV_MGMT = "mgmt"; //$NON-NLS-1$
    public static final String NP_ENV_E2 = "e2-np"; //$NON-NLS-1$
    public static final String NP_ENV_E1 = "e1-np"; //$NON-NLS-1$
    public static final String KAMAJI_ENV_NP = "np"; //$NON-NLS-1$
    public static final String KAMAJI_ENV_D1 = "d1-np"; //$NON-NLS-1$
    public static final String KAMAJI_ENV_E1 = "e1-np"; //$NON-NLS-1$
    public static final String KAMAJI_ENV_E2 = "e2-np"; //$NON-NLS-1$
    private final static String OPERATION_MODE_XLARGE_SCREEN = "xlarge_screen"; //$NON-NLS-1$
    private final static String OPERATION_MODE_NORMAL_SCREEN = "normal_screen"; //$NON-NLS-1$

    /**
     * Process-wide flag written only by setIsAutoTestRunning and read only through
     * isAutoTestRunning, both gated by the same condition.
     */
    private static boolean sAutoTestRunning = false;

    /**
     * Because this constant is false, logEnabled returns false on every build type.
     */
    private final static boolean ENABLE_DEBUG_LOG = false;

    /**
     * True only when Build.TYPE is exactly "eng"; "userdebug" and "user" builds return false.
     */
    public static boolean debugEnabled() {
        boolean debugEnabled = false;
        if (Build.TYPE.equals("eng")) {//$NON-NLS-1$
            debugEnabled = true;
        }
        return debugEnabled;
    }

    /**
     * Only "user" builds are commercial; every debug override below applies on eng and userdebug
     * builds only.
     */
    public static boolean commercialMode() {
        boolean isCommercialMode = false;
        if (Build.TYPE.equals("user")) {//$NON-NLS-1$
            isCommercialMode = true;
        }
        return isCommercialMode;
    }

    public static boolean logEnabled() {
        return ENABLE_DEBUG_LOG && debugEnabled() ? true : false;
    }

    /**
     * Looks for a specific system shared library, compared case-insensitively, and treats a null
     * list as empty. A debug setting can switch support off on non-commercial builds but can never
     * switch it on.
     */
    public static boolean isNpamSupported(Context context) {
        boolean enabled = false;
        PackageManager pm = context.getPackageManager();
        String[] libraryNames = pm.getSystemSharedLibraryNames();
        // null when the device has no shared libraries
        for (String name : libraryNames == null ? new String[0] : libraryNames) {
            if ("com.draratro.snei.amsharedlib".equalsIgnoreCase(name)) {
                enabled = true;
                break;
            }
        }
        if (!SolsConfig.commercialMode() ) {
            if (DebugModeUtils.disableNpam(context)) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Enabled by default; only a debug setting on a non-commercial build turns it off.
     */
    public static boolean isStorageManagerSupported(Context context) {
        boolean enabled = true;
        if (!SolsConfig.commercialMode() ) {
            if (DebugModeUtils.disableStorageManager(context)) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Builds MediaDrm through reflection with the Marlin UUID from Constants. The do/while(false)
     * lets the success path break out. It returns null below SDK 18 or on any listed reflective
     * failure, each of which is logged. An exception thrown inside the MediaDrm constructor
     * arrives wrapped in InvocationTargetException.
     */
    public static Object getMediaDrmForMarlin() {
        Object mediaDrm = null;
        do {
            if (Build.VERSION.SDK_INT >= 18) { //JB_MR2
                Class<?> c;
                try {
                    c = Class.forName("android.media.MediaDrm");
                    Constructor<?> constructor = c.getDeclaredConstructor(UUID.class);
                    constructor.setAccessible(true);
                    UUID uuid = Constants.MBB_UUID;
                    mediaDrm = constructor.newInstance(uuid);
                    break;
                } catch (InvocationTargetException e) {
                    SolsLog.e("SOLS","InvocationTargetException:"+e.getMessage());
                } catch (ClassNotFoundException e) {
                    SolsLog.e("SOLS","ClassNotFoundException:"+e.getMessage());
                } catch (NoSuchMethodException e) {
                    SolsLog.e("SOLS","NoSuchMethodException:"+e.getMessage());
                } catch (InstantiationException e) {
                    SolsLog.e("SOLS","InstantiationException:"+e.getMessage());
                } catch (IllegalAccessException e) {
                    SolsLog.e("SOLS","IllegalAccessException:"+e.getMessage());
                }
            } else {
                SolsLog.e("SOLS", "SDK_INT = " + Build.VERSION.SDK_INT);
            }
        }while(false);

        return mediaDrm;
    }

    /**
     * On commercial builds, analytics is on only in the production "np" environment. Elsewhere it
     * needs the brown-phone debug setting and no running auto-test.
     */
    public static boolean isGoogleAnalyticsEnabled(Context context) {
        boolean isEnabled = false;
        if (SolsConfig.commercialMode()) {
            if (getNpEnv(context).equals(NP_ENV_NP)) {
                isEnabled = true;
            }
        }
        else {
            if (!isAutoTestRunning(context) &&
                DebugModeUtils.isGAEnabledOnBrownPhone(context))
            {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * GRCAction is a string resource ID, such as one from GRCActionType, whose text holds an {env}
     * placeholder.
     */
    public static String getUrlOfGRC(Context context, int GRCAction) {
        String url = context.getResources().getString(GRCAction);
        String npEnv = getNpEnv(context);
        if (npEnv.equals(NP_ENV_NP)) {
            // For np, the pattern removes "{env}" and the one character after it. For example,
            // "{env}.host" becomes "host".
            url = url.replaceAll("\\{env\\}.","");
        } else {
            try {
                // Other environments fill the placeholder, so "{env}.host" with e1-np becomes
                // "e1-np.host". If replacement fails, the template is returned unchanged after
                // logging.
                url = url.replaceAll("\\{env\\}",npEnv);
            } catch (Exception e) {
                SolsLog.e("SOLS","SolsConfigCannot convert");
            }
        }
        return url;
    }

    /**
     * A null context yields "np". Otherwise the value comes from one of six resources chosen by
     * red or brown phone and the eng, userdebug or user build type; any other build type keeps
     * "np".
     */
    public static String getNpEnv(Context context) {
        String npEnv = DEFAULT_NP_ENV;
        if(context != null){
            String variant = Build.TYPE.toLowerCase(Locale.ENGLISH);
            if (SolsConfig.isRedPhone(context)) {
                if (variant.equals("eng")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_red_eng);
                } else if (variant.equals("userdebug")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_red_userdebug);
                } else if (variant.equals("user")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_red_user);
                }
            } else { // Brown
                if (variant.equals("eng")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_brown_eng);
                } else if (variant.equals("userdebug")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_brown_userdebug);
                } else if (variant.equals("user")) { //$NON-NLS-1$
                    npEnv = context.getResources().getString(R.string.np_env_brown_user);
                }
            }

            // On non-commercial builds, a non-empty debug environment replaces the resource value
            // entirely, which lets testers point at any environment name.
            if (!SolsConfig.commercialMode() ) {
                String debugEnv = DebugModeUtils.getNpEnv(context);
                if (debugEnv != null && debugEnv.length() > 0) {
                    npEnv = debugEnv;
                }
            }
        }
        return npEnv;
    }

    /**
     * A TEST key means not red. With an UNKNOWN or missing key, the device ID type decides, and
     * test ID types mean not red. Any other key type, or a null device ID, is treated as red.
     */
    public static boolean isRedPhone(Context context) {
        // Judge red phone by check key info
        DeviceInfoRetriever.KeyType key = DeviceInfoRetriever.getKeyType(context);
        if (key == DeviceInfoRetriever.KeyType.TEST) {
            return false;
        } else if (key == DeviceInfoRetriever.KeyType.UNKNOWN
                || key == DeviceInfoRetriever.KeyType.NO_KEY) {
            String deviceId = DeviceIdUtil.getDeviceId(context);
            if (deviceId != null) {
                DeviceIdUtil.IdType idType = DeviceIdUtil.getType(deviceId);
                switch (idType) {
                    case IMEI_TEST:
                    case MEID_TEST:
                    case MULTIPLE_MEID_TEST:
                    case NO_TYPE_TEST:
                        return false;
                    default:
                        return true;
                }
            }
        }
        // Maybe operator key, red phone
        return true;
    }

    public static String getXMediaInfo(Context context) {
        String xMediaInfo = getDeviceInfo(context, R.string.x_media_info);
        // An empty result means no display information was available, so the fixed default string
        // is used.
        if (xMediaInfo.length() <= 0) {
            xMediaInfo = DEFAULT_XMEDIA_INFO;
        }
        return xMediaInfo;
    }

    public static String getUserAgent(Context context) {
        String userAgent = getDeviceInfo(context, R.string.user_agent);
        if (userAgent.length() <= 0) {
            userAgent = DEFAULT_USER_AGENT;
        }
        return userAgent;
    }

    /**
     * Formats the resource template with the smaller dimension first so the result is the same in
     * either orientation. For example, a 1920x1080 landscape size gives ("1080", "1920"). On
     * non-commercial builds, a non-empty custom platform type replaces the whole formatted string.
     */
    private static String getDeviceInfo(Context context, int resId) {
        String ret = ""; //$NON-NLS-1$

        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display disp = wm.getDefaultDisplay();
                if (null != disp) {
                    // Ensure screen height and width are always ordered from lesser value to
                    // greater value
                    final Point point = new Point();
                    disp.getSize(point);
                    final int width = point.x;
                    final int height = point.y;

                    final String format = context.getResources().getString(resId);
                    if (width < height) {
                        ret = String.format(format, String.valueOf(width), String.valueOf(height));
                    } else {
                        ret = String.format(format, String.valueOf(height), String.valueOf(width));
                    }

                    if (!SolsConfig.commercialMode() ) {
                        String platformType = DebugModeUtils.getCustomPlatformType(context);
                        if (platformType != null && !"".equals(platformType)) {
                            ret = platformType;
                        }
                    }
                }
            }
        }

        return ret;
    }

    public static boolean geoFilterEnabled(Context context) {
        boolean enabled = true;
        if (!SolsConfig.commercialMode()){
            // The context check means a null context leaves filtering on even on debug builds.
            if (context != null && DebugModeUtils.getIgnoreGeoFilterSetting(context)) {
                enabled = false;
            }
        }
        return enabled;
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is upper-cased with Locale.ENGLISH so that locale-specific casing rules
        // cannot alter it; the debug override below is used as given.
        String country = telManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);

        if (!SolsConfig.commercialMode() ) {
            // Country Code change utility for debugging
            String debugValue = DebugModeUtils.getCountryCode(context);
            if (debugValue != null && debugValue.length() > 0) {
                country = debugValue;
            }
        }
        return country;
    }

    public static String getProductUrl(Context context) {
        return context.getResources().getString(R.string.product_url);
    }

    public static String getDeepLinkPsnsUri(Context context) {
        return context.getResources().getString(R.string.deep_link_psns_url);
    }

    public static String getDeepLinkHttpUrl(Context context) {
        String url = context.getResources().getString(R.string.deep_link_http_url);
        if (!SolsConfig.commercialMode() ) {
            // utility for debugging
            String debugUrl = DebugModeUtils.getDeepLinkUrl(context);
            // A non-empty debug URL replaces the resource URL only on non-commercial builds.
            if (debugUrl.length() > 0) {
                url = debugUrl;
            }
        }
        return url;
    }

    /**
     * Unrecognized resource values fall back to NORMAL_SCREEN, the same as the explicit
     * normal_screen value.
     */
    public static OperationMode getOperationMode(Context context) {
        OperationMode ret = OperationMode.NORMAL_SCREEN;
        final String mode = context.getResources().getString(R.string.operation_mode); //$NON-NLS-1$
        if (OPERATION_MODE_NORMAL_SCREEN.equals(mode)) {
            ret = OperationMode.NORMAL_SCREEN;
        } else if (OPERATION_MODE_XLARGE_SCREEN.equals(mode)) {
            ret = OperationMode.XLARGE_SCREEN;
        }

        return ret;
    }

    public static String getGlobalSettingsCategoryId(Context context, String countryCode) {
        // The country code fills the format argument of the resource string.
        return context.getResources().getString(R.string.nsx_global_settings, countryCode);
    }

    public static String getStoreConfigCategoryId(Context context, String countryCode) {
        return context.getResources().getString(R.string.nsx_store_config, countryCode);
    }

    public static int[] getBannerSpaceIds(Context context) {
        return context.getResources().getIntArray(R.array.nsx_space_id_banner);
    }

    public static String getServiceId(Context context) {
        final String serviceId = context.getResources().getString(R.string.service_id);

        return serviceId;
    }

    public static String getServiceIdForKamaji(Context context) {
        final String serviceId = context.getResources().getString(R.string.service_id_for_kamaji);

        return serviceId;
    }

    public static long getPlatformId(Context context) {
        final String platformId = context.getResources().getString(R.string.platform_id);
        // Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "0x10" yields
        // 16; a malformed value throws NumberFormatException.
        final Long platformIdLong = Long.decode(platformId);

        return platformIdLong;
    }

    // This method is used to check whether the NP Environment is test (e.g.
    // e2-np, e1-np, d1-np) or product (np, mgmt)
    public static boolean isTestNpEnv(Context context) {
        // Any environment other than np or mgmt, including a custom debug value, counts as a test
        // environment.
        boolean ret = true;
        String npEnv = getNpEnv(context);

        if (NP_ENV_NP.equals(npEnv) || NP_ENV_MGMT.equals(npEnv)) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    // Notify whether AutoTest(espresso,uiautomator) is running
    public static void setIsAutoTestRunning(boolean isRunning, Context context) {
        // The flag is ignored only on a commercial build running against "np", so production
        // configuration cannot be switched into auto-test mode.
        if (!SolsConfig.commercialMode() ||
            !SolsConfig.getNpEnv(context).equals(SolsConfig.NP_ENV_NP)) {
            sAutoTestRunning = isRunning;
        }
    }

    // Check whether AutoTest(espresso,uiautomator) is running
    public static boolean isAutoTestRunning(Context context) {
        // Uses the same gate as the setter; under a commercial build with "np" it always returns
        // false regardless of the stored flag.
        return
            !SolsConfig.commercialMode() ||
            !SolsConfig.getNpEnv(context).equals(SolsConfig.NP_ENV_NP) ? sAutoTestRunning : false;
    }

    /**
     * String resource IDs for URL templates, meant to be passed as GRCAction to getUrlOfGRC.
     */
    public static class GRCActionType {
        public static final int CREATE_ACCOUNT = R.string.grc_url_create_account;
        public static final int CREATE_ACCOUNT_WITHOUT_BILLING = R.string.grc_url_create_account_without_billing;
        public static final int EDIT_BILLING = R.string.grc_url_edit_billing;
        public static final int FORGOT_PASSWORD = R.string.grc_url_forgot_password;
        public static final int ACCOUNT_MANAGEMENT = R.string.grc_url_account_management;
        public static final int REDEMPTION_VOUCHER_CODE = R.string.grc_url_redemption_voucher_code;
        public static final int LEGAL_TERMS = R.string.grc_url_legal_terms;
        public static final int TERMS_OF_SERVICE = R.string.grc_url_terms_of_service;
        public static final int PRIVACY_POLICY = R.string.grc_url_privacy_policy;
        public static final int HEALTH_WARNINGS = R.string.grc_url_health_warnings;
        public static final int SELECT_PAYMENT_METHOD = R.string.grc_url_select_payment_method;
        public static final int UIDSUPPORT_PUT_INFO = R.string.grc_url_uidsupport_put_info;
    }

    /**
     * Screen class chosen by getOperationMode from the operation_mode resource.
     */
    public enum OperationMode {
        NORMAL_SCREEN, XLARGE_SCREEN,
    }

}
