package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * ProvinceInfo
 * 
 */
public class ProvinceInfoTLV extends TLV {

    /**
     * Province name length
     */
    public static final int PROVINCE_NAME_LENGTH = 65;
    /**
     * Province Name
     */
    private String provinceName = null;
    /**
     * provinceCodeTLV
     */
    private StringTLV provinceCodeTLV = null;
    /**
     * cityListTLV
     */
    private ListTLV cityListTLV = null;

    /**
     * Constructor
     */
    public ProvinceInfoTLV() {
        super(Tag.PROVINCE_INFO_TLV);
    }

    /**
     * Constructor
     * 
     * @param tag
     *            tag specified
     */
    public ProvinceInfoTLV(final Tag tag) {
        super(tag);
    }

    /**
     * get CityInfoList
     * 
     * @return City Info List
     */
    public ListTLV getCityListTLV() {
        return cityListTLV;
    }

    /**
     * get Province code
     * 
     * @return province code
     */
    public StringTLV getProvinceCodeTLV() {
        return provinceCodeTLV;
    }

    /**
     * get provinceName
     * 
     * @return province name
     */
    public String getProvinceName() {
        return provinceName;
    }

    /**
     * unpack
     * 
     * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     * @return value returned by TLV#pack
     * @throws NativeClientException
     *             if error occurred
     */
    @Override
    public int pack(final byte[] bytes) throws NativeClientException {
        int result = super.pack(bytes);
        // fields follow the TLV header
        int index = 4;

        // provinceName
        provinceName = super.createString(bytes, index, PROVINCE_NAME_LENGTH);
        // The name field is a fixed 65 bytes, covering 4 to 68, so the nested TLVs start at 69.
        index += PROVINCE_NAME_LENGTH;

        // wrap cursor with index
        TLVParser parser = new TLVParser(bytes, index, super.protocolVersion);

        // The province code comes before the city list on the wire, and both are required.
        provinceCodeTLV = (StringTLV) parser.getInstance(Tag.PROVINCE_CODE_TLV);
        // The city list is found by the generic LIST tag, so it is identified by its position
        // after the province code rather than by a tag of its own.
        cityListTLV = (ListTLV) parser.getInstance(Tag.LIST);// cityInfoList

        return result;
    }

    /**
     * String representation of ProvinceInfoTLV
     * 
     * @return String representation of ProvinceInfoTLV
     */
    @Override
    public String toTlvString(final int level) {
        // Call this only after pack, because provinceCodeTLV and cityListTLV are dereferenced
        // here.
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        int l = level + 1;

        sb.append(indent).append(
                "provinceName:        " + provinceName + "\n");

        sb.append(indent).append(
                "provinceCodeTLV:     " + provinceCodeTLV.toTlvString(l)
                        + "\n");

        sb.append(indent).append(
                "cityInfoList:        " + cityListTLV.toTlvString(l) + "\n");

        return sb.toString();
    }

}
