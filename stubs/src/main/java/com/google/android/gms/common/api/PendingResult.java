/*
 * Stand-in for Google Play services: a request whose result comes later.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<R> callback);
}
