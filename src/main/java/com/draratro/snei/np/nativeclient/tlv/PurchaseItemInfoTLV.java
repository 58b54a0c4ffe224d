/*
 * Decodes a purchase line item from a TLV byte array: six fixed-width quantity, price and tax
 * fields, an extra count field only when isSupportedVersion(5) holds, then nested child TLVs. pack
 * advances one offset through the fixed fields and then hands the remaining bytes to a TLVParser
 * for a SKU detail child and an optional content rating child. toTlvString prints the same fields
 * and repeats the same version check, so the printed layout matches what pack read.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class PurchaseItemInfoTLV extends TLV {	
	/**
	 * Each width is the number of bytes pack advances after reading its field; changing one shifts
	 * every later field and the start of the child TLVs.
	 */
	public static final int QUANTITY_LENGTH = 4;
	public static final int TOTAL_ITEM_PRICE_LENGTH = 4;
	public static final int SUB_TOTAL_ITEM_PRICE_LENGTH = 4;
	public static final int SALES_TAX_LENGTH = 4;
	public static final int VAT_TAX_LENGTH = 4;
	public static final int USE_TAX_LENGTH = 4;
	public static final int COUNT_REQUIRED_CONSUME_LENGTH = 4;
	
	private long quantity = 0;
	private long totalItemPrice = 0;
	private long subTotalItemPrice = 0;
	private long salesTax = 0;
	private long vatTax = 0;
	private long useTax = 0;
	/**
	 * Stays zero unless pack runs with version 5 support or the setter is called.
	 */
	private long countRequiredToConsume;

	private SkuDetailedInfoTLV skuDetailedInfoTLV = null;
	private ContentRatingInfoTLV ratingInfoTLV = null;

	public PurchaseItemInfoTLV() {
		this(Tag.PURCHASE_ITEM_INFO_TLV);
	}

	public PurchaseItemInfoTLV(Tag tag) {
		super(tag);
	}

	public ContentRatingInfoTLV getContentRatingInfoTLV() {
		return ratingInfoTLV;
	}

	public long getCountRequiredToConsume() {
		return countRequiredToConsume;
	}

	public long getQuantity() {
		return quantity;
	}

	public long getSalesTax() {
		return salesTax;
	}

	public SkuDetailedInfoTLV getSkuDetailedInfoTLV() {
		return skuDetailedInfoTLV;
	}

	public long getSubTotalItemPrice() {
		return subTotalItemPrice;
	}

	public long getTotalItemPrice() {
		return totalItemPrice;
	}

	public long getUseTax() {
		return useTax;
	}
	
	public long getVatTax() {
		return vatTax;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		// The base class result is returned unchanged; the fields below are read from the same
		// array starting just past the header.
		int remain = super.pack(bytes);
		// fields start after the 4-byte tag/length header
		int pos = 4;
		quantity = BinaryUtil.getUInt32(bytes, pos);
		pos += QUANTITY_LENGTH;
		totalItemPrice = BinaryUtil.getUInt32(bytes, pos);
		pos += TOTAL_ITEM_PRICE_LENGTH;
		subTotalItemPrice = BinaryUtil.getUInt32(bytes, pos);
		pos += SUB_TOTAL_ITEM_PRICE_LENGTH;
		salesTax = BinaryUtil.getUInt32(bytes, pos);
		pos += SALES_TAX_LENGTH;
		vatTax = BinaryUtil.getUInt32(bytes, pos);
		pos += VAT_TAX_LENGTH;
		useTax = BinaryUtil.getUInt32(bytes, pos);
		pos += USE_TAX_LENGTH;
		// Worked layout: the six fields sit at offsets 4, 8, 12, 16, 20 and 24. With version 5
		// support the count sits at 28 and the children start at 32; otherwise the children start
		// at 28.
		if(isSupportedVersion(5)) {
			countRequiredToConsume = BinaryUtil.getUInt32(bytes, pos);
			pos += COUNT_REQUIRED_CONSUME_LENGTH;
		}
		// The parser starts at the offset reached above, so all fixed fields must be consumed
		// first. The rating child comes from getOptionalInstance and may stay null, which
		// toTlvString checks.
		TLVParser parser = new TLVParser(bytes, pos, protocolVersion);
		this.skuDetailedInfoTLV = (SkuDetailedInfoTLV)parser.getInstance(Tag.SKU_DETAILED_INFO_TLV);
		this.ratingInfoTLV = (ContentRatingInfoTLV)parser.getOptionalInstance(Tag.CONTENT_RATING_INFO_TLV);
		return remain;
	}

	public void setCountRequiredToConsume(long countRequiredToConsume) {
		this.countRequiredToConsume = countRequiredToConsume;
	}
	
	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		
		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("quantity:            " + this.quantity + "\n");
		sb.append(indentStr).append("totalItemPrice:      " + this.totalItemPrice + "\n");
		sb.append(indentStr).append("subTotalItemPrice:   " + this.subTotalItemPrice + "\n");
		sb.append(indentStr).append("salesTax:            " + this.salesTax + "\n");
		sb.append(indentStr).append("vatTax:              " + this.vatTax + "\n");
		sb.append(indentStr).append("useTax:              " + this.useTax + "\n");
		
		if(isSupportedVersion(5)) {
			sb.append(indentStr).append("countRequiredToConsume: " + this.countRequiredToConsume + "\n");
		}
		// skuDetailedInfoTLV is used without a null check, so printing needs pack to have set it.
		int nextIndent = initialIndent + 1;
		//skuDetailedInfoTLV
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("skuDetailedInfoTLV:  ").append(this.skuDetailedInfoTLV.toTlvString(nextIndent));			
		sb.append(strBuilder.toString());	
		//rating info
		if(this.ratingInfoTLV != null) {
			sb.append(indentStr).append("contentRatingInfoTLV:" + this.ratingInfoTLV.toTlvString(nextIndent));
		}
	
		return sb.toString();
	}

}
