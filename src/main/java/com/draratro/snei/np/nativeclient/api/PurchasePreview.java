/*
 * Builds and reports the purPrev.action request. The setParams overloads put password, PIN, quick
 * purchase and auto deposit values into the inherited params, and skip the optional ones when they
 * are null. Both printResult variants first show the raw response as hex. They then read the
 * wallet info, the balance after the transaction and the transaction info from one parser,
 * followed by a top-up amount and a spending limit only when present. The two variants differ only
 * in where the text goes: printDebug or a caller-supplied PrintStream.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.SpendingLimitTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.TransactionInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.UInt32TLV;
import com.draratro.snei.np.nativeclient.tlv.WalletInfoTLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class PurchasePreview extends APIBase {

	public PurchasePreview(NativeClient client) {
		super(client, "purPrev.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		try {
			printDebug(BinaryUtil.toHexStringForDebug(response));
			// One parser is used for every lookup below, so all elements come from the same parsed
			// response.
			final TLVParser parser = getParser();
			
			final WalletInfoTLV walletInfoTLV = (WalletInfoTLV) parser
					.getInstance(Tag.WALLET_INFO_TLV);
			printDebug(walletInfoTLV.toTlvString(0));
			final UInt32TLV walletBalanceAfterTransactionTLV = (UInt32TLV) parser
					.getInstance(Tag.WALLET_BALANCE_AFTER_TRANSACTION_TLV);
			printDebug(walletBalanceAfterTransactionTLV.toTlvString(0));
			final TransactionInfoTLV transactionInfoTLV = (TransactionInfoTLV) parser
					.getInstance(Tag.TRANSACTION_INFO_TLV);
			printDebug(transactionInfoTLV.toTlvString(0));
			// Top-up amount and spending limit use getOptionalInstance and are printed only when
			// non-null. A response without them still prints the three required elements above.
			final UInt32TLV topupAmountTLV = (UInt32TLV) parser
					.getOptionalInstance(Tag.TOPUP_AMOUNT_TLV);
			if (topupAmountTLV != null) {
				printDebug(topupAmountTLV.toTlvString(0));
			}
			final SpendingLimitTLV spendingLimitTLV = (SpendingLimitTLV) parser
					.getOptionalInstance(Tag.SPENDING_LIMIT_TLV);
			if (spendingLimitTLV != null) {
				printDebug(spendingLimitTLV.toTlvString(0));
			}
		} catch (Exception e) {
			// Any exception is printed as a stack trace and not rethrown, including a
			// ClassCastException when an element has another type. Output stops at the failing
			// element, and the caller sees no error.
			e.printStackTrace();
		}
	}
	
	public void printResult(final PrintStream out) throws NativeClientException {
		try {
			out.println(BinaryUtil.toHexStringForDebug(response));
			final TLVParser parser = getParser();
			
			final WalletInfoTLV walletInfoTLV = (WalletInfoTLV) parser
					.getInstance(Tag.WALLET_INFO_TLV);
			out.println(walletInfoTLV.toTlvString(0));
			final UInt32TLV walletBalanceAfterTransactionTLV = (UInt32TLV) parser
					.getInstance(Tag.WALLET_BALANCE_AFTER_TRANSACTION_TLV);
			out.println(walletBalanceAfterTransactionTLV.toTlvString(0));
			final TransactionInfoTLV transactionInfoTLV = (TransactionInfoTLV) parser
					.getInstance(Tag.TRANSACTION_INFO_TLV);
			out.println(transactionInfoTLV.toTlvString(0));
			final UInt32TLV topupAmountTLV = (UInt32TLV) parser
					.getOptionalInstance(Tag.TOPUP_AMOUNT_TLV);
			if (topupAmountTLV != null) {
				out.println(topupAmountTLV.toTlvString(0));
			}
			final SpendingLimitTLV spendingLimitTLV = (SpendingLimitTLV) parser
					.getOptionalInstance(Tag.SPENDING_LIMIT_TLV);
			if (spendingLimitTLV != null) {
				out.println(spendingLimitTLV.toTlvString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* Set parameters
	* @param password 	Password, sent only if not null
	* @param quickPurchase Quick purchase flag
	* @param autoDepositFlag Auto deposit flag, sent only if not null
	*/
	public void setParams(String password, String quickPurchase, String autoDepositFlag) {
			if (password != null) {
					params.put("password", password);
			}
			// quickPurchase is stored without a null check, unlike password and autoDepositFlag.
			params.put("quickPurchase", quickPurchase);
			if (autoDepositFlag != null) {
					params.put("autoDepositFlag", autoDepositFlag);
			}
	}
	
	/**
     * Set parameters
     * @param password  Password, sent only if not null
     * @param quickPurchase Quick purchase flag
     * @param autoDepositFlag Auto deposit flag, sent only if not null
     * @param pin       PIN, sent only if not null
     */
    public void setParams(String password, String quickPurchase, String autoDepositFlag, String pin) {
        // This overload differs from the three-argument form only by adding a pin entry when pin
        // is non-null. With pin null, it puts the same entries as setParams(password,
        // quickPurchase, autoDepositFlag).
        if (password != null) {
            params.put("password", password);
        }
        if (pin != null) {
            params.put("pin", pin);
        }
        params.put("quickPurchase", quickPurchase);
        if (autoDepositFlag != null) {
            params.put("autoDepositFlag", autoDepositFlag);
        }
    }
}
