/*
 * Shared values for the session manager classes: the HTTPS port, the API version string sent with
 * the supported-countries request, the default service type, a store host pattern with a format
 * placeholder, and the service entity URN.
 */
package com.draratro.snei.vu.common.sessionmanager;

import com.draratro.snei.np.nativeclient.NativeClient;

/**
 * Static values used for sessionMgr
 */
public class SessionMgrConstants {
    protected static final int HTTPS_BASEPORT = 443;
    protected static final String VERSION = "16";
    protected static final NativeSessionMgr.ServiceType DEFAULT_SERVICE_TYPE = NativeSessionMgr.ServiceType.VIDEO;

    // VideoStore Store URL and Entity
    protected static final String STORE_URL = "store.%s.ac.playstation.net";
    protected static final String SERVICE_ENTITY = NativeClient.ServiceEntity.MOBILE_VIDEO.getUrn();
}
