/*
 * Describes one purchased title as a message whose fields live in the inherited keyed map, each
 * stored under an ordinal of the private ITEM enum. The constructor passes the priority to the
 * base as its index and then stores all twelve values, which the getters cast back and unbox where
 * needed. Three methods turn the list of AssetInfo entries, each with its own raw DRM number, into
 * maps keyed by TDrmType, so callers can pick a file id, content id or URL per DRM type.
 */
package com.draratro.snei.vu.storeclient.browseretriever;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class StoreClientPurchasedItem 
extends StoreClientBrowseRetrieverMsg
{
	/**
	 * 	AssetInfo
	**/
	public static class AssetInfo
	{
		private String mContentId;
		private String mFileId;
		private String mContentUrl;
		private long   mDrmType;
		private long   mPlatformIds;
		
		public AssetInfo
		(String _contentId, String _fileId, String _contentUrl, long _drmType, long _platformIds)
		{
			mContentId 		= "";
			mFileId 		= "";
			mContentUrl 	= "";
			mDrmType		= 0;
			mPlatformIds	= 0;

			mContentId		= _contentId;
			mFileId			= _fileId;
			mContentUrl		= _contentUrl;
			mDrmType		= _drmType;
			mPlatformIds	= _platformIds;
		}

		public String getContentId (){
			return mContentId;
		}
		public String getFileId (){
			return mFileId;
		}
		public String getContentUrl(){
			return mContentUrl;
		}
		/**
		 * Compares the raw number against each constant's id(). A value of 16 yields MPEG_DASH_SD,
		 * while 0 or any unlisted value such as 7 yields UNKNOWN.
		 */
		public TDrmType getDrmType(){

			TDrmType ret = TDrmType.UNKNOWN;
			if ( mDrmType == TDrmType.VIDEO_SD.id() ) {
				ret = TDrmType.VIDEO_SD;
			}
			else
			if ( mDrmType == TDrmType.MPEG_DASH_SD.id() ) {
				ret = TDrmType.MPEG_DASH_SD;
			}
			return ret;
		}
		public long   getPlatformIds(){
			return mPlatformIds;
		}
	}

	public StoreClientPurchasedItem
	(
		int				_priority,
		String			_id, 
		String			_title, 
		String			_imgUrl, 
		String			_contentUrl, 
		long			_pfid, 
		long			_size, 
		boolean			_downloadable, 
		String			_fileid, 
		List<AssetInfo>	_assetinfo, 
		boolean			_firsttimeabsplaying, 
		long			_absexpiration, 
		Date			_enddate
	) 
	{
		// The priority becomes the base index that getIndex returns.
		super( _priority );
		addItem( ITEM.ID.ordinal(), 					_id );
		addItem( ITEM.TITLE.ordinal(),					_title );
		addItem( ITEM.IMGURL.ordinal(), 				_imgUrl );
		addItem( ITEM.CNTURL.ordinal(), 				_contentUrl );
		addItem( ITEM.PFID.ordinal(), 					_pfid );
		addItem( ITEM.SIZE.ordinal(),					_size );
		addItem( ITEM.DOWNLOADABLE.ordinal(),			_downloadable );
		addItem( ITEM.FILEID.ordinal(),					_fileid );
		addItem( ITEM.ASSETINFO.ordinal(),				_assetinfo );
		addItem( ITEM.FIRSTTIMEABSPLAYING.ordinal(),	_firsttimeabsplaying );
		addItem( ITEM.ABSEXPIRATION.ordinal(),			_absexpiration );
		addItem( ITEM.ENDDATE.ordinal(),				_enddate);
	}

	/**
	 * Overrides the base getter so it returns the id stored under ITEM.ID rather than the base
	 * field, which stays empty here.
	 */
	@Override
	public String getId(){
		return ( String )getItem( ITEM.ID.ordinal() );
	}
	public String getTitle(){
		return ( String )getItem( ITEM.TITLE.ordinal() );
	}
	public String getImgUrl(){
		return ( String )getItem( ITEM.IMGURL.ordinal() );
	}
	public String getContentUrl(){
		return ( String )getItem( ITEM.CNTURL.ordinal() );
	}
	public long getPlatformIds(){
		return ( Long )getItem( ITEM.PFID.ordinal() );
	}
	public long getSize(){
		return ( Long )getItem( ITEM.SIZE.ordinal() );
	}
	public boolean isDownloadable(){
		return ( Boolean )getItem( ITEM.DOWNLOADABLE.ordinal() );
	}
	public String getFileId(){
		return ( String )getItem( ITEM.FILEID.ordinal() );
	}
	public List<AssetInfo> getAssetInfo(){
		return ( List<AssetInfo> )getItem( ITEM.ASSETINFO.ordinal() );
	}
	public LinkedHashMap<TDrmType, String> getAssetFileIds(){	
		// Builds the map in asset-list order with one entry per DRM type. If two assets share a
		// type, the later file id replaces the earlier one while the key keeps its first position,
		// and all unrecognised types collapse into the single UNKNOWN key. The asset list given to
		// the constructor must not be null, because the loop iterates it directly.
		LinkedHashMap<TDrmType, String> ret = new LinkedHashMap<TDrmType, String>();
		List<AssetInfo> assetInfo = getAssetInfo();
		for( AssetInfo i : assetInfo ){
			ret.put( i.getDrmType(), i.getFileId() );
		}
		return ret;
	}
	public LinkedHashMap<TDrmType, String> getAssetContentIds(){	
		// Same projection as getAssetFileIds, using content ids.
		LinkedHashMap<TDrmType, String> ret = new LinkedHashMap<TDrmType, String>();
		List<AssetInfo> assetInfo = getAssetInfo();
		for( AssetInfo i : assetInfo ){
			ret.put( i.getDrmType(), i.getContentId() );
		}
		return ret;
	}
	public LinkedHashMap<TDrmType, String> getAssetContentUrls(){	
		// Same projection, using content URLs.
		LinkedHashMap<TDrmType, String> ret = new LinkedHashMap<TDrmType, String>();
		List<AssetInfo> assetInfo = getAssetInfo();
		for( AssetInfo i : assetInfo ){
			ret.put( i.getDrmType(), i.getContentUrl() );
		}
		return ret;
	}
	public boolean isStartedAbsPlayback(){
		return ( Boolean  )getItem( ITEM.FIRSTTIMEABSPLAYING.ordinal() );
	}
	public Long getAbsPlayExpiration(){
		return ( Long  )getItem( ITEM.ABSEXPIRATION.ordinal() );
	}
	public Date getEndDate(){
		return ( Date  )getItem( ITEM.ENDDATE.ordinal() );
	}

	/**
	 *	TDrmType
	**/
	public enum TDrmType {
		UNKNOWN ( 0 ),
		VIDEO_SD ( 6 ),
		MPEG_DASH_SD ( 16 ),
		;
		/**
		 * Returns the raw number that getDrmType compares against.
		 */
		public long id(){
			return mValue;
		}

		private long mValue = 0;

		private TDrmType( long value ){
			mValue = value;
		}
	}

	/**
	 * The ordinals are the map keys, so each constant must stay paired with its addItem call and
	 * its getter.
	 */
	private enum ITEM {
		ID,
		TITLE,
		IMGURL,
		CNTURL,
		PFID,
		SIZE,
		DOWNLOADABLE,
		FILEID,
		ASSETINFO,
		FIRSTTIMEABSPLAYING,
		ABSEXPIRATION,
		ENDDATE,
	}
}
