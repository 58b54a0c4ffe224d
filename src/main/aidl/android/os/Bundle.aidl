package android.os;

/** Declares the framework's Bundle to aidl, which has no framework.aidl here. */
parcelable Bundle;
