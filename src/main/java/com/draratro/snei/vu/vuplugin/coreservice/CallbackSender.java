/*
 * Forwards the outcome of each core service request to every client callback registered over
 * Binder. Each notify method wraps its arguments in a Notification whose sendTo makes one remote
 * call. broadcast then runs that Notification against every live callback while holding the lock
 * on mCallbacks, the same lock that register and unregister take. Every client therefore receives
 * every result, not only the ones it asked for, and must match results by task id. A VUError is
 * reduced to its code() before it leaves the process.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.VUError;

import java.util.List;

/**
 * Fans the results of the core service requests out to every registered remote callback, the
 * same way DlCallbackSender does for download events. Only the error's integer code crosses the
 * process boundary.
 */
class CallbackSender {

    /**
     * RemoteCallbackList keys entries by the callback's binder and drops a callback by itself when
     * its process dies, so clients that crash need no unregister.
     */
    private final RemoteCallbackList<IVUCoreServiceCallback> mCallbacks = new RemoteCallbackList<IVUCoreServiceCallback>();

    /** One result delivered to one callback. */
    private interface Notification {
        /**
         * Implemented by one anonymous class per notify method; the final parameters it captures
         * are the payload, so the same data goes to every callback.
         */
        void sendTo(IVUCoreServiceCallback callback) throws RemoteException;
    }

    void registerCallback(IVUCoreServiceCallback callback) {
        synchronized (mCallbacks) {
            // The list is keyed by the callback's binder, so registering the same callback twice
            // keeps a single entry; the boolean that register returns is not used.
            mCallbacks.register(callback);
        }
    }

    void unregisterCallback(IVUCoreServiceCallback callback) {
        synchronized (mCallbacks) {
            // Unregistering a callback that is not in the list changes nothing.
            mCallbacks.unregister(callback);
        }
    }

    /**
     * Holding the mCallbacks lock keeps one broadcast active at a time. A RemoteException from one
     * callback is logged and the others are still notified.
     */
    private void broadcast(String name, Notification notification) {
        // RemoteCallbackList throws IllegalStateException when beginBroadcast is called again
        // before finishBroadcast, so notify calls from different threads must not overlap here.
        synchronized (mCallbacks) {
            // The count is a snapshot taken by beginBroadcast; a callback registered while the
            // loop runs waits on the lock and only sees the next broadcast.
            final int numOfCallback = mCallbacks.beginBroadcast();
            for (int i = 0; i < numOfCallback; i++) {
                try {
                    // getBroadcastItem is valid only between beginBroadcast and finishBroadcast,
                    // and only for indexes below the snapshot count.
                    notification.sendTo(mCallbacks.getBroadcastItem(i));
                } catch (RemoteException e) {
                    Logger.e(name + " ", e);
                }
            }
            // Releases the snapshot; without this call the next beginBroadcast would throw.
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Carries no payload and no task id: every client is only told that the account changed.
     */
    void notifyAccountChanged() {
        broadcast("notifyAccountChanged", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onAccountChanged();
            }
        });
    }

    /**
     * Every result method keeps the same argument order (error code, then task id, then payload),
     * and the payload object goes to the remote call as given.
     */
    void notifyGetAvailableContents(final VUError error, final int taskId, final List<VUContentMetadata> metaDataList) {
        broadcast("notifyGetAvailableContents", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetAvailableContents(error.code(), taskId, metaDataList);
            }
        });
    }

    void notifyGetTopCategories(final VUError error, final int taskId, final List<String> categoryIdList) {
        broadcast("notifyGetTopCategories", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetTopCategories(error.code(), taskId, categoryIdList);
            }
        });
    }

    /**
     * The categoryId travels back with the contents so a client can tell which category the result
     * belongs to.
     */
    void notifyGetCategoryContents(final VUError error, final int taskId, final CategoryContents categoryContents, final String categoryId) {
        broadcast("notifyGetCategoryContents", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetCategoryContents(error.code(), taskId, categoryContents, categoryId);
            }
        });
    }

    void notifyGetAdBanners(final VUError error, final int taskId, final List<VUMetadata> bannerList) {
        broadcast("notifyGetAdBanners", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetAdBanners(error.code(), taskId, bannerList);
            }
        });
    }

    void notifyGetSupportedCountries(final VUError error, final int taskId, final List<String> countryCodeList) {
        broadcast("notifyGetSupportedCountries", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetSupportedCountries(error.code(), taskId, countryCodeList);
            }
        });
    }

    /**
     * The sign-in type crosses as a plain int, without conversion.
     */
    void notifyGetSigninType(final VUError error, final int taskId, final int signinType) {
        broadcast("notifyGetSigninType", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetSigninType(error.code(), taskId, signinType);
            }
        });
    }

    void notifyGetSigninId(final VUError error, final int taskId, final String signinId) {
        broadcast("notifyGetSigninId", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetSigninId(error.code(), taskId, signinId);
            }
        });
    }

    void notifyGetAbsServiceInfo(final VUError error, final int taskId, final VUAbsServiceInfo absServiceInfo) {
        broadcast("notifyGetAbsServiceInfo", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetAbsServiceInfo(error.code(), taskId, absServiceInfo);
            }
        });
    }

    void notifyGetAccountId(final VUError error, final int taskId, final String accountId) {
        broadcast("notifyGetAccountId", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetAccountId(error.code(), taskId, accountId);
            }
        });
    }

    /**
     * productId is echoed back with the result, as it is for recommendations and rating scores.
     */
    void notifyGetProductInfo(final VUError error, final int taskId, final VUProductInfo productInfo, final String productId) {
        broadcast("notifyGetProductInfo", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetProductInfo(error.code(), taskId, productInfo, productId);
            }
        });
    }

    void notifyGetRecommendProducts(final VUError error, final int taskId, final List<VUProductThinInfo> list, final String productId) {
        broadcast("notifyGetRecommendProducts", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetRecommendProducts(error.code(), taskId, list, productId);
            }
        });
    }

    void notifyGetRatingScore(final VUError error, final int taskId, final VURatingScore ratingScore, final String productId) {
        broadcast("notifyGetRatingScore", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetRatingScore(error.code(), taskId, ratingScore, productId);
            }
        });
    }

    void notifyFindProductIds(final VUError error, final int taskId, final List<String> productIds) {
        broadcast("notifyFindProductIds", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onFindProductIds(error.code(), taskId, productIds);
            }
        });
    }

    void notifyGetSearchProducts(final VUError error, final int taskId, final List<VUProductThinInfo> list) {
        broadcast("notifyGetSearchProducts", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onGetSearchProducts(error.code(), taskId, list);
            }
        });
    }

    /** The task id comes first in onSystemActivate; the client decodes the code with VUError.fromCode. */
    void notifySystemActivate(final int taskId, final VUError error) {
        broadcast("notifySystemActivate", new Notification() {
            @Override
            public void sendTo(IVUCoreServiceCallback callback) throws RemoteException {
                callback.onSystemActivate(taskId, error.code());
            }
        });
    }
}
