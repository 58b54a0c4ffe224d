/*
 * Product-list variant of the browse list adapter. It supplies the product item layout, reads its
 * cached item count and thumbnail request count from integer resources, and zeroes the thumbnail
 * size fields after the base constructor runs.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;

import com.draratro.snei.vu.R;

public class StoreClientProductListAdapter extends StoreClientBrowseListAdapter {
	
	public StoreClientProductListAdapter(final Context context,
			final IStoreClientList view) {
		super(context, view);
		mThumbWidth = 0;
		mThumbHeight = 0;
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.storeclient_browse_listitem_for_product;
	}

	@Override
	protected int getListCachedCount() {
		return getContext().getResources()
				.getInteger(R.integer.storeclient_displayed_list_item_count_for_product_list);
	}

	@Override
	protected int getThumbnailRequestCountPerList() {
		return getContext().getResources().getInteger(
				R.integer.storeclient_thumbnail_request_count_for_product_list);
	}
	
}
