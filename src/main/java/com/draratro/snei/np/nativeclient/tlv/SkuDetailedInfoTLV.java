/*
 * Decodes a SKU detail record: a 4-byte info type at offset 4, then child TLVs from offset 8. The
 * game, video and comic detail variants are each looked up separately and left null when absent.
 * toTlvString prints the type, then each variant that is present at the next indent level.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SkuDetailedInfoTLV extends TLV {

	/**
	 * Number of bytes pack advances past the info type before the child TLVs begin.
	 */
	public static final int SKU_INFO_TYPE_LENGTH = 4;
	
	private long skuInfoType = 0;
	
	private GameSkuDetailedInfoTLV gameSkuDetailedInfoTLV = null;
	private VideoSkuDetailedInfoTLV videoSkuDetailedInfoTLV = null;
	private ComicSkuDetailedInfoTLV comicSkuDetailedInfoTLV = null;
	
	public SkuDetailedInfoTLV() {
		this(Tag.SKU_DETAILED_INFO_TLV);
	}
			
	public SkuDetailedInfoTLV(Tag tag) {
		super(tag);
	}

	
	public ComicSkuDetailedInfoTLV getComicSkuDetailedInfoTLV() {
		return comicSkuDetailedInfoTLV;
	}

	
	public GameSkuDetailedInfoTLV getGameSkuDetailedInfoTLV() {
		return gameSkuDetailedInfoTLV;
	}

	
	public long getSkuInfoType() {
		return skuInfoType;
	}

	
	public VideoSkuDetailedInfoTLV getVideoSkuDetailedInfoTLV() {
		return videoSkuDetailedInfoTLV;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {				
		int remain = super.pack(bytes);
		int pos = 4;	
		this.skuInfoType = BinaryUtil.getUInt32(bytes, pos);
		pos += SKU_INFO_TYPE_LENGTH;
		
		// The three lookups share one parser, and each getOptionalInstance result may be null.
		// That is why each getter can return null and why the printer checks every child.
		TLVParser parser = new TLVParser(bytes, pos, this.protocolVersion);
		this.gameSkuDetailedInfoTLV = (GameSkuDetailedInfoTLV)parser.getOptionalInstance(Tag.GAME_SKU_DETAILED_INFO_TLV);
		this.videoSkuDetailedInfoTLV =  (VideoSkuDetailedInfoTLV)parser.getOptionalInstance(Tag.VIDEO_SKU_DETAILED_INFO_TLV);
		this.comicSkuDetailedInfoTLV = (ComicSkuDetailedInfoTLV)parser.getOptionalInstance(Tag.COMIC_SKU_DETAILED_INFO_TLV);
		return remain;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("skuInfoType:         " + this.skuInfoType + "\n");
		// The indent is written once here, so it comes before only the first child label; later
		// labels follow the previous child's text directly.
		sb.append(indentStr);
		int nextIndent = initialIndent + 1;
		if(gameSkuDetailedInfoTLV != null) {
			sb.append("gameSkuDetailedInfoTLV:" + this.gameSkuDetailedInfoTLV.toTlvString(nextIndent) + "\n");
		}
		if(videoSkuDetailedInfoTLV != null) {
			sb.append("videoSkuDetailedInfoTLV:" + this.videoSkuDetailedInfoTLV.toTlvString(nextIndent) + "\n");
		}
		if(comicSkuDetailedInfoTLV != null) {
			sb.append("comicSkuDetailedInfoTLV:" + this.comicSkuDetailedInfoTLV.toTlvString(nextIndent) + "\n");
		}
		return sb.toString();
	}

}
