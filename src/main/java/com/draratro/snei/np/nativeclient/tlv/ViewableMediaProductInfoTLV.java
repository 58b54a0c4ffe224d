package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.util.List;

/**
 * Class containing information regarding a Viewable Media product. <br>
 * <br>
 * <b>TLV Structure:</b> <br>
 * <ul>
 * <li>{@link ViewableMediaProductThinInfoTLV}</li>
 * <li>{@link Tag#PRODUCT_LONG_DESCRIPTION_TLV}</li>
 * <li>{@link Tag#LEGAL_DESCRIPTION_TLV} (optional)</li>
 * <li>{@link Tag#COPY_RIGHT_NOTICE_TLV} (optional from protocol version 12)</li>
 * <li>{@link Tag#LIST}: containing {@link Tag#VIDEO_SKU_INFO_TLV} (or
 * {@link Tag#COMIC_SKU_INFO_TLV})</li>
 * <li>{@link Tag#LIST}: containing {@link Tag#GENRE_TLV}</li>
 * <li>{@link Tag#LIST}: containing {@link Tag#CAST_TLV}</li>
 * <li>{@link Tag#LIST}: containing {@link Tag#CREW_TLV}</li>
 * </ul>
 */
public class ViewableMediaProductInfoTLV extends ViewableMediaProductThinInfoTLV {

	/**
	 * A long description of the product.
	 */
	private StringTLV productLongDescription;

	/**
	 * Copyright notice. Optional from protocol version 12.
	 */
	private StringTLV copyRightNotice;

	/**
	 * Legal description. Optional.
	 */
	private StringTLV legalDescription;

	/** A list with inner tag {@link Tag#VIDEO_SKU_INFO_TLV}. */
	private ListTLV videoSkuInfoTLVList;

	/** A list with inner tag {@link Tag#COMIC_SKU_INFO_TLV}. */
	private ListTLV comicSkuInfoTLVList;

	/** A list with inner tag {@link Tag#GENRE_TLV}. */
	private ListTLV genreList;

	/** A list with inner tag {@link Tag#CAST_TLV}. */
	private ListTLV castList;

	/** A list with inner tag {@link Tag#CREW_TLV}. */
	private ListTLV crewList;

	/**
	 * Initializes a new instance of the ViewableMediaProductInfoTLV class.
	 */
	public ViewableMediaProductInfoTLV(Tag tag) {
		super(tag);
		this.productLongDescription = null;
		this.copyRightNotice = null;
		this.legalDescription = null;
		this.videoSkuInfoTLVList = null;
		this.comicSkuInfoTLVList = null;
		this.genreList = null;
		this.castList = null;
		this.crewList = null;
	}

	/**
	 * Returns the list of cast entries.
	 * 
	 * @return The list with inner tag {@link Tag#CAST_TLV}.
	 */
	public ListTLV getCastTLVList() {
		return this.castList;
	}

	/**
	 * Returns the list of comic SKU info entries.
	 * 
	 * @return The list with inner tag {@link Tag#COMIC_SKU_INFO_TLV}.
	 */
	public ListTLV getComicSkuInfoTLVList() {
		return this.comicSkuInfoTLVList;
	}

	/**
	 * Gets the copy right notice, if present.
	 * 
	 * @return The copy right notice, if present.
	 */
	public StringTLV getCopyRightNotice() {
		return this.copyRightNotice;
	}

	/**
	 * Returns the list of crew entries.
	 * 
	 * @return The list with inner tag {@link Tag#CREW_TLV}.
	 */
	public ListTLV getCrewTLVList() {
		return this.crewList;
	}

	/**
	 * Returns the list of genre entries.
	 * 
	 * @return The list with inner tag {@link Tag#GENRE_TLV}.
	 */
	public ListTLV getGenreTLVList() {
		return this.genreList;
	}

	/**
	 * Returns the legal description, if present.
	 * 
	 * @return The legal description, if present.
	 */
	public StringTLV getLegalDescription() {
		return this.legalDescription;
	}

	/**
	 * Returns a {@link StringTLV} containing the long product description.
	 * 
	 * @return A {@link StringTLV} containing the long product description.
	 */
	public StringTLV getProductLongDescription() {
		return this.productLongDescription;
	}

