/*
 * Requests an activation code from the "getActCode.action" endpoint and prints the
 * ACTIVATION_CODE_TLV found in the reply after a hex dump of the raw bytes. The two setParams
 * overloads fill the same keys and differ only in whether version is fixed to "16" or supplied by
 * the caller.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class GetActivationCode extends APIBase {

    /** コンストラクタ */
    public GetActivationCode(NativeClient nc){
        super(nc, "getActCode.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
        printDebug(BinaryUtil.toHexStringForDebug(response));
        StringTLV birthdayTlv = (StringTLV)((TLVParser)super.getParser()).getInstance(Tag.ACTIVATION_CODE_TLV);
        birthdayTlv.getValue();
        printDebug(birthdayTlv.toTlvString(0));
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String esn, String consoleId, String userToken){
    	// Version is fixed to the literal "16"; esn and consoleId are left out when null, while
    	// userToken is always stored.
    	params.put("version", "16");
    	if(esn != null){
    		params.put("esn", esn);
    	}
    	if(consoleId != null) {
    		params.put("consoleId", consoleId);
    	}
        params.put("userToken", userToken);

    }

    /**
     * Same as the three-argument form but with a caller-supplied version; the argument order puts
     * esn before consoleId.
     */
    public void setParams(String version, String esn, String consoleId, String userToken){
        params.put("version", version);
        if(esn != null){
            params.put("esn", esn);
        }
        if(consoleId != null) {
            params.put("consoleId", consoleId);
        }
        params.put("userToken", userToken);

    }
}
