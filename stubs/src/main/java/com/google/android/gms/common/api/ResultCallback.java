/*
 * Stand-in for Google Play services: told of a pending request's result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
