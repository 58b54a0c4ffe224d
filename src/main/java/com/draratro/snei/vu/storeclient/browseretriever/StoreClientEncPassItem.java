/*
 * Carries one string under the single ENCPASS key, while the implicit base constructor leaves the
 * id empty and the index at zero.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

public class StoreClientEncPassItem
extends StoreClientBrowseRetrieverMsg
{
	private enum ITEM {
		ENCPASS,
	}

	public StoreClientEncPassItem( String EncPass )
	{
		addItem( ITEM.ENCPASS.ordinal(), EncPass );
	}

	public String getPass()
	{
		return ( String )getItem( ITEM.ENCPASS.ordinal() );
	}
}
