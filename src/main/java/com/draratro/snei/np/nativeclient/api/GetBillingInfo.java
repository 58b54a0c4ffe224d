/*
 * Requests billing information for a payment type from the "getBillInfo.action" endpoint and
 * prints the parsed reply. printResult dumps the raw bytes and prints every LIST TLV in the reply.
 * It then reads six address TLVs and an optional credit-card TLV and prints them in a fixed order:
 * three street lines, city, province code, postal code, then the card data if present.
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

public class GetBillingInfo extends APIBase {

    /** コンストラクタ */
    public GetBillingInfo(NativeClient nc){
        super(nc, "getBillInfo.action");
    }


    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{

        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = getParser();

        // getInstances yields a list of LIST entries and each one is printed, so a reply with
        // several lists shows all of them; each is cast to ListTLV before printing.
        List<TLV> list = parser.getInstances(Tag.LIST);
        for(TLV tlv: list){
            printDebug(((ListTLV)tlv).toTlvString(0));
        }

        StringTLV streetAddress1 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS1);
        StringTLV streetAddress2 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS2);
        StringTLV streetAddress3 = (StringTLV)parser.getInstance(Tag.STREET_ADDRESS3);
    	StringTLV city = (StringTLV)parser.getInstance(Tag.CITY);
        StringTLV provinceCode = (StringTLV)parser.getInstance(Tag.PROVINCE_CODE_TLV);
        StringTLV postalCode = (StringTLV)parser.getInstance(Tag.POSTAL_CODE);

        // The credit-card entry is fetched as optional and printed only when non-null, unlike the
        // six address entries above, which are fetched with getInstance.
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
        params.put("paymentType", paymentType);
    }
}
