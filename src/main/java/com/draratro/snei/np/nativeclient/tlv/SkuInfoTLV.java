/*
 * Decodes a SKU summary record laid out like the detailed one: a 4-byte info type at offset 4,
 * then optional game, video and comic child TLVs parsed from offset 8. Each child field stays null
 * when its tag is absent, and toTlvString prints only the present ones, one indent level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SkuInfoTLV extends TLV {

	/**
	 * Must match the width pack reads for skuInfoType, because the child parser starts right after
	 * it.
	 */
	public static final int SKU_INFO_TYPE_LENGTH = 4;
	private long skuInfoType = 0;

	private GameSkuInfoTLV gameSkuInfoTLV = null;
	private VideoSkuInfoTLV videoSkuInfoTLV = null;
	private ComicSkuInfoTLV comicSkuInfoTLV = null;

	public SkuInfoTLV() {
		this(Tag.SKU_INFO_TLV);
	}

	public SkuInfoTLV(Tag tag) {
		super(tag);
	}

	public ComicSkuInfoTLV getComicSkuInfoTLV() {
		return comicSkuInfoTLV;
	}

	public GameSkuInfoTLV getGameSkuInfoTLV() {
		return gameSkuInfoTLV;
	}

	public long getSkuInfoType() {
		return skuInfoType;
	}

	public VideoSkuInfoTLV getVideoSkuInfoTLV() {
		return videoSkuInfoTLV;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		int remain = super.pack(bytes);
		int pos = 4;
		this.skuInfoType = BinaryUtil.getUInt32(bytes, pos);
		pos += SKU_INFO_TYPE_LENGTH;

		// The three lookups are independent, so as far as this code checks, any subset of the
		// children may be present.
		TLVParser parser = new TLVParser(bytes, pos, this.protocolVersion);
		this.gameSkuInfoTLV = (GameSkuInfoTLV) parser.getOptionalInstance(Tag.GAME_SKU_INFO_TLV);
		this.videoSkuInfoTLV = (VideoSkuInfoTLV) parser.getOptionalInstance(Tag.VIDEO_SKU_INFO_TLV);
		this.comicSkuInfoTLV = (ComicSkuInfoTLV) parser.getOptionalInstance(Tag.COMIC_SKU_INFO_TLV);
		return remain;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		String indentStr = super.getIndentStr(initialIndent);
		int nextIndent = initialIndent + 1;
		sb.append(indentStr).append("skuInfoType:          " + this.skuInfoType + "\n");
		// Each child label gets its own indent prefix here, unlike the single shared indent in the
		// detailed variant.
		if(this.gameSkuInfoTLV != null) {
			sb.append(indentStr).append("gameSkuInfoTLV:        " + this.gameSkuInfoTLV.toTlvString(nextIndent) + "\n");
		}
		if(this.videoSkuInfoTLV != null) {
			sb.append(indentStr).append("videoSkuInfoTLV: " + this.videoSkuInfoTLV.toTlvString(nextIndent) + "\n");
		}
		if(this.comicSkuInfoTLV != null) {
			sb.append(indentStr).append("comicSkuInfoTLV:         " + this.comicSkuInfoTLV.toTlvString(nextIndent) + "\n");
		}

		return sb.toString();
	}

}
