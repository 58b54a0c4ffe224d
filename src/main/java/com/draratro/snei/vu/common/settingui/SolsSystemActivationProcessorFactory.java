/*
 * Builds a SolsSystemActivationProcessor from the given Activity, listener and activation mode,
 * and returns it as ISystemActivationProcessor.
 */
package com.draratro.snei.vu.common.settingui;

import android.app.Activity;

public class SolsSystemActivationProcessorFactory {

    public ISystemActivationProcessor
        getActivationProcessor(Activity aActivity, ISystemActivationProcessor.ActivationProcessorListener listener, boolean active) {
        return new SolsSystemActivationProcessor(aActivity, listener, active);
    }
}
