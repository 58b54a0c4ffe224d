package com.draratro.snei.vu.vuplugin.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.draratro.snei.vu.vuplugin.ResUtil;
import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.util.Locale;

/**
 * This class is to define operator specific elements.
 * Just add here public functions for operator specific strings, ...
 * and do not hardcode them.
 */
public class VUConfig {
    private static final String PACKAGE_NAME_VUC = "com.draratro.snei.vu";
    
    public static final String NP_ENV_NP = "np";
    public static final String NP_ENV_MGMT = "mgmt";
    public static final String NP_ENV_E1 = "e1-np";
    public static final String NP_ENV_E2 = "e2-np";

    public static final String KAMAJI_ENV_NP = "np";
    public static final String KAMAJI_ENV_E1 = "e1-np";
    public static final String KAMAJI_ENV_E2 = "e2-np";
    public static final String KAMAJI_ENV_D1 = "d1-np";

    private static final String DEFAULT_NP_ENV = NP_ENV_NP;
    private static final String DEFAULT_KAMAJI_ENV = KAMAJI_ENV_NP;

    /**
     * Application context is set.
     */
    private final Context mContext;
    
    private static VUConfig sInstance;

    private VUConfig(Context context) {
        mContext = context;
    }
    
    /**
     * The first non-null context is kept for the process, and later arguments are ignored. A null
     * context only throws on the first call. The debug settings singleton is created here with the
     * same context.
     */
    public static synchronized VUConfig getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null.");
            }
            DebugModeSettings.getInstanceSync(context);
            sInstance = new VUConfig(context);
        }
        return sInstance;
    }

    /**
     * Only "user" builds count as commercial. Eng and userdebug builds allow the debug overrides.
     */
    public static boolean commercialMode() {
        if (Build.TYPE.equals("user")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return True if this {@link Context} is belongs to vuc.
     */
    public boolean isLocatedInVuc() {
        boolean inVuc = false;
        // Exact, case-sensitive package name comparison.
        if (PACKAGE_NAME_VUC.equals(mContext.getPackageName())) {
            inVuc = true;
        }
        return inVuc;
    }

    /**
     * The check depends on whether com.draratro.snei.amsharedlib is available
     * as a system shared library.
     *
     * @return True if npam is supported.
     */
    public boolean isNpamSupported() {
        boolean enabled = false;
        final PackageManager pm = mContext.getPackageManager();
        final String[] libraryNames = pm.getSystemSharedLibraryNames();
        for (String name : libraryNames) {
            // The library name is matched ignoring case.
            if ("com.draratro.snei.amsharedlib".equalsIgnoreCase(name)) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    /**
     * Returns NP-ENV depending on the build variant and the key type (red or brown phone).
     * In non-commercial mode the debug setting overrides it when set.
     * @return NP-ENV
     */
    public String getNpEnv() {
        // "np" is kept when the build type is none of eng, userdebug or user. The DRM key type
        // chooses between the red and brown resources.
        String npEnv = DEFAULT_NP_ENV;

        // Locale.ENGLISH keeps lowercasing independent of the device locale.
        final String variant = Build.TYPE.toLowerCase(Locale.ENGLISH);
        if (isRedPhone()) {
            // Red-van
            if (variant.equals("eng")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_eng");
            } else if (variant.equals("userdebug")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_userdebug");
            } else if (variant.equals("user")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_user");
            }
        } else {
            // Brown-van
            if (variant.equals("eng")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_eng");
            } else if (variant.equals("userdebug")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_userdebug");
            } else if (variant.equals("user")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_user");
            }
        }

        // The debug override is applied last and only outside user builds. An empty or null
        // override is ignored.
        if (!commercialMode()) {
            String debugEnv = DebugModeSettings.getInstanceSync(mContext).getNpEnv();
            if (!TextUtils.isEmpty(debugEnv)) {
                npEnv = debugEnv;
            }
        }
        return npEnv;
    }

    /**
     * Only "e1-np" and "e2-np" carry over. Any other NP env, including "mgmt" and custom resource
     * or debug values, maps to "np". This method never returns "d1-np".
     */
    public String getKamajiEnv() {
        String kamajiEnv = DEFAULT_KAMAJI_ENV;
        String npEnv = getNpEnv();

        if (!KAMAJI_ENV_NP.equals(npEnv)) {
            if (KAMAJI_ENV_E1.equals(npEnv)) {
                kamajiEnv = KAMAJI_ENV_E1;
            } else if (KAMAJI_ENV_E2.equals(npEnv)) {
                kamajiEnv = KAMAJI_ENV_E2;
            }
        }
        return kamajiEnv;
    }

    /**
     * @return True if this device is red phone. If {@link DrmInfoRetriever#getKeyType()}
     *         is not retrieved, it returns FALSE.
     */
    private boolean isRedPhone() {
        // Red only when the key type is exactly "LIVE". A null or any other value gives brown.
        boolean res = true;
        final String keyType = DrmInfoRetriever.getInstanceForMarlin().getKeyType();
        final String KEYTYPE_LIVE = "LIVE";
        if (!KEYTYPE_LIVE.equals(keyType)) {
            res = false;
        }
        return res;
    }

    /**
     * Used when the window manager or the display is unavailable.
     */
    private static final String DEFAULT_XMEDIA_INFO = "XPERIA/480x854";

    public String getXMediaInfo() {
        String xMediaInfo = DEFAULT_XMEDIA_INFO;
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display disp = wm.getDefaultDisplay();
            if (disp != null) {
                final Point point = new Point();
                disp.getSize(point);

                final int width = point.x;
                final int height = point.y;
                // The format must take two %s arguments. A 1920x1080 landscape display is passed
                // as "1080" then "1920".
                final String format = ResUtil.getString(mContext, "x_media_info");
                // The shorter side is always given first.
                if (width < height) {
                    xMediaInfo = String.format(format, String.valueOf(width), String.valueOf(height));
                } else {
                    xMediaInfo = String.format(format, String.valueOf(height), String.valueOf(width));
                }
            }
        }
        return xMediaInfo;
    }

    /**
     * Geo filter is disabled when both of the following conditions are met.
     * -Not in commercial mode
     * -GEO filter ignore setting is ON
     *
     * @return TRUE ... Geo filter enabled
     *         FALSE... Geo filter disabled
     */
    public boolean geoFilterEnabled() {
        // Enabled by default. It is disabled only outside user builds when the debug setting is
        // on.
        boolean enabled = true;
        if (!commercialMode()) {
            DebugModeSettings mgr = DebugModeSettings.getInstanceSync(mContext);
            if (mgr.getIgnoreGeoFilterSetting()) {
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Returns the country code of the SIM if possible.
     *
     * @return country code of the SIM, or that of the default Locale if not available.
     */
    public String getCountryCode() {
        // Falls back to the default locale's country when the SIM code is null or empty. That
        // country can itself be empty.
        String country = getSimCountryCode();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * Retrieves the country ISO code of the SIM card.
     * In non-commercial mode the debug setting overrides it when set.
     *
     * @return country code, or null.
     */
    private String getSimCountryCode() {
        TelephonyManager telManager =
                (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (telManager != null) {
            // The debug override, when set outside user builds, replaces the SIM value and is
            // uppercased with Locale.US.
            country = telManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
            if (!commercialMode()) {
                String countryCode = DebugModeSettings.getInstanceSync(mContext).getCountryCode();
                if (!TextUtils.isEmpty(countryCode)) {
                    country = countryCode;
                }
            }
        }
        return country;
    }

    /**
     * These fields are operator specific configurations.
     */
    public String getGlobalSettingsCategoryId() {
        return ResUtil.getString(mContext, "nsx_global_settings");
    }

    public String getStoreConfigCategoryId() {
        return ResUtil.getString(mContext, "nsx_store_config");
    }

    public int[] getBannerSpaceIds() {
        return ResUtil.getIntArray(mContext, "nsx_space_id_banner");
    }

    public String getServiceId() {
        return ResUtil.getString(mContext, "service_id");
    }

    public String getServiceIdForKamaji() {
        return ResUtil.getString(mContext, "service_id_for_kamaji");
    }

    public long getPlatformId() {
        final String platformId = ResUtil.getString(mContext, "platform_id");
        // Long.decode accepts decimal, "0x" or "#" hex, and leading-zero octal. "0x10" gives 16
        // and "010" gives 8. Non-numeric text throws NumberFormatException.
        return Long.decode(platformId);
    }

    public boolean isTestNpEnv() {
        boolean ret = true;
        final String npEnv = getNpEnv();
        // Anything other than "np" or "mgmt" counts as a test environment, including null.
        if (NP_ENV_NP.equals(npEnv) || NP_ENV_MGMT.equals(npEnv)) {
            ret = false;
        }
        return ret;
    }
}
