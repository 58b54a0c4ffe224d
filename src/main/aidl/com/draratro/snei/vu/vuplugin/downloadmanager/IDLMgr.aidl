package com.draratro.snei.vu.vuplugin.downloadmanager;

import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgrCallback;

/**
 * The download manager (DLMgr). Answers come through the registered IDLMgrCallback.
 * storageType and storageValue are Storage.StorageType values (toInt).
 */
interface IDLMgr {
    void registerCallback(IDLMgrCallback callback);
    void unregisterCallback(IDLMgrCallback callback);
    void download(String contentId, String title, String contentUrl, String fileId, int storageType);
    void cancel(String contentId);
    void getDownloadList();
    void getAvailableStorages();
    void getDefaultStorage();
    void isStorageSelectable();
    void setDefaultStorage(int storageValue);
    void setIsStorageSelectable(boolean isStorageSelectable);
    void getLicenseLocation(String fileId);
}
