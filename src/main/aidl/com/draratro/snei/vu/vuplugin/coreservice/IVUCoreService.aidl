package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceCallback;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceDlCallback;
import com.draratro.snei.vu.vuplugin.coreservice.VUDownloadContentInfo;

/**
 * The core service (VUCoreService). Each request returns its task id at once; the result comes
 * later through the registered IVUCoreServiceCallback (download events through
 * IVUCoreServiceDlCallback).
 */
interface IVUCoreService {
    void registerCallback(IVUCoreServiceCallback callback);
    void unregisterCallback(IVUCoreServiceCallback callback);
    void registerDlCallback(IVUCoreServiceDlCallback callback);
    void unregisterDlCallback(IVUCoreServiceDlCallback callback);
    void reset();
    int getAvailableContents();
    int getTopCategories();
    int getCategoryContents(String categoryId);
    int getAdBanners();
    int getSupportedCountries();
    int download(in VUDownloadContentInfo contentInfo, boolean isOnlyLicense);
    boolean cancel(int taskId);
    int getSigninType();
    int getSigninId();
    int getAbsServiceInfo(String contentId);
    int getAccountId();
    int getProductInfo(String productId);
    int getRecommendProducts(String productId);
    int getRatingScore(String productId);
    int findProductIds(String contentId, String fileId);
    int getSearchProducts(String searchRange, String searchKeyword, int searchCount);
    int systemActivation(boolean isActivate, boolean isActivateForce, String accountIdForMarlin,
            String actionToken);
}
