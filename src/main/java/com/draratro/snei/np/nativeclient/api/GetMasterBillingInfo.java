/*
 * Requests master billing information for a payment type from the "getMasterBill.action" endpoint.
 * Its parameter handling and reply printing mirror a plain billing lookup. printResult dumps the
 * raw bytes and prints every LIST TLV. It then fetches six address string TLVs and an optional
 * credit-card TLV and prints them in order: street lines one to three, city, province code, postal
 * code, then the card when present.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CreditCardInfo;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.List;

public class GetMasterBillingInfo extends APIBase {

    /** コンストラクタ */
    public GetMasterBillingInfo(NativeClient nc){
        super(nc, "getMasterBill.action");
    }


    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = getParser();

        // The loop covers the whole list returned by getInstances, so every LIST entry is printed,
        // not just the first.
        List<TLV> list = parser.getInstances(Tag.LIST);
        for(TLV tlv: list){
            printDebug(((ListTLV)tlv).toTlvString(0));
        }

        StringTLV streetAddress1 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS1);
        StringTLV streetAddress2 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS2);
        StringTLV streetAddress3 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS3);
        StringTLV city           = (StringTLV)parser.getInstance(Tag.CITY);
        StringTLV provinceCode   = (StringTLV)parser.getInstance(Tag.PROVINCE_CODE_TLV);
        StringTLV postalCode     = (StringTLV)parser.getInstance(Tag.POSTAL_CODE);


        // Fetched as optional, so a reply without card data still prints its address; the null
        // check below skips the card line.
        CreditCardInfo creditCardTlv = (CreditCardInfo)parser.getOptionalInstance(Tag.CREDIT_CARD_INFO);

    	printDebug(streetAddress1.toTlvString(0));
    	printDebug(streetAddress2.toTlvString(0));
    	printDebug(streetAddress3.toTlvString(0));
    	printDebug(city.toTlvString(0));
    	printDebug(provinceCode.toTlvString(0));
    	printDebug(postalCode.toTlvString(0));
    	if (creditCardTlv != null)
    		printDebug(creditCardTlv.toTlvString(0));
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String paymentType){
        // paymentType is the only request parameter and is passed through unchanged.
        params.put("paymentType", paymentType);
    }
}
