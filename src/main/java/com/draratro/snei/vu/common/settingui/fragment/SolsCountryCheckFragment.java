/*
 * Chooses the country and language for a guest user and ends the welcome flow with them. The
 * fragment has no view. When it is created, it starts a worker thread that fetches the supported
 * locales, checks the SIM or device country against them and a geo filter, and posts one message
 * to a main-thread Handler. onGetSupportedLocale then does one of three things: finishes the
 * activity with RESULT_OK and the COUNTRY, LANGUAGE and USE_DEFAULT_COUNTRY extras, shows a list
 * dialog for picking a pair, or finishes with an error result code. Dialogs go through the hosting
 * SolsWelcomeActivity.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.GeoFilterHandler;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.dialog.SolsAlertDialogBuilder;
import com.draratro.snei.vu.common.dialog.SolsDialogCreator;
import com.draratro.snei.vu.common.sessionmanager.NativeSessionMgr;
import com.draratro.snei.vu.common.sessionmanager.SessionError;
import com.draratro.snei.vu.common.sessionmanager.SessionMgrLocaleGetter;
import com.draratro.snei.vu.common.sessionmanager.SessionMgrSupportedLocale;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SolsCountryCheckFragment
 *
 */
public class SolsCountryCheckFragment extends SolsWelcomeBaseFragment {

    /**
     * These two lists run parallel to the rows of the picker list: index i holds the language and
     * country of row i, so one checked position reads both.
     */
    private List<String> mLanguageList;
    private List<String> mCountryList;
    private SessionMgrSupportedLocale mSupportedLocale = null;
    private GeoFilterHandler mGeoFilterHandler = null;

    /**
     * Message codes for the worker's outcome; a message with what 0 from a detached fragment
     * matches none of them and falls to the default case.
     */
    private static final int MSG_SUCCESS_GET_SUPPORTED_LOCALE = 20;
    private static final int MSG_SUCCESS_GET_SUPPORTED_LOCALE_WITH_GEO_NG = 21;
    private static final int MSG_ERROR_GET_SUPPORTED_LOCALE = 22;


    public SolsCountryCheckFragment() {
        this.mLanguageList = new ArrayList<String>();
        this.mCountryList = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating this fragment is what starts the locale fetch.
        getSupportedCountries();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view: the fragment is added without a container and only drives background work and
        // dialogs.
        return null;
    }

