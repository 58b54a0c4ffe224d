/*
 * Fans each IDLMgrCallback event out to every registered remote listener. It implements the
 * callback interface itself, so a producer can call it like a single listener while a
 * RemoteCallbackList holds the real clients. Every broadcast runs under the list's lock, opened by
 * beginBroadcast and closed by finishBroadcast, and registration takes the same lock.
 */
package com.draratro.snei.vu.vuplugin.downloadmanager;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.device.Storage;

import java.util.List;

class DLMgrCallbackSender extends IDLMgrCallback.Stub {
    /**
     * RemoteCallbackList also drops listeners whose hosting process dies, so dead clients need not
     * be unregistered by hand.
     */
    private final RemoteCallbackList<IDLMgrCallback> mCallbacks;

    DLMgrCallbackSender() {
        mCallbacks = new RemoteCallbackList<IDLMgrCallback>();
    }

    void registerCallback(IDLMgrCallback callback) {
        // Uses the same lock as the broadcasts, so a registration waits until any broadcast in
        // progress has finished.
        synchronized (mCallbacks) {
            mCallbacks.register(callback);
        }
    }

    void unregisterCallback(IDLMgrCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.unregister(callback);
        }
    }

    //========================================
    // Interfaces for IDLMgrCallback
    //========================================

    @Override
    public void onGetDownloadList(List<DownloadItemInfo> itemInfoList) throws RemoteException {
        synchronized (mCallbacks) {
            // RemoteCallbackList allows only one broadcast at a time and throws
            // IllegalStateException on a nested beginBroadcast; holding the lock keeps two threads
            // from starting broadcasts together. beginBroadcast snapshots the listeners and
            // returns how many there are.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    IDLMgrCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onGetDownloadList(itemInfoList);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetDownloadList()", e);
                }
            }
            // Must be paired with every beginBroadcast, or the next broadcast would fail.
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetAvailableStorages(List<Storage> storageList) throws RemoteException {
        synchronized (mCallbacks) {
            // Same broadcast pattern as for the download list, delivering the storage list to each
            // listener.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    IDLMgrCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onGetAvailableStorages(storageList);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetAvailableStorages()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetDefaultStorage(int storageValue) throws RemoteException {
        synchronized (mCallbacks) {
            // storageValue is passed through unchanged to each listener.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    IDLMgrCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onGetDefaultStorage(storageValue);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetDefaultStorage()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onIsStorageSelectable(boolean isStorageSelectable) throws RemoteException {
        synchronized (mCallbacks) {
            // Same locked begin, loop and finish sequence as the other broadcasts.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    IDLMgrCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onIsStorageSelectable(isStorageSelectable);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onIsStorageSelectable()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onGetLicenseLocation(int licenseLocation) throws RemoteException {
        synchronized (mCallbacks) {
            // Same pattern again; the licence location value is forwarded as given, and a failing
            // listener is only logged.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    IDLMgrCallback callback = mCallbacks.getBroadcastItem(i);
                    callback.onGetLicenseLocation(licenseLocation);
                } catch (RemoteException e) {
                    Logger.e("DLMgrCallbackSender#onGetLicenseLocation()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
