/*
 * Stand-in for Google Play services: the outcome of a request.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final boolean success;

    /**
     * Built here from a success flag, unlike Play services, whose Status takes a status code.
     */
    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
