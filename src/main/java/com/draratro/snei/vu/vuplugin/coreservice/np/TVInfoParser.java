/*
 * Converts a TvInfoTLV into a TVInfo by copying the network, series and season strings and the
 * episode number and season order. A missing nested string TLV leaves only that field null. A null
 * input still gives a TVInfo, with empty strings and NOT_VALID numbers, so parse never returns
 * null.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.TVInfo;

class TVInfoParser {

	
	
	/**
	 * Sentinel used for both episode number and season order when there is no TLV at all.
	 */
	private static long NOT_VALID = -1;
	
	static TVInfo parse(TvInfoTLV tvInfoTLV) {
		
		TVInfo tvInfo = null;
		
		if (tvInfoTLV!=null) {
			String networkName = null;
			// Each nested string TLV is optional, so its value is read only when the TLV itself is
			// present.
			StringTLV netwokrTLV = tvInfoTLV.getTvNetworkTLV();
			if (netwokrTLV != null) {
				networkName = netwokrTLV.getValue();
			}
			
			String seriesName = null;
			StringTLV seriesTLV = tvInfoTLV.getTvSeriesNameTLV();
			if (seriesTLV != null) {
				seriesName = seriesTLV.getValue();
			}
			
			String seasonName = null;
			StringTLV seasonTLV = tvInfoTLV.getTvSeasonNameTLV();
			if (seasonTLV != null) {
				seasonName = seasonTLV.getValue();
			}
			
			long episodeNumber = tvInfoTLV.getEpisodeNumber();
			long seasonOrder = tvInfoTLV.getSeasonOrder();
			

			
			tvInfo = new TVInfo(networkName, seriesName, seasonName, episodeNumber, seasonOrder);
		} else {
			// Uses empty strings here, unlike the null strings for missing nested TLVs above, so
			// callers can tell "no TLV" from "TLV without that field" only by these values.
			tvInfo = new TVInfo("", "", "", NOT_VALID, NOT_VALID);
		}
		return tvInfo;
	}
	
	
}
