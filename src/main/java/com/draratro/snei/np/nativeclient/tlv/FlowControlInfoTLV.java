/*
 * Decodes a block of regional and account settings stored as consecutive 4-byte integers and
 * prints it as indented text. pack reads ten unconditional fields from offset 4. It then adds
 * region, a GMT offset and three metadata formats only when the version checks for 3, 4 and 10
 * pass, and toTlvString prints with the same checks. Several getters are second names that
 * delegate to another getter. Three setters let callers replace the decoded age-group bounds and
 * offset after pack.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class FlowControlInfoTLV extends TLV {

    /**
     * Every field is one 4-byte value kept in a long; fields behind a failed version check stay 0.
     */
    private long dateFormat = 0;
    private long addressFormat = 0;
    private long nameFormat = 0;
    private long accountType = 0;
    private long regionCustomizeFlag = 0;
    private long ageGroupUpperBound = 0;
    private long group3LowerBound = 0;
    private long storeSupport = 0;
    private long paymentSupport = 0;
    private long postalCodeFormat = 0;

    // Read when protocol version 3 is supported
    private long region = 0;

    // Read when protocol version 4 is supported
    private long gmtOffset = 0;

    // Read when protocol version 10 is supported
    private long gamemetadataformat = 0;
    private long videometadataformat = 0;
    private long comicmetadataformat = 0;

    public FlowControlInfoTLV() {
        super(Tag.FLOW_CONTROL_INFO_TLV);
    }

    public FlowControlInfoTLV(Tag tag) {
        super(tag);
    }

    public long getAccountType() {
        return accountType;
    }

    public long getAddressFormat() {
        return addressFormat;
    }

    /**
     * Alias for getUpperLimitOfThisAgeGroup; both return ageGroupUpperBound, which
     * setAgeGroupUpperBound can overwrite after pack.
     */
    public long getAgeGroupUpperBound() {
        return getUpperLimitOfThisAgeGroup();
    }

    public long getComicMetadataFormat() {
        return comicmetadataformat;
    }

    public long getDateFormat() {
        return dateFormat;
    }

    public long getGameMetadataFormat() {
        return gamemetadataformat;
    }

    /**
     * Alias for getTimezone, both returning gmtOffset.
     */
    public long getGmtOffset() {
        return getTimezone();
    }

    /**
     * Returns group3LowerBound by way of getLowerLimitOfAgeGroup3.
     */
    public long getGroup3LowerBound() {
        return getLowerLimitOfAgeGroup3();
    }

    public long getLowerLimitOfAgeGroup3() {
        return group3LowerBound;
    }

    public long getNameFormat() {
        return nameFormat;
    }

    /**
     * getPaymentSupport and getPaymentType both return paymentSupport.
     */
    public long getPaymentSupport() {
        return getPaymentType();
    }

    public long getPaymentType() {
        return paymentSupport;
    }

    /**
     * getPostalCodeFormat and getPostalCodeInput both return postalCodeFormat.
     */
    public long getPostalCodeFormat() {
        return getPostalCodeInput();
    }

    public long getPostalCodeInput() {
        return postalCodeFormat;
    }

    public long getRegion() {
        return region;
    }

    public long getRegionCustomizeFlag() {
        return regionCustomizeFlag;
    }

    public long getStoreSupport() {
        return storeSupport;
    }

    public long getTimezone() {
        return gmtOffset;
    }

    public long getUpperLimitOfThisAgeGroup() {
        return ageGroupUpperBound;
    }

    public long getVideoMetadataFormat() {
        return videometadataformat;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     */
    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // The ten base fields occupy offsets 4 to 43, each step using Integer.BYTES, which is 4.
        int result = super.pack(buf);
        // Fields start at byte offset 4 of the buffer
        int pos = 4;

        this.dateFormat = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.addressFormat = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.nameFormat = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.accountType = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.regionCustomizeFlag = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.ageGroupUpperBound = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.group3LowerBound = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.storeSupport = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.paymentSupport = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;
        this.postalCodeFormat = BinaryUtil.getUInt32(buf, pos);
        pos += Integer.BYTES;

        // Each version block continues from the current pos. With checks 3, 4 and 10 all passing,
        // region sits at 44, gmtOffset at 48 and the metadata formats at 52, 56 and 60, ending at
        // 64. If only 10 passes, the formats shift to 44, 48 and 52.
        if (super.isSupportedVersion(3)) {
            this.region = BinaryUtil.getUInt32(buf, pos);
            pos += Integer.BYTES;
        }

        if (super.isSupportedVersion(4)) {
            // gmtOffset is read with getSignedInt32, unlike every other field here, which uses
            // getUInt32.
            this.gmtOffset = BinaryUtil.getSignedInt32(buf, pos);
            pos += Integer.BYTES;
        }

        if (super.isSupportedVersion(10)) {
            this.gamemetadataformat = BinaryUtil.getUInt32(buf, pos);
            pos += Integer.BYTES;
            this.videometadataformat = BinaryUtil.getUInt32(buf, pos);
            pos += Integer.BYTES;
            this.comicmetadataformat = BinaryUtil.getUInt32(buf, pos);
            pos += Integer.BYTES;
        }

        // No nested TLVs are parsed for this record, so the final pos goes unused and only the
        // base class result is returned.
        return result;
    }

    /**
     * Overwrites a decoded value; a later pack call replaces it again from the buffer.
     */
    public void setAgeGroupUpperBound(long ageGroupUpperBound) {
        this.ageGroupUpperBound = ageGroupUpperBound;
    }

    /**
     * Accepts any long, while pack only fills this field from a 32-bit read.
     */
    public void setGmtOffset(long offset) {
        this.gmtOffset = offset;
    }

    public void setGroup3LowerBound(long lowerBound) {
        this.group3LowerBound = lowerBound;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#toTlvString(int)
     */
    @Override
    public String toTlvString(int nestLevel) {
        // Lines follow the order in which pack reads the fields, and the optional ones use the
        // same version checks, so the output matches what was decoded.
        StringBuilder result = super.toTlvHeaderString(nestLevel);
        String space = super.getIndentStr(nestLevel);

        result.append(space).append("dateFormat:     " + this.dateFormat + "\n");
        result.append(space).append("addressFormat:  " + this.addressFormat + "\n");
        result.append(space).append("nameFormat:     " + this.nameFormat + "\n");
        result.append(space).append("accountType:    " + this.accountType + "\n");
        result.append(space).append("regionCustomize:" + this.regionCustomizeFlag + "\n");
        result.append(space).append("ageGroupUpperBound:" + this.ageGroupUpperBound + "\n");
        result.append(space).append("group3LowerBound:" + this.group3LowerBound + "\n");
        result.append(space).append("storeSupport:    " + this.storeSupport + "\n");
        result.append(space).append("paymentSupport:  " + this.paymentSupport + "\n");
        result.append(space).append("postalCodeFormat:" + this.postalCodeFormat + "\n");

        if (isSupportedVersion(3))
            result.append(space).append("region:          " + this.region + "\n");

        if (isSupportedVersion(4))
            result.append(space).append("gmtOffset:       " + this.gmtOffset + "\n");

        if (super.isSupportedVersion(10)) {
            result.append(space).append("gamemetadataformat:" + gamemetadataformat + "\n");
            result.append(space).append("videometadataformat:" + videometadataformat + "\n");
            result.append(space).append("comivmetadataformat:" + comicmetadataformat + "\n");
        }

        return result.toString();
    }

}
