/*
 * Extends the thin SKU decode with a required product id record, an optional content link URL and
 * an optional list of entitlement records. pack lets GameSkuThinInfoTLV decode first, then starts
 * a TLVParser at its getCommonTLVSize and reads the three in order. GameSkuDetailedInfoTLV builds
 * on this class. toTlvString prints the parent's text, then the product id, then only the optional
 * parts that were found.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class GameSkuInfoTLV extends GameSkuThinInfoTLV
{
    
    private StringTLV productIdTLV            = null;
    private StringTLV contentLinkUrlTLV       = null;
    private ListTLV   gameskuEntitlementInfo  = null;


    public GameSkuInfoTLV()
    {
        this(Tag.GAME_SKU_INFO_TLV);
    }
    
    public GameSkuInfoTLV(Tag tag)
    {
        super(tag);
    }
    
    /**
     * May be null when pack's optional lookup found no entitlement list.
     */
    public ListTLV gameskuEntitlementInfoList()
    {
        return gameskuEntitlementInfo;
    }
    
    public StringTLV getContentLinkUrlTLV()
    {
        return contentLinkUrlTLV;
    }
    
    public StringTLV getProductIdTLV()
    {
        return productIdTLV;
    }
    
    @Override
    public int pack(byte[] buf) throws NativeClientException
    {
        // The parent decode must run first; its result is what this method returns.
        int result = super.pack(buf);
        int commonTLVSize = super.getCommonTLVSize();
        
        TLVParser tlvParser = new TLVParser(buf, commonTLVSize, protocolVersion);
        this.productIdTLV = (StringTLV)tlvParser.getInstance(Tag.PRODUCT_ID_TLV);
        this.contentLinkUrlTLV = (StringTLV)tlvParser.getOptionalInstance(Tag.CONTENT_LINK_URL_TLV);
        
        // Unlike the other lookups, this one passes both the LIST tag and
        // GAME_SKU_ENTITLEMENT_INFO_TLV to getOptionalInstance.
        this.gameskuEntitlementInfo = (ListTLV)tlvParser.getOptionalInstance(Tag.LIST,
                Tag.GAME_SKU_ENTITLEMENT_INFO_TLV);
        return result;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = new StringBuilder();
        
        String indentStr = getIndentStr(indentLv);
        sb.append(super.toTlvString(indentLv));
        sb.append(indentStr).append("productIdTLV:        " + productIdTLV.toTlvString(indentLv + 1) + "\n");
        
        // The indent is written before each optional line and again after it, so the next line
        // always starts indented.
        sb.append(indentStr);
        if (contentLinkUrlTLV != null)
        {
            sb.append("contentLinkUrlTLV:   " + contentLinkUrlTLV.toTlvString(indentLv + 1) + "\n");
            sb.append(indentStr);
        }
        
        if (gameskuEntitlementInfo != null)
        {
            sb.append("gameskuEntitlementInfo: " + gameskuEntitlementInfo.toTlvString(indentLv + 1) + "\n");
            sb.append(indentStr);
        }
        
        
        return sb.toString();
    }
}
