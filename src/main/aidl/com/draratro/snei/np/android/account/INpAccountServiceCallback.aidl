package com.draratro.snei.np.android.account;

import android.os.Bundle;

/** Receives the answer to one invoke: the request bundle as sent and the response bundle. */
oneway interface INpAccountServiceCallback {
    void onResponse(in Bundle request, in Bundle response);
}
