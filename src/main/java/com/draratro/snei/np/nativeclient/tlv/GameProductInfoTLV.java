/*
 * Extends the thin product decode with three nested records: a required long description, an
 * optional legal description and a required list. pack lets GameProductThinInfoTLV decode first
 * and asks it for the common size. It then starts a TLVParser at that offset and reads the three
 * tags in that order. toTlvString prints the parent's text, then these records, and leaves out the
 * legal description when the optional lookup gave nothing.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class GameProductInfoTLV extends GameProductThinInfoTLV
{
    private ListTLV   gameSkuInfoList        = null;
    private StringTLV productLongDescription = null;
    private StringTLV legalDescription       = null;
    
    public GameProductInfoTLV()
    {
        this(Tag.GAME_PRODUCT_INFO_TLV);
    }
    
    public GameProductInfoTLV(Tag tag)
    {
        super(tag);
    }
    
    public ListTLV getGameSkuInfoList()
    {
        return gameSkuInfoList;
    }
    
    public StringTLV getLegalDescription()
    {
        return legalDescription;
    }
    
    
    public StringTLV getProductLongDescription()
    {
        return productLongDescription;
    }
    
    @Override
    public int pack(byte[] buf) throws NativeClientException
    {
        int result = super.pack(buf);
        // The offset where the parent's fixed fields end, for example 65 bytes when neither
        // version check passes; this class's parser begins there.
        int commonTLVSize = super.getCommonTLVSize();
        super.pack(buf);

        TLVParser tlvParser = new TLVParser(buf, commonTLVSize, protocolVersion);
        
        this.productLongDescription = (StringTLV)tlvParser.getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV);
        // Only this lookup is optional, and it is the only one toTlvString checks for null.
        this.legalDescription = (StringTLV)tlvParser.getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV);
        this.gameSkuInfoList = (ListTLV)tlvParser.getInstance(Tag.LIST);
        
        return result;
    }
    
    @Override
    public String toTlvString(int indentLv)
    {
        StringBuilder sb = new StringBuilder();
        
        String indentStr = getIndentStr(indentLv);
        sb.append(super.toTlvString(indentLv));
        sb.append(indentStr).append("productLongDescription:" + productLongDescription.toTlvString(indentLv + 1) + "\n");
        
        // The indent is written before the branch, so the label after it lines up whether or not
        // the legal description line is printed.
        sb.append(indentStr);
        if (legalDescription != null)
        {
            sb.append("productLegalDescription:" + legalDescription.toTlvString(indentLv + 1) + "\n");
            sb.append(indentStr);
        }
        sb.append("gameSkuInfoList:     " + gameSkuInfoList.toTlvString(indentLv + 1) + "\n");
        
        return sb.toString();
    }
}
