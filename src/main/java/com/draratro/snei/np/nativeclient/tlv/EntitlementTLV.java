/*
 * Decodes an entitlement record: fixed-width SKU and entitlement id strings, an active flag, an
 * active and an inactive date, and two usage counters. After these, a TLVParser looks for an
 * optional product id string and an optional embedded DrmContentInfoTLV. pack fills these fields
 * from the buffer in one fixed order. toTlvString prints them, skipping the optional children when
 * they are null.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class EntitlementTLV extends TLV {
    /**
     * Widths of the fixed fields in read order; together they span 134 bytes, placing the nested
     * TLVs at offset 138.
     */
    public static final int SKU_ID_LENGTH = 57;
    public static final int ENTITLEMENT_ID_LENGTH = 49;
    public static final int ISACTIVE_LENGTH = 4;
    public static final int ACTIVE_DATE_LENGTH = 8;
    public static final int INACTIVE_DATE_LENGTH = 8;
    public static final int USE_LIMIT_LENGTH = 4;
    public static final int TOTAL_USE_COUNT_LENGTH = 4;

    private String skuId = null;
    private String entitilementId = null;
    private long isActive = 0;
    private Date activeDate = null;
    private Date inactiveDate = null;
    private long useLimit = 0;
    private long totalUseCount = 0;

    // Optionals
    private StringTLV productIdTlv = null;
    /**
     * Filled from an entry tagged DRM_CONTENT_TYPE, the default tag of DrmContentInfoTLV, when one
     * follows the fixed fields.
     */
    private DrmContentInfoTLV drmContentInfoTlv = null;

    public EntitlementTLV() {
        this(Tag.ENTITLEMENT_TLV);
    }

    public EntitlementTLV(Tag tag) {
        super(tag);
    }

    /**
     * @return the activeDate
     */
    public Date getActiveDate() {
        return activeDate;
    }

    /**
     * @return the drmContentInfoTlv
     */
    public DrmContentInfoTLV getDrmContentInfoTLV() {
        return this.drmContentInfoTlv;
    }

    /**
     * @return the entitilementId
     */
    public String getEntitilementId() {
        return entitilementId;
    }

    /**
     * @return the inactiveDate
     */
    public Date getInActiveDate() {
        return inactiveDate;
    }

    /**
     * @return the isActive
     */
    public long getIsActive() {
        return isActive;
    }

    /**
     * @return the productIdTlv
     */
    public StringTLV getProductIdTLV() {
        return productIdTlv;
    }

    /**
     * @return the skuId
     */
    public String getSkuId() {
        return skuId;
    }

    /**
     * @return the totalUseCount
     */
    public long getTotalUseCount() {
        return totalUseCount;
    }

    /**
     * @return the useLimit
     */
    public long getUseLimit() {
        return useLimit;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     */
    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // Offsets: skuId 4 to 60, entitilementId 61 to 109, isActive 110 to 113, activeDate 114 to
        // 121, inactiveDate 122 to 129, useLimit 130 to 133, totalUseCount 134 to 137.
        int result = super.pack(buf);
        // Fields start at byte offset 4 of the buffer
        int pos = 4;
        this.skuId = super.createString(buf, pos, SKU_ID_LENGTH);
        pos += SKU_ID_LENGTH;
        this.entitilementId = super.createString(buf, pos,
                ENTITLEMENT_ID_LENGTH);

        pos += ENTITLEMENT_ID_LENGTH;

        this.isActive = BinaryUtil.getUInt32(buf, pos);
        pos += ISACTIVE_LENGTH;

        // Timestamps become Date values through the constructor that takes milliseconds since the
        // epoch.
        this.activeDate = new Date(BinaryUtil.getTimestamp(buf, pos));
        pos += ACTIVE_DATE_LENGTH;
        this.inactiveDate = new Date(BinaryUtil.getTimestamp(buf, pos));
        pos += INACTIVE_DATE_LENGTH;
        this.useLimit = BinaryUtil.getUInt32(buf, pos);
        pos += USE_LIMIT_LENGTH;
        this.totalUseCount = BinaryUtil.getUInt32(buf, pos);
        pos += TOTAL_USE_COUNT_LENGTH;

        // No version checks apply in this layout, so the nested entries always start at offset
        // 138.
        TLVParser parser = new TLVParser(buf, pos, super.protocolVersion);

        // Both children are optional and may remain null; the product id is requested before the
        // content record.
        this.productIdTlv = (StringTLV) parser
                .getOptionalInstance(Tag.PRODUCT_ID_TLV);
        this.drmContentInfoTlv = (DrmContentInfoTLV) parser
                .getOptionalInstance(Tag.DRM_CONTENT_TYPE);

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#toTlvString(int)
     */
    @Override
    public String toTlvString(int nestLevel) {
        StringBuilder result = super.toTlvHeaderString(nestLevel);
        String space = super.getIndentStr(nestLevel);

        // nestLevel is raised after space was computed, so this record's own lines keep the outer
        // indent while the children render one level deeper.
        nestLevel++;

        result.append(space).append("skuId:          " + skuId + "\n");
        result.append(space).append("entitilementId:          " + entitilementId + "\n");
        result.append(space).append("isActive:          " + isActive + "\n");
        result.append(space).append("activeDate:          " + activeDate + "\n");
        result.append(space).append("inactiveDate:          " + inactiveDate + "\n");
        result.append(space).append("useLimit:\t\t\t" + useLimit + "\n");
        result.append(space).append("totalUseCount:\t\t\t" + totalUseCount + "\n");

        if (productIdTlv != null)
            result.append(space).append("productIdTlv:        " + productIdTlv.toTlvString(nestLevel) + "\n");

        if (drmContentInfoTlv != null)
            result.append(space).append("drmContentInfoTlv: " + drmContentInfoTlv.toTlvString(nestLevel) + "\n");

        // A trailing indent is appended after the last line.
        result.append(space);

        return result.toString();
    }

}
