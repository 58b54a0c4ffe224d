package android.net;

/** Declares the framework's Uri to aidl, which has no framework.aidl here. */
parcelable Uri;
