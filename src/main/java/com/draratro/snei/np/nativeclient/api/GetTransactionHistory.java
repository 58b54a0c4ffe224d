package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Request for "getTranHist.action". The response is read as a list TLV.
 */
public class GetTransactionHistory extends APIBase {
	
	public GetTransactionHistory(NativeClient client) {
		super(client, "getTranHist.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		// There is no catch here, so parse failures reach the caller.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		ListTLV list = (ListTLV) getParser().getInstance(Tag.LIST);
		printDebug(list.toTlvString(0));
	}

	/**
	 * Set parameters
	 * @param loginName Login name for the search
	 * @param fromYear  Start date year for the search 
	 * @param fromMonth Start date month for the search
	 * @param fromDay   Start date day for the search 
	 * @param toYear    End date year for the search 
	 * @param toMonth   End date month for the search
	 * @param toDay     End date day for the search 
	 */
	@Deprecated
	public void setParams(String loginName, String fromYear, String fromMonth, String fromDay,
	                      String toYear, String toMonth, String toDay) {	
		// Each part of the range goes out as its own string field under the
		// transactionSearchCriteria prefix. Nothing checks the values or that the start comes
		// before the end. Nulls are put as given.
		params.put("transactionSearchCriteria.loginName", loginName);
		params.put("transactionSearchCriteria.fromYear", fromYear);
		params.put("transactionSearchCriteria.fromMonth", fromMonth);
		params.put("transactionSearchCriteria.fromDay", fromDay);
		params.put("transactionSearchCriteria.toYear", toYear);
		params.put("transactionSearchCriteria.toMonth", toMonth);
		params.put("transactionSearchCriteria.toDay", toDay);
	}
	
	/**
	 * Set parameters
	 * @param loginName Login name for the search
	 * @param fromYear  Start date year for the search 
	 * @param fromMonth Start date month for the search
	 * @param fromDay   Start date day for the search 
	 * @param toYear    End date year for the search 
	 * @param toMonth   End date month for the search
	 * @param toDay     End date day for the search 
	 * @param timezone  Timezone ID for the search
	 */
	public void setParams(String loginName, String fromYear, String fromMonth, String fromDay,
	        String toYear, String toMonth, String toDay, String timezone) {	
		// The same fields as the deprecated overload, plus a timezone ID. Every value is put, null
		// or not.
		params.put("transactionSearchCriteria.loginName", loginName);
		params.put("transactionSearchCriteria.fromYear", fromYear);
		params.put("transactionSearchCriteria.fromMonth", fromMonth);
		params.put("transactionSearchCriteria.fromDay", fromDay);
		params.put("transactionSearchCriteria.toYear", toYear);
		params.put("transactionSearchCriteria.toMonth", toMonth);
		params.put("transactionSearchCriteria.toDay", toDay);
		params.put("transactionSearchCriteria.timezone", timezone);
	}
	
    /**
     * Set parameters 
     * @param loginName         Login name for the search
     * @param fromYear          Start date year for the search 
     * @param fromMonth         Start date month for the search
     * @param fromDay           Start date day for the search 
     * @param toYear            End date year for the search 
     * @param toMonth           End date month for the search
     * @param toDay             End date day for the search 
     * @param timezone          Timezone ID for the search
     * @param filterCriteria    Transaction filter criteria
     */
    public void setParams(String loginName, String fromYear, String fromMonth, String fromDay,
            String toYear, String toMonth, String toDay, String timezone, String filterCriteria) {   
        params.put("transactionSearchCriteria.loginName", loginName);
        params.put("transactionSearchCriteria.fromYear", fromYear);
        params.put("transactionSearchCriteria.fromMonth", fromMonth);
        params.put("transactionSearchCriteria.fromDay", fromDay);
        params.put("transactionSearchCriteria.toYear", toYear);
        params.put("transactionSearchCriteria.toMonth", toMonth);
        params.put("transactionSearchCriteria.toDay", toDay);
        params.put("transactionSearchCriteria.timezone", timezone);
        // The filter key sits outside the transactionSearchCriteria prefix, so it is a top-level
        // parameter.
        params.put("transactionFilterCriteria", filterCriteria);
    }	
}
