package com.draratro.snei.vu.storeclient.activity.operator;

import android.content.Context;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;

/**
 * The class to delete a wish list.
 */
public class StoreClientDeleteWishListOperator extends StoreClientOperator<StoreClientOperator.IHandler> {

    /**
     * Null means every wish-list entry is deleted.
     */
    private final String mProductId;
    private final boolean mIsDisplayedResult;

    /**
     * Construct the class.
     * Delete all wish lists.
     * If isDisplayedResult is true then display a deleted message.
     *
     * @param context         - the access context of the application
     * @param isDisplayedResult - true: display deleted message, false: do not display
     */
    public StoreClientDeleteWishListOperator(final Context context, final boolean isDisplayedResult) {
        // A null product ID selects the delete-all path in operate().
        this(context, null, isDisplayedResult);
    }

    /**
     * Construct the class.
     * Delete a specified wish list.
     * If isDisplayedResult is true then display a deleted message.
     *
     * @param context         - the access context of the application
     * @param producId        - product ID of wish list going to be deleted
     * @param isDisplayedResult - true: display deleted message, false: do not display
     */
    public StoreClientDeleteWishListOperator(final Context context,
                                             final String producId,
                                             final boolean isDisplayedResult) {
        // No handler is passed, and nothing in this class calls getHandler().
        super(context, null);

        mProductId = producId;
        mIsDisplayedResult = isDisplayedResult;
    }

    /**
     * Delete products in the wish list managed by the application.
     */
    public boolean operate() {

        boolean result = false;

        if (mProductId == null) {
            // Delete all
            StoreClientWishList.getInstance().deleteAll(getContext());

            // deleteAll reports no result, so it always counts as success and can show the toast.
            result = true;
        } else {
            // Delete the selected product
            result = StoreClientWishList.getInstance().delete(getContext(), mProductId);
        }

        // The toast appears only for a delete-all or a single delete that returned true; a failed
        // single delete stays silent.
        if (result) {
            // Successfully deleted
            if (mIsDisplayedResult) {
                // Show deleted message.
                showShortToast(R.string.sols_strings_deleted_from_wish_list_txt);
            }
        }

        // Returns true whatever the deletion outcome was.
        return true;
    }
}
