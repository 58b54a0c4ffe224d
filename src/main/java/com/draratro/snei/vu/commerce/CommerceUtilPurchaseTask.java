/*
 * Runs a purchase of the cart through NativeClientAPI on a background thread and turns the outcome
 * into one integer code, which onPostExecute hands to the listener's purchaseCompleted.
 * doInBackground first attempts the purchase, and a spending-limit TLV in the reply turns success
 * into OVER_SPENDING_LIMIT. When the server reports an empty cart and both product ID and store
 * type are non-empty, it fetches product info and reports 220 if the already-purchased annotation
 * bit is set. An UNKNOWN_ERROR instead triggers checkBillingAddress. Connection and server
 * failures map to 209, 210 or 211, and the task refuses cancellation.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.Purchase;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.SpendingLimitTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.VideoSkuInfoTLV;

/**
 * Class to handle purchases
 */
class CommerceUtilPurchaseTask extends CommerceUtilAsyncTask {

    /**
     * Single-bit mask tested against the first video SKU's annotations; for example, annotations
     * 0x80000004 give a non-zero AND, so the item counts as already purchased.
     */
    private static final long ANNOTATION_ALREADY_PURCHASED = 0x80000000L;
    /**
     * Product type values compared with ProductInfoTLV.getProductType(); only the video type
     * yields annotations.
     */
    static final int PRODUCT_INFO_TYPE_GAME = 1;
    static final int PRODUCT_INFO_TYPE_VIDEO = 2;
    static final int PRODUCT_INFO_TYPE_COMIC = 3;

    /**
     * Inputs captured by the constructor; product ID and store type matter only for the cart-empty
     * check, which is skipped when either is null or empty.
     */
    String mPassword = null;
    String mProductId = null;
    String mStoreType = null;

    /**
     * Constructor
     * @param context context
     * @param nativeClient NativeClient
     * @param listener listener
     * @param password password
     * @param productId productId
     * @param storeType store type
     */
    CommerceUtilPurchaseTask(Context context, NativeClient nativeClient, CommerceUtilListener listener,
            String password, String productId, String storeType) {
        super(context, nativeClient, listener);
        mPassword = password;
        mProductId = productId;
        mStoreType = storeType;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String logTag = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(logTag, "doInBackground");
        int errorCode = 254;
        try {
            // The inner try catches only server errors from the purchase itself, so their code
            // flows into the cart-empty and billing-address checks below instead of ending the
            // task.
            try {
                Purchase purchase = NativeClientAPI.purchase(mClient, mPassword, "true", "", "false");
                // The spending-limit TLV is optional: its absence means the purchase went through,
                // while its presence means the limit blocked it, and the limit and spent amount
                // are logged.
                SpendingLimitTLV limit = (SpendingLimitTLV) purchase.getParser().getOptionalInstance(
                        Tag.SPENDING_LIMIT_TLV);
                if (limit == null) {
                    errorCode = NativeServerSpec.OK.getCode();
                } else {
                    errorCode = NativeServerSpec.OVER_SPENDING_LIMIT.getCode();
                    CommerceUtilLog.printLog(logTag, "SpendingLimit = " + limit.getSpendingLimit()
                            + ", SpentAmount = " + limit.getSpentAmount());
                }
            } catch (NativeServerException ex) {
                exceptionLog(ex);
                errorCode = ex.getCode();
            }
            // An empty cart can mean the item was bought already, so product info is fetched to
            // tell these apart; without both identifiers the cart-empty code is returned as is.
            if (errorCode == NativeServerSpec.CART_EMPTY.getCode() && mProductId != null
                    && !mProductId.equals("") && mStoreType != null && !mStoreType.equals("")) {
                // Cart empty: check whether the item has already been purchased
                CommerceUtilLog.printLog(5, logTag, "Purchase returns Cart Empty: 0x26");
                long annotation = getAnnotationFromProductInfo(mProductId, mStoreType);
                if ((annotation & ANNOTATION_ALREADY_PURCHASED) != 0) {
                    CommerceUtilLog.printLog(5, logTag, "This item has already purchased");
                    errorCode = 220;
                }
            } else {
                // Only an unknown server error gets the billing-address check, and its result
                // replaces errorCode unless it is OK, so an OK address check keeps UNKNOWN_ERROR.
                if (errorCode == NativeServerSpec.UNKNOWN_ERROR.getCode()) {
                    int newCode = checkBillingAddress();
                    if (newCode != NativeServerSpec.OK.getCode()) {
                        errorCode = newCode;
                    }
                }
            }
        } catch (NativeClientException ex) {
            exceptionLog(ex);
            // Connection failure (external factors)
            errorCode = 210;
            // Connectivity is checked after the failure to separate no network (209) from other
            // client-side failures (210).
            if (!isConnectionAvaiable()) {
                // No network
                errorCode = 209;
            }
        } catch (NativeServerException ex) {
            // Reached only after the inner try has set errorCode, so a server error during the
            // follow-up checks leaves that earlier code in place.
            exceptionLog(ex);
        } catch (UndefinedServerException ex) {
            exceptionLog(ex);
            // Connection failure (internal factors)
            errorCode = 211;
        } catch (HttpResponseException ex) {
            exceptionLog(ex);
            // Connection failure (internal factors)
            errorCode = 211;
        }
        return errorCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        CommerceUtilLog.printLog(this.getClass().getSimpleName(), "onPostExecute(%d) cancelled:%s", result,
                Boolean.valueOf(isTaskCancelled()));
        // A null result is replaced by 254 before the comparison below, because comparing a null
        // Integer with an int would throw on unboxing; the listener therefore always receives a
        // code.
        if (result == null) {
            CommerceUtilLog.printLog(6,
                    "CommerceUtilPurchaseTask", "errorCode is null, set other error");
            result = 254;
        }
        boolean completedFlag = false;
        // Only NativeServerSpec OK yields completed flag 1; every other code, including 220 and
        // OVER_SPENDING_LIMIT, yields 0.
        if (result == NativeServerSpec.OK.getCode()) {
            completedFlag = true;
        }
        mListener.purchaseCompleted(completedFlag ? 1 : 0, result);
    }

