package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Request for "regCC.action". Only the raw response is printed.
 */
public class RegisterCreditCardInfo extends APIBase {
	
	public RegisterCreditCardInfo(NativeClient client) {
		super(client, "regCC.action");
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
	}

	/**
	 * Set parameters
	 * @param paymentMethodId 	Payment method ID
	 * @param holderName 	Holder name
	 * @param cardNumber	Card number
	 * @param startYear		Start year
	 * @param startMonth 		Start month
	 * @param expireYear		Expiration year
	 * @param expireMonth		Expiration month
	 * @param securityCode		Security code
	 * @param address1		Address1
	 * @param address2		Address2
	 * @param address3		Address3
	 * @param city			City
	 * @param province		State, province
	 * @param postalCode		Postal code
	 * @param issueNumber		Issue number
	 */
	public void setParams(String paymentMethodId, String holderName, String cardNumber, String startYear,
	                      String startMonth, String expireYear, String expireMonth, String securityCode,
	                      String address1, String address2, String address3, String city,
	                      String province, String postalCode, String issueNumber) {
		// Always put: payment method, holder name, card number, expiry year and month, and
		// address1. Start date, security code, address2 and address3, city, province, postal code
		// and issue number are added only when not null. Address fields use the nested
		// "creditCard.address." prefix.
		params.put("creditCard.paymentMethodId", paymentMethodId);
		params.put("creditCard.holderName", holderName);
		params.put("creditCard.cardNumber", cardNumber);
		if (startYear != null) {
			params.put("creditCard.startYear", startYear);
		}
		if (startMonth != null) {
			params.put("creditCard.startMonth", startMonth);
		}
		params.put("creditCard.expireYear", expireYear);
		params.put("creditCard.expireMonth", expireMonth);
		if (securityCode != null) {
			params.put("creditCard.securityCode", securityCode);
		}
		params.put("creditCard.address.address1", address1);
		if (address2 != null) {
			params.put("creditCard.address.address2", address2);
		}
		if (address3 != null) {
			params.put("creditCard.address.address3", address3);
		}
		if (city != null) {
			params.put("creditCard.address.city", city);
		}
		if (province != null) {
			params.put("creditCard.address.province", province);
		}
		if (postalCode != null) {
			params.put("creditCard.address.postalCode", postalCode);
		}
		if (issueNumber != null) {
			params.put("creditCard.issueNumber", issueNumber);
		}
	}

}
