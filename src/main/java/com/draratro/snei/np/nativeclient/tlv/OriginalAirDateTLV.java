package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Original Air Date TLV
 *
 */
public class OriginalAirDateTLV extends TLV {

    /**
     * year
     */
    private long year = 0L;
    /**
     * month
     */
    private long month = 0L;
    /**
     * day
     */
    private long day = 0L;

    /**
     * Constructor with default TLV tag
     */
    public OriginalAirDateTLV() {
        super(Tag.ORIGINAL_AIR_DATE_TLV);
    }

    /**
     * Constructor with specific TLV tag
     *
     * @param tag
     *            TLV tag
     */
    public OriginalAirDateTLV(final Tag tag) {
        super(tag);
    }

    /**
     * day getter
     *
     * @return day of month
     */
    public long getDate() {
        // getDay delegates here, so both getters always return the same value.
        return day;
    }

    /**
     * day getter
     *
     * @return day of month
     */
    public long getDay() {
        return this.getDate();
    }

    /**
     * month getter
     *
     * @return month
     */
    public long getMonth() {
        return month;
    }

    /**
     * year getter
     *
     * @return year
     */
    public long getYear() {
        return year;
    }

    /**
     * unpack
     *
     * @return value returned by TLV#pack
     * @throws NativeClientException
     *             if something happened
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        // The value part is three consecutive unsigned 32-bit fields after the 4-byte header: year
        // at 4, month at 8 and day at 12, for 12 bytes in all. Values are kept as read, and
        // nothing here limits month or day to calendar ranges.
        int result = super.pack(bytes);
        // fields follow the TLV header
        int index = 4;

        year = BinaryUtil.getUInt32(bytes, index);
        index += 4;
        month = BinaryUtil.getUInt32(bytes, index);
        index += 4;
        day = BinaryUtil.getUInt32(bytes, index);

        return result;
    }

    /**
     * String representation of OriginalAirDateTLV
     *
     * @return String representation of OriginalAirDateTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);

        sb.append(indent).append(
                "year:            "
                        + year + "\n");
        sb.append(indent).append(
                "month:           "
                        + month + "\n");
        sb.append(indent).append(
                "day:             "
                        + day + "\n");

        return sb.toString();
    }

}
