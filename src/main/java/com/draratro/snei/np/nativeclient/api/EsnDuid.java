/*
 * Sends a request to the "esnDuid.action" endpoint carrying only a start position, and prints the
 * reply bytes as a hex dump, either through printDebug or to a supplied PrintWriter; the reply is
 * not parsed into TLVs.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class EsnDuid extends APIBase {

    /** コンストラクタ */
    public EsnDuid(NativeClient nc){
        super(nc, "esnDuid.action");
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
    public void setParams(String startPosition){
        // The start position is passed to params.put unchanged, with no null check.
        params.put("startPosition", startPosition);
    }
}
