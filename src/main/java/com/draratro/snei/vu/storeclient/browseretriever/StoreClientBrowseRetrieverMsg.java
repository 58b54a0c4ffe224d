/*
 * Base for browse-retriever messages: an id, an integer index and a map from integer keys to
 * arbitrary objects. Subclasses put values in with addItem under their own enum ordinals and read
 * them back with getItem plus a cast, and a key that was never added reads as null.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

import java.util.HashMap;
import java.util.Map;

public class StoreClientBrowseRetrieverMsg
{
	private Map<Integer, Object> mItems = null;

	private String	mId = "";
	private int 	mIndex = 0;

	public int getIndex(){
		return mIndex;
	}

	public String getId(){
		return mId;
	}

	protected StoreClientBrowseRetrieverMsg(){
		mItems	= new HashMap<Integer, Object>();
		mId		= "";
		mIndex	= 0;
	}
	
	protected StoreClientBrowseRetrieverMsg( int index )
	{
		mItems	= new HashMap<Integer, Object>();
		mId		= "";
		mIndex	= index;
	}

	protected StoreClientBrowseRetrieverMsg( String id, int index )
	{
		mItems	= new HashMap<Integer, Object>();
		mId		= id;
		mIndex	= index;
	}

	protected void addItem( int key, Object item )
	{
		mItems.put( key, item );
	}

	protected Object getItem( int key )
	{
		return mItems.get( key );
	}

	protected final Map<Integer, Object> getItems()
	{
		return mItems;
	}
}
