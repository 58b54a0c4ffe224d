/*
 * Requests a page of entitlement state from the "getEntState.action" endpoint using a start
 * position and a maximum result count, and prints the reply only as a hex dump, via printDebug or
 * a supplied PrintWriter.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class GetAccountEntitlementState extends APIBase {

    /** コンストラクタ */
    public GetAccountEntitlementState(NativeClient nc){
        super(nc, "getEntState.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }

    /** 結果出力処理(Output) */
    public void printResult(PrintWriter pw) throws NativeClientException{
        pw.println(BinaryUtil.toHexStringForDebug(response));
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String startPosition, String maxCountOfResults){
        // Both paging values are strings passed through as given, with no null check or numeric
        // validation.
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
    }
}
