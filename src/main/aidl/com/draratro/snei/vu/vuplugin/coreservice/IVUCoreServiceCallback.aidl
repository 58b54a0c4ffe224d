package com.draratro.snei.vu.vuplugin.coreservice;

import com.draratro.snei.vu.vuplugin.coreservice.CategoryContents;
import com.draratro.snei.vu.vuplugin.coreservice.VUAbsServiceInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUContentMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUMetadata;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductThinInfo;
import com.draratro.snei.vu.vuplugin.coreservice.VURatingScore;

/**
 * Results of IVUCoreService requests. resultCode is a VUError code; taskId is the id the request
 * returned.
 */
interface IVUCoreServiceCallback {
    void onGetAvailableContents(int resultCode, int taskId, in List<VUContentMetadata> metaDataList);
    void onGetTopCategories(int resultCode, int taskId, in List<String> categoryIdList);
    void onGetCategoryContents(int resultCode, int taskId, in CategoryContents categoryContents,
            String categoryId);
    void onGetAdBanners(int resultCode, int taskId, in List<VUMetadata> bannerList);
    void onGetSupportedCountries(int resultCode, int taskId, in List<String> countryCodeList);
    void onGetSigninType(int resultCode, int taskId, int signinType);
    void onGetSigninId(int resultCode, int taskId, String signinId);
    void onGetAbsServiceInfo(int resultCode, int taskId, in VUAbsServiceInfo absServiceInfo);
    void onAccountChanged();
    void onGetAccountId(int resultCode, int taskId, String accountId);
    void onGetProductInfo(int resultCode, int taskId, in VUProductInfo productInfo, String productId);
    void onGetRecommendProducts(int resultCode, int taskId, in List<VUProductThinInfo> list,
            String productId);
    void onGetRatingScore(int resultCode, int taskId, in VURatingScore ratingScore, String productId);
    void onFindProductIds(int resultCode, int taskId, in List<String> productIds);
    void onGetSearchProducts(int resultCode, int taskId, in List<VUProductThinInfo> list);
    // The task id comes first here, the result code second.
    void onSystemActivate(int taskId, int resultCode);
}
