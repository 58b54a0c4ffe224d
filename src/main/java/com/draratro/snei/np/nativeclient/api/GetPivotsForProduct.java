/*
 * Requests pivots for a product from the "getPivotsForProduct.action" endpoint and prints the
 * reply's LIST TLV after a hex dump. Both printResult variants read LIST through
 * getOptionalInstance. The PrintStream variant catches any Exception and prints its stack trace,
 * while the no-argument variant lets exceptions propagate.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class GetPivotsForProduct extends APIBase {

    /** コンストラクタ */
    public GetPivotsForProduct(NativeClient nc){
        super(nc, "getPivotsForProduct.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
		printDebug(BinaryUtil.toHexStringForDebug(response));
		ListTLV listTlv = (ListTLV)((TLVParser)super.getParser()).getOptionalInstance(Tag.LIST);
		printDebug(listTlv.toTlvString(0));
    }

    /** 結果出力処理(Output) */
    public void printResult(PrintStream ps) throws NativeClientException{
        try{
            //クライアントは未使用のTLVは特に何もする必較ﾁません
            ps.println(BinaryUtil.toHexStringForDebug(response));

            ListTLV listTlv = (ListTLV)((TLVParser)super.getParser()).getOptionalInstance(Tag.LIST);

            //クライアントは必要なTLVのみの処理を記載するようにします
            ps.println(listTlv.toTlvString(0));


        }catch(Exception e){
            //exception
            e.printStackTrace(); //debug
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(final String storeType, final String productId, final boolean isFullRank){
        // isFullRank is stored as text, so true becomes "true" and false becomes "false".
        params.put("storeType", storeType);
        params.put("productId", productId);
        params.put("isFullRank", Boolean.toString(isFullRank));
    }

    /**
     * Same as the three-argument form but without a store type, so no storeType key is set.
     */
    public void setParams(final String productId, final boolean isFullRank){
        params.put("productId", productId);
        params.put("isFullRank", Boolean.toString(isFullRank));
    }

}
