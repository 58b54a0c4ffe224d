/*
 * Decodes a transaction summary from a received TLV buffer. pack lets the TLV base class handle
 * the buffer first, then reads fixed-width invoice and transaction fields starting at byte 4. It
 * hands the remaining bytes to a TLVParser to get two nested string TLVs. A 4-byte preorder flag
 * follows the type id only when isSupportedVersion(15) holds, and the same check shapes
 * getCommonTLVSize and toTlvString.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class TransactionThinInfoTLV extends TLV {

	public static final int INVOICE_NUMBER_LENGTH = 8;
	public static final int TRANSACTION_ID_LENGTH = 8;
	public static final int TRANSACTION_DATE_LENGTH = 8;
	public static final int INVOICE_ORDER_TOTAL_LENGTH = 4;
	public static final int INVOICE_PAYMENT_TOTAL_LENGTH = 4;
	public static final int INVOICE_BALANCE_LENTGH = 4;
	public static final int TRANSACTION_TYPEID_LENTGH = 4;
	public static final int PREORDER_FLAG_LENTGH=4;
	long invoiceNumber;
	long transactionId;
	Date transactionDate;
	long invoiceOrderTotal;
	long invoicePaymentTotal;
	long invoiceBalance;
	long transactionTypeId;
	long preorderFlag;
	StringTLV transactionTypeTextTLV;
	StringTLV signinIdTLV;

	/**
	 * Byte count of the header plus the fixed fields, which is where the nested TLVs begin: 4 + 8
	 * + 8 + 8 + 4 + 4 + 4 + 4 = 44, or 48 when the version carries the preorder flag.
	 */
	protected int getCommonTLVSize() {
		int preordervalTLvsize =super.isSupportedVersion(15)?PREORDER_FLAG_LENTGH:0;
		// the trailing 4 bytes are the TLV header
		return INVOICE_NUMBER_LENGTH + TRANSACTION_ID_LENGTH
				+ TRANSACTION_DATE_LENGTH + INVOICE_ORDER_TOTAL_LENGTH
				+ INVOICE_PAYMENT_TOTAL_LENGTH + INVOICE_BALANCE_LENTGH
				+ TRANSACTION_TYPEID_LENTGH+preordervalTLvsize + 4;

	}

	public TransactionThinInfoTLV() {
		super(Tag.TRANSACTION_THIN_INFO_TLV);
		invoiceNumber = 0;
		transactionId = 0;
		transactionDate = null;
		invoiceOrderTotal = 0;
		invoicePaymentTotal = 0;
		invoiceBalance = 0;
		transactionTypeId = 0;
		// -1 marks a flag that pack never read; it stays -1 for protocol versions where
		// isSupportedVersion(15) is false.
		preorderFlag=-1;
		transactionTypeTextTLV = null;
		signinIdTLV = null;
	}

	/**
	 * The tagged constructor lets another tag reuse this same field layout.
	 */
	public TransactionThinInfoTLV(Tag tag) {
		super(tag);
		invoiceNumber = 0;
		transactionId = 0;
		transactionDate = null;
		invoiceOrderTotal = 0;
		invoicePaymentTotal = 0;
		invoiceBalance = 0;
		transactionTypeId = 0;
		preorderFlag=-1;
		transactionTypeTextTLV = null;
		signinIdTLV = null;
	}

	public long getInvoiceBalance() {
		return invoiceBalance;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public long getInvoiceOrderTotal() {
		return invoiceOrderTotal;
	}

	public long getInvoicePaymentTotal() {
		return invoicePaymentTotal;
	}

	public StringTLV getSigninIdTLV() {
		return signinIdTLV;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public long getTransactionTypeId() {
		return transactionTypeId;
	}

	public StringTLV getTransactionTypeTextTLV() {
		return transactionTypeTextTLV;
	}

	public long getpreorderFlag() {
		return preorderFlag;
	}

	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// values start right after the 4-byte TLV header
		int offset = 4;
		invoiceNumber = BinaryUtil.getLong64(byteBuf, offset);
		offset += INVOICE_NUMBER_LENGTH;

		transactionId = BinaryUtil.getLong64(byteBuf, offset);
		offset += TRANSACTION_ID_LENGTH;

		// Whatever BinaryUtil.getTimestamp returns is passed to the Date constructor, which treats
		// it as milliseconds since the Unix epoch.
		long milliSecSince1970thPlusTax = BinaryUtil.getTimestamp(byteBuf,
				offset);
		offset += TRANSACTION_DATE_LENGTH;
		transactionDate = new Date(milliSecSince1970thPlusTax);

		// The order total and the balance are read as signed 32-bit values, while the payment
		// total and the type id are read as unsigned; all four are widened into long.
		invoiceOrderTotal = BinaryUtil.getSignedInt32(byteBuf, offset);
		offset += INVOICE_ORDER_TOTAL_LENGTH;

		invoicePaymentTotal = BinaryUtil.getUInt32(byteBuf, offset);
		offset += INVOICE_PAYMENT_TOTAL_LENGTH;

		invoiceBalance = BinaryUtil.getSignedInt32(byteBuf, offset);
		offset += INVOICE_BALANCE_LENTGH;

		transactionTypeId = BinaryUtil.getUInt32(byteBuf, offset);
		offset += TRANSACTION_TYPEID_LENTGH;

		// The flag is read and the offset advanced only for versions that carry it; otherwise the
		// nested TLVs start 4 bytes earlier, at 44 instead of 48.
		if (super.isSupportedVersion(15)) {
			preorderFlag=BinaryUtil.getUInt32(byteBuf, offset);
			offset += PREORDER_FLAG_LENTGH;
		}

		// Both nested strings are fetched with getInstance rather than getOptionalInstance, the
		// type text first and then the sign-in id; toTlvString later uses them without null
		// checks.
		TLVParser parser = new TLVParser(byteBuf, offset, protocolVersion);
		transactionTypeTextTLV = (StringTLV) parser
				.getInstance(Tag.TRANSACTION_TYPE_TEXT_TLV);
		signinIdTLV = (StringTLV) parser.getInstance(Tag.SIGNIN_ID_TLV);

		return length;
	}

	@Override
	public String toTlvString(int baseIndent) {

		StringBuilder builder = null;
		String indent = null;

		builder = super.toTlvHeaderString(baseIndent);
		indent = super.getIndentStr(baseIndent);

		builder.append(indent);
		builder.append("invoiceNumber:       " + invoiceNumber + "\n");
		builder.append(indent);
		builder.append("transactionId:       " + transactionId + "\n");
		builder.append(indent);
		builder.append("transactionDate:     " + transactionDate + "\n");
		builder.append(indent);
		builder.append("invoiceOrderTotal:   " + invoiceOrderTotal + "\n");
		builder.append(indent);
		builder.append("invoicePaymentTotal: " + invoicePaymentTotal + "\n");
		builder.append(indent);
		builder.append("invoiceBalance:      " + invoiceBalance + "\n");
		builder.append(indent);
		builder.append("transactionTypeId:   " + transactionTypeId + "\n");
		// The preorder line appears only for versions where pack reads the flag.
		if (super.isSupportedVersion(15)){
			builder.append("preorderFlag:\t\t" + preorderFlag + "\n");
		}
		
		builder.append(indent);

		// Nested TLVs render themselves one indent level deeper than this TLV's own lines.
		builder.append("transactionTypeText: "
				+ transactionTypeTextTLV.toTlvString(baseIndent + 1) + "\n");
		builder.append(indent);
		builder.append("signIn Id:           "
				+ signinIdTLV.toTlvString(baseIndent + 1) + "\n");

		return builder.toString();
	}
}
