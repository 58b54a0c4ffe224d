package com.draratro.snei.vu.vuplugin.downloadmanager;

import com.draratro.snei.vu.vuplugin.device.Storage;
import com.draratro.snei.vu.vuplugin.downloadmanager.DownloadItemInfo;

/**
 * Answers of IDLMgr requests.
 */
interface IDLMgrCallback {
    void onGetDownloadList(in List<DownloadItemInfo> downloadItemList);
    void onGetAvailableStorages(in List<Storage> storageList);
    void onGetDefaultStorage(int storageValue);
    void onIsStorageSelectable(boolean isStorageSelectable);
    void onGetLicenseLocation(int location);
}
