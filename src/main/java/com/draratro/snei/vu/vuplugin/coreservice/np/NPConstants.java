/*
 * Holds the two fixed values the NP sessions share: the service entity URN and the API type of the
 * native client.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.NativeClient;

/**
 * Fixed values of the plug-in's NP sessions.
 */
final class NPConstants {

    /** The service entity the auth gateway and the native session are asked for. */
    static final String SERVICE_ENTITY = NativeClient.ServiceEntity.MOBILE_VIDEO.getUrn();

    /** The native client talks to the store API. */
    static final NativeClient.ApiType API_TYPE = NativeClient.ApiType.STORE;

    /**
     * Private, so the class is never instantiated.
     */
    private NPConstants() {
    }
}