	/**
	 * Returns the list of video SKU info entries.
	 * 
	 * @return The list with inner tag {@link Tag#VIDEO_SKU_INFO_TLV}.
	 */
	public ListTLV getVideoSkuInfoTLVList() {
		return this.videoSkuInfoTLVList;
	}

	@Override
	public int pack(byte[] byteBuf) throws NativeClientException {
		int length = super.pack(byteBuf);
		// Nested TLVs begin right after the thin-info fixed part, whose size comes from the
		// superclass getCommonTLVSize.
		int offset=super.getCommonTLVSize();
		TLVParser parser = new TLVParser(byteBuf, offset, this.protocolVersion);
		this.productLongDescription = (StringTLV) parser
				.getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV);
		this.legalDescription = (StringTLV) parser
				.getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV);
		if(super.isSupportedVersion(12)){
			this.copyRightNotice = (StringTLV) parser
					.getOptionalInstance(Tag.COPY_RIGHT_NOTICE_TLV);
		}
		else
		{
			this.copyRightNotice = (StringTLV) parser
			.getInstance(Tag.COPY_RIGHT_NOTICE_TLV);
		}
		// The raw List cast lets the parser result be typed as ListTLV entries. Each list's inner
		// tag decides which field it fills. Lists with other inner tags are ignored, and if two
		// lists share an inner tag, the later one wins. A field whose list never appears stays
		// null.
		List<ListTLV> listParameters = (List<ListTLV>) (List) parser.getInstances(Tag.LIST);

		for (ListTLV list : listParameters) {
			if (list.getInnerTag() == Tag.VIDEO_SKU_INFO_TLV)
			{
				this.videoSkuInfoTLVList = list;
			}
			else if ( list.getInnerTag() == Tag.GENRE_TLV)
			{
				this.genreList = list;
			}
			else if ( list.getInnerTag() == Tag.CAST_TLV)
			{
				this.castList = list;
			}
			else if ( list.getInnerTag() == Tag.CREW_TLV)
			{
				this.crewList = list;
			}
			else if (list.getInnerTag()==Tag.COMIC_SKU_INFO_TLV)
			{
				this.comicSkuInfoTLVList = list;
			}
		}

		return length;
	}

	/**
	 * Sets the Copy Right notice.
	 * 
	 * @param copyRightNotice
	 *            The Copy Right notice to set.
	 */
	public void setCopyRightNotice(StringTLV copyRightNotice) {
		this.copyRightNotice = copyRightNotice;
	}

	/**
	 * Sets the legal description.
	 * 
	 * @param legalDescription
	 *            The legal description to set.
	 */
	public void setLegalDescription(StringTLV legalDescription) {
		this.legalDescription = legalDescription;
	}

	@Override
	public String toTlvString(int baseIndent) {
		// The thin-info part is printed first by the superclass, and this class's fields are
		// appended after it.
		StringBuilder builder = new StringBuilder();
		String indent = super.getIndentStr(baseIndent);
		builder.append(super.toTlvString(baseIndent));

		builder.append(indent);
		builder.append("productLongDescription:"
				+ this.productLongDescription.toTlvString(baseIndent + 1) + "\n");
		builder.append(indent);
		if (this.copyRightNotice != null) {
			builder.append("copyRightNotice:    "
					+ this.copyRightNotice.toTlvString(baseIndent + 1) + "\n");
			builder.append(indent);
		}
		if (this.legalDescription != null) {
			builder.append("legalDescription:   "
					+ this.legalDescription.toTlvString(baseIndent + 1) + "\n");
			builder.append(indent);
		}
		// isVideo selects which SKU list is printed. Only that list is dereferenced, so the other
		// one may be null.
		if ( isVideo() )
		{
			builder.append("videoSkuInfoTLVList:"
					+ this.videoSkuInfoTLVList.toTlvString(baseIndent + 1) + "\n");
		}
		else
		{
			builder.append("comicSkuInfoTLVList:"+this.comicSkuInfoTLVList.toTlvString(baseIndent + 1) + "\n");
		}
		builder.append(indent);
		builder.append("genreList:          " + this.genreList.toTlvString(baseIndent + 1) + "\n");
		builder.append(indent);
		builder.append("castList:           " + this.castList.toTlvString(baseIndent + 1) + "\n");
		builder.append(indent);
		builder.append("crewList:           " + this.crewList.toTlvString(baseIndent + 1) + "\n");

		return builder.toString();
	}

}