    private void getSupportedCountries() {
        // Created on the main thread during onCreate, so its messages are handled on the main
        // thread, where the UI may be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onGetSupportedLocale(msg.what, msg.obj);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; if the activity is already gone it sends what 0 and
                // stops.
                Activity activity = getActivity();
                if (activity == null) {
                    handler.sendEmptyMessage(0);
                    return;
                }

                SessionMgrSupportedLocale supportedLocale
                        = new SessionMgrSupportedLocale(activity);
                SessionError sessionResult
                        = NativeSessionMgr.getInstance().getSupportedLocale(activity, supportedLocale);

                Message msg;
                if (sessionResult == SessionError.SUCCESS) {
                    // A non-empty SIM country skips the geo check and always reports plain
                    // success.
                    String simCountry = SolsConfig.getSimCountryCode(activity);
                    if (simCountry == null || simCountry.isEmpty()) {
                        SessionMgrLocaleGetter localeGetter = new SessionMgrLocaleGetter();
                        String country = localeGetter.getDeviceCountry();
                        // The geo filter is consulted only for a device country the server lists
                        // as supported. An unsupported one reports plain success and later leads
                        // to the picker, because no default language is found for it.
                        if (supportedLocale.getCountryList().contains(country)) {
                            if (mGeoFilterHandler == null) {
                                mGeoFilterHandler = new GeoFilterHandler(activity);
                            }
                            int geoResult = mGeoFilterHandler.checkGeoFilterSynchronous(country);
                            // Result 1 counts as success and -4 is reported as NETWORK_ERROR; any
                            // other value still passes the locales on but forces the manual
                            // picker.
                            switch (geoResult) {
                                case 1:
                                    msg = handler.obtainMessage(MSG_SUCCESS_GET_SUPPORTED_LOCALE, supportedLocale);
                                    break;
                                case -4:
                                    msg = handler.obtainMessage(MSG_ERROR_GET_SUPPORTED_LOCALE, SessionError.NETWORK_ERROR);
                                    break;
                                default:
                                    msg = handler.obtainMessage(MSG_SUCCESS_GET_SUPPORTED_LOCALE_WITH_GEO_NG, supportedLocale);
                                    break;
                            }
                        } else {
                            msg = handler.obtainMessage(MSG_SUCCESS_GET_SUPPORTED_LOCALE, supportedLocale);
                        }
                    } else {
                        msg = handler.obtainMessage(MSG_SUCCESS_GET_SUPPORTED_LOCALE, supportedLocale);
                    }
                } else {
                    msg = handler.obtainMessage(MSG_ERROR_GET_SUPPORTED_LOCALE, sessionResult);
                }

                handler.sendMessage(msg);

            }
        }).start();
        // Shown after the thread starts, but the Handler cannot run the reply before onCreate
        // returns, so the reply never comes ahead of this dialog. dismissDialog clears the dialog
        // whether it is shown or still pending.
        showDialog(createProgressDialog(R.string.sols_strings_sys_please_wait_txt));
    }

    private void onGetSupportedLocale(int what, Object obj) {
        // A reply that arrives after the fragment has been removed is dropped, so it neither
        // finishes the activity nor opens the picker.
        if (isAdded()) {
            dismissDialog();
            switch (what) {
                case MSG_SUCCESS_GET_SUPPORTED_LOCALE:
                    this.mSupportedLocale = (SessionMgrSupportedLocale) obj;

                    // Example: with no SIM country, a supported device country and geo result 1,
                    // the map holds that country and its default language, and the flow finishes
                    // at once with USE_DEFAULT_COUNTRY true.
                    Map<String, String> defaultMap = getDefaultCountryAndLanguage();
                    if (defaultMap == null) {
                        showDialog(createLanguageDialog());
                    } else {
                        setGuestInfo(defaultMap.get("COUNTRY"),
                                defaultMap.get("LANGUAGE"), true);
                    }
                    break;
                case MSG_SUCCESS_GET_SUPPORTED_LOCALE_WITH_GEO_NG:
                    // For a geo result other than 1 or -4 the defaults are skipped and the user
                    // always picks from the list.
                    this.mSupportedLocale = (SessionMgrSupportedLocale) obj;
                    showDialog(createLanguageDialog());
                    break;
                case MSG_ERROR_GET_SUPPORTED_LOCALE:
                    SessionError sessionError = (SessionError) obj;
                    // Each session error maps to its own result code: SERVER_MAINTENANCE gives 4,
                    // SW_UPDATE_REQUIRED 5, NETWORK_OUT_OF_RANGE 6, and anything else gives 7,
                    // including the NETWORK_ERROR from geo result -4.
                    if (sessionError == SessionError.SERVER_MAINTENANCE) {
                        finishActivityWithResult(4, null);
                    } else if (sessionError == SessionError.SW_UPDATE_REQUIRED) {
                        finishActivityWithResult(5, null);
                    } else if (sessionError == SessionError.NETWORK_OUT_OF_RANGE) {
                        finishActivityWithResult(6, null);
                    } else {
                        finishActivityWithResult(7, null);
                    }
                    break;
                default:
                    // Do nothing.
                    break;
            }
        }

    }

    private Map<String, String> getDefaultCountryAndLanguage() {
        String country, language = null;

        Map<String, String> retMap = null;
        SessionMgrLocaleGetter localeGetter = new SessionMgrLocaleGetter();

        // A non-empty SIM country is used even if it is not in the supported list; its language
        // falls back to the device language.
        country = SolsConfig.getSimCountryCode(getActivity());
        if (country == null || country.isEmpty()) {
            country = localeGetter.getDeviceCountry();
            // Without a SIM country, a language is found only if the device country is in the
            // supported list, so an unsupported device country yields null.
            for (String supportedCountry : this.mSupportedLocale.getCountryList()) {
                if (supportedCountry.equals(country)) {
                    language = this.mSupportedLocale.getDefaultLanguage(country);
                    break;
                }
            }
        } else {
            language = this.mSupportedLocale.getDefaultLanguage(country);
            if (language == null) {
                language = localeGetter.getDeviceLanguage();
            }
        }
        // Example: SIM country "DE", no server default language and device language "en" give
        // {COUNTRY=DE, LANGUAGE=en}; a null or empty language gives null, and the caller shows the
        // picker.
        if (language != null && !language.isEmpty()) {
            retMap = new HashMap<String, String>();
            retMap.put("COUNTRY", country);
            retMap.put("LANGUAGE", language);
        }
        return retMap;
    }

    private void setGuestInfo(String countryCode, String language, boolean useDefaultCountry) {
        Intent intent = new Intent();
        intent.putExtra("COUNTRY", countryCode);
        intent.putExtra("LANGUAGE", language);
        // USE_DEFAULT_COUNTRY is true when the values came from getDefaultCountryAndLanguage and
        // false when the user chose them in the picker.
        intent.putExtra("USE_DEFAULT_COUNTRY", useDefaultCountry);
        finishActivityWithResult(Activity.RESULT_OK, intent);
    }

    protected Dialog createProgressDialog(int message) {
        final ProgressDialog progressDialog = SolsDialogCreator.createProgressDialog(getActivity());
        progressDialog.setMessage(getString(message));
        // Not cancelable, so the user cannot back out of the wait while the worker thread runs.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    private Dialog createLanguageDialog() {
        SolsAlertDialogBuilder builder = new SolsAlertDialogBuilder(getActivity());
        // Built before the listener so that the listener can read the checked row from this
        // ListView when the positive button is pressed.
        final ListView languageList = createCountryLangList(getActivity(), mSupportedLocale);

        builder.setTitle(R.string.sols_strings_dialog_title_select_location_txt);
        StoreClientDialogInterfaceListenerWrapper listener = new StoreClientDialogInterfaceListenerWrapper() {
            @Override
            public void onHandle(DialogInterface dialog, boolean cancelable, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The checked position indexes the parallel lists that createCountryLangList
                    // filled for this same ListView.
                    int pos = languageList.getCheckedItemPosition();
                    setGuestInfo(mCountryList.get(pos), mLanguageList.get(pos),
                            false);
                } else {
                    // Negative and cancel both remove this fragment; the Start Now button can then
                    // add a fresh instance, which fetches the locales again.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    ft.remove(SolsCountryCheckFragment.this);
                    ft.commit();
                }
            }
        };
        builder.setPositiveButton(R.string.sols_strings_button_continuing_txt, listener);
        builder.setNegativeButton(R.string.sols_strings_button_cancel_txt, listener);
        builder.setOnCancelListener(listener);

        builder.setView(languageList);
        return builder.create();
    }

    /**
     * Create the country and language list view.
     */
    private ListView createCountryLangList(Context context, SessionMgrSupportedLocale supportedCountries) {
        ListView countryLangList = new ListView(context);

        // With no supported locales the list stays empty, and the parallel lists keep their
        // earlier contents.
        if (supportedCountries != null) {
            // Cleared so that rebuilding the picker does not leave stale entries that would shift
            // the indexes against the new adapter.
            mLanguageList.clear();
            mCountryList.clear();
            ArrayAdapter<String> adapter
                    = new ArrayAdapter<String>(
                            context, android.R.layout.simple_list_item_single_choice);

            List<String> countryList = supportedCountries.getCountryList();
            String defaultCountry = supportedCountries.getDefaultCountry();
            String defaultLang = supportedCountries.getDefaultLanguage(defaultCountry);

            // If failed to get default language in supported locales,
            // use default language of the OS.
            if (defaultLang == null) {
                SessionMgrLocaleGetter localeGetter = new SessionMgrLocaleGetter();
                defaultLang = localeGetter.getDeviceLanguage();
            }

            // Row 0 stays checked when no row matches the default pair.
            int defaultIndex = 0;
            for (String country : countryList) {
                List<String> langList = supportedCountries.getLanguageList(country);
                // One row per country and language pair. For example, CA with [en, fr] and DE with
                // [de] give rows 0 CA/en, 1 CA/fr and 2 DE/de; with default DE and de,
                // defaultIndex becomes 2.
                for (String language : langList) {
                    mLanguageList.add(language);
                    mCountryList.add(country);
                    adapter.add(createLanguageListText(country, language));
                    if (country.equals(defaultCountry) && language.equals(defaultLang)) {
                        // Default country, language
                        defaultIndex = adapter.getCount() - 1;
                    }
                }
            }

            countryLangList.setAdapter(adapter);
            countryLangList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            countryLangList.setItemChecked(defaultIndex, true);
            countryLangList.setSelection(defaultIndex);
        }

        return countryLangList;
    }

    private String createLanguageListText(String country, String language) {
        SessionMgrLocaleGetter localeGetter = new SessionMgrLocaleGetter();
        // Names are shown in the device language: with device language "en", country "CA" and
        // language "fr", the row reads "Canada (French)".
        Locale devicelocale = new Locale(localeGetter.getDeviceLanguage());
        Locale targetlocale = new Locale(language, country);
        StringBuilder itemText = new StringBuilder(
                targetlocale.getDisplayCountry(devicelocale));
        itemText.append(" (");
        itemText.append(targetlocale.getDisplayLanguage(devicelocale));
        itemText.append(")");
        return itemText.toString();
    }
}
