/*
 * Joins several StoreClientListBaseAdapter children, kept in LinkedHashMap insertion order under
 * integer ids, into one list. findAdapter walks the children in order to map a list position to
 * its owning child, a local position (position minus the preceding item counts) and a view-type
 * offset (the sum of the preceding view-type counts); getView, getItemViewType, isEnabled and
 * getDropDownView all route through it. The ids only key the map; view-type offsets never use
 * them. Children that wrap a single View are left out of observer relaying and of isEmpty. One
 * outer DataSetObserver is held, and one CustomDataSetObserver on the other children forwards
 * their change and invalidation events to it and to an optional IDataSetListener.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Multiple adapter to manage more than one adapter
 */
public class StoreClientMultiListAdapter extends StoreClientListBaseAdapter {

	/**
	 * Information for adapter
	 */
	private static class FinderInfo {
		/**
		 * Adapter that holds the position
		 */
		public StoreClientListBaseAdapter mAdapter = null;
		/**
		 * View type offset of the adapter
		 */
		public int mViewTypeId = 0;
		/**
		 * Item count of the preceding adapters
		 */
		public int mPrevCount = 0;
		
		/**
		 * Constructor
		 *
		 * @param adapter
		 * @param viewTypeId
		 * @param prevCount
		 */
		public FinderInfo( StoreClientListBaseAdapter adapter, int viewTypeId, int prevCount) {
			// Built only by findAdapter, one per lookup.
			mAdapter = adapter;
			mViewTypeId = viewTypeId;
			mPrevCount = prevCount;
		}
	}
	
	/**
	 * Receives the same change and invalidation events as the outer observer, right after it.
	 */
	public interface IDataSetListener {
		void onDataChanged();
		void onInvalidated();
	}
	
	private IDataSetListener mDataSetListener = null;
	/** Adapter list */
	private LinkedHashMap<Integer,StoreClientListBaseAdapter> mAdapters = new LinkedHashMap<Integer,StoreClientListBaseAdapter>();

	/**
	 * Only one outer observer is held; registering another replaces it.
	 */
	private DataSetObserver mDataSetObserver = null;
	/**
	 * Created on each registration and attached to the children present at that moment, so
	 * children added later are not relayed until the next registration.
	 */
	private CustomDataSetObserver mCustomDataObserver = null;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param view
	 */
	public StoreClientMultiListAdapter(Context context, IStoreClientList view) {
		super(context, view);
	}

	/**
	 * Add adapter
	 *
	 * @param adapter BaseAdapter
	 * @param viewTypeId The adapter id
	 */
	public void addAdapter(StoreClientListBaseAdapter adapter, int viewTypeId) {
		if (adapter == null) {
			throw new IllegalArgumentException("adapter is null");
		}
		
		// Reusing an id replaces that child but keeps its original place in the order, as
		// LinkedHashMap does on re-insertion.
		mAdapters.put(viewTypeId, adapter);
	}
	
	/**
	 * Remove adapter by ID
	 *
	 * @param viewTypeId The adapter id
	 */
	public void removeAdapter(int viewTypeId) {
		mAdapters.remove(viewTypeId);
	}

	/**
	 * Adapter remove
	 * 
	 * @param adapter
	 */
	public void removeAdapter(StoreClientListBaseAdapter adapter) {
		if (adapter != null) {
			// Removes only the first entry whose value equals the adapter.
			mAdapters.values().remove(adapter);
		}
	}
	
	/**
	 * Add a view adapter
	 *
	 * @param view
	 * @param viewTypeId The adapter id
	 */
	public void addSingleViewAdapter(View view, int viewTypeId) {
		if (view == null) {
			throw new IllegalArgumentException("view is null");
		}
		
		// The wrapper uses this adapter's context and list.
		addAdapter( new StoreClientSingleViewAdapter(getContext(), getList(), view), viewTypeId );
	}
	
