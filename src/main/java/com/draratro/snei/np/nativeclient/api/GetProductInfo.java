package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Request for "getProd.action". The response is read as a single product info TLV.
 */
public class GetProductInfo extends APIBase {
	
	public GetProductInfo(NativeClient client) {
		super(client, "getProd.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		// Any exception in this block, such as a missing TLV or a failed cast, is printed as a
		// stack trace and not rethrown, so the caller gets no parse error from here.
		try {
			printDebug(BinaryUtil.toHexStringForDebug(response));
			ProductInfoTLV result = (ProductInfoTLV) getParser().getInstance(Tag.PRODUCT_INFO_TLV);
			printDebug(result.toTlvString(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same output as printResult(), but written to the given stream.
	 */
	public void printResult(final PrintStream out) throws NativeClientException {
		try {
			out.println(BinaryUtil.toHexStringForDebug(response));
			ProductInfoTLV result = (ProductInfoTLV) getParser().getInstance(Tag.PRODUCT_INFO_TLV);
			out.println(result.toTlvString(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set parameters
	 * @param productId 	Product ID
	 * @param storeType 	Store type
	 */
	public void setParams(final String productId, final StoreType storeType) {
		// In the StoreType overloads, storeType is sent as the type's ID and is left out when
		// null. productId is always put.
		params.put("productId", productId);
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
	}
	
	/**
	 * Set parameters
	 * @param productId 	Product ID
	 * @param storeType 	Store type
	 * @param rewardId 		Reward ID
	 */
	public void setParams(final String productId, final StoreType storeType, final String rewardId) {
		// rewardId is left out of the request when null.
		params.put("productId", productId);
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
		if (rewardId != null) {
			params.put("rewardId", rewardId);
		}
	}
	
	 /**
	 * Set parameters
     * @param productId     Product ID
     * @param storeType     Store type
     * @param rewardId      Reward ID
     * @param categoryId    Content category ID
	 */
	public void setParams(final String productId, final StoreType storeType, final String rewardId, final String categoryId) {
		// Each optional argument that is null is left out of the request.
		params.put("productId", productId);
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
	}
	
	/**
	 * Set parameters
	 * @param productId 	Product ID
	 * @param storeType 	Store type
	 */
	public void setParams(final String productId, final String storeType) {
		// Unlike the StoreType overloads, storeType is put even when null.
		params.put("productId", productId);
		params.put("storeType", storeType);
	}
	
    /**
     * Set parameters
     * @param productId     Product ID
     * @param storeType     Store type
     * @param rewardId      Reward ID
     */
    public void setParams(final String productId, final String storeType, final String rewardId) {
        // storeType is put even when null. Only rewardId is optional.
        params.put("productId", productId);
        params.put("storeType", storeType);
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
    }
	 /**
     * Set parameters
     * @param productId     Product ID
     * @param storeType     Store type
     * @param rewardId      Reward ID
     * @param categoryId    Content category ID
	 */
	public void setParams(final String productId, final String storeType, final String rewardId, final String categoryId) {
		// storeType is always put. rewardId and categoryId are added only when not null.
		params.put("productId", productId);
        params.put("storeType", storeType);
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
	}
}
