/*
 * Reads an account record from fixed-width fields that follow the TLV header: accountId, age,
 * country code, language code and account level, with no nested TLVs. pack checks the header
 * through the superclass first, then moves a running offset across the fields in that order.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Locale;

/**
 * Account of a session.
 * <pre>
 *     AccountInfoTLV
 *         +--accountId      + // INT64, -1 when the session has no account
 *         +--age            + // UINT32
 *         +--countryCode    + // String(3)
 *         +--languageCode   + // String(6)
 *         +--accountLevel   + // UINT32, 1 = master, 2 = sub-account
 * </pre>
 */
public class AccountInfoTLV extends TLV {

    public static final int ACCOUNT_ID_LENGTH = 8;
    public static final int AGE_LENGTH = 4;
    public static final int COUNTRY_CODE_LENGTH = 3;
    public static final int LANGUAGE_CODE_LENGTH = 6;

    /**
     * Stays -1 until pack reads a buffer.
     */
    private long accountId = -1;
    private long age;
    private String countryCode;
    private String languageCode;
    private long accountLevel;

    public AccountInfoTLV() {
        this(Tag.ACCOUNT_INFO_TLV);
    }

    /**
     * Taking the tag lets one layout serve more than one tag, as Tag maps both ACCOUNT_INFO_TLV
     * and SUB_ACCOUNT_INFO_TLV here.
     */
    public AccountInfoTLV(Tag tag) {
        super(tag);
    }

    public long getAccountId() {
        return accountId;
    }

    public long getAge() {
        return age;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the language code in lower case.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    public long getAccountLevel() {
        return accountLevel;
    }

    @Override
    public int pack(byte[] byteBuf) throws NativeClientException {
        int length = super.pack(byteBuf);
        int offset = HEADER_SIZE;
        // Offsets run 4, 12, 16, 19 and 25, so the last UINT32 ends at byte 29 and the value needs
        // 25 bytes to hold every field.
        accountId = BinaryUtil.getLong64(byteBuf, offset);
        offset += ACCOUNT_ID_LENGTH;
        age = BinaryUtil.getUInt32(byteBuf, offset);
        offset += AGE_LENGTH;
        countryCode = createString(byteBuf, offset, COUNTRY_CODE_LENGTH);
        offset += COUNTRY_CODE_LENGTH;
        languageCode = createString(byteBuf, offset, LANGUAGE_CODE_LENGTH).toLowerCase(Locale.ENGLISH);
        offset += LANGUAGE_CODE_LENGTH;
        accountLevel = BinaryUtil.getUInt32(byteBuf, offset);
        return length;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);
        sb.append(indentStr).append("accountId:     " + accountId + "\n");
        sb.append(indentStr).append("age:           " + age + "\n");
        sb.append(indentStr).append("countryCode:   " + countryCode + "\n");
        sb.append(indentStr).append("languageCode:  " + languageCode + "\n");
        sb.append(indentStr).append("accountLevel:  " + accountLevel + "\n");
        return sb.toString();
    }
}