	/**
	 * Remove the adapter for this view
	 *
	 * @param view
	 */
	public void removeSingleViewAdapter(View view) {
		if (view != null) {
			// Stops at the first child that owns the view.
			Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
			while (iter.hasNext()) {
				StoreClientListBaseAdapter adapter = iter.next();
				if (adapter instanceof StoreClientSingleViewAdapter) {
					if ( ((StoreClientSingleViewAdapter) adapter).isMyView(view) ) {
						iter.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Remove a view adapter by ID
	 *
	 * @param viewTypeId The adapter id
	 */
	public void removeSingleViewAdapter(int viewTypeId) {
		removeAdapter(viewTypeId);
	}
	
	/**
	 * Get adapter
	 * @param viewTypeId The adapter id
	 */
	public StoreClientListBaseAdapter getAdapter(int viewTypeId) {
		return mAdapters.get(viewTypeId);
	}
	
	/**
	 * Get adapter count
	 */
	public int getAdapterCount() {
		return mAdapters.size();
	}
	
	/**
	 * Set DataSetListener
	 * @param l
	 */
	public void setDataSetListener( IDataSetListener l ) {
		mDataSetListener = l;
	}
	
	/**
	 * remove DataSetListener
	 */
	public void removeDataSetListener() {
		mDataSetListener = null;
	}
	
	/* (overrided)
	 * @see android.widget.ListAdapter#registerDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
    	// Null is ignored; the previous observer is unregistered first, which detaches its relay
    	// from every child.
    	if ( observer != null ) {
        	//Remove
    		unregisterDataSetObserver(mDataSetObserver);
    		
    		mDataSetObserver = observer;
    		mCustomDataObserver = new CustomDataSetObserver();
		
    		//Register
			Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
			while (iter.hasNext()) {
				StoreClientListBaseAdapter adapter = iter.next();
				// Single-view children are not given the relay.
				if (!(adapter instanceof StoreClientSingleViewAdapter)) {
					adapter.registerDataSetObserver(mCustomDataObserver);
				}
			}
    	}
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#unregisterDataSetObserver(android.database.DataSetObserver)
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
    	if ( observer != null ) {
			// Observers other than the one held are ignored.
			if (mDataSetObserver == observer) {
				if (mCustomDataObserver == null) {
					mDataSetObserver = null;
				} else {
					Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
					while (iter.hasNext()) {
						StoreClientListBaseAdapter adapter = iter.next();
						if (!(adapter instanceof StoreClientSingleViewAdapter)) {
							adapter.unregisterDataSetObserver(mCustomDataObserver);
						}
					}

					mDataSetObserver = null;
					mCustomDataObserver = null;
				}
	    	}
    	}
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// For example, children with 3, 1 and 5 items give 9.
		int count = 0;
		Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
		while (iter.hasNext()) {
			StoreClientListBaseAdapter adapter = iter.next();
			count += adapter.getCount();
		}
		
		return count;
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the list position itself, not a child's item.
		return position;
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/* (overrided)
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		FinderInfo info = findAdapter(position);

		if (info == null) {
			// Positions beyond the children fall back to the base adapter.
			ret = super.getView(position, convertView, parent);
		} else {
			// With counts 3, 1 and 5, position 6 belongs to the third child with prevCount 4, so
			// the child gets position 2.
			ret = info.mAdapter.getView( position - info.mPrevCount, convertView, parent );
		}
		
		return ret;
	}

	/* (overrided)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = 0;
		FinderInfo info = findAdapter(position);
		if (info == null) {
			ret = super.getItemViewType(position);
		} else {
			// With view-type counts 2, 1 and 1, type 0 of the third child becomes 3, keeping
			// children's types apart.
			ret = info.mAdapter.getItemViewType(position - info.mPrevCount) + info.mViewTypeId;
		}
		return ret;
	}

	/* (overrided)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// The sum covers every offset findAdapter can add, as long as each child stays within its
		// own count.
		int ret = 0;
		
		Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
		while (iter.hasNext()) {
			StoreClientListBaseAdapter adapter = iter.next();
			ret += adapter.getViewTypeCount();
		}
		
		return ret;
	}

	/* (overrided)
	 * @see android.widget.BaseAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Only non-single-view children count, so a list of just single views reports empty.
		boolean ret = true;
		int count = 0;
		Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
		while (iter.hasNext()) {
			StoreClientListBaseAdapter adapter = iter.next();
			if (!(adapter instanceof StoreClientSingleViewAdapter)) {
				count += adapter.getCount();
			}
		}
		
		if (count != 0) {
			ret = false;
		}
		
		return ret;
	}
	
	/* (overrided)
	 * @see android.widget.BaseAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		super.areAllItemsEnabled();
		boolean ret = true;
		Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
		while (iter.hasNext()) {
			StoreClientListBaseAdapter adapter = iter.next();
			// Stops at the first child that has a disabled item.
			if (!adapter.areAllItemsEnabled()) {
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/* (overrided)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean ret = false;
		FinderInfo info = findAdapter(position);
		
		if (info == null) {
			ret = super.isEnabled(position);
		} else {
			ret = info.mAdapter.isEnabled(position - info.mPrevCount);
		}
		
		return ret;
	}

	/* (overrided)
	 * @see android.widget.BaseAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		FinderInfo info = findAdapter(position);
		if (info == null) {
			ret = super.getDropDownView(position, convertView, parent);
		} else {
			ret = info.mAdapter.getDropDownView( position - info.mPrevCount, convertView, parent );
		}
		return ret;
	}
	
	/**
	 * Find adapter
	 * @param position
	 */
	private FinderInfo findAdapter(int position) {
		FinderInfo ret = null;;
		// Negative positions or no children give null.
		if ( (position >= 0) && !mAdapters.isEmpty() ) {
			StoreClientListBaseAdapter info = null;
			int viewTypeId = 0;
			int ncount = 0;
			int prevCount = 0;
			
			Iterator<StoreClientListBaseAdapter> iter = mAdapters.values().iterator();
			while (iter.hasNext()) {
				StoreClientListBaseAdapter adapter = iter.next();
				int count = adapter.getCount();
				// Empty children own no positions but still shift the view-type offset, matching
				// getViewTypeCount.
				if (count > 0) {
					// For example, with 4 items before and a count of 5, positions 4 to 8 belong
					// to this child.
					if ( position <= (ncount + count -1) ) {
						info = adapter;
						break;
					} else {
						viewTypeId += adapter.getViewTypeCount();
						ncount += count;
						prevCount += count;
					}
				} else {
					viewTypeId += adapter.getViewTypeCount();
				}
			}
			
			// Positions at or past the total match no child and give null.
			if (info != null) {
				ret = new FinderInfo(info, viewTypeId, prevCount);
			}
		}
		
		return ret;
	}
	
	/**
	 * Notify the registered observer and listener of a data change
	 */
	private void onDataChanged() {
		// Notify the registered observer
		if (mDataSetObserver != null) {
			// Forwards to the outer observer first, then the listener.
			mDataSetObserver.onChanged();
		}
		
		if (mDataSetListener != null)
			mDataSetListener.onDataChanged();
	}
	
	private void onInvalidate() {
		// Notify the registered observer
		if (mDataSetObserver != null) {
			mDataSetObserver.onInvalidated();
		}
		
		if (mDataSetListener != null)
			mDataSetListener.onInvalidated();
	}
	
	/**
	 * An inner class, so its callbacks reach this adapter's onDataChanged and onInvalidate.
	 */
	class CustomDataSetObserver extends DataSetObserver {
		
		public CustomDataSetObserver() {
		}
		
		/* (overrided)
		 * @see android.database.DataSetObserver#onChanged()
		 */
		@Override
		public void onChanged() {
			onDataChanged();
		}

		/* (overrided)
		 * @see android.database.DataSetObserver#onInvalidated()
		 */
		@Override
		public void onInvalidated() {
			onInvalidate();
		}
	}
}
