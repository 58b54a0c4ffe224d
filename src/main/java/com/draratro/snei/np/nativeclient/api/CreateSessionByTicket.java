/*
 * Builds the request for the "crSessTicket.action" endpoint from a ticket plus optional console
 * and esn values, and prints the parsed reply. Callers fill the inherited params through one of
 * the setParams overloads. The two printResult variants then read the inherited response bytes in
 * this order: a hex dump, the LIST TLV, an optional SUB_ACCOUNT_TLV, and, when
 * isSupportedVersion(3) holds, the account-info and flow-control TLVs. The no-argument variant
 * sends each line to printDebug and the other writes to a supplied PrintStream; both catch any
 * Exception and print its stack trace instead of passing it on.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.UInt32TLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;
import java.util.List;

public class CreateSessionByTicket extends APIBase {

    /** コンストラクタ */
    public CreateSessionByTicket(NativeClient nc) {
        // The action name given to the base class picks the endpoint this request targets.
        super(nc, "crSessTicket.action");
    }

    /** 結果出力処理(Output) */
    @Override
    public void printResult() throws NativeClientException{
    	try{
    		//クライアントは未使用のTLVは特に何もする必较ﾁません
    		printDebug(BinaryUtil.toHexStringForDebug(response));
    		TLVParser parser = getParser();

        	ListTLV listTlv = (ListTLV)parser.getInstance(Tag.LIST);
        	// Sub-account data is optional in the reply, so a null here is expected and is checked
        	// before printing.
        	UInt32TLV subAccountTlv = (UInt32TLV)parser.getOptionalInstance(Tag.SUB_ACCOUNT_TLV);

        	//クライアントは必要なTLVのみの処理を記載するようにします
        	printDebug(listTlv.toTlvString(0));
        	List<TLV> tlvList = listTlv.getTlvList();
        	for( TLV tlv :tlvList){
            	tlv.toTlvString(0);
        	}

        	if (subAccountTlv != null) {
        	    printDebug(subAccountTlv.toTlvString(0));
        	}

        	// Print Account Info
        	if (isSupportedVersion(3)){
        	    // The account-info and flow-control TLVs are looked up only when
        	    // isSupportedVersion(3) is true, so for other versions the reply need not contain
        	    // them.
        	    printDebug(((AccountInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV)).toTlvString(0));
        	    printDebug(((FlowControlInfoTLV)parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV)).toTlvString(0));
        	}

        }catch(Exception e){
        	//exception
        	e.printStackTrace(); //debug
        }
    }

    /** 結果出力処理(Output) */
    public void printResult(PrintStream ps) throws NativeClientException{
        try{
            //クライアントは未使用のTLVは特に何もする必较ﾁません
            ps.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = getParser();

            ListTLV listTlv = (ListTLV)parser.getInstance(Tag.LIST);
            UInt32TLV subAccountTlv = (UInt32TLV)parser.getOptionalInstance(Tag.SUB_ACCOUNT_TLV);

            //クライアントは必要なTLVのみの処理を記載するようにします
            ps.println(listTlv.toTlvString(0));
            List<TLV> tlvList = listTlv.getTlvList();
            for( TLV tlv :tlvList){
                tlv.toTlvString(0);
            }

            if (subAccountTlv != null) {
                ps.println(subAccountTlv.toTlvString(0));
            }

            // Print Account Info
            if (isSupportedVersion(3)){
                ps.println(((AccountInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV)).toTlvString(0));
                ps.println(((FlowControlInfoTLV)parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV)).toTlvString(0));
            }

        }catch(Exception e){
            //exception
            e.printStackTrace(); //debug
        }
    }

    //メンバ変数の型については、クライアントで都合の良いものにして下さい
    public void setParams(String version, String ticket, String ConsoleId, String esn){
        // version and ticket are stored even when null, whereas consoleId and esn below are left
        // out of params when null; for example setParams("16", t, null, "e") stores version,
        // ticket and esn but no consoleId.
        params.put("version", version);
        params.put("ticket", ticket);
        if(ConsoleId != null){
            params.put("consoleId", ConsoleId);
        }
        if(esn != null){
            params.put("esn", esn);
        }

    }

    /**
     * Stores serviceEntity first and then applies the four-argument overload, so the resulting
     * params hold serviceEntity alongside the other keys.
     */
    public void setParams(String version, String ticket, String ConsoleId, String esn, String serviceEntity){
        params.put("serviceEntity", serviceEntity);
        setParams(version, ticket, ConsoleId, esn);
    }

    /**
     * Fixes version to the literal "16" and otherwise behaves like the four-argument setParams.
     */
    public void setParamsWithDefaultProtocolVersion(String ticket, String consoleId, String esn) {
        setParams("16", ticket, consoleId, esn);
    }

    public void setParamsWithDefaultProtocolVersion(String ticket, String consoleId, String esn, String serviceEntity) {
        setParams("16", ticket, consoleId, esn, serviceEntity);
    }
}
