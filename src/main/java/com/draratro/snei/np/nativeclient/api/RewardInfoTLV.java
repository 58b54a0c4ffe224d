/*
 * Decodes one reward record from a byte array. The record is a fixed block of ids, counters and an
 * expiry value, then nested TLVs. pack reads each fixed field at a precomputed offset, adds a
 * price field when version 8 is supported, and then hands the rest to a TLVParser for the
 * discount, SKU name and promo description children. toTlvString renders the decoded fields as an
 * indented debug dump. It must run after pack.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RewardDiscountTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class RewardInfoTLV extends TLV {

    /**
     * Fixed field widths in bytes. The promo SKU id reuses the root category width of 57, and the
     * entitlement id reuses the reward id width of 49, so changing one constant also resizes its
     * alias.
     */
    private static final int ROOT_CATEGORY_ID_LENGTH = 57;
    private static final int REWARD_ID_LENGTH = 49;
    private static final int ENTITLEMENT_ID_LENGTH = REWARD_ID_LENGTH;
    private static final int PROMO_SKU_ID_LENGTH = ROOT_CATEGORY_ID_LENGTH;
    /**
     * Width of the platform id field. It is used only to advance the offset past that field to the
     * nested TLVs.
     */
    public static final int PLATFORM_IDS_LENGTH = 4;
    private String rewardId;
    // len 49
    private long rewardStatus;
    private String promoSkuId;
    // len 57
    private String entitlementId;
    // len 49
    private long rewardType;
    private long timeUntilExpiration;
    private String rootCategoryId;
    // len 57
    private long availableCount;
    private long platformIds;
    private long priceAfterDiscount;
    /**
     * The only 8-byte field in the fixed block, read with getLong64.
     */
    private long expirateDate;
    private long countUntilExpiration;
    /**
     * Child TLVs parsed after the fixed block. The discount and promo description use
     * getOptionalInstance and may be null. The SKU name uses getInstance.
     */
    private RewardDiscountTLV rewardDiscount;
    private StringTLV skuName;
    private StringTLV promoDesciption;

    public long getAvailableCount() {
        return availableCount;
    }

    public long getCountUntilExpiration() {
        return countUntilExpiration;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public long getExpirateDate() {
        return expirateDate;
    }

    public long getPlatformIds() {
        return platformIds;
    }

    /**
     * @return the priceAfterDiscount
     */
    public long getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public StringTLV getPromoDesciption() {
        return promoDesciption;
    }

    public String getPromoSkuId() {
        return promoSkuId;
    }

    public RewardDiscountTLV getRewardDiscount() {
        return rewardDiscount;
    }

    public String getRewardId() {
        return rewardId;
    }

    public long getRewardStatus() {
        return rewardStatus;
    }

    public long getRewardType() {
        return rewardType;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    public StringTLV getSkuName() {
        return skuName;
    }

    public long getTimeUntilExpiration() {
        return timeUntilExpiration;
    }

    /**
     *
     * @param tag
     */
    public RewardInfoTLV(Tag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    public int pack(byte[] binary) throws NativeClientException {

        // the TLV header occupies the first 4 bytes
        int size = super.pack(binary);

        // Each fixed field is read at an absolute offset equal to the sum of the widths before it.
        // Strings are read through createString with a fixed width, and 32-bit integers are read
        // unsigned through getUInt32 into a long.
        this.rewardId = createString(binary, 4, REWARD_ID_LENGTH);
        this.rewardStatus = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH); // 53

        this.promoSkuId = createString(binary, 4 + REWARD_ID_LENGTH + 4, PROMO_SKU_ID_LENGTH); // 57
        this.entitlementId = createString(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH, ENTITLEMENT_ID_LENGTH); // 114
        this.rewardType = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH); // 163
        this.countUntilExpiration = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4); // 167
        this.timeUntilExpiration = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4); // 171
        this.rootCategoryId = createString(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4 + 4, ROOT_CATEGORY_ID_LENGTH); // 175
        this.availableCount = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4 + 4 + ROOT_CATEGORY_ID_LENGTH); // 232
        // expirateDate starts at 236 (232 + 4) and spans 8 bytes, so platformIds follows at 244.
        this.expirateDate = BinaryUtil.getLong64(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4 + 4 + ROOT_CATEGORY_ID_LENGTH +
                4); // 236
        this.platformIds = BinaryUtil.getUInt32(binary, 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4 + 4 + ROOT_CATEGORY_ID_LENGTH +
                4 + 8); // 244

        // End of the fixed block: 4 + 49 + 4 + 57 + 49 + 4 + 4 + 4 + 57 + 4 + 8 + 4 = 248.
        int offset = 4 + REWARD_ID_LENGTH + 4 + PROMO_SKU_ID_LENGTH + ENTITLEMENT_ID_LENGTH + 4 + 4 + 4 + ROOT_CATEGORY_ID_LENGTH +
                4 + 8 + PLATFORM_IDS_LENGTH; // 248

        // The price field is read only when isSupportedVersion(8) holds. It moves the start of the
        // nested TLVs from 248 to 252, so without the offset bump every child tag would be read 4
        // bytes early.
        if (super.isSupportedVersion(8)) {
            this.priceAfterDiscount = BinaryUtil.getUInt32(binary, offset); // 248
            offset += 4;
        }

        // The child parser takes the same protocolVersion as this TLV and scans from the computed
        // offset.
        TLVParser parser = new TLVParser(binary, offset, protocolVersion);
        this.rewardDiscount = (RewardDiscountTLV) parser.getOptionalInstance(Tag.REWARD_DISCOUNT_TLV);
        this.skuName = (StringTLV) parser.getInstance(Tag.SKU_NAME_TLV);
        this.promoDesciption = (StringTLV) parser.getOptionalInstance(Tag.PROMO_DESCRIPTION_TLV);

        // The returned size comes from the header pack, not from the bytes consumed here.
        return size;
    }

    /**
     * {@inheritDoc}
     */
    public String toTlvString(int indent) {
        // Top-level lines reuse indentString, which is built once from the caller's indent.
        // promoSkuId is not printed.
        StringBuilder builder = super.toTlvHeaderString(indent);
        String indentString = super.getIndentStr(indent);
        builder.append(indentString);
        builder.append("rewardId:                " + this.rewardId + "\n");
        builder.append(indentString);
        builder.append("rewardStatus:            " + this.rewardStatus + "\n");
        builder.append(indentString);
        builder.append("entitlementId:           " + this.entitlementId + "\n");
        builder.append(indentString);
        builder.append("rewardType:              " + this.rewardType + "\n");
        builder.append(indentString);
        builder.append("countUntilExpiration:    " + this.countUntilExpiration + "\n");
        builder.append(indentString);
        builder.append("timeUntilExpiration:     " + this.timeUntilExpiration + "\n");
        builder.append(indentString);
        builder.append("rootCategoryId:          " + this.rootCategoryId + "\n");
        builder.append(indentString);
        builder.append("availableCount:          " + this.availableCount + "\n");
        builder.append(indentString);
        builder.append("expirateDate:            " + this.expirateDate + "\n");
        builder.append(indentString);
        // Printed in hex, so a value of 31 appears as 1f.
        builder.append("platformIds         " + Long.toHexString(this.platformIds) + "\n");
        builder.append(indentString);
        if (super.isSupportedVersion(8)) {
            builder.append("priceAfterDiscount:            " + this.priceAfterDiscount + "\n");
            builder.append(indentString);
        }

        // Raising indent here also deepens the SKU name. With indent 0 and a discount present, the
        // discount prints at 1, the SKU name at 2 and the promo description at 3. Without a
        // discount, the SKU name prints at 1 and the promo description at 2.
        if (rewardDiscount != null) {
            indent++;
            builder.append("rewardDiscountTLV:   " + rewardDiscount.toTlvString(indent) + "\n");
            builder.append(indentString);
        }
        int childIndent = indent + 1;
        // skuName must be non-null here, unlike the two optional children.
        builder.append("SkuNameTlv: " + skuName.toTlvString(childIndent) + "\n");
        builder.append(indentString);
        if (this.promoDesciption != null) {
            childIndent++;
            builder.append("promoDescriptionTLV:   " + this.promoDesciption.toTlvString(childIndent) + "\n");
            builder.append(indentString);
        }
        return builder.toString();
    }
}
