/*
 * Gives welcome-flow fragments shortcuts that forward result, dialog-show and dialog-dismiss calls
 * to the hosting SolsWelcomeActivity. Each call casts and dereferences getActivity(), so the
 * fragment must be attached to that activity when calling.
 */
package com.draratro.snei.vu.common.settingui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.draratro.snei.vu.common.settingui.SolsWelcomeActivity;

/**
 * Base class for welcome common UI.
 *
 */
public abstract class SolsWelcomeBaseFragment extends Fragment {

    protected SolsWelcomeActivity getWelcomeActivity() {
        return (SolsWelcomeActivity) getActivity();
    }

    protected void finishActivityWithResult(int resultCode, Intent data) {
        getWelcomeActivity().finishActivityWithResult(resultCode, data);
    }

    protected void showDialog(Dialog dialog) {
        getWelcomeActivity().showDialog(dialog);
    }

    public void dismissDialog() {
        getWelcomeActivity().dismissDialog();
    }
}
