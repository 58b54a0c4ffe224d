/*
 * Decodes a fixed-layout binary SKU record. pack reads the fields that follow the 4-byte TLV
 * header: a 57-byte SKU id string, a run of 4-byte unsigned values, 8-byte timestamps and an
 * 8-byte size. It then hands the remaining bytes to a TLVParser for the nested SKU name, reward
 * lists and augmented description. Which fixed fields exist depends on the protocol version:
 * subscribable needs version 8, and the charge model, playable date and charge date need version
 * 15. getCommonTLVSize mirrors that layout, and toTlvString renders an indented dump of the
 * decoded values, so it relies on pack having run first.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class ViewableMediaSkuThinInfoTLV extends TLV {
	/**
	 * Byte widths of the fixed fields, listed in the order pack reads them; the sum of those
	 * present for the current version gives getCommonTLVSize.
	 */
	public static final int SKU_ID_LENGTH = 57;
	public static final int SKU_TYPE_LENGTH = 4;
	public static final int COUNT_UNTIL_EXPIRATION_LENGTH = 4;
	public static final int TIME_UNTIL_EXPIRATION_LENGTH = 4;
	public static final int PURCHASABILITY_FLAG_LENGTH = 4;
	public static final int ANNOTATIONS_LENGTH = 4;
	public static final int DOWNLOADABLE_LENGTH = 4;
	public static final int SUBSCRIBABLE_LENGTH = 4;
	public static final int PRICE_LENGTH = 4;
	public static final int RUNTIME_LENGTH = 4;
	public static final int VIDEO_FORMAT_TYPE_LENGTH = 4;
	public static final int SALES_TYPE_LENGTH = 4;
	public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;
	public static final int CHARGE_MODEL_LENGTH = 4;
	public static final int PLAYABLE_DATE_LENGTH = 8;
	public static final int CHARGE_DATE_LENGTH = 8;
	public static final int EXPIRATION_ABSOLUTE_LENGTH = 8;
	public static final int AVAILABILITY_START_DATA_LENGTH = 8;
	public static final int AVAILABILITY_END_DATA_LENGTH = 8;
	public static final int ASPECT_RATIO_LENGTH = 4;
	public static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH = 8;
	
	private String skuId = null;
	private long skuType = 0L;
	private long countUntilExpiration = 0L;
	private long timeUntilExpiration = 0L;
	private long purchasabilityFlag = 0L;
	private long annotations = 0L;
	private long downloadable = 0L;
	private long subscribable = 0L;
	private long price = 0L;
	/**
	 * Filled from the RUNTIME_LENGTH slot and returned by both getRuntime and getMediaLength; the
	 * dump labels it runtime for video and numOfPages otherwise.
	 */
	private long mediaLength = 0L;
	private long videoFormatType = 0L;
	private long salesType = 0L;
	private long firstPlayExpiration = 0L;
	/**
	 * Starts at -1 rather than 0 and keeps that value when version 15 is not supported, since pack
	 * only sets it inside the version-15 branch.
	 */
	private long chargeModel = -1L;
	private long playableDate = 0L;
	private long chargeDate = 0L;
	private long expirationAbsolute = 0L;
	private long availabilityStartDate = 0L;
	private long availabilityEndDate = 0L;
	private long aspectRatio = 0L;
	private long drmContentPackageSize = 0L;
	/**
	 * Nested TLVs read after the fixed fields. skuNameTLV is always requested. The two lists are
	 * optional, and augmentedDescriptionTLV is only requested with version 15, so those three can
	 * stay null.
	 */
	private StringTLV skuNameTLV = null;
	protected ListTLV rewardInfoList = null;
	protected ListTLV applicableRewardList = null;
	private StringTLV augmentedDescriptionTLV = null;

	public ViewableMediaSkuThinInfoTLV(Tag tag) {
		super(tag);
	}

	/**
	 * Sums the header and the fixed fields present for this version, which equals the offset at
	 * which pack starts its nested parser. Example: with version 8 but not 15 it is 4 + 57 + 12×4
	 * + 3×8 + 4 + 8 = 145. Without version 8 the subscribable slot drops out, giving 141. Version
	 * 15 adds 4 + 8 + 8 = 20, so 165 when both apply.
	 */
	public int getCommonTLVSize() {
		int ret = 0;
		// 4 is the size of the TLV header
		if(isSupportedVersion(8)) {
			ret = 4 + SKU_ID_LENGTH + SKU_TYPE_LENGTH + COUNT_UNTIL_EXPIRATION_LENGTH + 
			TIME_UNTIL_EXPIRATION_LENGTH + PURCHASABILITY_FLAG_LENGTH + ANNOTATIONS_LENGTH + DOWNLOADABLE_LENGTH +
			SUBSCRIBABLE_LENGTH + PRICE_LENGTH + RUNTIME_LENGTH + VIDEO_FORMAT_TYPE_LENGTH +
			SALES_TYPE_LENGTH + FIRST_PLAY_EXPIRATION_LENGTH + EXPIRATION_ABSOLUTE_LENGTH +
			AVAILABILITY_START_DATA_LENGTH + AVAILABILITY_END_DATA_LENGTH + ASPECT_RATIO_LENGTH +
			DRM_CONTENT_PACKAGE_SIZE_LENGTH;
		} else {
			ret = 4 + SKU_ID_LENGTH + SKU_TYPE_LENGTH + COUNT_UNTIL_EXPIRATION_LENGTH + 
				TIME_UNTIL_EXPIRATION_LENGTH + PURCHASABILITY_FLAG_LENGTH + ANNOTATIONS_LENGTH + DOWNLOADABLE_LENGTH +
				PRICE_LENGTH + RUNTIME_LENGTH + VIDEO_FORMAT_TYPE_LENGTH +
				SALES_TYPE_LENGTH + FIRST_PLAY_EXPIRATION_LENGTH + EXPIRATION_ABSOLUTE_LENGTH +
				AVAILABILITY_START_DATA_LENGTH + AVAILABILITY_END_DATA_LENGTH + ASPECT_RATIO_LENGTH +
				DRM_CONTENT_PACKAGE_SIZE_LENGTH;
		}		
		if(isSupportedVersion(15))
		{
			ret += CHARGE_MODEL_LENGTH + CHARGE_DATE_LENGTH + PLAYABLE_DATE_LENGTH;
		}
		return ret;
	}

	public long getAnnotations() {
		return this.annotations;
	}

	public ListTLV getApplicableRewardList()
	{
		return this.applicableRewardList;
	}

	public long getAspectRatio() {
		return this.aspectRatio;
	}

	public StringTLV getAugmentedDescriptionTLV() {
		return this.augmentedDescriptionTLV;
	}

	public long getAvailabilityEndDate() {
		return this.availabilityEndDate;
	}

	public long getAvailabilityStartDate() {
		return this.availabilityStartDate;
	}

	public long getChargeDate()
	{
		return this.chargeDate;
	}
	public long getChargeModel()
	{
		return this.chargeModel;
	}

	public long getCountUntilExpiration() {
		return this.countUntilExpiration;
	}

	public long getDownloadable() {
		return this.downloadable;
	}

	public long getDrmContentPackageSize() {
		return this.drmContentPackageSize;
	}

	public long getExpirationAbsolute() {
		return this.expirationAbsolute;
	}

	public long getFirstPlayExpiration() {
		return this.firstPlayExpiration;
	}

	/**
	 * Same value as getRuntime.
	 */
	public long getMediaLength() {
		return getRuntime();
	}

	public long getPlayableDate()
	{
		return this.playableDate;
	}
	public long getPrice() {
		return this.price;
	}

	public long getPurchasabilityFlag() {
		return this.purchasabilityFlag;
	}

	public ListTLV getRewardInfoList()
	{
		return this.rewardInfoList;
	}

	public long getRuntime() {
		return this.mediaLength;
	}

	public long getSalesType() {
		return this.salesType;
	}

	public String getSkuId() {
		return this.skuId;
	}

	public StringTLV getSkuNameTLV() {
		return this.skuNameTLV;
	}

	public long getSkuType() {
		return this.skuType;
	}

	public long getSubscribable() {
		return this.subscribable;
	}

	public long getTimeUntilExpiration() {
		return this.timeUntilExpiration;
	}

	public long getVideoFormatType() {
		return this.videoFormatType;
	}

	public long getVideoType() {
		return getVideoFormatType();
	}

	/**
	 * These three flags are constant false here, so toTlvString prints purchasabilityFlag,
	 * annotations and price, labels mediaLength as numOfPages, and shows reserved lines for the
	 * video-only slots.
	 */
	public boolean isComics() {
		return false;
	}

	public boolean isDetailedInfo() {
		return false;
	}

	public boolean isVideo() {
		return false;
	}

	@Override
	public int pack(byte[] segment)
			throws NativeClientException {
		// The base class handles the TLV header; its return value becomes the result of pack
		// unchanged.
		int ret = super.pack(segment);
		// fields start right after the 4-byte TLV header
		int offset = 4;
		
		// The SKU id fills bytes 4 to 60, so skuType starts at 61.
		this.skuId = createString(segment, offset, SKU_ID_LENGTH);
		
		offset += SKU_ID_LENGTH;
		this.skuType = BinaryUtil.getUInt32(segment, offset);
		offset += SKU_TYPE_LENGTH;
		
		this.countUntilExpiration = BinaryUtil.getUInt32(segment, offset);
		offset += COUNT_UNTIL_EXPIRATION_LENGTH;
		
		this.timeUntilExpiration = BinaryUtil.getUInt32(segment, offset);
		offset += TIME_UNTIL_EXPIRATION_LENGTH;
		
		this.purchasabilityFlag = BinaryUtil.getUInt32(segment, offset);
		offset += PURCHASABILITY_FLAG_LENGTH;
		this.annotations = BinaryUtil.getUInt32(segment, offset);
		offset += ANNOTATIONS_LENGTH;
		
		this.downloadable = BinaryUtil.getUInt32(segment, offset);
		offset += DOWNLOADABLE_LENGTH;
		
		// Example: after downloadable the offset is 85. With version 8, subscribable takes 85 to
		// 88 and price starts at 89; otherwise price starts at 85.
		if(super.isSupportedVersion(8))
		{
			this.subscribable = BinaryUtil.getUInt32(segment, offset);
			offset += SUBSCRIBABLE_LENGTH;
		}
		
		this.price = BinaryUtil.getUInt32(segment, offset);
		offset += PRICE_LENGTH;
		
		this.mediaLength = BinaryUtil.getUInt32(segment, offset);
		offset += RUNTIME_LENGTH;
		
		this.videoFormatType = BinaryUtil.getUInt32(segment, offset);
		offset += VIDEO_FORMAT_TYPE_LENGTH;
		
		this.salesType = BinaryUtil.getUInt32(segment, offset);
		offset += SALES_TYPE_LENGTH;
		
		this.firstPlayExpiration = BinaryUtil.getUInt32(segment, offset);
		offset += FIRST_PLAY_EXPIRATION_LENGTH;
		
		// The version-15 block sits between firstPlayExpiration and expirationAbsolute and is read
		// as charge model, then playable date, then charge date.
		if(super.isSupportedVersion(15))
		{
			this.chargeModel = BinaryUtil.getUInt32(segment, offset);
			offset += CHARGE_MODEL_LENGTH;

			this.playableDate = BinaryUtil.getTimestamp(segment, offset);
			offset += PLAYABLE_DATE_LENGTH;

			this.chargeDate = BinaryUtil.getTimestamp(segment, offset);
			offset += CHARGE_DATE_LENGTH;			
		}
		
		this.expirationAbsolute = BinaryUtil.getTimestamp(segment, offset);
		offset += EXPIRATION_ABSOLUTE_LENGTH;
		
		this.availabilityStartDate = BinaryUtil.getTimestamp(segment, offset);
		offset += AVAILABILITY_START_DATA_LENGTH;
		
		this.availabilityEndDate = BinaryUtil.getTimestamp(segment,
				offset);
		offset += AVAILABILITY_END_DATA_LENGTH;
		
		this.aspectRatio = BinaryUtil.getUInt32(segment, offset);
		offset += ASPECT_RATIO_LENGTH;
		
		// Read as a full 64-bit value, unlike the 4-byte unsigned slots above.
		this.drmContentPackageSize = BinaryUtil.getLong64(
				segment,
				offset);
		offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH;

		// Here offset equals getCommonTLVSize() for the same version, so nested parsing begins
		// right after the fixed fields; the nested TLVs are then requested from this one parser in
		// a fixed order.
		TLVParser parser = new TLVParser(segment, offset, this.protocolVersion);
		this.skuNameTLV = ((StringTLV) parser
				.getInstance(Tag.SKU_NAME_TLV));
		// Both lists are optional LIST entries told apart by their element tag; toTlvString checks
		// each for null before printing it.
		this.rewardInfoList = ((ListTLV)parser.getOptionalInstance(Tag.LIST, Tag.REWARD_INFO_TLV));
		this.applicableRewardList = ((ListTLV)parser.getOptionalInstance(Tag.LIST, Tag.APPLICABLE_REWARD_INFO_TLV));
		// Only looked up with version 15; for older versions the field stays null.
		if(super.isSupportedVersion(15))
		{
			this.augmentedDescriptionTLV = ((StringTLV) parser
					.getOptionalInstance(Tag.AUGMENTED_DESCRIPTION_TLV));              
		}
		return ret;
	}

	@Override
	public String toTlvString(int indentCount) {
		// Emits one line per layout slot in the same order pack reads them, printing reserved(0)
		// where the isDetailedInfo or isVideo branch hides a value.
		StringBuilder strBuilder = super.toTlvHeaderString(indentCount);

		String indentStr = super.getIndentStr(indentCount);

		strBuilder.append(indentStr).append(
				("skuId:               " + this.skuId + '\n'));
		strBuilder
				.append(indentStr)
				.append("skuType:             "
						+ this.skuType + '\n');

		strBuilder.append(indentStr).append(
				"countUntilExpiration:"
						+ this.countUntilExpiration + '\n');

		strBuilder.append(indentStr).append(
				"timeUntilExpiration: "
						+ this.timeUntilExpiration + '\n');

		if (isDetailedInfo()) {
			strBuilder.append(indentStr).append(
					"reserved(0):         0\n");

			strBuilder.append(indentStr).append(
					"reserved(0):         0\n");
		} else {
			strBuilder.append(indentStr).append(
					"purchasabilityFlag:  "
							+ this.purchasabilityFlag + '\n');

			// Shows the low 32 bits as a binary string, so annotations of 5 prints as 101.
			strBuilder.append(indentStr).append(
					"annotations:         "
							+ Integer.toBinaryString((int) this.annotations)
							+ '\n');
		}

		strBuilder.append(indentStr).append(
				"downloadable:        " + this.downloadable
						+ '\n');

		if (super.isSupportedVersion(8)) {
			strBuilder.append(indentStr).append(
					"subscribable:        " + this.subscribable
							+ '\n');
		}

		if (isDetailedInfo()) {
			strBuilder.append(indentStr).append(
					"reserved(0):         0\n");
		} else {
			strBuilder.append(indentStr).append(
					"price:               " + this.price
							+ '\n');
		}

		if (isVideo())
			strBuilder.append(indentStr).append(
					"runtime:             "
							+ this.mediaLength + '\n');
		else {
			strBuilder.append(indentStr).append(
					"numOfPages:          "
							+ this.mediaLength + '\n');
		}

		if (isVideo()) {
			strBuilder.append(indentStr).append(
					"videoFormatType(bitmask)   "
							+ Long.toHexString(this.videoFormatType) + '\n');
		} else {
			strBuilder.append(indentStr).append(
					"reserved(0):         0\n");
		}

		strBuilder.append(indentStr).append(
				"salesType:           " + this.salesType
						+ '\n');

		strBuilder.append(indentStr).append(
				"firstPlayExpiration: "
						+ this.firstPlayExpiration + '\n');

		if (super.isSupportedVersion(15)) {
			if (isVideo()) {
				strBuilder.append(indentStr).append(
						"chargeModel:\t" + this.chargeModel + '\n');

				// java.util.Date treats the stored long as milliseconds since the epoch and prints
				// it in the default time zone.
				strBuilder.append(indentStr).append(
						"chargeDate:\t" + new Date(this.chargeDate)
								+ '\n');

				strBuilder.append(indentStr).append(
						"playableDate:\t" + new Date(this.playableDate)
								+ '\n');
			} else {
				strBuilder.append(indentStr).append(
						"reserved(0):         0\n");

				strBuilder.append(indentStr).append(
						"reserved(0):         0\n");

				strBuilder.append(indentStr).append(
						"reserved(0):         0\n");
			}

		}

		strBuilder.append(indentStr).append(
				"expirationAbsolute:  "
						+ new Date(this.expirationAbsolute) + '\n');

		strBuilder.append(indentStr).append(
				"availabilityStartDate:"
						+ new Date(this.availabilityStartDate)
						+ '\n');

		strBuilder.append(indentStr).append(
				"availabilityEndDate: "
						+ new Date(this.availabilityEndDate) + '\n');

		if (isVideo())
			strBuilder.append(indentStr).append(
					"aspectRatio:         " + this.aspectRatio
							+ '\n');
		else {
			strBuilder.append(indentStr).append(
					"reserved(0):         0\n");
		}

		strBuilder.append(indentStr).append(
				"drmContentPackageSize:"
						+ this.drmContentPackageSize + '\n');

		// skuNameTLV is dereferenced without a null check, so this needs pack to have set it.
		strBuilder
				.append(indentStr)
				.append("skuNameTLV:          "
						+ this.skuNameTLV.toTlvString(indentCount + 1)
						+ '\n');
		// The nested dumps below are called with indentCount + 1 after this increment, so for a
		// caller at indent 0 the reward lists render at 2. After the second increment, the
		// augmented description renders at 3.
		indentCount++;
		strBuilder.append(indentStr);
		if(this.rewardInfoList != null)
		{
			strBuilder.append("rewardInfoList: " + this.rewardInfoList.toTlvString(indentCount+1) + '\n');
		}
		if(this.applicableRewardList != null)
		{
			strBuilder.append("applicableRewardList: " + this.applicableRewardList.toTlvString(indentCount+1) + '\n');
		}
		++indentCount;
		if(this.augmentedDescriptionTLV != null)
		{
			strBuilder.append("augmentedDescriptionTLV: " + this.augmentedDescriptionTLV.toTlvString(indentCount + 1));
		}
		return strBuilder.toString();
	}
}
