package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Request for "recomProds.action". The response holds a field description string TLV, then a range
 * TLV.
 */
public class GetRecommendedProducts extends APIBase {
	
	public GetRecommendedProducts(final NativeClient client) {
		super(client, "recomProds.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
	
	public void printResult(final PrintStream out) throws NativeClientException {
		try {
			out.println(BinaryUtil.toHexStringForDebug(response));
			
			final TLVParser parser = getParser();
			// Both TLVs are read unconditionally. If either is missing or of another type, the
			// exception is caught below and nothing after it is printed.
			StringTLV recommendedFieldDescriptionTLV = (StringTLV) parser.getInstance(Tag.RECOMMENDED_FIELD_DESC_TLV);
			out.println(recommendedFieldDescriptionTLV.toTlvString(0));
			final RangeTLV result = (RangeTLV) parser.getInstance(Tag.RANGE);
			out.println(result.toTlvString(0));
		} catch (Exception e) {
			e.printStackTrace();
 		}
	}

	/**
	 * Set parameters
	 * @param productIds 		Product IDs
	 * @param storeType 		Store type
	 * @param startPosition 	Start position 
	 * @param maxCountOfResults Count for products
	 */
	public void setParams(final String productIds, final StoreType storeType, final String startPosition, final String maxCountOfResults) {
		// With no explicit type, C2CCF (code "1") is requested.
		setParams(productIds, storeType, startPosition, maxCountOfResults, RecommendationType.C2CCF.getType());
	}
	
	/**
	 * Set parameters
	 * @param productIds 		Product IDs
	 * @param storeType 		Store type
	 * @param startPosition 	Start position 
	 * @param maxCountOfResults Count for products
	 * @param recommendationType Recommendation type
	 */
	public void setParams(final String productIds, final StoreType storeType, final String startPosition, final String maxCountOfResults, final String recommendationType) {
		// Only storeType is optional. Start position, count and recommendation type are put as
		// given.
		params.put("productIds", productIds);
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("recommendationType", recommendationType);
	}
	
	/**
	 * Set parameters
	 * @param productIds 		Product IDs
	 * @param storeType 		Store type
	 * @param startPosition 	Start position 
	 * @param maxCountOfResults Count for products
	 */
	public void setParams(final String productIds, final String storeType, final String startPosition, final String maxCountOfResults) {
		// Same C2CCF default, through the String storeType overload.
		setParams(productIds, storeType, startPosition, maxCountOfResults, RecommendationType.C2CCF.getType());
	}
	
	/**
	 * Set parameters
	 * @param productIds 		Product IDs
	 * @param storeType 		Store type
	 * @param startPosition 	Start position 
	 * @param maxCountOfResults Count for products
	 * @param recommendationType Recommendation type
	 */
	public void setParams(final String productIds, final String storeType, final String startPosition, final String maxCountOfResults, final String recommendationType) {
		// All five values are put, storeType included even when null.
		params.put("productIds", productIds);
		params.put("storeType", storeType);
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("recommendationType", recommendationType);
	}
}