    /**
     * Get the annotation of the product using GetProductInfo
     * @param productId product ID
     * @param storeType store type
     * @return annotation
     * @throws NativeInputException exception
     * @throws NativeClientException exception
     * @throws NativeServerException exception
     * @throws UndefinedServerException exception
     * @throws HttpResponseException exception
     */
    private long getAnnotationFromProductInfo(String productId, String storeType)
            throws NativeInputException, NativeClientException,
            NativeServerException, UndefinedServerException, HttpResponseException {

        String logTag = this.getClass().getSimpleName();
        CommerceUtilLog.printLog(logTag, "getAnnotationFromProductInfo()");

        GetProductInfo getProductInfo = NativeClientAPI.getProductInfo(mClient, mProductId, mStoreType, "");

        TLVParser parser = getProductInfo.getParser();
        ProductInfoTLV productInfo = (ProductInfoTLV) parser.getInstance(Tag.PRODUCT_INFO_TLV);

        // Only video products carry annotations here; game and comic types are logged, and these
        // and any other type return 0, which the caller treats as not purchased.
        long annotations = 0;
        // Check product type
        if (productInfo.getProductType() == CommerceUtilPurchaseTask.PRODUCT_INFO_TYPE_VIDEO) {
            // If VIDEO, take the annotations of the first video sku info
            if (!productInfo.getVideoProductInfo().getVideoSkuInfoTLVList().getTlvList().isEmpty()) {
                // The first SKU decides: for a product with several SKUs only index 0 is read, and
                // an empty SKU list leaves annotations at 0.
                annotations = ((VideoSkuInfoTLV) productInfo.getVideoProductInfo().getVideoSkuInfoTLVList()
                        .getTlvList().get(0)).getAnnotations();
            }
        } else if (productInfo.getProductType() == CommerceUtilPurchaseTask.PRODUCT_INFO_TYPE_GAME) {
            CommerceUtilLog.printLog(logTag,
                    "getAnnotationFromProductInfo() - Not supported product type: GAME");
        } else if (productInfo.getProductType() == CommerceUtilPurchaseTask.PRODUCT_INFO_TYPE_COMIC) {
            CommerceUtilLog.printLog(logTag,
                    "getAnnotationFromProductInfo() - Not supported product type: COMIC");
        }
        return annotations;
    }

    /**
     * cancel task (is prohibited)
     * @return false (cannot cancel)
     */
    @Override
    protected synchronized boolean cancelTask() {
        // Returns false so that a purchase in progress is not stopped; the log records the refused
        // request.
        CommerceUtilLog.printLog(this.getClass().getSimpleName(),
                "cancelTask, but not cancel");
        return false;
    }

}
