/*
 * Maps a list type number to an adapter and a matching control. A screen builds its list module by
 * calling createAdapter, then createControl with the same type and the adapter just made. Unknown
 * types fall back to the base adapter and base control instead of failing. Type 5 has no case in
 * either switch, so it gets the base classes.
 */
package com.draratro.snei.vu.storeclient.activity;

import android.content.Context;

import com.draratro.snei.vu.storeclient.controller.StoreClientBrowseListControl;
import com.draratro.snei.vu.storeclient.controller.StoreClientHomeListControl;
import com.draratro.snei.vu.storeclient.controller.StoreClientListBaseControl;
import com.draratro.snei.vu.storeclient.controller.StoreClientWishListControl;
import com.draratro.snei.vu.storeclient.view.IStoreClientList;
import com.draratro.snei.vu.storeclient.view.StoreClientBrowseListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientHomeListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientListBaseAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientPivotListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientPivotResultListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientProductListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientRecommendListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientSearchResultListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientTVShowListAdapter;
import com.draratro.snei.vu.storeclient.view.StoreClientWishListAdapter;

/**
 * Makes the adapter and the control of a store list by its type:
 * <ul>
 * <li>1: categories (browse)</li>
 * <li>2: wish list</li>
 * <li>3: search results</li>
 * <li>4: titles of a pivot category (cast or crew member)</li>
 * <li>6: recommendations on a detail screen</li>
 * <li>7: rows of the store top</li>
 * <li>8: pivot categories of a product</li>
 * <li>9: TV shows</li>
 * <li>10: products of a category</li>
 * </ul>
 * The lists of the browse family (all but 2, 7 and 8) share the browse control, which empties
 * the list on request (custom message 4).
 */
public class StoreClientListFactory {

    /**
     * Holds only static methods and is never instantiated.
     */
    private StoreClientListFactory() {
    }

    /**
     * @return the adapter of the type; the base adapter for an unknown type
     */
    public static StoreClientListBaseAdapter createAdapter(int type, Context context,
            IStoreClientList view) {
        StoreClientListBaseAdapter adapter;
        // Each known type gets its own adapter class. Type 6 is the only one that also passes the
        // type, so createAdapter(6, ...) builds a recommend adapter that is told it serves type 6.
        switch (type) {
        case 1:
            adapter = new StoreClientBrowseListAdapter(context, view);
            break;
        case 2:
            adapter = new StoreClientWishListAdapter(context, view);
            break;
        case 3:
            adapter = new StoreClientSearchResultListAdapter(context, view);
            break;
        case 4:
            adapter = new StoreClientPivotResultListAdapter(context, view);
            break;
        case 6:
            adapter = new StoreClientRecommendListAdapter(context, view, type);
            break;
        case 7:
            adapter = new StoreClientHomeListAdapter(context, view);
            break;
        case 8:
            adapter = new StoreClientPivotListAdapter(context, view);
            break;
        case 9:
            adapter = new StoreClientTVShowListAdapter(context, view);
            break;
        case 10:
            adapter = new StoreClientProductListAdapter(context, view);
            break;
        default:
            // Any other number, such as 0 or 5, gets the plain base adapter.
            adapter = new StoreClientListBaseAdapter(context, view);
            break;
        }
        return adapter;
    }

    /**
     * @return the control of the type, over the adapter made for it
     */
    public static StoreClientListBaseControl createControl(int type,
            StoreClientListBaseAdapter adapter, IStoreClientList view) {
        StoreClientListBaseControl control;
        switch (type) {
        // These six types share the browse control and differ only in their adapters. For example,
        // type 3 pairs the search result adapter with the browse control.
        case 1:
        case 3:
        case 4:
        case 6:
        case 9:
        case 10:
            control = new StoreClientBrowseListControl(adapter, view);
            break;
        case 2:
            control = new StoreClientWishListControl(adapter, view);
            break;
        case 7:
            control = new StoreClientHomeListControl(adapter, view);
            break;
        // Type 8 has its own adapter but reaches this branch and gets the base control, as unknown
        // types do.
        default:
            control = new StoreClientListBaseControl(adapter, view);
            break;
        }
        return control;
    }
}
