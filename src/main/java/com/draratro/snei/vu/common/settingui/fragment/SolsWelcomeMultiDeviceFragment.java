/*
 * Welcome page whose buttons depend on whether a sign-in ID is already stored. With one stored,
 * only Continue is shown, and it ends the flow with RESULT_FIRST_USER; otherwise Sign In and Start
 * Now are shown. Sign In opens a sign-in dialog, and its onSignIn ends the flow with
 * RESULT_FIRST_USER and the credentials as extras. Start Now ends the flow as a guest, either
 * directly from saved guest settings or by adding SolsCountryCheckFragment, which finishes the
 * activity itself.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsSigninDialogFragment;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsMgr;

/**
 * SolsWelcomeMultiDeviceFragment
 *
 */
public class SolsWelcomeMultiDeviceFragment extends SolsWelcomePagerBaseFragment {

    private static final int DIALOG_ID_FOR_SIGNIN = 0x10;
    private static final String TAG_FOR_SIGNIN_DIALOG = "TAG_FOR_SIGNIN_DIALOG";

    /**
     * Results for REQ_CODE_FOR_LAUNCH_DOB are handled in onActivityResult;
     * REQ_CODE_FOR_CREATE_ACCOUNT is only handed to the sign-in dialog.
     */
    private static final int REQ_CODE_FOR_LAUNCH_DOB = 0x01;
    private static final int REQ_CODE_FOR_CREATE_ACCOUNT = 0x02;

    @Override
    protected void setUpWelcomeScreen(View baseView) {

        // Computed once, so the buttons always form one consistent set: Continue alone, or Sign In
        // with Start Now.
        boolean isUserAccountRegistered = isUserAccountRegistered();

        setupContinueButton(baseView, isUserAccountRegistered);
        setupSignInButton(baseView, isUserAccountRegistered);
        setupStartNowButton(baseView, isUserAccountRegistered);
    }

    @Override
    protected int getScreenResourceId() {
        return R.layout.settingui_welcome_multidevice;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQ_CODE_FOR_LAUNCH_DOB) {
            // A cancelled child activity leaves the welcome flow open; any other result code and
            // data become the welcome activity's own result.
            if (resultCode != Activity.RESULT_CANCELED) {
                finishActivityWithResult(resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isUserAccountRegistered() {

        boolean result = false;

        //Check a SignInID in SettingMgr is Set or not
        String signinID = SolsSettingsMgr.getSignInID(getActivity());

        // An empty or null sign-in ID counts as not registered.
        if (!TextUtils.isEmpty(signinID)) {
            result = true;
        }

        return result;
    }

    private void setupContinueButton(View baseView, boolean isUserAccountRegistered) {

        View continueBtn = baseView.findViewById(R.id.welcome_multidevice_continue_button);
        // Each button starts as GONE and gets a click listener only when it is made visible.
        int visibility = View.GONE;

        if (isUserAccountRegistered) {
            visibility = View.VISIBLE;
            continueBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SolsWelcomeMultiDeviceFragment.this.finishActivityWithResult(Activity.RESULT_FIRST_USER, null);
                }
            });
        }
        continueBtn.setVisibility(visibility);
    }

    private void setupSignInButton(View baseView, boolean isUserAccountRegistered) {

        View signinBtn = baseView.findViewById(R.id.welcome_multidevice_signin_button);
        int visibility = View.GONE;

        if (!isUserAccountRegistered) {
            visibility = View.VISIBLE;
            signinBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //Show SignIn Dialog.
                    final SolsSigninDialogFragment dialog = createSignInDialog();
                    // Shown through the activity's platform FragmentManager rather than the
                    // support one used for the country check.
                    dialog.show(getActivity().getFragmentManager(), TAG_FOR_SIGNIN_DIALOG);
                }
            });
        }
        signinBtn.setVisibility(visibility);
    }

    private void setupStartNowButton(View baseView, boolean isUserAccountRegistered) {

        // Looked up through getView() rather than baseView, so the fragment's view must already
        // exist when setUpWelcomeScreen runs.
        View guestBtn = getView().findViewById(R.id.welcome_multidevice_start_now_button);
        int visibility = View.GONE;

        if (!isUserAccountRegistered) {
            visibility = View.VISIBLE;
            guestBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Guest user.
                    if (SolsSettingsMgr.isSetGuestInfo(getActivity())) {
                        Intent intent = new Intent();
                        intent.putExtra("COUNTRY", SolsSettingsMgr.getCountryCode(getActivity()));
                        intent.putExtra("LANGUAGE", SolsSettingsMgr.getLanguage(getActivity()));
                        intent.putExtra("USE_DEFAULT_COUNTRY", true);
                        SolsWelcomeMultiDeviceFragment.this.finishActivityWithResult(Activity.RESULT_OK, intent);

                    } else {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Reusing the instance found by its tag, and adding it only when not yet
                        // added, keeps repeated taps from starting a second locale fetch.
                        SolsCountryCheckFragment fragment = (SolsCountryCheckFragment) getFragmentManager()
                                .findFragmentByTag(SolsCountryCheckFragment.class.getSimpleName());

                        if (fragment == null) {
                            fragment = new SolsCountryCheckFragment();
                        }

                        if (!fragment.isAdded()) {
                            ft.add(fragment, SolsCountryCheckFragment.class.getSimpleName());
                            ft.commit();
                        }
                    }
                }
            });
        }
        guestBtn.setVisibility(visibility);
    }

    private SolsSigninDialogFragment createSignInDialog() {

        SolsSigninDialogFragment.IListener listener = new SolsSigninDialogFragment.IListener() {

            @Override
            public void onSignIn(String signInId, String password, boolean autoSignIn, boolean savePassword) {

                //Finish the activity with RESULT_FIRST_USER
                Intent intent = new Intent();

                intent.putExtra("SIGNIN_ID", signInId);
                intent.putExtra("PASSWORD", password);
                intent.putExtra("AUTO_SIGNIN", autoSignIn);
                intent.putExtra("SAVE_PASSWORD", savePassword);
                // Same result code as Continue, but this one carries SIGNIN_ID, PASSWORD,
                // AUTO_SIGNIN and SAVE_PASSWORD for the caller.
                SolsWelcomeMultiDeviceFragment.this.finishActivityWithResult(Activity.RESULT_FIRST_USER, intent);
            }

            @Override
            public void onCancel() {

            }
        };

        return SolsSigninDialogFragment.newInstance(DIALOG_ID_FOR_SIGNIN, REQ_CODE_FOR_CREATE_ACCOUNT,
                SolsSigninDialogFragment.UsageType.USAGE_REGISTER, null,
                null, false, listener);
    }
}
