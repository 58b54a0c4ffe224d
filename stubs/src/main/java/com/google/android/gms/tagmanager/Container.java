/*
 * Stand-in for Google Tag Manager: a container of tags.
 */
package com.google.android.gms.tagmanager;

public interface Container {
    boolean isDefault();
}
