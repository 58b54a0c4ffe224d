/*
 * Adds one product, with its title, year, company name and image URL, to the shared wish list and
 * reports the outcome to an IHandler. On success the handler gets onCompleted, and a toast is
 * shown if results are displayed. On failure the handler either gets onFailed straight away or,
 * when results are displayed, an error dialog is shown whose listener calls onFailed.
 */
package com.draratro.snei.vu.storeclient.activity.operator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.common.dialog.SolsDialogFragment;
import com.draratro.snei.vu.storeclient.activity.dialog.StoreClientDialogInterfaceListenerWrapper;
import com.draratro.snei.vu.storeclient.model.StoreClientWishList;

/**
 * Operator class for WishList addition.
 */
public class StoreClientAddWishListOperator extends StoreClientOperator<StoreClientAddWishListOperator.IHandler> {

    public interface IHandler extends StoreClientOperator.IHandler {

        void onCompleted();

        void onFailed();
    }

    private final String mProductId;

    /**
     * When false, no toast or dialog appears and a failure goes straight to the handler.
     */
    private final boolean mIsDisplayedResult;

    private final StoreClientWishList.Extras mExtras;

    public StoreClientAddWishListOperator(final Context context, final IHandler handler,
        final String productId, final String title, final String year, final String companyName,
        final String imgUrl, final boolean isDisplayedResult) {
        super(context, handler);

        mProductId = productId;
        mIsDisplayedResult = isDisplayedResult;
        mExtras = new StoreClientWishList.Extras(title, year, companyName, imgUrl);
    }

    /**
     * Returns true whether or not the add succeeded; the outcome reaches the caller only through
     * the handler.
     */
    @Override
    public boolean operate() {
        boolean success = StoreClientWishList.getInstance().add(getContext(), mProductId, mExtras);
        if (success) {
            getHandler().onCompleted();
            if (mIsDisplayedResult) {
                showShortToast(R.string.sols_strings_added_to_wish_list_txt);
            }
        } else {
            if (mIsDisplayedResult) {
                showDialog(DialogId.FAIL.id());
            } else {
                getHandler().onFailed();
            }
        }
        return true;
    }

    @Override
    public Dialog onCreateDialogFragment(final int dialogId, final Bundle args,
        final SolsDialogFragment target) {
        final DialogId dlgId = DialogId.get(dialogId);
        // Ids not produced by DialogId give null instead of a dialog.
        return (dlgId != null) ? onCreateDialog(dlgId, args, target) : null;
    }

    /**
     * Ids are 24576 plus the ordinal, so FAIL is 24576; get returns null for any other id.
     */
    protected enum DialogId {
        FAIL;
        public int id() {
            return 24576 + this.ordinal();
        }

        public static DialogId get(final int id) {
            DialogId result = null;
            for (DialogId dlg : DialogId.values()) {
                if (dlg.id() != id) {
                    continue;
                }
                result = dlg;
                break;
            }
            return result;
        }
    }

    private Dialog onCreateDialog(final DialogId id, final Bundle args,
        final SolsDialogFragment target) {
        Dialog dialog = null;
        switch (id) {
        case FAIL:
            dialog = createFailDialog(target);
            break;
        default:
            break;
        }
        return dialog;
    }

    private Dialog createFailDialog(final SolsDialogFragment target) {
        // One wrapper serves both listener arguments, so either path the dialog takes ends in
        // onFailed.
        StoreClientDialogInterfaceListenerWrapper listener
            = new StoreClientDialogInterfaceListenerWrapper() {
                @Override
                public void onHandle(final DialogInterface dialog,
                    final boolean isCancelled, final int which) {
                    getHandler().onFailed();
                }
            };
        return createAlertDialog(
            R.string.sols_strings_error_dialog_title_txt,
            R.string.sols_strings_error_fail_to_add_wish_list_txt, listener, listener, target);
    }
}
