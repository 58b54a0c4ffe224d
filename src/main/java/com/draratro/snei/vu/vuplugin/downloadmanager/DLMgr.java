/*
 * Exposes download and storage operations as a binder service, forwarding every call unchanged to
 * a DLMgrHandler created with the same context. The query methods return void, so any results can
 * reach a caller only through the IDLMgrCallback listeners registered here, which are passed
 * straight to the handler.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.content.Context;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.coreservice.VUDownloadContentInfo;
import com.draratro.snei.vu.vuplugin.device.Storage;

/**
 * DownloadManager wrapper
 */
public class DLMgr extends IDLMgr.Stub {

    private final Context mContext;
    private final DLMgrHandler mHandler;

    public DLMgr(Context context) {
        mContext = context;
        mHandler = DLMgrHandler.create(mContext);
    }

    @Override
    public void registerCallback(IDLMgrCallback callback) throws RemoteException {
        mHandler.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(IDLMgrCallback callback) throws RemoteException {
        mHandler.unregisterCallback(callback);
    }

    @Override
    public void download(String contentId, String title, String contentUrl, String fileId, int storageType)
            throws RemoteException {
        // The integer arrives across the binder and is decoded with Storage.StorageType.fromInt,
        // so 1 becomes EXTERNAL_CARD and an unrecognised code such as 3 becomes UNKNOWN.
        VUDownloadContentInfo contentInfo = new VUDownloadContentInfo.Builder(mContext, contentId, title, contentUrl, fileId, Storage.StorageType.fromInt(storageType)).build();
        mHandler.download(contentInfo);
    }

    @Override
    public void cancel(String contentId) {
        mHandler.cancel(contentId);
    }

    @Override
    public void getDownloadList() {
        mHandler.getDownloadList();
    }

    @Override
    public void getAvailableStorages() throws RemoteException {
        mHandler.getAvailableStorages();
    }

    @Override
    public void getDefaultStorage() throws RemoteException {
        mHandler.getDefaultStorage();
    }

    @Override
    public void isStorageSelectable() throws RemoteException {
        mHandler.isStorageSelectable();
    }

    @Override
    public void setDefaultStorage(int storageValue) throws RemoteException {
        mHandler.setDefaultStorage(storageValue);
    }

    @Override
    public void setIsStorageSelectable(boolean isStorageSelectable) throws RemoteException {
        mHandler.setIsStorageSelectable(isStorageSelectable);
    }

    @Override
    public void getLicenseLocation(String fileId) throws RemoteException {
        mHandler.getLicenseLocation(fileId);
    }

    /**
     * Not part of the binder interface; the owner of this object calls it to have the handler
     * release what it holds.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.release();
        }
    }
}
