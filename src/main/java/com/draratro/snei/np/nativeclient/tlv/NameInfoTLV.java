/*
 * Parses a name record made of fixed ASCII name fields followed by optional child string TLVs.
 * pack reads gender, a 33-byte first name and a 33-byte last name, then looks for first-name and
 * last-name TLVs after them. The setters let callers fill the same fields directly, and
 * toTlvString prints whatever is set.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class NameInfoTLV extends TLV {
	/**
	 * Width of each fixed ASCII name field; pack uses it as the literal 33.
	 */
	public static final int ASCII_NAME_LENGTH = 33;
	private long gender = 0;
    private String firstNameASCII = null;
    private String lastNameASCII = null;
    private StringTLV firstNameTLV = null;
    private StringTLV lastNameTLV = null;
    
    public NameInfoTLV() {
        super(Tag.NAME_INFO_TLV);
    }
    
    
    public NameInfoTLV(final Tag tag) {
        super(tag);
    }
    
    public String getFirstNameASCII() {
        return firstNameASCII;
    }
    
    public StringTLV getFirstNameTLV() {
        return firstNameTLV;
    }
    
    public long getGender() {
        return gender;
    }
    
    public String getLastNameASCII() {
        return lastNameASCII;
    }
    
    public StringTLV getLastNameTLV() {
        return lastNameTLV;
    }
    
    @Override
    public int pack(final byte[] array) throws NativeClientException {
        final int pack = super.pack(array);
        this.gender = BinaryUtil.getUInt32(array, 4);
        // Layout after the 4-byte header: gender at 4 to 7, first name at 8 to 40, last name at 41
        // to 73, so the child TLVs start at 74 (8 + 33 + 33).
        this.firstNameASCII = this.createString(array, 8, 33);
        this.lastNameASCII = this.createString(array, 41, 33);
        final TLVParser tlvParser = new TLVParser(array, 74,
                this.protocolVersion);
        // Both name TLVs are optional, so either field may be null after pack; the first name is
        // requested before the last name.
        this.firstNameTLV = (StringTLV) tlvParser
                .getOptionalInstance(Tag.FIRST_NAME_TLV);
        this.lastNameTLV = (StringTLV) tlvParser
                .getOptionalInstance(Tag.LAST_NAME_TLV);
        return pack;
    }
    
    public void setFirstNameASCII(final String firstNameASCII) {
        this.firstNameASCII = firstNameASCII;
    }

    public void setFirstNameTLV(final StringTLV firstNameTLV) {
        this.firstNameTLV = firstNameTLV;
    }

    public void setGender(final long gender) {
        this.gender = gender;
    }

    public void setLastNameASCII(final String lastNameASCII) {
        this.lastNameASCII = lastNameASCII;
    }

    public void setLastNameTLV(final StringTLV lastNameTLV) {
        this.lastNameTLV = lastNameTLV;
    }
    
    
    @Override
    public String toTlvString(final int childLevel) {
        final StringBuilder sb = super.toTlvHeaderString(childLevel);
        final String indentStr = super.getIndentStr(childLevel);
        // The child TLVs are printed one level deeper than this record's own fields.
        int tmpLevel = childLevel;
        tmpLevel++;
        sb.append(indentStr);
        sb.append("gender:          " + this.gender + "\n");
        sb.append(indentStr);
        sb.append("firstNameAscii:  " + this.firstNameASCII + "\n");
        sb.append(indentStr);
        sb.append("lastNameAscii:  " + this.lastNameASCII + "\n");
        sb.append(indentStr);
        // A null name TLV is skipped rather than printed.
        if (this.firstNameTLV != null) {
            sb.append("firstName:  "
                    + this.firstNameTLV.toTlvString(tmpLevel) + "\n");
            sb.append(indentStr);
        }
        if (this.lastNameTLV != null) {
            sb.append("lastName:  " + this.lastNameTLV.toTlvString(tmpLevel)
                    + "\n");
        }
        
        return sb.toString();
    }
}
