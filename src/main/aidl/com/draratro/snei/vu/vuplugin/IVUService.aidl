package com.draratro.snei.vu.vuplugin;

import com.draratro.snei.vu.vuplugin.IVUServiceCallback;

/**
 * The plug-in service (VUService). The requests return at once; their results come later through
 * the registered IVUServiceCallback. The two manager getters hand back the download and ABS
 * manager binders.
 */
interface IVUService {
    void registerCallback(IVUServiceCallback callback);
    void unregisterCallback(IVUServiceCallback callback);
    void checkAvailableCountry();
    void getSigninType();
    void getSigninId();
    void systemActivation(boolean activate, boolean activateForce, String accountIdForMarlin,
            String actionTokenHex);
    IBinder getDLMgrInterface();
    void reset();
    IBinder getAbsMgrInterface();
}
