/*
 * Parses a SKU summary record from a byte array whose layout grows with the protocol version. pack
 * reads a fixed block of numeric fields after a 4-byte header and adds the version-8 and
 * version-15 fields when isSupportedVersion allows them. It then hands the rest of the array to a
 * TLVParser for the name, reward-list and description child TLVs. getCommonTLVSize repeats the
 * same version checks to report where that fixed block ends, and toTlvString prints the parsed
 * values, so both must be kept in step with pack. Until pack has run, the getters return the field
 * defaults.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

/**
 * Subclasses can override isDetailedSkuInfo and can reach the protected reward lists directly.
 */
public class GameSkuThinInfoTLV extends TLV {
    /**
     * Byte widths of the fixed fields; getCommonTLVSize sums these constants, while pack uses the
     * same widths as literal offsets.
     */
    public static final int SKU_ID_LENGTH = 57;
    public static final int SKU_TYPE_LENGTH = 4;
    public static final int COUNT_UNTIL_EXPIRATION_LENGTH = 4;
    public static final int TIME_UNTIL_EXPIRATION_LENGTH = 4;
    public static final int PURCHASABILITY_FLAG_LENGTH = 4;
    public static final int ANNOTATIONS_LENGTH = 4;
    public static final int DOWNLOADABLE_LENGTH = 4;
    public static final int SUBSCRIBABLE_LENGTH = 4;
    public static final int PRICE_LENGTH = 4;
    public static final int SALES_TYPE_LENGTH = 4;
    public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;
    public static final int CHARGE_MODEL_LENGTH = 4;
    /**
     * The two timestamps take 8 bytes each, unlike the 4-byte numeric fields.
     */
    public static final int PLAYABLE_DATE_LENGTH = 8;
    public static final int CHARGE_DATE_LENGTH = 8;
    private String skuId = null;
    private long skuType = 0;
    private long countUntilExpiration = 0;
    private long timeUntilExpiration = 0;
    private long purchasabilityFlag = 0;
    private long annotations = 0;
    private long downloadable = 0;
    private long subscribable = 0;
    private long price = 0;
    private long salesType;
    private long firstPlayExpiration;
    
    /**
     * Stays -1 unless pack reads the version-15 block; salesType and firstPlayExpiration likewise
     * stay 0 unless the version-8 block is read.
     */
    private long chargeModel = -1;
    private long playableDate = 0;
    private long chargeDate = 0;

    private StringTLV skuNameTLV = null;
    
    /**
     * May be null; toTlvString checks for that before printing either list.
     */
    protected ListTLV rewardInfoList = null;
	protected ListTLV applicableRewardList = null;
    private StringTLV augmentedDescriptionTLV = null;

	
    public GameSkuThinInfoTLV() {
        this(Tag.GAME_SKU_THIN_INFO_TLV);
    }
    
    public GameSkuThinInfoTLV(final Tag tag) {
        super(tag);
    }
    
