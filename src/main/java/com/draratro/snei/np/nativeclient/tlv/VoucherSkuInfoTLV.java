/*
 * Decodes a voucher SKU record. pack reads a 57-byte SKU id and an 8-byte release timestamp after
 * the 4-byte TLV header. It then reads a 4-byte product type and annotation with version 4 and a
 * 4-byte SKU type with version 5, before parsing a fixed sequence of nested TLVs with a TLVParser.
 * Version 12 turns the legal description and reward list from required into optional lookups, and
 * a SKU type of 6 under version 5 adds a bonus digital copy entry. toTlvString prints the decoded
 * values and dereferences the always-requested nested TLVs, so it depends on pack having run.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class VoucherSkuInfoTLV extends TLV {
	public static final int SKU_ID_LENGTH = 57;
	String skuId = null;
	Date releaseDate = null;
	private long productType = 0L;
	private long annotation = 0L;
	private long skuType = 0L;
	/**
	 * The seven nested TLVs from serviceProviderName through contentRating are always requested by
	 * pack; the remaining nested fields may stay null depending on version and SKU type.
	 */
	StringTLV serviceProviderName = null;
	StringTLV productName = null;
	StringTLV skuName = null;
	StringTLV productImage = null;
	StringTLV productShortDesc = null;
	StringTLV productLongDesc = null;
	ContentRatingInfoTLV contentRating = null;
	StringTLV legalDescription = null;
	private VoucherSkuVideoSubInfoTLV videoSubInfo = null;
	private VoucherSkuComicSubInfoTLV comicSubInfo;
	private ListTLV rewardInfoTLV;
	private BonusDigitalCopyInfoTLV bonusDigitalCopyTLV = null;
	
	public VoucherSkuInfoTLV() {
		this(Tag.VOUCHER_SKU_INFO_TLV);
	}

	public VoucherSkuInfoTLV(Tag tag) {
		super(tag);
	}

	public long getAnnotation() {
		return this.annotation;
	}
	
	public BonusDigitalCopyInfoTLV getBonusDigitalCopyTLV()
	{
		return this.bonusDigitalCopyTLV;
	}
	
	public ContentRatingInfoTLV getContentRating() {
		return this.contentRating;
	}
	
	/**
	 * getImageUrl and getProductImage return the same field, as do getProductType and
	 * getVoucherType; setVoucherType writes productType.
	 */
	public StringTLV getImageUrl() {
		return productImage;
	}
	public StringTLV getLegalDescription()
	{
		return this.legalDescription;
	}
	public StringTLV getProductImage() {
		return getImageUrl();
	}
	
	public StringTLV getProductLongDesc() {
		return this.productLongDesc;
	}
	
	public StringTLV getProductName() {
		return this.productName;
	}
	
	public StringTLV getProductShortDesc() {
		return this.productShortDesc;
	}
	
	public long getProductType() {
		return this.productType;
	}
	
	public Date getReleaseDate() {
		return this.releaseDate;
	}	
	
	public ListTLV getRewardInfoTLV() {
		return this.rewardInfoTLV;
	}
	
	public StringTLV getServiceProviderName() {
		return this.serviceProviderName;
	}
	
	public String getSkuId() {
		return this.skuId;
	}
	
	public StringTLV getSkuName() {
		return this.skuName;
	}
	
	public long getSkuType() {
		return skuType;
	}
	
	public VoucherSkuVideoSubInfoTLV getVideoSubInfo() {
		return getVoucherSkuVideoSubInfoTLV();
	}
	
	public VoucherSkuComicSubInfoTLV getVoucherSkuComicSubInfo() {
		return this.comicSubInfo;
	}
	
	public VoucherSkuVideoSubInfoTLV getVoucherSkuVideoSubInfoTLV() {
		return this.videoSubInfo;
	}
	
	public long getVoucherType() {
		return this.productType;
	}
	@Override
	public int pack(byte[] segment) throws NativeClientException {
		int ret = super.pack(segment);
		// fields start right after the 4-byte TLV header
		int offset = 4;
		// The SKU id takes bytes 4 to 60 and the release timestamp the next 8, so the
		// version-gated fields start at offset 69.
		this.skuId = createString(segment, offset, SKU_ID_LENGTH);
		offset += SKU_ID_LENGTH;
		this.releaseDate = new Date(BinaryUtil.getTimestamp(segment, offset));
		offset += 8;
		// Example: with versions 4 and 5 both supported, productType is at 69, annotation at 73
		// and skuType at 77, so the nested parser starts at 81. With neither supported it starts
		// at 69.
		if(super.isSupportedVersion(4))
		{
			this.productType = BinaryUtil.getUInt32(segment, offset);
			offset += 4;
			this.setAnnotation(BinaryUtil.getUInt32(segment, offset));
			offset += 4;
		}
		if(super.isSupportedVersion(5))
		{
			this.setSkuType(BinaryUtil.getUInt32(segment, offset));
			offset += 4;
		}
		TLVParser parser = new TLVParser(segment, offset, this.protocolVersion);
		this.serviceProviderName = ((StringTLV) parser
				.getInstance(Tag.SP_NAME_TLV));

		this.productName = ((StringTLV) parser
				.getInstance(Tag.PRODUCT_NAME_TLV));

		this.skuName = ((StringTLV) parser.getInstance(Tag.SKU_NAME_TLV));

		this.productImage = ((StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV));

		this.productShortDesc = ((StringTLV) parser
				.getInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV));

		this.productLongDesc = ((StringTLV) parser
				.getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV));

		this.contentRating = ((ContentRatingInfoTLV) parser
				.getInstance(Tag.CONTENT_RATING_INFO_TLV));
		
		// From version 12 the legal description may be absent; older versions fetch it with
		// getInstance. The reward list below follows the same rule.
		if(super.isSupportedVersion(12))
		{
			this.legalDescription = ((StringTLV) parser
					.getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV));
		}
		else
		{
			this.legalDescription = ((StringTLV) parser
					.getInstance(Tag.LEGAL_DESCRIPTION_TLV));
		}

		// Video and comic sub-info are separate optional lookups, so either, both or neither may
		// be set.
		this.videoSubInfo = ((VoucherSkuVideoSubInfoTLV) parser.getOptionalInstance(Tag.VOUCHER_SKU_VIDEO_SUB_INFO_TLV));
		this.comicSubInfo =((VoucherSkuComicSubInfoTLV)parser.getOptionalInstance(Tag.VOUCHER_SKU_COMIC_SUB_INFO_TLV));
		if(super.isSupportedVersion(12))
		{
			this.rewardInfoTLV = ((ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.REWARD_INFO_TLV));
		}
		else
		{
			this.rewardInfoTLV = ((ListTLV) parser.getInstance(Tag.LIST, Tag.REWARD_INFO_TLV));
		}
		
		// Only requested when version 5 supplied skuType and its value is 6; otherwise
		// bonusDigitalCopyTLV stays null.
		if(super.isSupportedVersion(5) && this.getSkuType() == 6L)
		{
			this.bonusDigitalCopyTLV = (BonusDigitalCopyInfoTLV)parser.getInstance(Tag.BONUS_DIGITALCOPY_TLV);
		}
		// Returns the base header result unchanged.
		return ret;
	}

	public void setAnnotation(long annotation) {
		this.annotation = annotation;
	}

	public void setSkuType(long type) {
		this.skuType = type;
	}

	public void setVideoSubInfo(VoucherSkuVideoSubInfoTLV voucherSkuVideoSubInfo) {
		this.videoSubInfo = voucherSkuVideoSubInfo;
	}

	public void setVoucherType(long productType) {
		this.productType = productType;
	}
	@Override
	public String toTlvString(int indentCount) {
		StringBuilder strBuilder = super.toTlvHeaderString(indentCount);

		String indentStr = super.getIndentStr(indentCount);

		strBuilder.append(indentStr).append(
				("skuId:               " + this.skuId + '\n'));

		strBuilder.append(indentStr).append(
				"releaseDate:         " + this.releaseDate + '\n');
		// Fixed fields are printed under the same version checks pack used to read them.
		if(isSupportedVersion(4))
		{
			strBuilder.append(indentStr).append("productType:         " + this.productType + '\n');
			// Shows the low 32 bits in binary, so an annotation of 6 prints as 110.
			strBuilder.append(indentStr).append("annotations:         " + Integer.toBinaryString((int) this.annotation) + '\n');			
		}
		if(isSupportedVersion(5))
		{
			strBuilder.append(indentStr).append("skuType:         " + this.skuType + '\n');
		}
		// These required nested TLVs are dereferenced without null checks, so calling this before
		// pack has set them throws a NullPointerException.
		strBuilder.append(indentStr).append(
				"serviceProviderName: "
						+ this.serviceProviderName.toTlvString(indentCount + 1)
						+ '\n');
		strBuilder.append(indentStr).append(
				"productName:         "
						+ this.productName.toTlvString(indentCount + 1) + '\n');

		strBuilder
				.append(indentStr)
				.append("skuName:             "
						+ this.skuName.toTlvString(indentCount + 1) + '\n');

		strBuilder.append(indentStr).append(
				"imageUrl:            "
						+ this.productImage.toTlvString(indentCount + 1)
						+ '\n');

		strBuilder
				.append(indentStr)
				.append("shortDescription:    "
						+ this.productShortDesc.toTlvString(indentCount + 1)
						+ '\n');

		strBuilder
				.append(indentStr)
				.append("LongDescription:     "
						+ this.productLongDesc.toTlvString(indentCount + 1)
						+ '\n');

		strBuilder
				.append(indentStr)
				.append("contentRatingInfo:   "
						+ this.contentRating.toTlvString(indentCount + 1)
						+ '\n');
		// Optional entries are printed only when present.
		if(this.legalDescription != null)
		{
			strBuilder.append(indentStr).append("legalDescription:    " + this.legalDescription.toTlvString(indentCount + 1)	+ '\n');
		}

		if(this.videoSubInfo != null)
		{
			strBuilder.append(indentStr).append("voucherSkuVideoSubInfo:" + this.videoSubInfo.toTlvString(indentCount + 1) + '\n');
		}
		if(this.comicSubInfo != null)
		{
			strBuilder.append(indentStr).append("voucherSkuComicSubInfo:"+this.comicSubInfo.toTlvString(indentCount+1)+'\n');
		}
		// After this increment, the reward list and bonus copy are rendered at the caller's indent
		// plus two.
		++indentCount;
		if(this.rewardInfoTLV != null)
		{
			strBuilder.append("rewardInfoList: " + this.rewardInfoTLV.toTlvString(indentCount+1) + '\n');
		}
		if(this.bonusDigitalCopyTLV != null)
		{
			strBuilder.append(indentStr).append("bonusDigitalCopyTLV:"+ this.bonusDigitalCopyTLV.toTlvString(indentCount+1)+'\n');
		}
		return strBuilder.toString();
	}
}
