/*
 * Reads two opt-in flags: after the 4-byte header it takes the first flag at offset 4 and the
 * affiliates flag at offset 8, and toTlvString prints them.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class OptInTLV extends TLV {
	public static final int ASCII_NAME_LENGTH = 33;
	private long sceiOptinFlag = 0;
    private long affiliatesOptinFlag = 0;
    
    public OptInTLV() {
        super(Tag.OPT_IN_TLV);
    }
    
    public OptInTLV(Tag tag) {
        super(tag);
    }
    
    public long getAffiliatesOptinFlag() {
        return affiliatesOptinFlag;
    }
    
    public long getSceiOptinFlag() {
        return sceiOptinFlag;
    }
    
    @Override
    public int pack(byte[] array) throws NativeClientException {
        // Returns the header result from super.pack; both flags stay 0 until pack has run.
        int pack = super.pack(array);
        this.sceiOptinFlag = BinaryUtil.getUInt32(array, 4);
        this.affiliatesOptinFlag = BinaryUtil.getUInt32(array, 8);
        return pack;
    }
    
    @Override
    public String toTlvString(int depth) {
        // Both flags are printed as raw numbers, with no decoding of their values.
        StringBuilder sb = super.toTlvHeaderString(depth);
        String indentStr = super.getIndentStr(depth);
        sb.append(indentStr);
        sb.append("sceiOptinFlag:   " + this.sceiOptinFlag + "\n");
        sb.append(indentStr);
        sb.append("affiliatesOptinFlag:" + this.affiliatesOptinFlag + "\n");
        return sb.toString();
    }
    
}
