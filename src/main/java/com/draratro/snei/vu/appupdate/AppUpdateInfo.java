/*
 * Holds an immutable pair of update type and target app, fixed in the constructor and read through
 * the two getters.
 */
package com.draratro.snei.vu.appupdate;

import java.io.Serializable;

/**
 * Whether an application must be updated before the store can be used.
 */
public class AppUpdateInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds, as long as the
     * field layout stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * NONE lets the store be used as it is; MANDATORY marks an update that must come first.
     */
    public enum UpdateType { NONE, MANDATORY }

    public enum TargetApp { OWN_APP }

    private final UpdateType mUpdateType;
    private final TargetApp mTargetApp;

    public AppUpdateInfo(UpdateType updateType, TargetApp targetApp) {
        mUpdateType = updateType;
        mTargetApp = targetApp;
    }

    public UpdateType getUpdateType() {
        return mUpdateType;
    }

    public TargetApp getTargetApp() {
        return mTargetApp;
    }
}
