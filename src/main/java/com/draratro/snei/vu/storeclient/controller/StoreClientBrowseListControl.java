/*
 * Browse-list controller that adds one custom message to the base controller: code 4 empties the
 * adapter, and every other code is reported as unhandled.
 */
package com.draratro.snei.vu.storeclient.controller;

import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;

public class StoreClientBrowseListControl extends StoreClientListBaseControl {

    public StoreClientBrowseListControl(
            StoreClientListBaseAdapter adapter, IStoreClientList listView) {
        super(adapter, listView);
    }
    
    @Override
    protected boolean doHandleCustomMessage(int code, Object param1, Object param2) {
        boolean retValue = true;
        
        // Returns true only for code 4, which tells sendCustomMessage callers whether the message
        // was consumed.
        switch (code) {
        case 4:
            getAdapter().deleteAllItems();
            break;
        default:
            retValue = false;
            break;
        }
        
        return retValue;
    }
}
