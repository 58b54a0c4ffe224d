/*
 * Decodes a DRM content record from a byte buffer into fields and renders it as indented text.
 * pack first passes the buffer to the base TLV. It then reads a fixed-width header from offset 4
 * in one strict order, with the version checks for 5, 11 and 15 each adding fields. Finally it
 * walks the remaining bytes with a TLVParser to collect six required string TLVs and several
 * optional nested ones. toTlvString prints the same fields with similar version checks and must
 * run after pack has filled the required children.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class DrmContentInfoTLV extends TLV {
    /**
     * Byte widths of the header fields, in the order pack reads them; changing any width shifts
     * every later offset, including where the nested TLVs begin.
     */
    public static final int CONTENT_ID_LENGTH = 49;
    public static final int DRM_TYPE_LENGTH = 4;
    public static final int DRM_CONTENT_TYPE_LENGTH = 4;
    public static final int PLATFORM_IDS_LENGTH = 4;
    public static final int PACKAGE_SIZE_LENGTH = 8;
    public static final int BEGIN_DATE_LENGTH = 8;
    public static final int END_DATE_LENGTH = 8;
    public static final int IS_DOWNLOADABLE_LENGTH = 4;
    public static final int RELEASE_DATE_LENGTH = 8;
    public static final int GRACE_PERIOD_LENGTH = 8;
    public static final int ACTIVATION_TYPE_LENGTH = 4;
    public static final int DOWNLOADABLE_DATE_LENTGH = 8;
    public static final int DOWNLOADABLE_STATUS_LENGTH = 4;
    public static final int AUTO_DOWNLOAD_LENGTH = 4;

    private String contentId = null;
    private long drmType = 0;
    private long drmContentType = 0;
    private long platformIds = 0;
    private long packageSize = 0;
    private Date beginDate = null;
    private Date endDate = null;
    private long isDownloadble = 0;
    private Date releaseDate = null;
    private long gracePeriod;
    private long activationType = 0;
    private Date downloadableDate = null;
    /**
     * These two start at -1 rather than 0, so a record whose version-15 check failed can be told
     * apart from one that decoded a zero.
     */
    private long downloadableStatus = -1;
    private long autoDownload = -1;

    /**
     * Nested TLVs taken from the bytes after the fixed header; the first six are fetched as
     * required, while sub-infos, productId and rewardList are optional and may stay null.
     */
    private StringTLV localLibraryPath1TLV = null;
    private StringTLV localLibraryPath2TLV = null;
    private StringTLV spName = null;
    private StringTLV titleName = null;
    private StringTLV imageUrl = null;
    private StringTLV contentUrl = null;
    private VideoDrmContentSubInfoTLV videoSubInfo = null;
    private ComicDrmContentSubInfoTLV comicSubInfo = null;
    private GameDrmContentSubInfoTLV gameSubInfo;
    private StringTLV productId = null;
    private ListTLV rewardList;


    /**
     * Uses Tag.DRM_CONTENT_TYPE, the same tag EntitlementTLV asks its parser for when it looks for
     * an embedded content record.
     */
    public DrmContentInfoTLV() {
        this(Tag.DRM_CONTENT_TYPE);
    }

    /**
     * Lets the same layout be decoded under a different tag.
     */
    public DrmContentInfoTLV(Tag ticketTag) {
        super(ticketTag);
    }

    public long getActivationType() {
        return activationType;
    }

    public long getAutoDownload() {
        return autoDownload;
    }

    /**
     * @return the beginDate
     */
    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * @return the comicSubInfo
     */
    public ComicDrmContentSubInfoTLV getComicSubInfo() {
        return comicSubInfo;
    }

    /**
     * @return the contentId
     */
    public String getContentId() {
        return contentId;
    }

    public StringTLV getContentUrl() {
        return contentUrl;
    }

    /**
     * @return the downloadableDate
     */
    public Date getDownloadableDate() {
        return downloadableDate;
    }

    public long getDownloadableStatus() {
        return downloadableStatus;
    }

    /**
     * @return the drmContentType
     */
    public long getDrmContentType() {
        return drmContentType;
    }

    /**
     * @return the drmType
     */
    public long getDrmType() {
        return drmType;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    public GameDrmContentSubInfoTLV getGameSubInfo() {
        return gameSubInfo;
    }

    public long getGracePeriod() {
        return gracePeriod;
    }

    /**
     * @return the imageUrl
     */
    public StringTLV getImageUrl() {
        return imageUrl;
    }

    /**
     * @return the isDownloadble
     */
    public long getIsDownloadble() {
        return isDownloadble;
    }

    /**
     * @return the localLibraryPath1TLV
     */
    public StringTLV getLocalLibraryPath1TLV() {
        return localLibraryPath1TLV;
    }

    /**
     * @return the localLibraryPath2TLV
     */
    public StringTLV getLocalLibraryPath2TLV() {
        return localLibraryPath2TLV;
    }

    /**
     * @return the packageSize
     */
    public long getPackageSize() {
        return packageSize;
    }

    /**
     * @return the platformIds
     */
    public long getPlatformIds() {
        return platformIds;
    }

    public StringTLV getProductId() {
        return productId;
    }

    /**
     * @return the releaseDate
     */
    public Date getReleaseDate() {
        return releaseDate;
    }

    public ListTLV getRewardList() {
        return rewardList;
    }

    /**
     * @return the spName
     */
    public StringTLV getSpName() {
        return spName;
    }

    /**
     * @return the titleName
     */
    public StringTLV getTitleName() {
        return titleName;
    }

    /**
     * @return the videoSubInfo
     */
    public VideoDrmContentSubInfoTLV getVideoSubInfo() {
        return videoSubInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     */
    @Override
    public int pack(byte[] buf) throws NativeClientException {
        // The base class processes the buffer first, and its return value is passed back unchanged
        // as this method's result.
        int result = super.pack(buf);
        // Fields start at byte offset 4 of the buffer
        int pos = 4;
        // contentId is a fixed region from offset 4 to 52, so the next field always starts at 53
        // however long the decoded text is.
        this.contentId = super.createString(buf, pos, CONTENT_ID_LENGTH);
        pos += CONTENT_ID_LENGTH;
        this.drmType = BinaryUtil.getUInt32(buf, pos);
        pos += DRM_TYPE_LENGTH;
        this.drmContentType = BinaryUtil.getUInt32(buf, pos);
        pos += DRM_CONTENT_TYPE_LENGTH;
        this.platformIds = BinaryUtil.getUInt32(buf, pos);
        pos += PLATFORM_IDS_LENGTH;
        // Up to here the 4-byte fields sit at 53, 57 and 61; packageSize is the first 8-byte
        // field, at 65 to 72.
        this.packageSize = BinaryUtil.getLong64(buf, pos);
        pos += PACKAGE_SIZE_LENGTH;
        // Each timestamp goes through the Date constructor that takes milliseconds since the
        // epoch; the three dates sit at offsets 73, 81 and 93, with isDownloadble at 89.
        this.beginDate = new Date(BinaryUtil.getTimestamp(buf, pos));
        pos += BEGIN_DATE_LENGTH;
        this.endDate = new Date(BinaryUtil.getTimestamp(buf, pos));
        pos += END_DATE_LENGTH;
        this.isDownloadble = BinaryUtil.getUInt32(buf, pos);
        pos += IS_DOWNLOADABLE_LENGTH;
        this.releaseDate = new Date(BinaryUtil.getTimestamp(buf, pos));
        pos += RELEASE_DATE_LENGTH;

        // Each version block advances pos only when its check passes, so after releaseDate pos is
        // 101 and becomes 109 if the version-5 check passes.
        if (super.isSupportedVersion(5)) {
            this.gracePeriod = BinaryUtil.getLong64(buf, pos);
            pos += GRACE_PERIOD_LENGTH;
        }
        // With checks 5 and 11 both passing, activationType occupies 109 to 112 and pos ends at
        // 113; if 5 fails but 11 passes, it is read at 101 instead.
        if (super.isSupportedVersion(11)) {
            this.activationType = BinaryUtil.getUInt32(buf, pos);
            pos += ACTIVATION_TYPE_LENGTH;
        }

        // The three version-15 fields take 16 bytes together; with every check passing, pos
        // reaches 129 before the nested TLVs, against 101 when none pass.
        if (super.isSupportedVersion(15)) {
            this.downloadableDate = new Date(BinaryUtil.getTimestamp(buf, pos));
            pos += DOWNLOADABLE_DATE_LENTGH;
            this.downloadableStatus = BinaryUtil.getUInt32(buf, pos);
            pos += DOWNLOADABLE_STATUS_LENGTH;
            this.autoDownload = BinaryUtil.getUInt32(buf, pos);
            pos += AUTO_DOWNLOAD_LENGTH;
        }

        // The parser starts right after the last fixed field read and is given this record's
        // protocol version.
        TLVParser parser = new TLVParser(buf, pos, super.protocolVersion);

        // These six are fetched with getInstance, and toTlvString dereferences them without null
        // checks, so pack must have run before printing.
        this.localLibraryPath1TLV = (StringTLV) parser.getInstance(Tag.LOCAL_LIBRARY_PATH_1_TLV);
        this.localLibraryPath2TLV = (StringTLV) parser.getInstance(Tag.LOCAL_LIBRARY_PATH_2_TLV);
        this.spName = (StringTLV) parser.getInstance(Tag.SP_NAME_TLV);
        this.titleName = (StringTLV) parser.getInstance(Tag.TITLE_NAME);
        this.imageUrl = (StringTLV) parser.getInstance(Tag.IMAGE_URL_TLV);
        this.contentUrl = (StringTLV) parser.getInstance(Tag.CONTENT_URL_TLV);
        // The sub-infos and productId are fetched as optional; toTlvString checks each for null
        // before printing it.
        this.videoSubInfo = (VideoDrmContentSubInfoTLV) parser.getOptionalInstance(Tag.VIDEO_DRM_CONTENT_SUB_INFO_TLV);
        this.comicSubInfo = (ComicDrmContentSubInfoTLV) parser.getOptionalInstance(Tag.COMIC_DRM_CONTENT_SUB_INFO_TLV);
        this.gameSubInfo = (GameDrmContentSubInfoTLV) parser.getOptionalInstance(Tag.GAME_DRM_CONTENT_SUB_INFO_TLV);
        this.productId = (StringTLV) parser.getOptionalInstance(Tag.PRODUCT_ID_TLV);

        // rewardList is looked up under the generic Tag.LIST and only when the version-5 check
        // passes; otherwise it keeps its previous value, null on a fresh instance.
        if (super.isSupportedVersion(5)) {
            this.rewardList = (ListTLV) parser.getOptionalInstance(Tag.LIST);
        }

        return result;
    }

    /**
     * @param comicSubInfo
     *            the comicSubInfo to set
     */
    public void setComicSubInfo(ComicDrmContentSubInfoTLV comicSubInfo) {
        this.comicSubInfo = comicSubInfo;
    }

    public void setProductId(StringTLV productId2) {
        this.productId = productId2;
    }

    /**
     * @param videoSubInfo
     *            the videoSubInfo to set
     */
    public void setVideoSubInfo(VideoDrmContentSubInfoTLV videoSubInfo) {
        this.videoSubInfo = videoSubInfo;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.draratro.snei.np.nativeclient.tlv.TLV#toTlvString(int)
     */
    @Override
    public String toTlvString(int nestLevel) {
        // space is computed once from the incoming nestLevel and is used as the label indent for
        // every line, including the children below.
        StringBuilder result = super.toTlvHeaderString(nestLevel);
        String space = super.getIndentStr(nestLevel);

        result.append(space).append("contentId           " + this.contentId
                + "\n");
        result.append(space).append("drmType             " + this.drmType + "\n");
        result.append(space).append("drmContentType      " + this.drmContentType
                + "\n");
        // platformIds is printed in hexadecimal without a prefix, so a value of 255 appears as ff.
        result.append(space).append("platformIds         "
                + Long.toHexString(this.platformIds) + "\n");
        result.append(space).append("packageSize         " + this.packageSize
                + "\n");
        result.append(space).append("beginDate           " + this.beginDate
                + "\n");
        result.append(space).append("endDate             " + this.endDate + "\n");
        result.append(space).append("isDownloadble       " + this.isDownloadble
                + "\n");
        result.append(space).append("releaseDate         " + this.releaseDate
                + "\n");

        if (isSupportedVersion(5)) {
            result.append(space).append("gracePeriod         " + this.gracePeriod
                    + "\n");
        }

        if (super.isSupportedVersion(12)) {
            result.append(space).append("activationType          "
                    + this.activationType + "\n");
        }

        if (super.isSupportedVersion(15)) {
            result.append(space).append("downloadableDate\t\t\t"
                    + this.downloadableDate + "\n");
            result.append(space).append("downloadableStatus\t\t\t"
                    + this.downloadableStatus + "\n");
            result.append(space).append("autoDownload\t\t\t\t"
                    + this.autoDownload + "\n");
        }

        // From here the children are rendered one level deeper than this record's own fields,
        // while the labels keep the outer indent.
        nestLevel++;

        // Each child's own toTlvString output is concatenated right after its label, followed by a
        // newline.
        result.append(space).append("localLibraryPath1TLV"
                + this.localLibraryPath1TLV.toTlvString(nestLevel) + "\n");
        result.append(space).append("localLibraryPath2TLV"
                + this.localLibraryPath2TLV.toTlvString(nestLevel) + "\n");
        result.append(space).append("spName              "
                + this.spName.toTlvString(nestLevel) + "\n");
        result.append(space).append("titleName           "
                + this.titleName.toTlvString(nestLevel) + "\n");
        result.append(space).append("imageUrl            "
                + this.imageUrl.toTlvString(nestLevel) + "\n");
        result.append(space).append("contentUrl          "
                + this.contentUrl.toTlvString(nestLevel) + "\n");

        // The pre-increment raises nestLevel again for each sub-info that is present. Starting
        // from 0 with all three present, video prints at 2, comic at 3 and game at 4. productId
        // then uses 4 and rewardList uses 5.
        if (this.videoSubInfo != null) {
            result.append(space).append("videoDrmSubInfo:    "
                    + this.videoSubInfo.toTlvString(++nestLevel) + "\n");
        }

        if (this.comicSubInfo != null) {
            result.append(space).append("comicDrmSubInfo:    "
                    + this.comicSubInfo.toTlvString(++nestLevel) + "\n");
        }

        if (this.gameSubInfo != null) {
            result.append(space).append("gameDrmSubInfo:    "
                    + this.gameSubInfo.toTlvString(++nestLevel) + "\n");
        }

        // When productId is absent, the string concatenation prints the literal text null.
        result.append(space).append("productId           "
                + (this.productId != null ? this.productId.toTlvString(nestLevel) : null) + "\n");
        // This indent is appended whether or not a rewardList line follows, so without a reward
        // list the output ends in spaces.
        result.append(space);

        if (isSupportedVersion(5) && (rewardList != null)) {
            result.append("rewardList              "
                    + this.rewardList.toTlvString(++nestLevel) + "\n");
        }

        return result.toString();
    }

}
