/*
 * Decodes a reward record: fixed-width string identifiers interleaved with 4-byte and 8-byte
 * numbers, then child TLVs for an optional discount, a SKU name and an optional promotion
 * description. pack walks one offset through the fixed fields in wire order, skips four more
 * bytes, and hands the rest to a TLVParser. toTlvString prints the numbers and identifiers, then
 * the children at growing indent levels.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class RewardInfoTLV extends TLV {
	/**
	 * Byte widths of the fixed string slots read by createString. Each width moves every later
	 * field, so all of them must match the wire layout exactly.
	 */
	private static final int ENTITLEMENT_ID_LENGTH = 49;
	private static final int PROMO_SKU_ID_LENGTH = 57;
	private static final int REWARD_ID_LENGTH = 49;
	private static final int ROOT_CATEGORY_ID_LENGTH = 57;

	private String rewardId;
	private long rewardStatus;
	private String promoSkuId;
	private String entitlementId;
	private long rewardType;
	private long countUntilExpiration;
	private long timeUntilExpiration;
	private String rootCategoryId;
	private long availableCount;
	private long expirateDate;
	private long platformIds;

	private RewardDiscountTLV rewardDiscount;
	private StringTLV skuName;
	private StringTLV promoDesciption;

	public RewardInfoTLV(Tag tag) {
		super(tag);
	}

	public long getAvailableCount() {
		return this.availableCount;
	}

	public long getCountUntilExpiration() {
		return this.countUntilExpiration;
	}

	public String getEntitlementId() {
		return this.entitlementId;
	}

	public long getExpirateDate() {
		return this.expirateDate;
	}

	public long getPlatformIds() {
		return this.platformIds;
	}

	public StringTLV getPromoDesciption() {
		return this.promoDesciption;
	}

	public String getPromoSkuId() {
		return this.promoSkuId;
	}

	public RewardDiscountTLV getRewardDiscount() {
		return this.rewardDiscount;
	}

	public String getRewardId() {
		return this.rewardId;
	}

	public long getRewardStatus() {
		return this.rewardStatus;
	}

	public long getRewardType() {
		return this.rewardType;
	}

	public String getRootCategoryId() {
		return this.rootCategoryId;
	}

	public StringTLV getSkuName() {
		return this.skuName;
	}

	public long getTimeUntilExpiration() {
		return this.timeUntilExpiration;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {
		int remain = super.pack(bytes);
		int pos = 4;
		// Worked offsets: rewardId 4, rewardStatus 53, promoSkuId 57, entitlementId 114,
		// rewardType 163, countUntilExpiration 167, timeUntilExpiration 171, rootCategoryId 175,
		// availableCount 232, expirateDate 236, platformIds 244.
		this.rewardId = createString(bytes, pos, REWARD_ID_LENGTH);
		pos += REWARD_ID_LENGTH;
		this.rewardStatus = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this.promoSkuId = createString(bytes, pos, PROMO_SKU_ID_LENGTH);
		pos += PROMO_SKU_ID_LENGTH;
		this.entitlementId = createString(bytes, pos, ENTITLEMENT_ID_LENGTH);
		pos += ENTITLEMENT_ID_LENGTH;
		this.rewardType = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this.countUntilExpiration = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this.timeUntilExpiration = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this.rootCategoryId = createString(bytes, pos, ROOT_CATEGORY_ID_LENGTH);
		pos += ROOT_CATEGORY_ID_LENGTH;
		this.availableCount = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		this
				.expirateDate = BinaryUtil.getLong64(bytes, pos);
		pos += 8;
		this.platformIds = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		// 4 more bytes follow platformIds before the child TLVs
		pos += 4;

		// After the skip, the children start at offset 252. The discount and the description come
		// from getOptionalInstance and may be null; the SKU name comes from getInstance.
		TLVParser parser = new TLVParser(bytes, pos, this.protocolVersion);
		this.rewardDiscount = (RewardDiscountTLV) parser.getOptionalInstance(Tag.REWARD_DISCOUNT_TLV);
		this.skuName = (StringTLV) parser.getInstance(Tag.SKU_NAME_TLV);
		this.promoDesciption = (StringTLV) parser.getOptionalInstance(Tag.PROMO_DESCRIPTION_TLV);
		return remain;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);

		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("rewardId:                " + this.rewardId + "\n");
		sb.append(indentStr).append("rewardStatus:            " + this.rewardStatus + "\n");
		sb.append(indentStr).append("entitlementId:           " + this.entitlementId + "\n");
		sb.append(indentStr).append("rewardType:              " + this.rewardType + "\n");
		sb.append(indentStr).append("countUntilExpiration:    " + this.countUntilExpiration + "\n");
		sb.append(indentStr).append("timeUntilExpiration:     " + this.timeUntilExpiration + "\n");
		sb.append(indentStr).append("rootCategoryId:          " + this.rootCategoryId + "\n");
		sb.append(indentStr).append("availableCount:          " + this.availableCount + "\n");
		sb.append(indentStr).append("expirateDate:            " + this.expirateDate + "\n");
		sb.append(indentStr).append("platformIds         " + Long.toHexString(this.platformIds) + "\n");

		// indent grows by one only when a discount is printed, and nextIndent builds on it. With
		// initialIndent 0, the discount prints at 1 and the SKU name at 2; without a discount, the
		// name prints at 1.
		int indent = initialIndent;
		sb.append(indentStr);
		if(rewardDiscount != null) {
			indent++;
			sb.append("rewardDiscountTLV:   " + this.rewardDiscount.toTlvString(indent) + "\n");
			sb.append(indentStr);
		}

		int nextIndent = indent + 1;
		// skuName is used without a null check, so printing needs pack to have set it.
		sb.append("SkuNameTlv: " + this.skuName.toTlvString(nextIndent) + "\n");
		sb.append(indentStr);

		// The description prints one level deeper than the SKU name.
		if(promoDesciption != null) {
			nextIndent++;
			sb.append("promoDescriptionTLV:   " + this.promoDesciption.toTlvString(nextIndent) + "\n");
			sb.append(indentStr);
		}
		return sb.toString();
	}
}
