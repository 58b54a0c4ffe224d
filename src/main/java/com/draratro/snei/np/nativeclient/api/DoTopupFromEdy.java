/*
 * Sends a top-up request to the "topEdy.action" endpoint with a single integer amount and prints
 * the raw reply as a hex dump through printDebug.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class DoTopupFromEdy extends APIBase {

	/** コンストラクタ */
	public DoTopupFromEdy(NativeClient nc){
		super(nc, "topEdy.action");
	}

	/** 結果出力処理(Output) */
	@Override
	public void printResult() throws NativeClientException{
		printDebug(BinaryUtil.toHexStringForDebug(response));
	}

	//メンバ変数の型については、クライアントで都合の良いものにして下さい
	public void setParams(int topupAmount){
		// The amount is stored as its decimal text, so 500 becomes "500"; no range check is made
		// here.
		params.put("topupAmount", Integer.toString(topupAmount));
	}
}
