/*
 * Decodes one SKU entitlement record with a purely fixed layout. After the base-class decode, pack
 * reads a 49-byte content id and then five numeric fields at consecutive offsets, with no nested
 * records and no version checks. toTlvString prints each field and shows the platform ids in hex.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class GameSkuEntitlementInfoTLV extends TLV
{
    /**
     * Field widths in bytes. They give these offsets: contentId 4..52, drmType 53, salesType 57,
     * platformIds 61, skuEntitlementFlag 65, drmContentPackageSize 73.
     */
    private static final int CONTENT_ID_LENGTH                 = 49;
    private static final int DRM_TYPE_LENGTH                   = 4;
    private static final int SALES_TYPE_LENGTH                 = 4;
    private static final int PLATFORM_IDS_LENGTH               = 4;
    private static final int SKU_ENTITLEMENT_FLAG_LENGTH       = 8;
    private static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH   = 8;
    
    private String contentId                   = null;
    private long drmType                       = 0L;
    private long salesType                     = 0L;
    private long platformIds                   = 0L;
    private long skuEntitlementFlag            = 0L;
    private long drmContentPackageSize         = 0L;


    public GameSkuEntitlementInfoTLV()
    {
        this(Tag.GAME_SKU_ENTITLEMENT_INFO_TLV);
    }
    
    public GameSkuEntitlementInfoTLV(Tag tag)
    {
        super(tag);
    }

    public String getContentId()
    {
        return contentId;
    }

    public long getDrmContentPackageSize()
    {
        return drmContentPackageSize;
    }

    public long getDrmType()
    {
        return drmType;
    }

    public long getPlatformIds()
    {
        return platformIds;
    }

    public long getSalesType()
    {
        return salesType;
    }

    public long getSkuEntitlementFlag()
    {
        return skuEntitlementFlag;
    }

    @Override
    public int pack(byte[] buf) throws NativeClientException
    {
        // The base decode runs first, and its result is returned unchanged.
        int result = super.pack(buf);
        // payload fields start at byte 4
        int offset = 4;
        
        // Each read is followed by a step of that field's width, so changing any width shifts
        // every field after it.
        this.contentId = createString(buf, offset, CONTENT_ID_LENGTH);
        offset += CONTENT_ID_LENGTH;
        this.drmType = BinaryUtil.getUInt32(buf, offset);
        offset += DRM_TYPE_LENGTH;
        this.salesType = BinaryUtil.getUInt32(buf, offset);
        offset += SALES_TYPE_LENGTH;
        this.platformIds = BinaryUtil.getUInt32(buf, offset);
        offset += PLATFORM_IDS_LENGTH;
        this.skuEntitlementFlag = BinaryUtil.getUInt32(buf, offset);
        offset += SKU_ENTITLEMENT_FLAG_LENGTH;
        // The last field is read at offset 73, and the offset is not advanced after it because
        // nothing else is read.
        this.drmContentPackageSize = BinaryUtil.getUInt32(buf, offset);
        return result;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = super.toTlvHeaderString(indentLv);
        
        String indentStr = getIndentStr(indentLv);
        sb.append(indentStr).append("contentId:               " + contentId + "\n");
        sb.append(indentStr).append("drmType:             " + drmType + "\n");
        sb.append(indentStr).append("salesType:" + salesType + "\n");
        // Printed in hex with no 0x prefix.
        sb.append(indentStr).append("platformIds: " + Long.toHexString(platformIds) + "\n");
        sb.append(indentStr).append("skuEntitlementFlag:  " + skuEntitlementFlag + "\n");
        sb.append(indentStr).append("drmContentPackageSize:  " + drmContentPackageSize + "\n");

        // A trailing indent is appended, so the text ends with indentation.
        sb.append(indentStr);

        return sb.toString();
    }   
}
