/*
 * Records recent search queries for the platform's suggestion framework by registering this
 * authority and the query-only database mode in the constructor.
 */
package com.draratro.snei.vu.storeclient.contentprovider;

import android.content.SearchRecentSuggestionsProvider;

public class StoreClientSearchHistoryProvider
extends SearchRecentSuggestionsProvider
{
	/**
	 * Must match the authority under which this provider is registered.
	 */
	public static final 	String 	AUTHORITY 		= "com.draratro.snei.vu.storeclient.contentprovider.StoreClientSearchHistoryProvider";
	public static final		int		DATABASE_MODE	= DATABASE_MODE_QUERIES;

	public StoreClientSearchHistoryProvider()
	{
		setupSuggestions( AUTHORITY, DATABASE_MODE );
	}
}