    @Override
    public int pack(final byte[] array) throws NativeClientException {
        // The header result from super.pack is what gets returned; every read below only fills
        // this object. Offsets count from the start of the array, so skuId spans bytes 4 to 60 and
        // skuType starts at 61.
        final int pack = super.pack(array);
        this.skuId = this.createString(array, 4, 57);
        this.skuType = BinaryUtil.getUInt32(array, 4 + 57);
        this.countUntilExpiration = BinaryUtil.getUInt32(array, 4 + 57 + 4);
        this.timeUntilExpiration = BinaryUtil.getUInt32(array, 4 + 57 + 4 + 4);
        this.purchasabilityFlag = BinaryUtil.getUInt32(array, 4 + 57 + 4 + 4 + 4);
        this.annotations = BinaryUtil.getUInt32(array, 4 + 57 + 4 + 4 + 4 + 4);
        this.downloadable = BinaryUtil.getUInt32(array, 4 + 57 + 4 + 4 + 4 + 4 + 4);
        // n is 85, the end of downloadable; the version-8 subscribable field moves price from
        // offset 85 to 89.
        int n = 4 + 57 + 4 + 4 + 4 + 4 + 4 + 4;
        if (super.isSupportedVersion(8)) {
                this.subscribable = BinaryUtil.getUInt32(array, n);
                n += 4;
		}
        this.price = BinaryUtil.getUInt32(array, n);
        // n2 tracks the next read; before version 8 it stays at 89, right after price, and the
        // child TLVs start there.
        int n2 = n + 4;
        if (super.isSupportedVersion(8)) {
        	// Skips 8 bytes that are not stored, so with version 8 salesType is read at 101 (93 +
        	// 8).
        	n2 += 8;
            this.salesType = BinaryUtil.getUInt32(array, n2);
            n2 += 4;
            this.firstPlayExpiration = BinaryUtil.getUInt32(array, n2);
            n2 += 4;
            if (super.isSupportedVersion(15)) {
                this.chargeModel = BinaryUtil.getUInt32(array, n2);
                n2 += 4;
                this.playableDate = BinaryUtil.getTimestamp(array, n2);
                n2 += 8;
                this.chargeDate = BinaryUtil.getTimestamp(array, n2);
                n2 += 8;
            }
            // Skips a 36-byte tail, so child TLVs begin at 145 for version 8 and at 165 for
            // version 15, the same values getCommonTLVSize returns.
            n2 += 36;// skipped bytes
        }
         
        final TLVParser tlvParser = new TLVParser(array, n2, this.protocolVersion);
        this.skuNameTLV = (StringTLV) tlvParser.getInstance(Tag.SKU_NAME_TLV);
        // Each optional list is matched by the LIST tag together with its element tag, so the two
        // lists are told apart by what they contain.
        this.rewardInfoList = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST, Tag.REWARD_INFO_TLV);
        this.applicableRewardList = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST, Tag.APPLICABLE_REWARD_INFO_TLV);
        if (super.isSupportedVersion(15)) {
        	this.augmentedDescriptionTLV = (StringTLV) tlvParser.getOptionalInstance(Tag.AUGMENTED_DESCRIPTION_TLV);
		}
        
        return pack;
    }
    
    /**
     * Returns the length of the fixed block before the child TLVs, using the same version checks
     * as pack. Example: 85 base, plus 4 for subscribable and 4 for price, gives 93 for version 8;
     * adding 16 (8 skipped bytes, salesType, firstPlayExpiration) gives 109; version 15 adds 20
     * more for 129; the 36-byte tail then gives 165, or 145 without version 15. Before version 8
     * the result is 89.
     */
    public int getCommonTLVSize() {
                         // header
    	int commonSize = 4
                         // skuId
                         + GameSkuThinInfoTLV.SKU_ID_LENGTH
                         // skuType
                         + GameSkuThinInfoTLV.SKU_TYPE_LENGTH
                         // countUntilExpiration
                         + GameSkuThinInfoTLV.COUNT_UNTIL_EXPIRATION_LENGTH
                         // timeUntilExpiration
                         + GameSkuThinInfoTLV.TIME_UNTIL_EXPIRATION_LENGTH
                         // purchasabilityFlag
                         + GameSkuThinInfoTLV.PURCHASABILITY_FLAG_LENGTH
                         // annotations
                         + GameSkuThinInfoTLV.ANNOTATIONS_LENGTH
                         // downloadable
                         + GameSkuThinInfoTLV.DOWNLOADABLE_LENGTH;
        if (super.isSupportedVersion(8)) {
            commonSize +=
                    // subscribable
                    GameSkuThinInfoTLV.SUBSCRIBABLE_LENGTH;
		}
        commonSize +=
                    // price
                    GameSkuThinInfoTLV.PRICE_LENGTH;
        if (super.isSupportedVersion(8)) {
            commonSize +=
                // skipped bytes
                8
                
                + GameSkuThinInfoTLV.SALES_TYPE_LENGTH
                                                  // first_play_expiration
                + GameSkuThinInfoTLV.FIRST_PLAY_EXPIRATION_LENGTH;
                
            if (super.isSupportedVersion(15)) {
                commonSize +=
                    GameSkuThinInfoTLV.CHARGE_MODEL_LENGTH
                    + GameSkuThinInfoTLV.PLAYABLE_DATE_LENGTH
                    + GameSkuThinInfoTLV.CHARGE_DATE_LENGTH;
    		}
            // skipped bytes
            commonSize+=36;
		}
        return commonSize;
    }
    
    @Override
    public String toTlvString(final int childLevel) {
        // Fields are shown only for the versions in which pack reads them, and annotations is
        // printed in hex.
        final StringBuilder sb = super.toTlvHeaderString(childLevel);
        final String indentStr = super.getIndentStr(childLevel);
        sb.append(indentStr);
        sb.append("skuId:               " + this.skuId + "\n");
        sb.append(indentStr);
        sb.append("skuType:             " + this.skuType + "\n");
        sb.append(indentStr);
        sb.append("countUntilExpiration:" + this.countUntilExpiration + "\n");
        sb.append(indentStr);
        sb.append("timeUntilExpiration: " + this.timeUntilExpiration + "\n");
        sb.append(indentStr);
        sb.append("purchasabilityFlag:  " + this.purchasabilityFlag + "\n");
        sb.append(indentStr);
        sb.append("annotations:         " + Long.toHexString(this.annotations) + "\n");
        sb.append(indentStr);
        sb.append("downloadable:        " + this.downloadable + "\n");
        sb.append(indentStr);
        if (super.isSupportedVersion(8)) {
            sb.append("subscribable:        " + this.subscribable + "\n");
            sb.append(indentStr);
		}
        // price is left out when isDetailedSkuInfo returns true, which here only an overriding
        // subclass can make happen.
        if (!isDetailedSkuInfo()) {
        	sb.append("price:               " + this.price + "\n");
            sb.append(indentStr);
		}
        
        
        if (super.isSupportedVersion(8)) {
            sb.append("salesType:           " + this.salesType + "\n");
            sb.append(indentStr);
            sb.append("firstPlayExpiration: " + this.firstPlayExpiration + "\n");
            sb.append(indentStr);
            if (super.isSupportedVersion(15)) {
                sb
                .append("chargeModel:\t\t\t"
                        + this.chargeModel
                        + "\n");
        sb.append(indentStr);
        // The timestamps are passed to Date as milliseconds since the epoch.
        sb
                .append("playableDate:\t\t\t"
                        + new Date(this.playableDate)
                        + "\n");
        sb.append(indentStr);
        sb
                .append("chargeDate:\t\t\t" + new Date(this.chargeDate)
                        + "\n");
        sb.append(indentStr);
    		}
		}
        
        // skuNameTLV is used without a null check, so this must run after pack has set it. The
        // lists and the description are nested one level deeper than the name.
        sb.append("skuNameTLV:          " + this.skuNameTLV.toTlvString(childLevel + 1) + "\n");
        if (this.rewardInfoList != null) {
            sb.append("rewardInfoList: " + this.rewardInfoList.toTlvString(childLevel + 1 + 1) + "\n");
        }
        if (this.applicableRewardList != null) {
            sb.append("applicableRewardList: " + this.applicableRewardList.toTlvString(childLevel + 1 + 1) + "\n");
        }
        
        if (this.augmentedDescriptionTLV != null) {
            sb.append("augmentedDescriptionTLV: "
                    + this.augmentedDescriptionTLV.toTlvString(childLevel + 1 + 1) + "\n");
        }
        
        return sb.toString();
    }
    
    public long getChargeDate() {
        return this.chargeDate;
    }
    
    /**
     * Returns -1 unless the record carried the version-15 fields.
     */
    public long getChargeModel() {
        return this.chargeModel;
    }
    
    public long getAnnotations() {
        return this.annotations;
    }
    
    public long getCountUntilExpiration() {
        return this.countUntilExpiration;
    }
    
    public long getDownloadable() {
        return this.downloadable;
    }
    
    public long getFirstPlayExpiration() {
        return this.firstPlayExpiration;
    }
    
    public long getPlayableDate() {
        return this.playableDate;
    }
    
    
    
    public long getPrice() {
        return this.price;
    }
    
    public long getPurchasabilityFlag() {
        return this.purchasabilityFlag;
    }
    
    public long getSalesType() {
        return this.salesType;
    }
    
    public String getSkuId() {
        return this.skuId;
    }
    
    public StringTLV getSkuNameTLV() {
        return this.skuNameTLV;
    }
    
    public long getSkuType() {
        return this.skuType;
    }
    
    public long getTimeUntilExpiration() {
        return this.timeUntilExpiration;
    }
    
    public ListTLV getRewardInfoList() {
        return this.rewardInfoList;
    }

    /**
     * @return applicable reward list
     */
    public ListTLV getApplicableRewardList() {
        return this.applicableRewardList;
    }
    
    /**
     * Returns false here; toTlvString uses it to decide whether to print price.
     */
    public boolean isDetailedSkuInfo() {
        return false;
    }

    public StringTLV getAugmentedDescriptionTLV() {
        return augmentedDescriptionTLV;
    }

    /**
     * Returns 0 unless pack read a version-8 record.
     */
    public long getSubscribable() {
        return this.subscribable;
    }
}
