/*
 * Request object for adding a store item to the cart. The constructor fixes the action name on
 * APIBase, setParams fills the inherited params with the SKU, the store type and an optional
 * reward, and printResult logs the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "addCart.action". CommerceUtilInitializeTask reads the required
 * Tag.TRANSACTION_INFO_TLV (its LIST of PURCHASE_ITEM_INFO_TLV) from the response.
 */
public class AddCartItem extends APIBase {

    /**
     * @param client
     */
    public AddCartItem (NativeClient client) {
        super(client, "addCart.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param skuId     SKU to add
     * @param storeType store type id, e.g. "2" for video
     */
    public void setParams (String skuId, String storeType) {
        // Called through the two-argument facade, which has no caller in the app.
        params.put("skuId", skuId);
        // Both overloads write the same two keys, so the three-argument form differs only by
        // adding rewardId.
        params.put("storeType", storeType);
    }

    /**
     * Set parameters
     * @param skuId     SKU to add
     * @param storeType store type id, e.g. "2" for video
     * @param rewardId  reward id, or null
     */
    public void setParams (String skuId, String storeType, String rewardId) {
        // CommerceUtilInitializeTask passes (skuId, storeType, null); a null rewardId is dropped by the client.
        params.put("skuId", skuId);
        params.put("storeType", storeType);
        // rewardId is put even when it is null, so the key is always present in params.
        params.put("rewardId", rewardId);
    }
}
