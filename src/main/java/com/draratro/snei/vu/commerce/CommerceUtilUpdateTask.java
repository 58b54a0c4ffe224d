package com.draratro.snei.vu.commerce;

import android.content.Context;
import android.util.Log;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.PurchasePreview;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.ContentRatingInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.PurchaseItemInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.SkuDetailedInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.TransactionInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.UInt32TLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuDetailedInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuEntitlementInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.WalletInfoTLV;
import com.draratro.snei.vu.commerce.CommerceUtilPurchaseItemInfo.DrmType;
import com.draratro.snei.vu.storebrowsemw.BrowseMwClient;
import com.draratro.snei.vu.storebrowsemw.BrowseMwProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask that fetches the purchase preview and fills the purchase item information.
 */
public class CommerceUtilUpdateTask extends CommerceUtilAsyncTask {

    /**
     * Compared against SkuDetailedInfoTLV.getSkuInfoType(); only the video value leads to filled
     * item details, while game and comic give 215.
     */
    private static final int SKU_TYPE_GAME = 1;
    private static final int SKU_TYPE_VIDEO = 2;
    private static final int SKU_TYPE_COMIC = 3;

    /**
     * Created in setPurchaseItemInformation on the background thread and read in onPostExecute;
     * stays null when the preview call throws before it is created.
     */
    private CommerceUtilPurchaseItemInfo mItems = null;
    private String mPassword = null;
    /**
     * When false, an UNKNOWN_ERROR result triggers checkBillingAddress in doInBackground.
     */
    private boolean mIsAddressChecked = false;

