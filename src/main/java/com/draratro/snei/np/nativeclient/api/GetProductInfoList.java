package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;
import java.util.List;

/**
 * Request for "getProdList.action". The response holds a list TLV of products.
 */
public class GetProductInfoList extends APIBase {
	
	public GetProductInfoList(NativeClient client) {
		super(client, "getProdList.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		// Only the plain debug print is used here. The stream overload also prints each list
		// element.
		printDebug();
	}
	
	public void printResult(final PrintStream out) throws NativeClientException {
		try {
			out.println(BinaryUtil.toHexStringForDebug(response));
			
			// The list is printed once as a whole, then each element again on its own at indent 0.
			ListTLV list = (ListTLV) getParser().getInstance(Tag.LIST);
			out.println(list.toTlvString(0));
			for (TLV element : list.getTlvList()) {
				out.println(element.toTlvString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set parameters
	 * @param productIds 	Product IDs
	 * @param storeType 	Store type
	 */
	public void setParams(final String productIds, final StoreType storeType) {
		// productIds is one comma-joined string. The List overloads below build it.
		params.put("productIds", productIds);
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
	}
	
    /**
     * Set parameters
     * @param productIds   Product IDs
     * @param storeType    Store type
     * @param categoryId   Content category ID
     */
    public void setParams(final String productIds, final StoreType storeType, final String categoryId) {
        params.put("productIds", productIds);
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
    }
    
	/**
	 * Set parameters
	 * @param productIds 	Product IDs
	 * @param storeType 	Store type
	 */
	public void setParams(final String productIds, final String storeType) {
		// storeType is put even when null, unlike the StoreType overloads.
		params.put("productIds", productIds);
		params.put("storeType", storeType);
	}
	
    /**
     * Set parameters
     * @param productIds   Product IDs
     * @param storeType    Store type
     * @param categoryId   Content category ID
     */
    public void setParams(final String productIds, final String storeType, final String categoryId) {
        params.put("productIds", productIds);
        params.put("storeType", storeType);
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
    }
    
	/**
	 * Set parameters
	 * @param productIds 	Product IDs
	 * @param storeType 	Store type
	 */
	public void setParams(final List<String> productIds, final StoreType storeType) {
		// Joins the IDs with commas, e.g. ["A", "B"] becomes "A,B" once the trailing comma is cut.
		// A null list throws NullPointerException here.
		final StringBuilder builder = new StringBuilder();
		for (final String id : productIds) {
			builder.append(id);
			builder.append(",");
		}
		// An empty list leaves the builder empty, so nothing is deleted and productIds is sent as
		// "".
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		// Resolves to the (String, StoreType) overload, so a null storeType is dropped.
		setParams(builder.toString(), storeType);
	}
	
	/**
	 * Set parameters
	 * @param productIds 	Product IDs
	 * @param storeType 	Store type
	 */
	public void setParams(final List<String> productIds, final String storeType) {
		final StringBuilder builder = new StringBuilder();
		for (final String id : productIds) {
			builder.append(id);
			builder.append(",");
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		// Resolves to the (String, String) overload, so storeType is put even when null.
		setParams(builder.toString(), storeType);
	}
}
