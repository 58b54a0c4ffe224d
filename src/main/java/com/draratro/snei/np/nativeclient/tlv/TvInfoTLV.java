/*
 * Decodes TV episode details. pack lets the base class handle the buffer, then reads a signed
 * season order and an unsigned episode number from bytes 4 to 11. It then requests four nested
 * TLVs, each of which may be absent. toTlvString prints the two numbers and only those nested
 * entries that were filled.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class TvInfoTLV extends TLV {

	public static final int SEASON_ORDER_LENGTH = 4;
	public static final int EPISODE_NUMBER_LENGTH = 4;
	private long seasonOrder;
	private long episodeNumber;
	private StringTLV tvSeasonNameTLV;
	private StringTLV tvNetworkTLV;
	private StringTLV tvSeriesNameTLV;
	private OriginalAirDateTLV originalAirDate;

	public TvInfoTLV() {
		super(Tag.TV_INFO_TLV);
		seasonOrder = 0;
		episodeNumber = 0;
		tvSeasonNameTLV = null;
		tvNetworkTLV = null;
		tvSeriesNameTLV = null;
		originalAirDate = null;
	}

	/**
	 * The tagged constructor lets another tag reuse this same field layout.
	 */
	public TvInfoTLV(Tag tag) {
		super(tag);
		seasonOrder = 0;
		episodeNumber = 0;
		tvSeasonNameTLV = null;
		tvNetworkTLV = null;
		tvSeriesNameTLV = null;
		originalAirDate = null;
	}

	public long getEpisodeNumber() {
		return episodeNumber;
	}

	public OriginalAirDateTLV getOriginalAirDate() {
		return originalAirDate;
	}

	public long getSeasonOrder() {
		return seasonOrder;
	}

	public StringTLV getTvNetworkTLV() {
		return tvNetworkTLV;
	}

	public StringTLV getTvSeasonNameTLV() {
		return tvSeasonNameTLV;
	}

	public StringTLV getTvSeriesNameTLV() {
		return tvSeriesNameTLV;
	}

	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// values start right after the 4-byte TLV header
		int offset = 4;

		// Both numbers take 4 bytes each, so the nested TLVs start at offset 12.
		seasonOrder = BinaryUtil.getSignedInt32(byteBuf, offset);
		offset += SEASON_ORDER_LENGTH;

		episodeNumber = BinaryUtil.getUInt32(byteBuf, offset);
		offset += EPISODE_NUMBER_LENGTH;

		// Each nested entry is requested with getOptionalInstance in a fixed order: season name,
		// network, series name, then air date.
		TLVParser parser = new TLVParser(byteBuf, offset, protocolVersion);
		tvSeasonNameTLV = (StringTLV) parser
				.getOptionalInstance(Tag.TV_SEASON_NAME_TLV);
		tvNetworkTLV = (StringTLV) parser.getOptionalInstance(Tag.TV_NETWORK_TLV);
		tvSeriesNameTLV = (StringTLV) parser
				.getOptionalInstance(Tag.TV_SERIES_NAME_TLV);
		originalAirDate = (OriginalAirDateTLV) parser.getOptionalInstance(Tag.ORIGINAL_AIR_DATE_TLV);
		return length;
	}

	@Override
	public String toTlvString(int baseIndent) {
		StringBuilder builder = null;
		String indent = null;

		builder = super.toTlvHeaderString(baseIndent);
		indent = super.getIndentStr(baseIndent);
		// Nested TLVs are rendered one level deeper than this TLV's own lines.
		int indented = baseIndent + 1;

		builder.append(indent);
		builder.append("seasonOrder:     " + seasonOrder + "\n");
		builder.append(indent);
		builder.append("episodeNumber:   " + episodeNumber + "\n");
		//these are optional variables so check for null
		if (tvSeasonNameTLV != null) {
			builder.append(indent);
			builder.append("seasonNameTLV:   " + tvSeasonNameTLV.toTlvString(indented) + "\n");
		}
		if (tvNetworkTLV != null) {
			builder.append(indent);
			builder.append("networkTLV:      " + tvNetworkTLV.toTlvString(indented) + "\n");
		}
		if (tvSeriesNameTLV != null) {
			builder.append(indent);
			builder.append("seriesNameTLV:   " + tvSeriesNameTLV.toTlvString(indented) + "\n");
		}
		if (originalAirDate != null){
			builder.append(indent);
			builder.append("originalAirDate: " + originalAirDate.toTlvString(indented) + "\n");
		}

		return builder.toString();
	}
}
