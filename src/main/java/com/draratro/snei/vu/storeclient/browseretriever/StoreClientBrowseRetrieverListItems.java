/*
 * Wraps a browse result for one source and sort-criteria index in the keyed item store of
 * StoreClientBrowseRetrieverMsg. Each constructor fills exactly one slot, either the listing
 * results or the grouped list map, so the getter for the other slot returns null.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

import com.draratro.snei.vu.storebrowsemw.BrowseMwListingResult;

import java.util.ArrayList;
import java.util.Map;

public class StoreClientBrowseRetrieverListItems 
extends StoreClientBrowseRetrieverMsg
{	
	/**
	 * The ordinals 0 and 1 are the keys into the inherited map.
	 */
	private enum ITEM {
		LIST,
		LISTRESULT,
	}

	StoreClientBrowseRetrieverListItems( String source, int sortCriteriaIndex, ArrayList<BrowseMwListingResult> listResult )
	{
		super( source, sortCriteriaIndex );
		addItem( ITEM.LISTRESULT.ordinal(), listResult );
	}

	StoreClientBrowseRetrieverListItems( String source, int sortCriteriaIndex, Map<String,ArrayList<Object> > listItems )
	{
		super( source, sortCriteriaIndex );
		addItem( ITEM.LIST.ordinal(), listItems );
	}

	public Map<String,ArrayList<Object> > getList()
	{
		return ( Map<String,ArrayList<Object> > )getItem( ITEM.LIST.ordinal() );
	}
	public ArrayList<BrowseMwListingResult> getResult()
	{
		return ( ArrayList<BrowseMwListingResult> )getItem( ITEM.LISTRESULT.ordinal() );
	}
}
