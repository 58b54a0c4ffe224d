/*
 * Fans out core-service results to every client callback held in a RemoteCallbackList. It
 * implements the same IVUServiceCallback interface as the clients, so the handler calls it like
 * one callback and each method repeats the call to all registered clients. Every method holds the
 * list's lock, so registration never interleaves with a broadcast, and a RemoteException from one
 * client is logged without stopping delivery to the others.
 */
package com.draratro.snei.vu.vuplugin;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

class VUServiceCallbackSender extends IVUServiceCallback.Stub {

    /**
     * RemoteCallbackList drops callbacks whose process has died, so clients that vanish without
     * unregistering are not called again.
     */
    private final RemoteCallbackList<IVUServiceCallback> mCallbacks =
            new RemoteCallbackList<IVUServiceCallback>();

    void registerCallback(IVUServiceCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.register(callback);
        }
    }

    void unregisterCallback(IVUServiceCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.unregister(callback);
        }
    }

    /**
     * @see com.draratro.snei.vu.vuplugin
     *      .IVUServiceCallback.onGetSigninType(int,int)
     */
    @Override
    public void onGetSigninType(int result, int signinType) {
        synchronized (mCallbacks) {
            // beginBroadcast takes a snapshot that getBroadcastItem indexes into and must be
            // paired with finishBroadcast; with three clients registered, numOfCallback is 3 and
            // each receives one call.
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // A failing client is only logged; the loop moves on to the next index.
                    mCallbacks.getBroadcastItem(i).onGetSigninType(result, signinType);
                } catch (RemoteException e) {
                    Logger.e("VUServiceCallbackSender#onGetSigninType()", e);
                }
            }
            // Ends the snapshot so the next broadcast can begin.
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * @see com.draratro.snei.vu.vuplugin
     *      .IVUServiceCallback.onGetSigninId(int,String)
     */
    @Override
    public void onGetSigninId(int result, String signinId) {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // The id is passed through as received; when the handler cannot reach the core
                    // service it sends null with an error code.
                    mCallbacks.getBroadcastItem(i).onGetSigninId(result, signinId);
                } catch (RemoteException e) {
                    Logger.e("VUServiceCallbackSender#onGetSigninId()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * @see com.draratro.snei.vu.vuplugin.IVUServiceCallback#onCheckAvailableCountry(int, boolean)
     */
    @Override
    public void onCheckAvailableCountry(int result, boolean isAvailable) {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // isAvailable comes from the handler's country match and is false whenever
                    // result is an error.
                    mCallbacks.getBroadcastItem(i).onCheckAvailableCountry(result, isAvailable);
                } catch (RemoteException e) {
                    Logger.e("VUServiceCallbackSender#onGetSigninType()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * @see com.draratro.snei.vu.vuplugin.IVUServiceCallback#onAccountChanged()
     */
    @Override
    public void onAccountChanged() {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onAccountChanged();
                } catch (RemoteException e) {
                    Logger.e("VUServiceCallbackSender#onAccountChanged()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * @see com.draratro.snei.vu.vuplugin.IVUServiceCallback#onSystemActivate(int)
     */
    @Override
    public void onSystemActivate(int resultCode) {
        synchronized (mCallbacks) {
            int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // resultCode is forwarded unchanged from the core service, or is 2 when the
                    // handler could not make the request.
                    mCallbacks.getBroadcastItem(i).onSystemActivate(resultCode);
                } catch (RemoteException e) {
                    Logger.e("VUServiceCallbackSender#onSystemActivate()", e);
                }
            }
            mCallbacks.finishBroadcast();
        }
    }
}