    /**
     * The password is forwarded to NativeClientAPI.purchasePreview.
     */
    CommerceUtilUpdateTask(Context context, NativeClient client, CommerceUtilListener listener, String password, boolean isAddressCheck) {
        super(context, client, listener);
        mPassword = password;
        mIsAddressChecked = isAddressCheck;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        CommerceUtilLog.printLog(getClass().getSimpleName(), "doInBackground");

        int result;
        try {
            // API call
            PurchasePreview purchasepreview = NativeClientAPI.purchasePreview(mClient, mPassword, "true", "false");
            // Get TLV instances
            TLVParser parser = purchasepreview.getParser();

            TransactionInfoTLV transactionInfo = (TransactionInfoTLV) parser.getInstance(Tag.TRANSACTION_INFO_TLV);
            WalletInfoTLV walletInfo = (WalletInfoTLV) parser.getInstance(Tag.WALLET_INFO_TLV);
            // This lookup has no handler of its own, so a NativeClientException here aborts the
            // whole preview. The top-up amount instead goes through parseTopupAmount, which logs
            // that exception and yields null.
            UInt32TLV walletBalanceAfterTran = (UInt32TLV) parser.getInstance(Tag.WALLET_BALANCE_AFTER_TRANSACTION_TLV);
            UInt32TLV topupAmount = parseTopupAmount(parser);

            // Yields 215 for game or comic SKUs, the product-details error code when a video
            // lookup fails, or OK otherwise.
            result = setPurchaseItemInformation(transactionInfo, walletInfo, walletBalanceAfterTran, topupAmount);

        } catch (NativeInputException e) {
            exceptionLog(e);
            // Input and server exceptions carry their own code, which is returned as is.
            result = e.getCode();
        } catch (NativeClientException e) {
            exceptionLog(e);
            // Client failures map to 210, or to 209 when isConnectionAvaiable reports no
            // connection; setDetailInformation uses the same mapping.
            result = 210;
            if (!isConnectionAvaiable()) {
                result = 209;
            }
        } catch (NativeServerException e) {
            exceptionLog(e);
            result = e.getCode();
        } catch (UndefinedServerException e) {
            exceptionLog(e);
            // Undefined server errors and HTTP response errors share code 211.
            result = 211;
        } catch (HttpResponseException e) {
            exceptionLog(e);
            result = 211;
        }
        // Runs only for UNKNOWN_ERROR with an unchecked address; the check's code replaces the
        // result unless it is OK, in which case UNKNOWN_ERROR is kept.
        if(!mIsAddressChecked &&  result == NativeServerSpec.UNKNOWN_ERROR.getCode()){
            int ret = checkBillingAddress();
            if(ret != NativeServerSpec.OK.getCode()){
                result = ret;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer errorCode) {
        super.onPostExecute(errorCode);

        CommerceUtilLog.printLog(getClass().getSimpleName(), "onPostExecute(%d) canceled:%s", errorCode, isTaskCancelled());

        // A missing code is reported as 254, so the comparison below never unboxes null and the
        // listener always gets a number.
        if (errorCode == null) {
            CommerceUtilLog.printLog(Log.ERROR, "CommerceUtilUpdateTask", "errorCode is null, set other error");
            errorCode = 254;
        }

        // The success flag is 1 only when the code equals OK; on any failure mItems is passed as
        // it stands, which may be null or only partly filled.
        int result = 0;
        if (errorCode == NativeServerSpec.OK.getCode()) {
            result = 1;
        }

        // to Activity
        mListener.updateCompleted(result, errorCode, mItems);
    }

    /**
     * Reads totals from the transaction and details from its first purchase item, then copies
     * wallet values and the rating image into a fresh mItems. Game or comic SKUs return 215 early,
     * leaving only the price fields set. Video SKUs return the product-details code, and any other
     * SKU type skips the detail branch and returns OK.
     */
    private int setPurchaseItemInformation(TransactionInfoTLV transactionInfo, WalletInfoTLV walletInfo, UInt32TLV walletAfter, UInt32TLV topupAmount) {
        int err = NativeServerSpec.OK.getCode();
        mItems = new CommerceUtilPurchaseItemInfo();

        // Only the first entry is read, so the list must hold at least one item; further items are
        // ignored.
        PurchaseItemInfoTLV purchasetlv = (PurchaseItemInfoTLV) transactionInfo.getPurchaseItemInfoTLVList().getTlvList().get(0);
        mItems.setPrice(transactionInfo.getSubTotalPrice());
        mItems.setTax(transactionInfo.getTotalSalesTax());
        mItems.setTotalPrice(transactionInfo.getTotalPrice());
        SkuDetailedInfoTLV skudetail = purchasetlv.getSkuDetailedInfoTLV();

        if (skudetail.getSkuInfoType() == SKU_TYPE_VIDEO) {
            // set video info
            VideoSkuDetailedInfoTLV video = skudetail.getVideoSkuDetailedInfoTLV();
            Map<DrmType, String> contentIds = new HashMap<DrmType, String>();
            List<DrmType> drmTypes = new ArrayList<DrmType>();
            // Each entitlement appends its DRM type to the list, keeping order and duplicates, and
            // stores its content id under that type. If two entitlements share a type, the list
            // holds it twice and the map keeps the later content id.
            if (0 != video.getVideoSkuEntitlementInfoList().getCountOfElements()) {
                for (int i = 0; i < video.getVideoSkuEntitlementInfoList().getCountOfElements(); i++) {
                    VideoSkuEntitlementInfoTLV entitlement = (VideoSkuEntitlementInfoTLV) video.getVideoSkuEntitlementInfoList().getTlvList().get(i);
                    DrmType drmType = DrmType.get(entitlement.getDrmType());
                    drmTypes.add(drmType);
                    contentIds.put(drmType, entitlement.getContentId());
                }
            }
            mItems.setTitle(video.getProductNameTLV().getValue());
            mItems.setThumbnailURL(video.getImageUrlTLV().getValue());
            mItems.setDrmTypes(drmTypes);
            mItems.setSalesType(video.getSalesType());
            mItems.setContentIds(contentIds);
            mItems.setProductionCompany(getProductionCompany(video));
            // Needs mItems already created; a failed lookup only sets err, and the remaining
            // fields below are still filled.
            err = setDetailInformation(video.getProductIdTLV().getValue());
        } else if (skudetail.getSkuInfoType() == SKU_TYPE_GAME) {
            // game items are not supported
            return 215;
        } else if (skudetail.getSkuInfoType() == SKU_TYPE_COMIC) {
            // comic items are not supported
            return 215;
        }
        // Reached for video SKUs and for SKU types other than 1, 2 and 3.
        mItems.setWallet(walletInfo.getAmount());

        // Set UInt32 type data to int type
        if (walletAfter != null) {
            // Each optional value is skipped when its TLV instance is null; a ClassCastException
            // is only logged and leaves that field unset.
            try {
                int value = (int) walletAfter.getValue();
                mItems.setWalletAfterTransaction(value);
            } catch (ClassCastException e) {
                CommerceUtilLog.printLog(getClass().getSimpleName(), ":Error Casting walletAfter");
            }
        }

        // Set UInt32 type data to long type
        if (topupAmount != null) {
            try {
                long value = topupAmount.getValue();
                mItems.setTopupAmount(value);
            } catch (ClassCastException e) {
                CommerceUtilLog.printLog(getClass().getSimpleName(), ":Error Casting topupAmount");
            }
        }

        ContentRatingInfoTLV contentRating = purchasetlv.getContentRatingInfoTLV();
        // The rating image is set for every SKU type that reaches this point.
        mItems.setRatingImageUrl(contentRating.getImageUrlTLV().getValue());
        return err;
    }

    /**
     * Get the value of ProductionCompany:TvInfoTLV or ProductionCompanyTLV.
     *
     * @param video VideoSkuDetailedInfoTLV object
     * @return the value of ProductionCompany:TvInfoTLV or ProductionCompanyTLV.
     */
    private String getProductionCompany(VideoSkuDetailedInfoTLV video) {
        TvInfoTLV tvInfo = video.getTvInfo();
        String productionCompany;
        // A present TvInfoTLV wins, so the TV network name is returned instead of the production
        // company.
        if (tvInfo != null) {
            // If TvInfoTLV exists, use it.
            productionCompany = tvInfo.getTvNetworkTLV().getValue();
        } else {
            productionCompany = video.getProductionCompany().getValue();
        }
        return productionCompany;
    }

    private int setDetailInformation(String productId) {
        int result = NativeServerSpec.OK.getCode();
        BrowseMwProduct data = null;
        try {
            BrowseMwClient browseMw = new BrowseMwClient();
            String[] ids = new String[] {
                productId
            };
            Map<String, BrowseMwProduct> product = browseMw.productsDetails(ids);
            if (product != null) {
                data = product.get(productId);
            }
        } catch (NativeInputException e) {
            exceptionLog(e);
            result = e.getCode();
        } catch (NativeClientException e) {
            exceptionLog(e);
            result = 210;
            if (!isConnectionAvaiable()) {
                result = 209;
            }
        } catch (NativeServerException e) {
            exceptionLog(e);
            result = e.getCode();
        } catch (UndefinedServerException e) {
            exceptionLog(e);
            result = 211;
        } catch (HttpResponseException e) {
            exceptionLog(e);
            result = 211;
        } catch (Exception e) {
            // Any other exception is reported as 254, after the specific mappings above.
            exceptionLog(e);
            result = 254;
        }
        // data is set only when productsDetails returned normally, so no field is written after an
        // exception.
        if (data != null) {
            mItems.setCopyrightNotice(data.get("copyright"));
            mItems.setReleaseYear(data.get("year"));
        }
        return result;
    }

    /**
     * Treats the top-up TLV as optional: a NativeClientException from getInstance is logged and
     * null is returned, which setPurchaseItemInformation then skips.
     */
    private UInt32TLV parseTopupAmount(TLVParser parser) {
        UInt32TLV topupAmount = null;
        // get topup_amount
        try {
            topupAmount = (UInt32TLV) parser.getInstance(Tag.TOPUP_AMOUNT_TLV);
        } catch (NativeClientException e) {
            exceptionLog(e);
        }
        return topupAmount;
    }
}
