/*
 * Supplies a CommerceUtilEngine by returning what CommerceUtilEngineImpl.getInstance gives for the
 * context and listener; its CommerceUtilException reaches the caller.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

/**
 * Factory to create CommerceUtilEngine
 */
class CommerceUtilEngineFactory {

    static CommerceUtilEngine createCommerceUtilEngine(Context context,
            CommerceUtilListener mListener)
            throws CommerceUtilException {

        return CommerceUtilEngineImpl.getInstance(context, mListener);

    }

}
