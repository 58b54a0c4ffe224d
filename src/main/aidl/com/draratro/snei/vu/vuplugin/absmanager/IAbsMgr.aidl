package com.draratro.snei.vu.vuplugin.absmanager;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;

/**
 * The ABS (streaming) manager (AbsMgr). Its calls block until the answer is there.
 */
interface IAbsMgr {
    int getApiVersion();
    AbsServiceInfo getParameters(String contentId);
    AbsServiceInfo downloadLicense(String contentId);
    void cancelRequest(String contentId);
}
