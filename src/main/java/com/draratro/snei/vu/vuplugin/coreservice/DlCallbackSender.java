/*
 * Sends download events (start, progress, error, error with license details and completion) to
 * every registered remote IVUCoreServiceDlCallback. Each notify method follows the same
 * RemoteCallbackList sequence: beginBroadcast, call each item, then finishBroadcast, all under a
 * lock on the list. A RemoteException from one callback is logged and does not stop delivery to
 * the others.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

class DlCallbackSender {

    /**
     * RemoteCallbackList drops callbacks whose process has died, so the only cleanup needed is
     * unregisterCallback.
     */
    private final RemoteCallbackList<IVUCoreServiceDlCallback> mCallbacks = new RemoteCallbackList<IVUCoreServiceDlCallback>();

    void registerCallback(IVUCoreServiceDlCallback callback) {
        // Locking on the list here and in the notify methods keeps registration from interleaving
        // with a broadcast.
        synchronized (mCallbacks) {
            mCallbacks.register(callback);
        }
    }

    void unregisterCallback(IVUCoreServiceDlCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.unregister(callback);
        }
    }

    void notifyDlStarted(String contentId) {
        // The lock also matters because RemoteCallbackList allows only one broadcast at a time;
        // beginBroadcast and finishBroadcast must pair, and the count returned here fixes which
        // callbacks receive this event.
        synchronized (mCallbacks) {
            final int numOfCallback = mCallbacks.beginBroadcast();

            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDlStarted(contentId);
                } catch (RemoteException e) {
                    Logger.e("notifyDlStarted ", e);
                }
            }

            mCallbacks.finishBroadcast();
        }
    }

    void notifyDlProgressChanged(String contentId, long totalSizeInBytes, long downloadSizeInBytes,
            boolean canPlay, String filePath) {
        synchronized (mCallbacks) {
            final int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDlProgressChanged(contentId, totalSizeInBytes,
                            downloadSizeInBytes, canPlay, filePath);
                } catch (RemoteException e) {
                    Logger.e("notifyDlProgressChanged ", e);
                }
            }

            mCallbacks.finishBroadcast();
        }
    }

    void notifyDlError(String contentId, VUError error) {
        synchronized (mCallbacks) {
            final int numOfCallback = mCallbacks.beginBroadcast();

            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // Only the numeric code of the VUError crosses the process boundary.
                    mCallbacks.getBroadcastItem(i).onDlError(contentId, error.code());
                } catch (RemoteException e) {
                    Logger.e("notifyDlError ", e);
                }
            }

            mCallbacks.finishBroadcast();
        }
    }

    void notifyDlErrorWithLicenseInfo(String contentId, VUError error, int httpStatusCode, int mdsCode) {
        synchronized (mCallbacks) {
            final int numOfCallback = mCallbacks.beginBroadcast();

            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // httpStatusCode and mdsCode are passed through unchanged next to the error
                    // code.
                    mCallbacks.getBroadcastItem(i).onDlErrorWithLicenseInfo(contentId, error.code(),
                            httpStatusCode, mdsCode);
                } catch (RemoteException e) {
                    Logger.e("notifyDlErrorWithLicenseInfo ", e);
                }
            }

            mCallbacks.finishBroadcast();
        }
    }

    void notifyDlCompleted(String contentId, String filePath) {
        synchronized (mCallbacks) {
            final int numOfCallback = mCallbacks.beginBroadcast();

            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDlCompleted(contentId, filePath);
                } catch (RemoteException e) {
                    Logger.e("notifyDlCompleted ", e);
                }
            }

            mCallbacks.finishBroadcast();
        }
    }

}
