/*
 * Defines the request that removes one cart item, named by the single cartItemId field.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Request for "remCart.action". No caller reads the response body.
 */
public class RemoveCartItem extends APIBase {

    /**
     * @param client
     */
    public RemoveCartItem (NativeClient client) {
        // Fixed action name, separate from the getCart action that lists items.
        super(client, "remCart.action");
    }

    @Override
    public void printResult() throws NativeClientException {
        // Logs the hex dump of the response.
        this.printDebug ();
    }

    /**
     * Set parameters
     * @param cartItemId id of the cart item to remove
     */
    public void setParams (String cartItemId) {
        // Each request holds one id, so removing several items takes several requests.
        params.put("cartItemId", cartItemId);
    }
}
