/*
 * Decodes a DRM content sub-info record from a byte buffer into three long fields and renders them
 * as indented text. pack validates tag and length through the base class, then reads unsigned
 * 32-bit values at fixed offsets. The third value is read, and later printed, only when
 * isSupportedVersion(12) holds. pack and toTlvString use the same check, so the flag is shown
 * exactly when it was decoded, and otherwise it keeps 0 or whatever its setter stored.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class GameDrmContentSubInfoTLV extends TLV
{
    /**
     * Byte widths used to step the read offset in pack: salesType sits at bytes 4..7 and
     * firstPlayExpiration at bytes 8..11.
     */
    public static final int SALES_TYPE_LENGTH            = 4;
    public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;
    private static final int SKU_ENTITLEMENT_FLAG_LENGTH = 8;
    
    /**
     * All three values stay 0 until pack or a setter assigns them.
     */
    private long salesType           = 0L;
    private long firstPlayExpiration = 0L;
    private long skuEntitlementFlag  = 0L;
    
    public GameDrmContentSubInfoTLV()
    {
        super(Tag.GAME_DRM_CONTENT_SUB_INFO_TLV);
    }
    
    public GameDrmContentSubInfoTLV(Tag tag)
    {
        super(tag);
    }
    
    public long getFirstPlayExpiration()
    {
        return firstPlayExpiration;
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
        // Keeps the caller's buffer before validation; the value from checkTagAndLength is what
        // pack returns unchanged.
        this.bytes = buf;
        int result = super.checkTagAndLength(buf);
        // payload fields start at byte 4
        int offset = 4;
        this.salesType = BinaryUtil.getUInt32(buf, offset);
        offset += SALES_TYPE_LENGTH;
        this.firstPlayExpiration = BinaryUtil.getUInt32(buf, offset);
        offset += FIRST_PLAY_EXPIRATION_LENGTH;
        // Reached at offset 12 (4 + 4 + 4); when the version check fails the field is left as it
        // was.
        if (super.isSupportedVersion(12))
        {
            this.skuEntitlementFlag = BinaryUtil.getUInt32(buf, offset);
        }
        return result;
    }
    
    public void setFirstPlayExpiration(long firstPlayExpiration)
    {
        this.firstPlayExpiration = firstPlayExpiration;
    }
    
    public void setSalesType(long salesType)
    {
        this.salesType = salesType;
    }
    
    public void setSkuEntitlementFlag(long skuEntitlementFlag)
    {
        this.skuEntitlementFlag = skuEntitlementFlag;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = super.toTlvHeaderString(indentLv);
        
        String indentStr = getIndentStr(indentLv);
        sb.append(indentStr).append("salesType:          " + salesType + "\n");
        sb.append(indentStr).append("firstPlayExpiration:" + firstPlayExpiration + "\n");
        
        // Mirrors the version check in pack, so the flag line appears only when pack would have
        // read it.
        if (super.isSupportedVersion(12))
        {
            sb.append(indentStr).append("skuEntitlementFlag:  " + skuEntitlementFlag + "\n");
        }
        
        // The extra indent goes after the last line, so the text ends with indentation rather than
        // a newline.
        return sb.append(indentStr).toString();
    }
}
