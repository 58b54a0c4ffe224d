package com.draratro.snei.np.android.account;

import android.os.Bundle;

/**
 * Receives the answer to an asynchronous invocation (see {@link ServiceInvoker#invokeAsync}).
 */
public interface APICallback {
    /**
     * Called on a binder thread when the account service answers.
     * 
     * @param requestId request ID returned by the invocation
     * @param methodId method ID of the request
     * @param resultCode result code of the response (0 is success)
     * @param responseBundle response bundle
     */
    void onResponse(int requestId, int methodId, int resultCode, Bundle responseBundle);
}
