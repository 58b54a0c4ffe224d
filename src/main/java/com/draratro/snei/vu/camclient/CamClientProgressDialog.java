/*
 * A spinner-style ProgressDialog whose constructor sets the spinner style and a loading message
 * from a string resource.
 */
package com.draratro.snei.vu.camclient;

import android.app.ProgressDialog;
import android.content.Context;

import com.draratro.snei.vu.R;

/**
 * ProgressDialog of CamClient.
 * 
 *
 */
class CamClientProgressDialog extends ProgressDialog {

    public CamClientProgressDialog(final Context aContext) {
        super(aContext);
        setup();
    }

    /**
     * Runs from the constructor, so callers get a configured dialog with no further calls.
     */
    private void setup() {
        setProgressStyle(STYLE_SPINNER);
        setMessage(getContext().getText(R.string.sols_strings_license_activity_loading_txt));
    }
}
