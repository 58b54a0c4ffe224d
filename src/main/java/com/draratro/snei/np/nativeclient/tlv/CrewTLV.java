package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * <p>
 * This is container TLV for media crew related information, crew and role information. The structure of this TLV is define as below,
 * </p>
 * <blockquote>
 * 
 *      <pre>
 * 
 *             CrewTLV
 *                 +--role           + // UINT32
 *                 +--crewNameTLV    + // StringTLV
 *                 +--crewAliasTLV   + // StringTLV / optional
 *                 +--crewDetailTLV  + // StringTLV / optional
 * 
 *      </pre>
 * 
 * </blockquote>
 */
public class CrewTLV extends TLV {

    //
    // ---------------------------------------------
    // Static members
    // ---------------------------------------------
    //
    public static final int  CREW_ROLE_LENGTH = 4;

    //
    // ---------------------------------------------
    // Instance members
    // ---------------------------------------------
    //
    private long role = 0;
    private StringTLV crewNameTLV = null;
    private StringTLV crewAliasTLV = null;
    /**
     * Alias and detail stay null when omitted; the name is read as required.
     */
    private StringTLV crewDetailTLV = null;

    /**
     * The constructor for TLV.
     */
    public CrewTLV() {
        super(Tag.CREW_TLV);
    } // end constructor

    /**
     * constructor.
     * 
     * @param tag the tag.
     */
    public CrewTLV(Tag tag) {
        super(tag);
    }


    /**
     * returns crew alias tlv.
     * @return crew alias tlv, return {@code null} if the field is not in the message.
     */
    public StringTLV getCrewAlias() {
        return this.crewAliasTLV;
    } // end getCrewAlias()

    /**
     * returns crew detail information.
     * @return crew detail information.
     */
    public StringTLV getCrewDetail() {
        return this.crewDetailTLV;
    } // end getCrewDetail()

    /**
     * returns crew name tlv.
     * @return crew name tlv.
     */
    public StringTLV getCrewName() {
        return this.crewNameTLV;
    } // end getCrewName()

    /**
     * returns crew role associated with the media item.
     * @return crew role associated with the media item.
     */
    public long getCrewRole() {
        return this.role;
    }

    /**
     * Parses the 4-byte role, then the name, alias and detail TLVs from byte 8 onward, in the
     * documented order. The return value is the length from super.pack.
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {
        int packedLength = super.pack(data);
        // parsing role as unsigned int, fixed fields start at byte 4
        int offset = 4;
        // Held in a long so the full unsigned 32-bit range fits.
        this.role = BinaryUtil.getUInt32(data, offset);
        offset += CREW_ROLE_LENGTH;

        // parsing crew TLVs
        TLVParser parser = new TLVParser(data, offset, this.protocolVersion);
        // The name comes first; alias and detail follow and each may be missing.
        this.crewNameTLV = (StringTLV) parser.getInstance(Tag.CREW_NAME_TLV);
        this.crewAliasTLV = (StringTLV) parser.getOptionalInstance(
                Tag.CREW_ALIAS_TLV);
        this.crewDetailTLV = (StringTLV) parser.getOptionalInstance(
                Tag.CREW_DETAIL_TLV);

        return packedLength;
    }

    @Override
    public String toTlvString(int indent) {
        StringBuilder sb = super.toTlvHeaderString(indent);
        String indentStr = super.getIndentStr(indent);

        // Incremented before any nested TLV is printed, so all three print one level below the
        // header.
        indent++;
        sb.append(indentStr).append("crewRole:        " + this.role + "\n");
        sb.append(indentStr).append("crewNameTLV:     "
                + this.crewNameTLV.toTlvString(indent) + "\n");
        // Optional TLVs are printed only when present.
        if (this.crewAliasTLV != null) {
        	sb.append(indentStr).append("crewAliasTLV:    "
            	+ this.crewAliasTLV.toTlvString(indent) + "\n");
        }
        if (this.crewDetailTLV != null) {
        	sb.append(indentStr).append("crewDetailTLV:    "
            	+ this.crewDetailTLV.toTlvString(indent) + "\n");
        }
        
        return sb.toString();
    }

} // end class
