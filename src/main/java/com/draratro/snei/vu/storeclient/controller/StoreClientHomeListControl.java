/*
 * Home-list controller that keeps the base scrolling and lifecycle behaviour and adds only adapter
 * cleanup on destroy.
 */
package com.draratro.snei.vu.storeclient.controller;

import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientHomeListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

public class StoreClientHomeListControl extends StoreClientListBaseControl {

    public StoreClientHomeListControl(
            StoreClientListBaseAdapter adapter, IStoreClientList listView) {
        super(adapter, listView);
    }

    /**
     * Assumes the adapter is a StoreClientHomeListAdapter, or the cast fails.
     */
    @Override
    public void doDestroy() {
        //Reset dependencies between list view and adapter.
        ((StoreClientHomeListAdapter)getAdapter()).clearDependenceHomeGallery();
    }
}
