/*
 * Requests product ids for a content id and file id from the "getProdIds.action" endpoint and
 * prints the reply's LIST TLV. printResult() only delegates to printDebug().
 * printResult(PrintStream) first sends a short marker line to printDebug, then writes the hex dump
 * and the LIST TLV to the stream, catching any Exception and printing its stack trace.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class GetProductIds extends APIBase {

    /** コンストラクタ */
    public GetProductIds(NativeClient nc){
        super(nc, "getProdIds.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
    	printDebug();
    }

    /** 結果出力処理(Output) */
    public void printResult(PrintStream ps) throws NativeClientException{
    	try{
    		printDebug("=]");
    		//クライアントは未使用のTLVは特に何もする必较ﾁません
    		ps.println(BinaryUtil.toHexStringForDebug(response));

    		TLVParser parser = getParser();
        	ListTLV listTlv = (ListTLV)parser.getInstance(Tag.LIST);

        	//クライアントは必要なTLVのみの処理を記載するようにします
        	ps.println(listTlv.toTlvString(0));

        }catch(Exception e){
        	//exception
        	e.printStackTrace(); //debug
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String contentId, String fileId){
        // Both ids are passed to params.put unchanged, with no null checks.
        params.put("contentId", contentId);
        params.put("fileId", fileId);
    }
}
