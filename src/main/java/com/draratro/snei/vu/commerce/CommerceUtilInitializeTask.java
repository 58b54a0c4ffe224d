/*
 * Empties the cart, adds the given SKU, and reads the product id back from the transaction info
 * the server returns, all through the client the engine passes in. If adding fails with
 * UNKNOWN_ERROR and the address was not already checked, the billing address is checked and any
 * non-OK code from that check replaces the result. onPostExecute reports a 1/0 success value, the
 * code and the product id to initializeCompleted.
 */
package com.draratro.snei.vu.commerce;

import android.content.Context;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientAPI;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.PurchaseItemInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.SkuDetailedInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.TransactionInfoTLV;

class CommerceUtilInitializeTask extends
		CommerceUtilAsyncTask {

	/**
	 * Compared with the SKU info type of the first purchased item in extractProductId.
	 */
	static final int SKU_INFO_TYPE_GAME = 1;
	static final int SKU_INFO_TYPE_VIDEO = 2;
	static final int SKU_INFO_TYPE_COMIC = 3;

	/**
	 * Stays null unless the add succeeds, the transaction info has bytes, and the first item is of
	 * the video type.
	 */
	private String mProductId = null;
	private String mSkuId = null;
	private String mStoreType = null;
	private boolean mIsAddressChecked = false;

	CommerceUtilInitializeTask(Context context, NativeClient client,
			CommerceUtilListener listener, final String skuId,
			final String storeType, final boolean isAddressChecked) {
		super(context, client, listener);
		mSkuId = skuId;
		mStoreType = storeType;
		mIsAddressChecked = isAddressChecked;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		CommerceUtilLog.printLog(getClass().getSimpleName(), "doInBackground");
		int ret;
		try {
			// A failure here skips the add and goes straight to the outer catches, so the billing
			// check is not reached.
			NativeClientAPI.clearCartItems(mClient);
			// Only server exceptions from the add are caught here, so their code still reaches the
			// billing check below; other exceptions go to the outer catches.
			try {
				TLVParser parser = NativeClientAPI.addCartItem(mClient,
						mSkuId, mStoreType, null).getParser();
				TransactionInfoTLV info = (TransactionInfoTLV) parser
						.getInstance(Tag.TRANSACTION_INFO_TLV);
				if (null != info.getBytes()) {
					mProductId = extractProductId(info);
				}
				ret = NativeServerSpec.OK.getCode();
			} catch (NativeServerException nse) {
				exceptionLog(nse);
				ret = nse.getCode();
			}
			// Example: the add fails with UNKNOWN_ERROR and the address is unchecked. If
			// checkBillingAddress returns OK, UNKNOWN_ERROR is still reported; any other code is
			// reported instead.
			if (!mIsAddressChecked
					&& ret == NativeServerSpec.UNKNOWN_ERROR.getCode()) {
				int ret2 = checkBillingAddress();
				if (ret2 != NativeServerSpec.OK.getCode()) {
					ret = ret2;
				}
			}
		} catch (NativeClientException nce) {
			exceptionLog(nce);
			ret = 210;
			if (!isConnectionAvaiable()) {
				ret = 209;
			}
		} catch (NativeInputException nie) {
			exceptionLog(nie);
			ret = nie.getCode();
		} catch (NativeServerException nse) {
			exceptionLog(nse);
			ret = nse.getCode();
		} catch (UndefinedServerException use) {
			exceptionLog(use);
			ret = 211;
		} catch (HttpResponseException hre) {
			exceptionLog(hre);
			ret = 211;
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		CommerceUtilLog.printLog(getClass().getSimpleName(),
				"onPostExecute(%d) canceled:%s", result,
				isTaskCancelled());
		if (null == result) {
			CommerceUtilLog.printLog(CommerceUtilLog.ERROR,
					"CommerceUtilInitializeTask",
					"errorCode is null, set other error");
			// A null result is replaced with 254 so the comparison below never unboxes null.
			result = 254;
		}
		int isSuccess = 0;
		if (result == NativeServerSpec.OK.getCode()) {
			isSuccess = 1;
		}
		mListener.initializeCompleted(isSuccess, result, mProductId);
	}

	/**
	 * Only the first item is read. A video-type SKU yields its product id; game and comic types
	 * are logged and give null, and any other type gives null without a log.
	 */
	private String extractProductId(TransactionInfoTLV transactionInfoTLV) {
		String tag = getClass().getSimpleName();
		CommerceUtilLog.printLog(tag, "called extractProductId()");
		String productId = null;

		// Only the first PurchaseItemInfoTLV is used.
		if (!transactionInfoTLV.getPurchaseItemInfoTLVList().getTlvList().isEmpty()) {
			PurchaseItemInfoTLV purchase = (PurchaseItemInfoTLV) transactionInfoTLV
					.getPurchaseItemInfoTLVList().getTlvList().get(0);
			SkuDetailedInfoTLV skuInfo = purchase.getSkuDetailedInfoTLV();
			long type = skuInfo.getSkuInfoType();
			if (type == SKU_INFO_TYPE_VIDEO) {
				productId = skuInfo.getVideoSkuDetailedInfoTLV()
						.getProductIdTLV().getValue();
			} else if (type == SKU_INFO_TYPE_GAME) {
				CommerceUtilLog
						.printLog(tag,
								"extractProductId() - Not supported SKU Info type: GAME");
			} else if (type == SKU_INFO_TYPE_COMIC) {
				CommerceUtilLog
						.printLog(tag,
								"extractProductId() - Not supported SKU Info type: COMIC");
			}
		}

		CommerceUtilLog.printLog(tag, "Product Id: %s", productId);
		return productId;
	}
}
