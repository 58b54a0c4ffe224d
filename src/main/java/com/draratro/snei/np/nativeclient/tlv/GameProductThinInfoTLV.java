/*
 * Decodes a thin product record. pack reads a fixed header (product id, SKU count, release date),
 * then a reward flag and a preorder flag that depend on version checks, and passes the rest of the
 * buffer to a TLVParser for the nested name, description, image, SP name, rating and SKU records.
 * getCommonTLVSize recomputes the length of that fixed part for the current version, so subclasses
 * can start their own parser at the same point. It must stay in step with the offsets pack walks.
 * toTlvString applies the same version checks when printing.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class GameProductThinInfoTLV extends TLV
{
    /**
     * Field widths in bytes; pack advances its offset by exactly these amounts.
     */
    public static final int PRODUCT_ID_LENGTH             = 49;
    public static final int COUNT_OF_SKU_LENGTH           = 4;
    public static final int RELEASE_DATE_LENGTH           = 8;
    public static final int APPLICABLE_REWARD_FLAG_LENGTH = 4;
    public static final int PREORDER_FLAG_LENGTH = 4;
    
    private String   productId             = null;
    private long     countOfSku            = 0L;
    private long     releaseDate           = 0L;
    /**
     * Assigned only when isSupportedVersion(8) holds; otherwise it keeps its default of 0.
     */
    private long applicableRewardFlag;
    /**
     * Stays -1 unless isSupportedVersion(15) lets pack read it, so an unread flag is never 0.
     */
    private long     preorderFlag          = -1L;

    private StringTLV productName          = null;
    private StringTLV productShortDescription = null;
    private StringTLV imageUrlTLV          = null;
    private StringTLV spNameTLV            = null;
    private ContentRatingInfoTLV contentRatingInfo = null;
    private GameSkuThinInfoTLV gameSkuThinInfo     = null;
    
    public GameProductThinInfoTLV()
    {
        this(Tag.GAME_PRODUCT_THIN_INFO_TLV);
    }
    
    public GameProductThinInfoTLV(Tag tag)
    {
        super(tag);
    }
    
    public long getApplicableRewardFlag()
    {
        return applicableRewardFlag;
    }
    
    /**
     * Worked: 4 header bytes + 49 product id + 4 SKU count + 8 release date = 65. Version 8 adds
     * the 12 skipped bytes plus the 4-byte reward flag (16), giving 81, and version 15 adds 4
     * more, giving 85. This matches the offset pack reaches before it builds its parser.
     */
    public int getCommonTLVSize()
    {
        int size = 65;
        if (super.isSupportedVersion(8))
        {
            size += 16;
        }
        if (super.isSupportedVersion(15))
        {
            size += PREORDER_FLAG_LENGTH;
        }
        return size;
    }
    
    public ContentRatingInfoTLV getContentRatingInfo()
    {
        return contentRatingInfo;
    }
    
    public long getCountOfSku()
    {
        return countOfSku;
    }
    
    public GameSkuThinInfoTLV getGameSkuThinInfo()
    {
        return gameSkuThinInfo;
    }
    
    public StringTLV getImageUrlTLV()
    {
        return imageUrlTLV;
    }
    
    
    public long getPreorderFlag()
    {
        return preorderFlag;
    }
    public String getProductId()
    {
        return productId;
    }
    
    public StringTLV getProductName()
    {
        return productName;
    }
    
    public StringTLV getProductShortDescription()
    {
        return productShortDescription;
    }
    
    public long getReleaseDate()
    {
        return releaseDate;
    }
    
    public StringTLV getSpNameTLV()
    {
        return spNameTLV;
    }
    
    @Override
    public int pack(byte[] buf) throws NativeClientException
    {
        // The base decode runs first, and its result is what this method returns.
        int result = super.pack(buf);
        // payload fields start at byte 4
        int offset = 4;
        
        // The product id comes from the fixed 49-byte slot at bytes 4..52.
        this.productId = createString(buf, offset, PRODUCT_ID_LENGTH);
        offset += PRODUCT_ID_LENGTH;
        this.countOfSku = BinaryUtil.getUInt32(buf, offset);
        offset += COUNT_OF_SKU_LENGTH;
        // An 8-byte timestamp at bytes 57..64, leaving the offset at 65.
        this.releaseDate = BinaryUtil.getTimestamp(buf, offset);
        offset += RELEASE_DATE_LENGTH;
        
        // These gated reads and the skip before them must keep this order and these sizes, or
        // getCommonTLVSize will point subclasses at the wrong byte.
        if (super.isSupportedVersion(8))
        {
            // 12 bytes precede the reward flag
            offset += 12;
            this.applicableRewardFlag = BinaryUtil.getUInt32(buf, offset);
            offset += APPLICABLE_REWARD_FLAG_LENGTH;
        }
        if (super.isSupportedVersion(15))
        {
            this.preorderFlag = BinaryUtil.getUInt32(buf, offset);
            offset += PREORDER_FLAG_LENGTH;
        }
        
        // The nested records are looked up in this fixed tag order; only the SKU thin info is
        // optional and may end up null.
        TLVParser tlvParser = new TLVParser(buf, offset, protocolVersion);
        
        this.productName = (StringTLV)tlvParser.getInstance(Tag.PRODUCT_NAME_TLV);
        this.productShortDescription = (StringTLV)tlvParser.getInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV);
        this.imageUrlTLV = (StringTLV)tlvParser.getInstance(Tag.IMAGE_URL_TLV);
        this.spNameTLV = (StringTLV)tlvParser.getInstance(Tag.SP_NAME_TLV);
        this.contentRatingInfo = (ContentRatingInfoTLV)tlvParser.getInstance(Tag.CONTENT_RATING_INFO_TLV);
        this.gameSkuThinInfo = (GameSkuThinInfoTLV)tlvParser.getOptionalInstance(Tag.GAME_SKU_THIN_INFO_TLV);
        return result;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = super.toTlvHeaderString(indentLv);
        
        String indentStr = getIndentStr(indentLv);
        sb.append(indentStr).append("productId:           " + productId + "\n");
        sb.append(indentStr).append("countOfSku:          " + countOfSku + "\n");
        sb.append(indentStr).append("releaseDate:         " + releaseDate + "\n");
        
        // The indent goes ahead of the optional lines, so whichever line comes next starts
        // indented.
        sb.append(indentStr);
        if (super.isSupportedVersion(8))
        {
            // The reward flag is printed in hex with a 0x prefix; the preorder flag is printed in
            // decimal.
            sb.append("applicableRewardFlag:0x" + Long.toHexString(applicableRewardFlag) + "\n");
            sb.append(indentStr);
        }
        
        if (super.isSupportedVersion(15))
        {
            sb.append("preorderFlag: " + preorderFlag + "\n");
            sb.append(indentStr);
        }
        
        sb.append("productName:         " + productName.toTlvString(indentLv + 1) + "\n");
        sb.append(indentStr).append("productShortDescription:" + productShortDescription.toTlvString(indentLv + 1) + "\n");
        sb.append(indentStr).append("imageUrlTLV:         " + imageUrlTLV.toTlvString(indentLv + 1) + "\n");
        sb.append(indentStr).append("spNameTLV:           " + spNameTLV.toTlvString(indentLv + 1) + "\n");
        
        sb.append(indentStr).append("contentRatingInfo:   " + contentRatingInfo.toTlvString(indentLv + 1) + "\n");
        // Only the optional SKU info is null-checked; the other nested records are printed
        // unconditionally.
        if (gameSkuThinInfo != null)
        {
            sb.append(indentStr).append("gameSkuThinInfo:     " + gameSkuThinInfo.toTlvString(indentLv + 1) + "\n");
        }
        return sb.toString();
    }
}
