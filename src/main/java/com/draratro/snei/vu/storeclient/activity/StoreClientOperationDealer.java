/*
 * Starts wish list and preview operations for one activity and keeps the activity's operator
 * registry in step with them. operate registers an operator under a fixed key and runs it, unless
 * that key is already registered, in which case the request is only logged. Deletions leave the
 * registry as soon as their operate call returns. Additions and previews stay registered until
 * their handler hears the outcome. The handlers are inner classes of the activity's handler bases
 * and are bound to mActivity through mActivity.super().
 */
package com.draratro.snei.vu.storeclient.activity;

import com.draratro.snei.vu.storeclient.activity.operator.StoreClientAddWishListOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientDeleteWishListOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientPreviewOperator;
import com.draratro.snei.vu.storeclient.activity.operator.StoreClientSessionOperator;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

/**
 * Runs the wish list and preview operations of an activity. Each operation is an operator
 * registered with the activity for as long as it runs, so that the activity routes its dialogs
 * and activity results to it; an operation asked for while the same one still runs is ignored.
 *
 * <p>The dealer may be made before the activity is created: it reaches the application only when
 * an operation starts.</p>
 */
public class StoreClientOperationDealer {

    /** Operator keys, beside the activity's own (startup check and session). */
    private static final int OPERATORKEY_ADD_WISHLIST = 4098;
    /**
     * Delete and delete-all share this key.
     */
    private static final int OPERATORKEY_DELETE_WISHLIST = 4099;
    private static final int OPERATORKEY_PREVIEW = 4100;

    /**
     * The activity owns the operator registry that every method here reads and changes.
     */
    private final StoreClientBaseActivity mActivity;

    public StoreClientOperationDealer(StoreClientBaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Adds a product to the wish list.
     *
     * @param showResult true to tell the user the outcome (a toast, or an error dialog)
     */
    public void addToWishList(String productId, String title, String year, String companyName,
            String imgUrl, boolean showResult) {
        // A new handler is made for each call, so its outcome frees this dealer's add key.
        StoreClientOperator<?> operator = new StoreClientAddWishListOperator(mActivity,
                new AddWishListHandler(), productId, title, year, companyName, imgUrl, showResult);
        // The operator stays registered until its handler hears the outcome, which may wait for
        // the error dialog to close.
        operate(OPERATORKEY_ADD_WISHLIST, operator);
    }

    /**
     * Deletes a product from the wish list.
     *
     * @param showResult true to tell the user when it is deleted
     */
    public void deleteFromWishList(String productId, boolean showResult) {
        operateAndRemove(OPERATORKEY_DELETE_WISHLIST,
                new StoreClientDeleteWishListOperator(mActivity, productId, showResult));
    }

    /**
     * Empties the wish list.
     *
     * @param showResult true to tell the user when it is emptied
     */
    public void deleteAllFromWishList(boolean showResult) {
        operateAndRemove(OPERATORKEY_DELETE_WISHLIST,
                new StoreClientDeleteWishListOperator(mActivity, showResult));
    }

    /**
     * Plays a product's preview in the player, from its start.
     */
    public void previewContent(String productId, String previewUrl, String title) {
        // A start position of 0 plays from the beginning.
        previewContent(productId, previewUrl, title, 0);
    }

    /**
     * Plays a product's preview in the player, from startPosition (milliseconds).
     */
    public void previewContent(String productId, String previewUrl, String title,
            int startPosition) {
        // getStoreApplication is first called here, when the operation starts.
        StoreClientOperator<?> operator = new StoreClientPreviewOperator(
                mActivity.getStoreApplication(), mActivity, new PreviewHandler(), productId,
                previewUrl, title, startPosition);
        // It may switch to a guest session first, and may wait for the player to return.
        operate(OPERATORKEY_PREVIEW, operator);
    }

    private void operate(int key, StoreClientOperator<?> operator) {
        // A request whose key is still registered is dropped, not queued.
        if (mActivity.isAddedOperator(key)) {
            StoreClientLogger.d(this, "operation is running (key=" + key + ")");
        } else {
            // The operator is registered before it runs, so the activity can route dialogs and
            // results raised during operate to it.
            mActivity.addOperator(key, operator);
            operator.operate();
        }
    }

    private void operateAndRemove(int key, StoreClientOperator<?> operator) {
        // The deletion is done when operate returns.
        operate(key, operator);
        // This removal also runs when operate was skipped because the key was already registered,
        // so in that case it ends the registration of the deletion that is still running.
        mActivity.removeOperator(key);
    }

    /**
     * Ends the wish list addition when its outcome is known.
     */
    private class AddWishListHandler extends StoreClientBaseActivity.OperatorHandlerBase
            implements StoreClientAddWishListOperator.IHandler {

        AddWishListHandler() {
            // Binds the inner handler base to this dealer's activity, which an inner class of the
            // activity needs as its enclosing instance.
            mActivity.super();
        }

        @Override
        public void onCompleted() {
            // Success and failure both free the key, so a new addition can start afterward.
            mActivity.removeOperator(OPERATORKEY_ADD_WISHLIST);
        }

        @Override
        public void onFailed() {
            mActivity.removeOperator(OPERATORKEY_ADD_WISHLIST);
        }
    }

    /**
     * Ends the preview when the player has been started, or restarts the application as the
     * operator asks.
     */
    private class PreviewHandler extends StoreClientBaseActivity.OperatorHandler
            implements StoreClientPreviewOperator.IHandler {

        PreviewHandler() {
            mActivity.super();
        }

        @Override
        public void onCompleted() {
            mActivity.removeOperator(OPERATORKEY_PREVIEW);
        }

        /**
         * The key stays registered here, so any further preview request is ignored until
         * onCompleted or doRestartApp.
         */
        @Override
        public void onSwitchedToGuestSession(boolean isOriginalSessionValid) {
            // The operator goes on to play the preview, or reports onCompleted.
        }

        @Override
        public void doRestartApp(StoreClientSessionOperator.IHandler.RestartReason reason) {
            // The key is freed before the base handler restarts the application, so the registry
            // holds no preview operator when the restart begins.
            mActivity.removeOperator(OPERATORKEY_PREVIEW);
            super.doRestartApp(reason);
        }
    }
}
