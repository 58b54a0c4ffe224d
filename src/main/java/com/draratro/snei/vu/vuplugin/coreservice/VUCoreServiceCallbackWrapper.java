/*
 * Implements every service callback as an empty method, so a client can subclass this stub and
 * override only the results it cares about. Each result callback pairs a result code with the task
 * id that the matching service binder call returned.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.RemoteException;

import java.util.List;

public class VUCoreServiceCallbackWrapper extends IVUCoreServiceCallback.Stub {
    /**
     * The taskId argument is the value the binder call returned, which lets an override pair this
     * result with its request.
     */
    @Override
    public void onGetAvailableContents(int resultCode, int taskId, List<VUContentMetadata> metaDataList)
            throws RemoteException {
    }

    @Override
    public void onGetTopCategories(int resultCode, int taskId, List<String> categoryIdList)
            throws RemoteException {
    }

    /**
     * This callback, the product-info callback and the related-products and rating callbacks also
     * carry the category or product id that was queried, beside the result.
     */
    @Override
    public void onGetCategoryContents(int resultCode, int taskId, CategoryContents categoryContents, String categoryId)
            throws RemoteException {
    }

    @Override
    public void onGetAdBanners(int resultCode, int taskId, List<VUMetadata> bannerList)
            throws RemoteException {
    }

    @Override
    public void onGetSupportedCountries(int resultCode, int taskId, List<String> countryCodeList)
            throws RemoteException {
    }

    @Override
    public void onGetSigninType(int resultCode, int taskId, int signinType)
            throws RemoteException {
    }

    @Override
    public void onGetSigninId(int resultCode, int taskId, String signinId)
            throws RemoteException {
    }

    @Override
    public void onGetAbsServiceInfo(int resultCode, int taskId, VUAbsServiceInfo absServiceInfo)
            throws RemoteException {
    }

    /**
     * This is the only callback with no result code or task id, because the service submits
     * account changes directly rather than as a tracked task.
     */
    @Override
    public void onAccountChanged() throws RemoteException {
    }

    @Override
    public void onGetAccountId(int resultCode, int taskId, String accountId)
            throws RemoteException {
    }

    @Override
    public void onGetProductInfo(int resultCode, int taskId, VUProductInfo productInfo, String productId)
            throws RemoteException {
    }

    @Override
    public void onGetRecommendProducts(int resultCode, int taskId, List<VUProductThinInfo> list, String productId)
            throws RemoteException {
    }

    @Override
    public void onGetRatingScore(int resultCode, int taskId, VURatingScore vuRatingScore, String productId)
            throws RemoteException {
    }

    @Override
    public void onFindProductIds(int resultCode, int taskId, List<String> productIds)
            throws RemoteException {
    }

    @Override
    public void onGetSearchProducts(int resultCode, int taskId, List<VUProductThinInfo> list)
            throws RemoteException {
    }

    /**
     * Unlike the other callbacks, this one takes taskId first and resultCode second, so overrides
     * must not assume the usual order.
     */
    @Override
    public void onSystemActivate(int taskId, int resultCode) throws RemoteException {
    }
}
