/*
 * Requests a page of a category's contents from the "getCat.action" endpoint and prints the
 * CATEGORY_INFO_TLV and RANGE TLV from the reply. Two setParams overloads fill the same five keys:
 * one takes a StoreType whose getId() supplies the text, and one takes the store type as a raw
 * string. printResult() only delegates to printDebug(); printResult(PrintStream) parses and
 * prints, catching any Exception and printing its stack trace.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class GetCategoryContents extends APIBase {

    /** コンストラクタ */
    public GetCategoryContents(NativeClient nc){
        super(nc, "getCat.action");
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

            CategoryInfoTLV categoryInfoTlv = (CategoryInfoTLV)parser.getInstance(Tag.CATEGORY_INFO_TLV);
            RangeTLV rangeTlv = (RangeTLV) parser.getInstance(Tag.RANGE);

            //クライアントは必要なTLVのみの処理を記載するようにします
            ps.println(categoryInfoTlv.toTlvString(0));
            ps.println(rangeTlv.toTlvString(0));
        }catch(Exception e){
            //exception
            e.printStackTrace();
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String categoryId, String startPosition, String maxCountOfResults, StoreType storeType, String rewardId){
        params.put("categoryId", categoryId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);

        // With the StoreType overload, a null store type leaves the storeType key unset, whereas
        // the string overload below stores it even when null.
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }

        params.put("rewardId", rewardId);
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String categoryId, String startPosition, String maxCountOfResults, String storeType, String rewardId){
        // Passes every argument to params.put unchanged, with no null checks.
        params.put("categoryId", categoryId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("storeType", storeType);
        params.put("rewardId", rewardId);
    }
}
