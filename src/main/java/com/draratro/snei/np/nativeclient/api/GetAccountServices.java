/*
 * Requests a page of services from the "getSrvs.action" endpoint and prints the RANGE TLV of the
 * reply. setParams turns the integer paging values into text for the inherited params.
 * printResult() only delegates to printDebug(), while printResult(PrintStream) dumps the raw
 * bytes, parses them with getParser and prints the RANGE TLV, catching any Exception and printing
 * its stack trace.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class GetAccountServices extends APIBase {

    /** コンストラクタ */
    public GetAccountServices(NativeClient nc){
        super(nc, "getSrvs.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
    	printDebug();
    }

    /** 結果出力処理(Output) */
    public void printResult(PrintStream ps) throws NativeClientException{
    	try{
    		//クライアントは未使用のTLVは特に何もする必較ﾁません
    		ps.println(BinaryUtil.toHexStringForDebug(response));
    		TLVParser parser = getParser();

        	RangeTLV rangeTlv = (RangeTLV)parser.getInstance(Tag.RANGE);

        	//クライアントは必要なTLVのみの処理を記載するようにします
        	ps.println(rangeTlv.toTlvString(0));

        }catch(Exception e){
        	//exception
        	e.printStackTrace();
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(int startPosition, int maxCountOfResults){
        // Integers are stored as decimal text, so startPosition 0 and maxCountOfResults 20 become
        // "0" and "20".
        params.put("startPosition", String.valueOf(startPosition));
        params.put("maxCountOfResults", String.valueOf(maxCountOfResults));
    }
}
