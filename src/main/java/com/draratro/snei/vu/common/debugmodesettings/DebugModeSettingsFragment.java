/*
 * Preference screen for debug options that loads its layout from an XML resource, shows current
 * values as summaries and records which edits need the app restarted. Edits arrive through
 * onSharedPreferenceChanged, which sets mIsForceExit and sometimes mDeleteAccount; in onPause
 * those flags delete the stored sign-in ID and kill the app's processes. Date and time taps go
 * through the host activity's dialog mechanism, which calls back into onCreateDialogFragment.
 * Picker results are saved as millisecond longs and shown with a GMT offset and zone name. reset
 * restores defaults and re-runs initialize to refresh the summaries.
 */
package com.draratro.snei.vu.common.debugmodesettings;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DebugModeSettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    /**
     * Dialog ids passed to showDialogIfPossible and matched again in onCreateDialogFragment.
     */
    private static final int DIALOG_DATEPICKER = 0;
    private static final int DIALOG_TIMEPICKER = 1;

    /**
     * Component ids for getVersion, each paired there with one of the package names below.
     */
    private static final int COMPONENTS_VDS = 1;
    private static final int COMPONENTS_MOVIE = 4;
    private static final int COMPONENTS_NPAM = 5;

    private static final String PACKAGENAME_VDS = "com.draratro.snei.vu";
    private static final String PACKAGENAME_MOVIE = "com.sonyericsson.video";
    private static final String PACKAGENAME_NPAM = "com.draratro.snei.np.android.account";

    /**
     * Set in onAttach only when the host is a DebugModeSettingsActivity and cleared in onDetach;
     * used as the Context for the utilities, toasts and dialogs.
     */
    private DebugModeSettingsActivity mActivity;

    private EditTextPreference mNpEnv;
    private Preference mNpEnvNpam;
    private CheckBoxPreference mNavOnlyEnv;
    private Preference mAdClockDate;
    private Preference mAdClockTime;
    private CheckBoxPreference mIgnoreGeoFilter;
    private CheckBoxPreference mIgnoreSigCheckForBeacon;
    private EditTextPreference mCountry;
    private CheckBoxPreference mAcceptanceOfEula;
    private ListPreference mPlatformType;
    private ListPreference mUpdateControl;
    private Preference mVDSVersion;
    private Preference mMovieVersion;
    private Preference mNpamVersion;
    private Preference mSystemInformation;
    private Preference mClearGuestData;
    private Preference mClearUserData;
    private CheckBoxPreference mUseDummyDuid;
    private CheckBoxPreference mDeepLinkDomain;
    private CheckBoxPreference mNotUseNpam;
    private CheckBoxPreference mGATrackingAlwaysSend;
    private ListPreference mRestrictedWifiOnlyPreview;
    private ListPreference mRestrictedWifiOnlyCommercial;

    /**
     * Set by onSharedPreferenceChanged or by the clear-data taps and never set back to false here;
     * onPause reads it to decide whether to kill the app's processes.
     */
    private boolean mIsForceExit = false;

    /**
     * Takes effect only together with mIsForceExit: onPause then deletes the stored sign-in ID
     * before killing processes.
     */
    private boolean mDeleteAccount = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DebugModeSettingsActivity) {
            mActivity = (DebugModeSettingsActivity) activity;
        }
    }

    @Override
    public void onDetach(){
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before initialize, since every findPreference there looks up a
        // key defined in that resource.
        addPreferencesFromResource(R.xml.debugmode_pref);
        initialize();
        updateDateAndTimeUI();
    }

    /**
     * Binds each field to its preference by key and sets the summaries from DebugModeUtils and the
     * installed package versions; reset calls it again to refresh those summaries. Keys and casts
     * must match the XML, or findPreference returns null or the cast fails.
     */
    private void initialize() {
        mNpEnv = (EditTextPreference) findPreference("np_env");
        // URI keyboard for the environment field; the country field below forces capital letters.
        mNpEnv.getEditText().setInputType(
              InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        mNpEnvNpam = findPreference("np_env_npam");
        mNavOnlyEnv = (CheckBoxPreference) findPreference("nav_only_np");
        mAdClockDate = findPreference("ad_clock_date");
        mAdClockTime = findPreference("ad_clock_time");
        mIgnoreGeoFilter =
                (CheckBoxPreference) findPreference("ignore_geofilter");
        mIgnoreSigCheckForBeacon =
                (CheckBoxPreference) findPreference(
                        "ignore_signature_check_for_beacon");
        mCountry = (EditTextPreference) findPreference("country");
        mCountry.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        mAcceptanceOfEula = (CheckBoxPreference)
                findPreference("acceptance_of_eula");
        mPlatformType = (ListPreference) findPreference("platform_type");
        mUpdateControl = (ListPreference) findPreference("update_control");
        mVDSVersion = findPreference("vds_version");
        mMovieVersion = findPreference("movie_version");
        mNpamVersion = findPreference("npam_version");
        mSystemInformation = findPreference("system_information");
        mClearGuestData = findPreference("clear_guest_data");
        mClearUserData = findPreference("clear_user_data");
        mUseDummyDuid = (CheckBoxPreference) findPreference("dummy_duid");
        mDeepLinkDomain = (CheckBoxPreference) findPreference("deep_link_domain");
        mNotUseNpam = (CheckBoxPreference) findPreference("not_use_npam");
        mGATrackingAlwaysSend = (CheckBoxPreference) findPreference(
                "ga_tracking_always_send");
        mRestrictedWifiOnlyPreview = (ListPreference) findPreference(
                "restricted-to-wifionly-preview");
        mRestrictedWifiOnlyCommercial = (ListPreference) findPreference(
                "restricted-to-wifionly-commercial");

        mNpEnv.setSummary("NP Environment: " + DebugModeUtils.getNpEnv(mActivity));
        mCountry.setSummary("Country Code: " + DebugModeUtils.getCountryCode(mActivity));
        mPlatformType.setSummary(DebugModeUtils.getCustomPlatformType(mActivity));
        mUpdateControl.setSummary(DebugModeUtils.getUpdateControl(mActivity));
        mVDSVersion.setSummary(getVersion(COMPONENTS_VDS, mActivity));
        mMovieVersion.setSummary(getVersion(COMPONENTS_MOVIE, mActivity));
        mNpamVersion.setSummary(getVersion(COMPONENTS_NPAM, mActivity));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so changes made while paused don't
        // set the exit flags.
        SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
        if (pref != null) {
            pref.registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Rebuilds the date and time summaries from the stored millisecond values. A stored -1 means
     * never set, and that summary is left as it is. Both values reuse one Calendar, and
     * setTimeInMillis overwrites it before each use.
     */
    private void updateDateAndTimeUI() {
        java.text.DateFormat shortDateFormat =
                android.text.format.DateFormat.getDateFormat(mActivity);
        Calendar c = Calendar.getInstance();
        SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
        if (pref != null) {
            long date =
                    pref.getLong("ad_clock_date", -1);
            if (date != -1) {
                c.setTimeInMillis(date);
                mAdClockDate.setSummary(shortDateFormat.format(c.getTime())
                       + getTimeZoneText());
            }
            long time = pref.getLong("ad_clock_time",
                       -1);
            if (time != -1) {
                c.setTimeInMillis(time);
                mAdClockTime.setSummary(android.text.format.DateFormat
                        .getTimeFormat(mActivity).format(c.getTime())
                        + getTimeZoneText());
            }
        }
    }

    /**
     * Builds the suffix for the summaries with a leading newline, so it sits on its own line, e.g.
     * GMT+05:30 followed by a comma and the long zone name. The DST saving is added only while
     * daylight time is in effect now, and the same flag picks the daylight or standard display
     * name.
     */
    private String getTimeZoneText() {
        // Current GMT offset followed by the long time zone name.
        TimeZone tz = java.util.Calendar.getInstance().getTimeZone();
        boolean daylight = tz.inDaylightTime(new Date());
        StringBuilder sb = new StringBuilder();

        int offset = tz.getRawOffset();
        if (daylight) {
            offset += tz.getDSTSavings();
        }

        sb.append(formatOffset(offset)).append(", ").append(
                tz.getDisplayName(daylight, TimeZone.LONG));
        return "\n" + sb.toString();
    }

    /**
     * Turns a millisecond offset into a nine-character GMT+hh:mm form. Example: 19800000 ms is 330
     * minutes, so 5 hours and 30 minutes, giving GMT+05:30; -18000000 ms writes '-' and gives
     * GMT-05:00. The sign is written first and the value made positive, so the digit maths works
     * on a non-negative number.
     */
    private char[] formatOffset(int off) {

        int minutesOffset = off / 1000 / 60;
        char[] buf = new char[9];
        buf[0] = 'G';
        buf[1] = 'M';
        buf[2] = 'T';
        if (minutesOffset < 0) {
            buf[3] = '-';
            minutesOffset = -minutesOffset;
        } else {
            buf[3] = '+';
        }

        int hours = minutesOffset / 60;
        int minutes = minutesOffset % 60;

        buf[4] = (char) ('0' + hours / 10);
        buf[5] = (char) ('0' + hours % 10);

        buf[6] = ':';

        buf[7] = (char) ('0' + minutes / 10);
        buf[8] = (char) ('0' + minutes % 10);

        return buf;
    }

    /**
     * Maps a component id to its package and returns that package's versionName; an unknown id or
     * a package that isn't installed yields an empty string.
     */
    private static String getVersion(int target, Context context) {

        /** Get installed version of the component **/
        final PackageManager pm = context.getPackageManager();
        String packageName = "";
        String ret = "";
        switch (target) {
            case COMPONENTS_VDS:
                packageName = PACKAGENAME_VDS;
                break;
            case COMPONENTS_MOVIE:
                packageName = PACKAGENAME_MOVIE;
                break;
            case COMPONENTS_NPAM:
                packageName = PACKAGENAME_NPAM;
                break;
            default:
                break;
        }
        if (!"".equals(packageName)) {
            try {
                final PackageInfo info = pm.getPackageInfo(packageName,
                        0);
                ret = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // do nothing. return initial value
            }
        }
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
        if (pref != null) {
            pref.unregisterOnSharedPreferenceChangeListener(this);
        }

        // Launches from instrumentation tests carry this category, and for them the delete and
        // kill steps below are skipped.
        Set<String> categories = mActivity.getIntent().getCategories();
        if (categories != null) {
            for (String category : categories) {
                if (category.equals(Intent.CATEGORY_FRAMEWORK_INSTRUMENTATION_TEST)) {
                    // If it is running in the test mode, do nothing.
                    return;
                }
            }
        }

        if (mIsForceExit) {
            // Delete Account
            if (mDeleteAccount) {
                SolsSettingsMgr.deleteSignInID(mActivity);
            }

            // Walks the running processes and kills the two helper processes as soon as they are
            // found by name.
            ActivityManager am =
                    (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appList = null;
            appList = am.getRunningAppProcesses();
            if (appList != null) {
                int vu_app_pid = 0;
                for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
                    if (appInfo.processName.equals("com.draratro.snei.vu")) {
                        vu_app_pid = appInfo.pid;
                    } else if (appInfo.processName.equals("com.draratro.snei.vu.contentsmonitor")) {
                        android.os.Process.killProcess(appInfo.pid);
                    } else if (appInfo.processName.equals("com.draratro.snei.vu.vuplugin")) {
                        android.os.Process.killProcess(appInfo.pid);
                    } else {
                        // do nothing
                    }

                }
                // The main process's pid is kept and killed after the loop, so the helper
                // processes are handled before it; 0 means it wasn't found.
                if (vu_app_pid != 0) {
                    android.os.Process.killProcess(vu_app_pid);
                }
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        // Dialogs go through the activity, which later calls back into onCreateDialogFragment with
        // this id.
        if (preference == mAdClockDate) {
            mActivity.showDialogIfPossible(DIALOG_DATEPICKER);
        } else if (preference == mAdClockTime) {
            mActivity.showDialogIfPossible(DIALOG_TIMEPICKER);
        } else if (preference == mSystemInformation) {
            Intent intent = new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS);
            startActivity(intent);
        } else if (preference == mClearGuestData) {
            // When isNpamSupported is true, clearing is left to the system app-details screen for
            // the account package; otherwise the two flags defer the sign-in deletion and process
            // kill to onPause.
            if (SolsConfig.isNpamSupported(mActivity)){
                try {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package",
                            "com.draratro.snei.np.android.account", null));
                    startActivity(intent);
                } catch (Exception e) {
                    String toastString = "AccountManager may not be installed.";
                    Toast toast = Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                // Handle guest data clearing
                mIsForceExit = true;
                mDeleteAccount = true;
                String toastString = "Guest Data will be cleared after you press back key";
                Toast toast = Toast.makeText(mActivity, toastString, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (preference == mClearUserData) {
            // Same split as the guest-data case, but the supported path opens the system sync
            // settings.
            if (SolsConfig.isNpamSupported(mActivity)) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_SYNC_SETTINGS);
                startActivity(intent);
            } else {
                // Handle user data clearing.
                mIsForceExit = true;
                mDeleteAccount = true;
                String toastString =
                        "User Data will be cleared after you press back key";
                Toast toast = Toast
                        .makeText(mActivity, toastString, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (preference == mNpEnvNpam) {
            // The package is checked first, so the explicit launch of its debug activity is tried
            // only when that package is present.
            if (isAppInstalled(mActivity, "com.draratro.snei.np.android.account.prefs")) {
                Intent intent = new Intent();
                intent.setClassName("com.draratro.snei.np.android.account.prefs",
                        "com.draratro.snei.np.android.account.prefs.DebugSettingsActivity");
                startActivity(intent);
            } else {
                Toast toast = Toast.makeText(mActivity,
                        "Please install AccountManager Setting", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // Returning false lets the default handling continue, so check boxes still toggle and edit
        // dialogs still open.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        // np_env, country, nav_only_np, dummy_duid and the two Wi-Fi restriction keys set both
        // flags, so onPause deletes the sign-in ID and kills processes. update_control,
        // platform_type, ignore_geofilter, ignore_signature_check_for_beacon, not_use_npam and
        // ga_tracking_always_send set only mIsForceExit. Other keys, such as acceptance_of_eula or
        // deep_link_domain, change nothing.
        if (key.equals("np_env")) {
            String value = sharedPreferences.getString(key, null);
            if (value != null) {
                mNpEnv.setSummary("NP Environment: " + value);
            }
            mIsForceExit = true;
            mDeleteAccount = true;
        } else if (key.equals("country")) {
            String value = sharedPreferences.getString(key, null);
            if (value != null) {
                mCountry.setSummary("Country Code: " + value);
            }
            mIsForceExit = true;
            mDeleteAccount = true;
        } else if (key.equals("nav_only_np")) {
            mIsForceExit = true;
            mDeleteAccount = true;
        } else if (key.equals("update_control")) {
            // The default expression null + "" is the string "null", so a missing key shows that
            // text as the summary.
            mUpdateControl.setSummary(sharedPreferences.getString(key, null + ""));
            mIsForceExit = true;
        } else if (key.equals("platform_type")) {
            mPlatformType.setSummary(sharedPreferences.getString(key, null + ""));
            mIsForceExit = true;
        } else if (key.equals("dummy_duid")) {
            mIsForceExit = true;
            mDeleteAccount = true;
        } else if (key.equals("restricted-to-wifionly-preview")
                || key.equals("restricted-to-wifionly-commercial")) {
            mIsForceExit = true;
            mDeleteAccount = true;
        } else if (key.equals("ignore_geofilter")) {
            mIsForceExit = true;
        } else if (key.equals("ignore_signature_check_for_beacon")) {
            mIsForceExit = true;
        } else if (key.equals("not_use_npam")) {
            mIsForceExit = true;
        } else if (key.equals("ga_tracking_always_send")) {
            mIsForceExit = true;
        } else {
            // Nothing to do.
        }
    }

    /**
     * Stores today's date with the chosen hour and minute. Seconds and milliseconds keep their
     * current values because the Calendar isn't cleared. Only the hour and minute are read back,
     * by the time format in updateDateAndTimeUI and by the time picker.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (null != mActivity) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);

            long when = c.getTimeInMillis();

            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(mActivity);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("ad_clock_time", when);
            editor.apply();
            updateDateAndTimeUI();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        if (null != mActivity) {
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field first, so the stored value is local midnight of the
            // chosen day; MONTH is 0-based, as DatePicker reports it, so 0 is January.
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            long when = c.getTimeInMillis();

            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(mActivity);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong("ad_clock_date", when);
            editor.apply();
            updateDateAndTimeUI();
        }
    }

    /**
     * Reached through the activity's onCreateDialogFragment and returns null for an unknown id.
     * Here a stored 0, or no value, means unset, and the picker then starts at the current date or
     * time; updateDateAndTimeUI uses -1 for the same case.
     */
    public Dialog onCreateDialogFragment(int id, Bundle args, SolsDialogFragment target) {
        Dialog d = null;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mActivity);
        switch (id) {
            case DIALOG_DATEPICKER:
                Calendar calendar = Calendar.getInstance();
                long date = pref.getLong("ad_clock_date", 0);
                if (date != 0) {
                    calendar.setTimeInMillis(date);
                }
                d = new DatePickerDialog(mActivity, this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                d.setTitle("Date");
                break;

            case DIALOG_TIMEPICKER:
                Calendar calendar2 = Calendar.getInstance();
                long time = pref.getLong("ad_clock_time", 0);
                if (time != 0) {
                    calendar2.setTimeInMillis(time);
                }

                // The final true selects the 24-hour picker layout.
                d = new TimePickerDialog(mActivity, this,
                        calendar2.get(Calendar.HOUR_OF_DAY),
                        calendar2.get(Calendar.MINUTE), true);
                d.setTitle("Time");
                break;

            default:
                // do nothing
                break;
        }
        return d;
    }

    /**
     * Reset the debug settings to their defaults and refresh the screen.
     */
    public void reset() {
        // Unchecks each check box and puts the list preferences back to fixed values, with
        // platform_type set to null. DebugModeUtils.reset handles the rest, and then initialize
        // and updateDateAndTimeUI refresh the summaries.
        mNavOnlyEnv.setChecked(false);
        mIgnoreGeoFilter.setChecked(false);
        mIgnoreSigCheckForBeacon.setChecked(false);
        mAcceptanceOfEula.setChecked(false);
        mUseDummyDuid.setChecked(false);
        mDeepLinkDomain.setChecked(false);
        mNotUseNpam.setChecked(false);
        mGATrackingAlwaysSend.setChecked(false);

        mUpdateControl.setValue("Update by Version");
        mPlatformType.setValue(null);
        mRestrictedWifiOnlyPreview.setValue("Load From Customization");
        mRestrictedWifiOnlyCommercial.setValue("Load From Customization");

        DebugModeUtils.reset(mActivity);
        initialize();
        updateDateAndTimeUI();
    }

    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;

        try {
            // getApplicationInfo throws NameNotFoundException when the package isn't installed,
            // which becomes false.
            pm.getApplicationInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }
}
