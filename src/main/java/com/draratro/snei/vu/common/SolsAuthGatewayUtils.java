package com.draratro.snei.vu.common;

import android.content.Context;

import com.draratro.snei.np.gateway.AuthGatewayAPI;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class SolsAuthGatewayUtils {

    /**
     * Auth version passed to every AuthGatewayAPI this class creates.
     */
    private static final String VERSION_AUTH = "4.0";

    /**
     * @param env type of AUTH-GW env.
     * @param connectionTimeout Timeout in milliseconds until a connection is established
     * @param socketTimeout  Timeout for waiting for data
     * @param context application context
     * @return AuthGatewayAPI instance if the instance is created normally.
     */
    public static AuthGatewayAPI createAPI(String env,
            int connectionTimeout,
            int socketTimeout,
            Context context) throws KeyManagementException, NoSuchAlgorithmException,
                                    KeyStoreException, CertificateException, IOException {
        if (context == null) {
            throw new InvalidParameterException("Context cannot be null!");
        }

        // Uses the languages from SolsLocaleUtils.getAvailableLanguages() at the time of creation.
        AuthGatewayAPI authApi = new AuthGatewayAPI(env,
                connectionTimeout,
                socketTimeout,
                SolsLocaleUtils.getAvailableLanguages(),
                VERSION_AUTH);

        return authApi;
    }
}
