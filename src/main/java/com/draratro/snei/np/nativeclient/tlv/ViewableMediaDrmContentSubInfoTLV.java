/*
 * Decodes DRM content sub-info for viewable media. pack lets the base class handle the buffer,
 * reads sales type and first-play expiration, then reads or skips an 8-byte runtime and
 * streaming-flag pair depending on protocol version and isVideo, before parsing nested TLVs.
 * isVideo and isComics return false here. Because pack calls isVideo, a subclass that overrides it
 * decides both whether runtime is read and whether TV info or comic info is requested.
 * getCommonTLVSize reports where the nested TLVs start, so subclasses can open their own parser
 * there.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class ViewableMediaDrmContentSubInfoTLV extends TLV{
	
    private long salesType;
    private long firstPlayExpiration;
    private long runtime;
    private long startedstreamingflag;
    private StringTLV fileIdTLV;
    private StringTLV lcid;
    private StringTLV productName; 
    private StringTLV productionCompany; 
    private TvInfoTLV tvInfo;
    private ComicsInfoTLV comicInfo;
    public static final int SALES_TYPE_LENGTH = 4;
    public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;
    public static final int RUNTIME_LENGTH = 4;
	public static final int STARTED_STREAMING_FLAG_LENGTH = 4;

	public ViewableMediaDrmContentSubInfoTLV(Tag tag) {
		super(tag);
		salesType = 0;
		firstPlayExpiration = 0;
		runtime = 0;
		startedstreamingflag = 0;
		fileIdTLV = null;
		lcid = null;
		productName = null;
		productionCompany = null;
		tvInfo = null;
		
	}
	
	public ComicsInfoTLV getComicInfo(){return comicInfo;}
	
	/**
	 * Offset of the first nested TLV: 4 header + 4 sales type + 4 expiration = 12, plus 8 for the
	 * runtime pair when isSupportedVersion(12) holds. This mirrors pack, where both the read
	 * branch and the skip branch end at 20.
	 */
	public int getCommonTLVSize()
	{
		return (super.isSupportedVersion(12))?20:12;
	}

	public StringTLV getFileIdTLV() {
		return fileIdTLV;
	}
	
	public long getFirstPlayExpiration() {
		return firstPlayExpiration;
	}

	public StringTLV getLcid() {
		return lcid;
	}
	
	public StringTLV getProductName() {
		return productName;
	}
	
	public StringTLV getProductionCompany() {
		return productionCompany;
	}
    public long getRuntime()
    {
        return runtime;
    }
    public long getSalesType() {
        return salesType;
    }
    public long getStartedStreamingFlag()
    {
        return startedstreamingflag;
    }
    public TvInfoTLV getTvInfo() {
		return tvInfo;
	}
	public boolean isComics(){return false;}
	public boolean isVideo(){return false;}
	public int pack(byte[] byteBuf) throws NativeClientException{
		
		int length = super.pack(byteBuf);
		// values start right after the 4-byte TLV header
		int offset = 4;
		salesType =  BinaryUtil.getUInt32(byteBuf,offset);
		offset += SALES_TYPE_LENGTH;
		firstPlayExpiration = BinaryUtil.getUInt32(byteBuf,offset);
		offset += FIRST_PLAY_EXPIRATION_LENGTH;
		// Trace for video at version 16: the offset goes 4 to 8 to 12, runtime is read at 12, the
		// flag at 16, and nested TLVs start at 20.
		if(super.isSupportedVersion(16) && isVideo())
		{
			runtime =  BinaryUtil.getUInt32(byteBuf,offset);
			offset += RUNTIME_LENGTH;
			startedstreamingflag = BinaryUtil.getUInt32(byteBuf,offset);
			offset += STARTED_STREAMING_FLAG_LENGTH;
		}else if(super.isSupportedVersion(12)){
			runtime=0;
			startedstreamingflag=0;
			offset += RUNTIME_LENGTH+STARTED_STREAMING_FLAG_LENGTH;
		}
		
		else{
			runtime = 0;
			startedstreamingflag = 0;
		}
				
		// Nested entries are requested in this order: file id, optional lcid, optional TV or comic
		// info, product name, then production company; the required ones use getInstance.
		TLVParser parser = new TLVParser(byteBuf, offset, protocolVersion);
		fileIdTLV = (StringTLV)parser.getInstance(Tag.FILE_ID_TLV);

		lcid = (StringTLV)parser.getOptionalInstance(Tag.LCID_TLV);
		// A given pack call fills only one of tvInfo and comicInfo; the other keeps its previous
		// value, which is null on a fresh object.
		if (isVideo())
		{
			tvInfo = (TvInfoTLV)parser.getOptionalInstance(
					Tag.TV_INFO_TLV);
		}
		else
		{
			comicInfo = (ComicsInfoTLV)parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
		}
		productName = (StringTLV)parser.getInstance(Tag.PRODUCT_NAME_TLV);
		productionCompany = (StringTLV)parser.getInstance(Tag.PRODUCTION_COMPANY_TLV);
				
		return length;
	}
	
	public void setFileIdTLV(StringTLV fileIdTLV) {
		this.fileIdTLV = fileIdTLV;
	}
	
	public void setFirstPlayExpiration(long firstPlayExpiration) {
		this.firstPlayExpiration = firstPlayExpiration;
	}
	
	public void setLcid(StringTLV lcid) {
		this.lcid = lcid;
	}
	public void setProductName(StringTLV productName) {
		this.productName = productName;
	}
	public void setProductionCompany(StringTLV productionCompany) {
		this.productionCompany = productionCompany;
	}
    public void setRuntime(long runtime)
    {
        this.runtime = runtime;
    }
    public void setSalesType(long salesType) {
		this.salesType = salesType;
	}
    public void setStartedStreamingFlag(long startedstreamingflag)
    {
    	this.startedstreamingflag = startedstreamingflag;
    }
	
	public String toTlvString(int baseIndent)
	{
		StringBuilder builder = null;
		String indent = null;
		
		builder = super.toTlvHeaderString(baseIndent);
    	indent = super.getIndentStr(baseIndent);
    	
    	builder.append(indent);
    	builder.append("salesType:          " + salesType + "\n");
    	builder.append(indent);
    	builder.append("firstPlayExpiration:" + firstPlayExpiration + "\n");
    	// The runtime lines print whenever isSupportedVersion(16) holds, whatever isVideo returns;
    	// for non-video content both values are then zero, because pack zeroes them in the version
    	// 12 branch.
    	if(super.isSupportedVersion(16))
    	{
    		builder.append(indent);
    		builder.append("runtime:          " + runtime + "\n");
        	builder.append(indent);
        	builder.append("startedstreamingflag:          " + startedstreamingflag + "\n");
    	}
    	builder.append(indent);
    	builder.append("fileId:             " + fileIdTLV.toTlvString(baseIndent) + "\n");
    	builder.append(indent);
    	
    	if(lcid != null)
    	{
    		builder.append("lcId:               " + lcid.toTlvString(baseIndent) + "\n");
       	}
    	builder.append(indent);
    	builder.append("productName:        " + productName.toTlvString(baseIndent) + "\n");
    	builder.append(indent);
    	builder.append("productionCompany:  " + productionCompany.toTlvString(baseIndent) + "\n");
    	builder.append(indent);
    	// tvInfo and comicInfo are null-checked because pack fills at most one of them and both
    	// lookups are optional.
    	if (tvInfo!=null)
    	{
    		builder.append("tvInfo:             " + tvInfo.toTlvString(baseIndent) + "\n");
    	}
    	if(comicInfo!=null)
    	{
    		builder.append("comicInfo:             " + comicInfo.toTlvString(baseIndent) + "\n");
    	}
    	
    		
		return builder.toString();
	}


	
}
