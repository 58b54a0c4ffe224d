/*
 * Stand-in for Google Play services (Tag Manager), which no reachable registry serves: the called
 * members only. Analytics answer nothing and send nothing.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
