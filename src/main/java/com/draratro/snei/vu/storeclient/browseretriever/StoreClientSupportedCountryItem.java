/*
 * Holds a country code and a store-support value under two keys. The support number is boxed when
 * stored and unboxed again by getStoreSupport.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

public class StoreClientSupportedCountryItem
extends StoreClientBrowseRetrieverMsg
{
	private enum ITEM {
		COUNTRYCODE,
		SUPPORT,
	}

	public StoreClientSupportedCountryItem( String code, long support )
	{
		addItem( ITEM.COUNTRYCODE.ordinal(), code );
		addItem( ITEM.SUPPORT.ordinal(), support );
	}

	public String getCountryCode(){
		return ( String )getItem( ITEM.COUNTRYCODE.ordinal() );
	}

	public long getStoreSupport(){
		return ( Long )getItem( ITEM.SUPPORT.ordinal() );
	}
}
