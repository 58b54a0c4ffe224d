package com.draratro.snei.np.android.account;

import android.os.Bundle;
import com.draratro.snei.np.android.account.INpAccountServiceCallback;

/**
 * The NP account service (AccountService in the account APK). invoke queues one request bundle
 * and returns its request ID (never 0); the answer comes later through the callback.
 */
interface INpAccountService {
    int invoke(in Bundle request, INpAccountServiceCallback callback);

    /** Drops a queued request, so its answer is never sent. */
    void cancel(int requestId);
}
