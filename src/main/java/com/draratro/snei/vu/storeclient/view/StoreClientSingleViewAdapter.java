/*
 * List adapter that shows at most one prebuilt view: one row when a view was given, none when it
 * is null. The same view instance is returned for the row and any recycled view is ignored. The
 * row is never enabled, and isMyView lets callers check by identity whether a view is the one
 * shown here.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StoreClientSingleViewAdapter extends StoreClientListBaseAdapter {

	/********************************************************************************************************************************************************************
	 * Variables
	 ********************************************************************************************************************************************************************/

	/** Display view */
	private View mView = null;

	/********************************************************************************************************************************************************************
	 * Constructor
	 ********************************************************************************************************************************************************************/

	public StoreClientSingleViewAdapter(Context context, IStoreClientList view,
			View displayView) {
		super(context, view);
		mView = displayView;
	}

	/********************************************************************************************************************************************************************
	 * Override Methods
	 ********************************************************************************************************************************************************************/

	@Override
	public int getCount() {
		// A null view gives an empty list rather than a null row.
		return (mView == null ? 0 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; returning the one stored view keeps the list showing the same
		// instance.
		return mView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returns false whatever the base class decides, so the row is never clickable or
		// selectable.
		super.isEnabled(position);
		return false;
	}

	/********************************************************************************************************************************************************************
	 * Public Methods
	 ********************************************************************************************************************************************************************/

	public boolean isMyView(View view) {
		// Compares by reference, not equals; a null argument never matches.
		return (mView != null && mView == view);
	}
}
