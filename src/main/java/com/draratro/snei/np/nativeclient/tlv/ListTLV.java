/*
 * Holds a list of child TLVs that all share one inner tag. When parsing, pack reads the inner tag
 * code at offset 4 and the element count at offset 6, then collects every child with that tag from
 * offset 8 and checks the count. When building a list, setInnerTag must be called before addTlv,
 * because addTlv rejects any element whose tag differs from innerTag.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

public class ListTLV extends TLV {
    private Tag innerTag;
    private List<TLV> tlvList = null;
    
    public ListTLV() {
        this(Tag.LIST);
    }
    
    public ListTLV(Tag tag) {
        super(tag);
        this.tlvList = new ArrayList<TLV>();
    }
    
    /**
     * Throws ERR_TAG_MISS_MATCH for a wrong tag, including when innerTag is still unset and the
     * element has a tag.
     */
    public void addTlv(TLV tlv) throws NativeClientException {
        if (tlv.getTag() != this.innerTag) {
            throw new NativeClientException("ERR_TAG_MISS_MATCH");
        }
        this.tlvList.add(tlv);
    }
    
    public int getCountOfElements() {
        return this.tlvList.size();
    }
    
    public int getElementTagId() {
        return this.innerTag.getCode();
    }
    
    public Tag getInnerTag() {
        return innerTag;
    }
    
    /**
     * Returns the first element whose tag matches, or null if none does.
     */
    public TLV getTag(final Tag tag) {
        for (final TLV tlv : this.getTlvList()) {
            if (tlv.getTag() == tag) {
                return tlv;
            }
        }
        return null;
    }
    
    /**
     * Returns the backing list itself, so changes made through it change this ListTLV.
     */
    public List<TLV> getTlvList() {
        return tlvList;
    }
    
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        this.bytes = bytes;
        // Uses checkTagAndLength instead of super.pack, and its result is the value pack returns.
        final int checkTagAndLength = super.checkTagAndLength(bytes);
        final TLVParser tlvParser = new TLVParser(bytes, 8, protocolVersion);
        this.innerTag = Tag.getTag(BinaryUtil.getUInt16(bytes, 4));
                        if(innerTag==null)
                        {
                            throw new  NativeClientException(
                                    "ERR_UNKNOWN_TAG:"+BinaryUtil.toHexStringForDebug(bytes, 4 , 2));
                        }
        // A fresh list replaces the old one, so any elements added before pack are dropped.
        this.tlvList = new ArrayList<TLV>();
        final int count = BinaryUtil.getUInt16(bytes, 6);
        
        final List<TLV> list = tlvParser.getOptionalInstances(this.innerTag);
        for (final TLV tlv : list) {
            this.tlvList.add(tlv);
        }
        // The declared count must equal the number of parsed children; for example, a count of 3
        // with 2 children throws ERR_CHILD_TVL_COUNT_MISS_MATCH2.
        if (count != this.tlvList.size()) {
            throw new NativeClientException("ERR_CHILD_TVL_COUNT_MISS_MATCH"
                    + this.tlvList.size());
        }
        return checkTagAndLength;
    }
    
    public void setInnerTag(final Tag innerTag) {
        this.innerTag = innerTag;
    }
    
    @Override
    public String toTlvString(final int childLevel) {
        final StringBuilder sb = super.toTlvHeaderString(childLevel);
        for (final TLV tlv : this.tlvList) {
            sb.append(tlv.toTlvString(childLevel + 1));
        }
        return sb.toString();
    }
    
}
