/*
 * Video variant of the viewable-media DRM sub-info. Because isVideo returns true, the inherited
 * pack reads runtime and streaming flag when isSupportedVersion(16) holds and requests TV info.
 * When isSupportedVersion(12) holds, this class also requests a list of DRM asset info entries.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class VideoDrmContentSubInfoTLV extends ViewableMediaDrmContentSubInfoTLV
{
	private ListTLV drmAssetInfoTLV;
	
	public  VideoDrmContentSubInfoTLV() {
		super(Tag.VIDEO_DRM_CONTENT_SUB_INFO_TLV);
		drmAssetInfoTLV = null;
	}
	
	public  VideoDrmContentSubInfoTLV(Tag tag) {
		super(tag);
		drmAssetInfoTLV = null;
	}
	
	public ListTLV getDrmAssetInfo(){ return drmAssetInfoTLV; }
	
	public boolean isComics(){ return false; }
	
	public boolean isVideo(){ return true; }
	
	public int pack(byte[] byteBuf) throws NativeClientException
	{
		int length = super.pack(byteBuf);
		if(super.isSupportedVersion(12))
		{int offset=super.getCommonTLVSize();
			TLVParser parser = new TLVParser(byteBuf, offset, protocolVersion);
			drmAssetInfoTLV = (ListTLV)parser.getOptionalInstance(Tag.LIST, Tag.DRM_ASSET_INFO_TLV);
		}
		return length;
	}
	
	public String toTlvString(int baseIndent)
	{
		StringBuilder builder = null;
		
		if (super.isSupportedVersion(12))
		{
			builder = super.toTlvHeaderString(baseIndent);
	    	builder.append(super.getIndentStr(baseIndent));		
			builder.append("drmAssetInfoTLV:         " + drmAssetInfoTLV.toTlvString(baseIndent) + "\n");
		}	
		return builder.toString();
	}

}
