package com.draratro.snei.vu.vuplugin;

/**
 * Results of IVUService requests. result and resultCode are VUError codes (VUError.fromCode).
 */
interface IVUServiceCallback {
    void onGetSigninType(int result, int signinType);
    void onGetSigninId(int result, String signinId);
    void onCheckAvailableCountry(int result, boolean isAvailable);
    void onAccountChanged();
    void onSystemActivate(int resultCode);
}
