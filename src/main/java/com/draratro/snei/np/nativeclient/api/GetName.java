/*
 * Requests name information from the "getName.action" endpoint, which takes no parameters.
 * printResult() only delegates to printDebug(). printResult(PrintStream) writes a hex dump of the
 * reply, then parses it and prints the NAME_INFO_TLV, catching any Exception and printing its
 * stack trace instead of propagating it.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.NameInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class GetName extends APIBase {

    /** コンストラクタ */
    public GetName(NativeClient nc){
        super(nc, "getName.action");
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

            // NAME_INFO_TLV is the only entry read; other entries appear only in the hex dump.
            NameInfoTLV nameInfolTlv = (NameInfoTLV)parser.getInstance(Tag.NAME_INFO_TLV);

            //クライアントは必要なTLVのみの処理を記載するようにします
            ps.println(nameInfolTlv.toTlvString(0));

        }catch(Exception e){
            //exception
            e.printStackTrace(); //debug
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(){
    }
}
