/*
 * Adds three nested string records (product name, image URL, SP name) on top of the SKU info
 * decode, and reports itself through isDetailedSkuInfo. pack first runs the parent chain through
 * GameSkuInfoTLV. It then opens a fresh TLVParser at the parent's common size and reads the three
 * tags in order. toTlvString writes its header, then the parent's text, then these three records.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class GameSkuDetailedInfoTLV extends GameSkuInfoTLV
{
    private StringTLV productNameTLV = null;
    private StringTLV imageUrlTLV = null;
    private StringTLV spNameTLV = null;
    
    public GameSkuDetailedInfoTLV()
    {
        this(Tag.GAME_SKU_DETAILED_INFO_TLV);
    }
    
    public GameSkuDetailedInfoTLV(Tag tag)
    {
        super(tag);
    }
    
    public StringTLV getImageUrlTLV()
    {
        return imageUrlTLV;
    }
    
    public StringTLV getProductNameTLV()
    {
        return productNameTLV;
    }
    
    public StringTLV getSpNameTLV()
    {
        return spNameTLV;
    }
    
    @Override
    public boolean isDetailedSkuInfo()
    {
        return true;
    }
    
    @Override
    public int pack(byte[] buf) throws NativeClientException
    {
        int result = super.pack(buf);
        
        // The same starting offset GameSkuInfoTLV uses for its own parser, so these three tags are
        // looked up from the start of that nested area.
        int commonTLVSize = super.getCommonTLVSize();
        
        TLVParser tlvParser = new TLVParser(buf, commonTLVSize, protocolVersion);
        this.productNameTLV = (StringTLV)tlvParser.getInstance(Tag.PRODUCT_NAME_TLV);
        this.imageUrlTLV = (StringTLV)tlvParser.getInstance(Tag.IMAGE_URL_TLV);
        this.spNameTLV = (StringTLV)tlvParser.getInstance(Tag.SP_NAME_TLV);
        return result;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = super.toTlvHeaderString(indentLv);
        
        String indentStr = getIndentStr(indentLv);
        // The parent's full text is placed after this class's header.
        sb.append(super.toTlvString(indentLv));
        sb.append(indentStr).append("productNameTLV:      " + productNameTLV.toTlvString(indentLv + 1) + "\n");
        sb.append(indentStr).append("imageUrlTLV:         " + imageUrlTLV.toTlvString(indentLv + 1) + "\n");
        sb.append(indentStr).append("spNameTLV:           " + spNameTLV.toTlvString(indentLv + 1) + "\n");
        
        return sb.toString();
    }
}
