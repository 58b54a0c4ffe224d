/*
 * Queries console activation status through the "getCnslAct.action" endpoint, which needs no
 * parameters. printResult delegates to the overridden printDebug(), which dumps the raw reply
 * bytes and then prints each child of the reply's LIST TLV on its own line.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.List;

public class GetConsoleActivationStatus extends APIBase {

    /** コンストラクタ */
    public GetConsoleActivationStatus(NativeClient nc){
        super(nc, "getCnslAct.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printDebug() throws NativeClientException{
    	printDebug(BinaryUtil.toHexStringForDebug(response));
		// The list wrapper itself is not printed; only its children are, each formatted with
		// toTlvString(0).
		List<TLV> list = ((ListTLV)((TLVParser)super.getParser()).getInstance(Tag.LIST)).getTlvList();
		for(TLV tlv: list){
			printDebug(tlv.toTlvString(0));
		}
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
        printDebug();
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(){
    }
}
