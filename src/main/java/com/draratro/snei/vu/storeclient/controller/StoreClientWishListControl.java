/*
 * Starts the wish list from a Boolean guest-session flag passed as the option, which must be
 * non-null. Guests get event 2 and the auxiliary text shown without loading data; other sessions
 * run the base start and get event 3 with the adapter count.
 */
package com.draratro.snei.vu.storeclient.controller;

import android.os.Handler;
import android.view.View;

import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

public class StoreClientWishListControl extends StoreClientListBaseControl {

    public StoreClientWishListControl(StoreClientListBaseAdapter adapter, IStoreClientList view) {
        super(adapter, view);
    }

    @Override
    public void doStart(Object object) {
        final boolean isGuestSession = (Boolean)object;
        
        // The posted task runs after this method, and so after super.doStart, returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (isGuestSession){
                    getListView().postEventToListener(2, 0);
                    getListView().setAuxTextViewVisibility(View.VISIBLE);
                } else {
                    getListView().postEventToListener(3, getAdapter().getCount());
                }
            }
        });

        if (!isGuestSession) {
            super.doStart(object);
        }
    }
}
