package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;
import java.util.List;

/**
 * Holds the fixed-width fields of a media SKU record, followed by nested TLVs. isVideo, isComics
 * and isGame decide which nested elements pack reads and how toTlvString labels the shared slots.
 * In this class all three return false.
 */
public class VoucherSkuViewableMediaSubInfoTLV extends TLV {

  public static final int ANNOTATIONS_LENGTH = 4;

  public static final int ASPECT_RATIO_LENGTH = 4;

  public static final int AVAILABILITY_END_DATA_LENGTH = 8;

  public static final int AVAILABILITY_START_DATA_LENGTH = 8;

  public static final int COUNT_UNTIL_EXPIRATION_LENGTH = 4;

  public static final int DOWNLOADABLE_LENGTH = 4;

  public static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH = 8;

  public static final int EXPIRATION_ABSOLUTE_LENGTH = 8;

  public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;

  public static final int HD_AVAILABILITY_LENGTH = 4;

  public static final int ORIGINAL_RELEASE_YEAR_LENGTH = 4;

  public static final int PRICE_LENGTH = 4;

  public static final int PURCHASABILITY_FLAG_LENGTH = 4;

  public static final int RUNTIME_LENGTH = 4;

  public static final int SALES_TYPE_LENGTH = 4;

  public static final int TIME_UNTIL_EXPIRATION_LENGTH = 4;

  public static final int VIDEO_SKU_TYPE_LENGTH = 4;

  public static final int VIDEO_TYPE_LENGTH = 4;

  private long originalReleaseYear = 0;

  private long videoType = 0;

  private long hdAvailability = 0;

  private long countUntilExpiration = 0;

  private long timeUntilExpiration = 0;

  private long purchasabilityFlag = 0;

  private long annotations = 0;

  private long downloadable = 0;

  private long price = 0;

  /**
   * Filled from the RUNTIME_LENGTH slot. toTlvString prints it as runtime for video and as
   * numberOfPages for comics.
   */
  private long mediaLength = 0;

  private long videoSkuType = 0;

  private long salesType = 0;

  private long firstPlayExpiration = 0;

  private long expirationAbsolute = 0;

  private long availabilityStartDate = 0;

  private long availabilityEndDate = 0;

  private long aspectRatio = 0;

  private long drmContentPackageSize = 0;

  private StringTLV previewUrlTVL = null;

  private ListTLV genreList = null;

  private ListTLV castList = null;

  private ListTLV crewList = null;

  private StringTLV productionCompany = null;

  private TvInfoTLV tvInfo = null;

  private ComicsInfoTLV comicInfo = null;

  private StringTLV copyRightNotice = null;

  private StringTLV resolutionTLV = null;

  private ListTLV previewUrlList = null;

  private ListTLV audioLanguageList = null;

  private ListTLV subtitleLanguageList = null;

  private ListTLV videoSkuEntitlementInfoList = null;

  private ListTLV comicSkuEntitlementInfoList = null;

  private ListTLV gameSkuEntitlementInfoList = null;

  /**
   * Creates a new instance. Constructor.
   *
   * @param tag
   *          the TLV type
   */
  public VoucherSkuViewableMediaSubInfoTLV(final Tag tag) {
    super(tag);
  }

  /**
   * Gets the aspect ratio.
   *
   * @return the aspect ratio
   */
  public long getAspectRatio() {
    return aspectRatio;
  }

  /**
   * Gets the TLV of audio language.
   *
   * @return the TLV of audio language.
   */
  public ListTLV getAudioLanguageTLV() {
    return audioLanguageList;
  }

  /**
   * Gets the availability end date.
   *
   * @return the availability end date
   */
  public long getAvailabilityEndDate() {
    return availabilityEndDate;
  }

  /**
   * Gets the availability start date.
   *
   * @return the availability start date
   */
  public long getAvailabilityStartDate() {
    return availabilityStartDate;
  }

  /**
   * Gets the TLV list of cast.
   *
   * @return the TLV list of cast
   */
  public ListTLV getCastList() {
    return castList;
  }

  /**
   * Gets the comic info.
   *
   * @return the comic info
   */
  public ComicsInfoTLV getComicInfo() {
    return comicInfo;
  }

  /**
   * Gets the TLV of comic sku entitlement info.
   *
   * @return the comic sku entitlement info TLV
   */
  public ListTLV getComicSkuEntitlementInfoList() {
    return comicSkuEntitlementInfoList;
  }

  /**
   * Gets the TLV of copyright notice.
   *
   * @return the TLV of copyright notice
   */
  public StringTLV getCopyRightNotice() {
    return copyRightNotice;
  }

  /**
   * Gets the count until expiration.
   *
   * @return the count until expiration
   */
  public long getCountUntilExpiration() {
    return countUntilExpiration;
  }

  /**
   * Gets the TLV list of crew.
   *
   * @return the TLV list of crew
   */
  public ListTLV getCrewList() {
    return crewList;
  }

  /**
   * Gets the downloadable.
   *
   * @return the downloadable
   */
  public long getDownloadable() {
    return downloadable;
  }

  /**
   * Gets the drm content package size.
   *
   * @return the drm content package size
   */
  public long getDrmContentPackageSize() {
    return drmContentPackageSize;
  }

  /**
   * Gets the expiration from absolute time.
   *
   * @return the expiration in absolute time
   */
  public long getExpirationAbsolute() {
    return expirationAbsolute;
  }

  /**
   * Gets the first play expiration.
   *
   * @return the first play expiration
   */
  public long getFirstPlayExpiration() {
    return firstPlayExpiration;
  }

  /**
   * Gets the TLV of game sku entitlement info.
   *
   * @return the game sku entitlement info TLV
   */
  public ListTLV getGameSkuEntitlementInfoList() {
    return gameSkuEntitlementInfoList;
  }

  /**
   * Gets the TLV of genre list.
   *
   * @return the TLV of genre list
   */
  public ListTLV getGenreList() {
    return genreList;
  }

  /**
   * Gets the HD availability.
   *
   * @return the the HD availability
   */
  public long getHdAvailability() {
    return hdAvailability;
  }

  /**
   * Gets the media length.
   *
   * @return the media length
   */
  public long getMediaLength() {
    return mediaLength;
  }

  /**
   * Gets the original release year.
   *
   * @return the original release year
   */
  public long getOriginalReleaseYear() {
    return originalReleaseYear;
  }

  /**
   * Gets the TLV list of preview URLs.
   *
   * @return the TLV list of preview URLs
   */
  public ListTLV getPreviewUrlList() {
    return previewUrlList;
  }

  /**
   * Gets the TLV of preview URL.
   *
   * @return the TLV of preview URL
   */
  public StringTLV getPreviewUrlTVL() {
    return previewUrlTVL;
  }

  /**
   * Gets the price.
   *
   * @return the price
   */
  public long getPrice() {
    return price;
  }

  /**
   * Gets the production company.
   *
   * @return the production company
   */
  public StringTLV getProductionCompany() {
    return productionCompany;
  }

  /**
   * Gets the purchasability flag.
   *
   * @return the purchasability flag
   */
  public long getPurchasabilityFlag() {
    return purchasabilityFlag;
  }

  /**
   * Gets the TLV of resolution.
   *
   * @return the TLV of resolution
   */
  public StringTLV getResolutionTLV() {
    return resolutionTLV;
  }

  /**
   * Gets the runtime.
   *
   * @return the runtime
   */
  public long getRuntime() {
    // Returns the same value as getMediaLength, because there is no separate runtime field.
    return getMediaLength();
  }

  /**
   * Gets the sales type.
   *
   * @return the sales type
   */
  public long getSalesType() {
    return salesType;
  }

  /**
   * Gets the subtitle language list TLV.
   *
   * @return the subtitle language list TLV
   */
  public ListTLV getSubtitleLanguageTLV() {
    return subtitleLanguageList;
  }

  /**
   * Gets the time until expiration.
   *
   * @return the time until expiration
   */
  public long getTimeUntilExpiration() {
    return timeUntilExpiration;
  }

  /**
   * Gets the TLV of TV info.
   *
   * @return the TLV of TV info
   */
  public TvInfoTLV getTvInfoTLV() {
    return tvInfo;
  }

  /**
   * Gets the TLV of video sku entitlement info.
   *
   * @return the TLV of video sku entitlement info
   */
  public ListTLV getVideoSkuEntitlementInfoTLV() {
    return videoSkuEntitlementInfoList;
  }

  /**
   * Gets the video sku type.
   *
   * @return the video sku type
   */
  public long getVideoSkuType() {
    return videoSkuType;
  }

  /**
   * Gets the video type.
   *
   * @return the video type
   */
  public long getVideoType() {
    return videoType;
  }

  /**
   * Checks if is comics.
   *
   * @return true, if is comics
   */
  public boolean isComics() {
    return false;
  }

  /**
   * Checks if is game.
   *
   * @return true, if is game
   */
  public boolean isGame() {
    return false;
  }

  /**
   * Checks if is video.
   *
   * @return true, if is video
   */
  public boolean isVideo() {
    return false;
  }

  /**
   * Converts byte data to class members.
   *
   * @param data
   *          the byte buffer
   * @return the result of the base class pack
   * @throws NativeClientException
   *           the native client exception
   */
  @Override
  public int pack(final byte[] data) throws NativeClientException {
    // The fixed block below is read at absolute offsets and reaches byte index 75 before the
    // nested TLVs start.
    int result = super.pack(data);
    // fields start at offset 4; the HD availability slot is skipped over even when it is not read
    int cur = 4;
    this.originalReleaseYear = BinaryUtil.getUInt32(data, cur);
    cur += ORIGINAL_RELEASE_YEAR_LENGTH;
    this.videoType = BinaryUtil.getUInt32(data, cur);
    cur += VIDEO_TYPE_LENGTH;
    // When isSupportedVersion(12) is true, the slot is not read. hdAvailability then keeps its
    // current value, which is 0 unless setHdAvailability changed it.
    if (!isSupportedVersion(12)) {
      this.hdAvailability = BinaryUtil.getUInt32(data, cur);
    }
    cur += HD_AVAILABILITY_LENGTH;
    this.countUntilExpiration = BinaryUtil.getUInt32(data, cur);
    cur += COUNT_UNTIL_EXPIRATION_LENGTH;
    this.timeUntilExpiration = BinaryUtil.getUInt32(data, cur);
    cur += TIME_UNTIL_EXPIRATION_LENGTH;
    this.mediaLength = BinaryUtil.getUInt32(data, cur);
    cur += RUNTIME_LENGTH;
    this.videoSkuType = BinaryUtil.getUInt32(data, cur);
    cur += VIDEO_SKU_TYPE_LENGTH;
    this.salesType = BinaryUtil.getUInt32(data, cur);
    cur += SALES_TYPE_LENGTH;
    this.firstPlayExpiration = BinaryUtil.getUInt32(data, cur);
    cur += FIRST_PLAY_EXPIRATION_LENGTH;
    // These three timestamps are 8 bytes each, unlike the 4-byte fields before them.
    this.expirationAbsolute = BinaryUtil.getTimestamp(data, cur);
    cur += EXPIRATION_ABSOLUTE_LENGTH;
    this.availabilityStartDate = BinaryUtil.getTimestamp(data, cur);
    cur += AVAILABILITY_START_DATA_LENGTH;
    this.availabilityEndDate = BinaryUtil.getTimestamp(data, cur);
    cur += AVAILABILITY_END_DATA_LENGTH;
    this.aspectRatio = BinaryUtil.getUInt32(data, cur);
    cur += ASPECT_RATIO_LENGTH;
    this.drmContentPackageSize = BinaryUtil.getLong64(data, cur);
    cur += DRM_CONTENT_PACKAGE_SIZE_LENGTH;

    // Nested TLVs begin right after the fixed block. The start offset 4 plus nine 4-byte fields
    // gives 40. The three 8-byte timestamps bring it to 64, the aspect ratio to 68, and the 8-byte
    // package size to 76.
    TLVParser parser = new TLVParser(data, cur, this.protocolVersion);

    if (isVideo()) {
      this.previewUrlTVL = (StringTLV) parser.getInstance(Tag.PREVIEW_URL_TLV);
    }

    if (isVideo() || isComics()) {
      this.productionCompany = (StringTLV) parser.getInstance(Tag.PRODUCTION_COMPANY_TLV);
    }

    if (isVideo()) {
      this.tvInfo = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
    }
    else if (isComics()) {
      this.comicInfo = (ComicsInfoTLV) parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
    }

    this.copyRightNotice = (StringTLV) parser.getOptionalInstance(Tag.COPY_RIGHT_NOTICE_TLV);

    this.resolutionTLV = (StringTLV) parser.getOptionalInstance(Tag.RESOLUTION_TLV);

    // The raw List cast only relabels the element type. Each element is cast to ListTLV as the
    // loop takes it, so any other TLV type under Tag.LIST throws ClassCastException here.
    for (ListTLV listTLV : (List<ListTLV>) (List) parser.getInstances(Tag.LIST)) {
      // Lists are told apart by their inner tag. If two lists share an inner tag, the later one
      // wins, and lists with any other inner tag are dropped.
      if (listTLV.getInnerTag() == Tag.GENRE_TLV) {
        this.genreList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.CAST_TLV) {
        this.castList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.CREW_TLV) {
        this.crewList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.AUDIO_LANGUAGE_TLV) {
        this.audioLanguageList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.SUBTITLE_LANGUAGE_TLV) {
        this.subtitleLanguageList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.VIDEO_SKU_ENTITLEMENT_INFO_TLV) {
        this.videoSkuEntitlementInfoList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.PREVIEW_URL_TLV) {
        this.previewUrlList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.COMIC_SKU_ENTITLEMENT_INFO_TLV) {
        this.comicSkuEntitlementInfoList = listTLV;
      }
      else if (listTLV.getInnerTag() == Tag.GAME_SKU_ENTITLEMENT_INFO_TLV) {
        this.gameSkuEntitlementInfoList = listTLV;
      }
    }

    return result;
  }

  /**
   * Sets the HD availability.
   *
   * @param hdAvailability
   *          the new HD availability
   */
  public void setHdAvailability(final long hdAvailability) {
    this.hdAvailability = hdAvailability;
  }

  /**
   * Sets the original release year.
   *
   * @param originalReleaseYear
   *          the new original release year
   */
  public void setOriginalReleaseYear(final long originalReleaseYear) {
    this.originalReleaseYear = originalReleaseYear;
  }

  /**
   * Sets the preview url tvl.
   *
   * @param previewUrlTVL
   *          the new preview url tvl
   */
  public void setPreviewUrlTVL(final StringTLV previewUrlTVL) {
    this.previewUrlTVL = previewUrlTVL;
  }

  /**
   * Converts data in object to printable string.
   *
   * @return readable data
   */
  @Override
  public String toTlvString(final int indent) {
    // genreList, castList, crewList, audioLanguageList and subtitleLanguageList are dereferenced
    // without null checks, so pack must have found a list for each one first. For video and comics
    // the same applies to previewUrlTVL, productionCompany and the entitlement list matching the
    // kind.
    StringBuilder buf = super.toTlvHeaderString(indent);
    String indentStr = super.getIndentStr(indent);
    buf.append(indentStr).append("originalReleaseYear:        " + this.originalReleaseYear + "\n");
    buf.append(indentStr);
    if (isVideo()) {
      buf.append("videoContentType:           " + this.videoType + "\n");
    }
    else {
      buf.append("reserved(0):                " + this.videoType + "\n");
    }
    buf.append(indentStr);
    // Mirrors pack: the HD slot is printed only when pack would read it. For video it is labelled
    // reserved once isSupportedVersion(8) is true.
    if (!isSupportedVersion(12)) {
      if (isVideo()) {
        if (isSupportedVersion(8)) {
          buf.append("reserved(0):                " + this.hdAvailability + "\n");
        }
        else {
          buf.append("HDAvailability:             " + this.hdAvailability + "\n");
        }
      }
      else {
        buf.append("reserved(0):                " + this.hdAvailability + "\n");
      }
    }
    buf.append(indentStr).append("countUntilExpiration:       " + this.countUntilExpiration + "\n");
    buf.append(indentStr).append("timeUntilExpiration:        " + this.timeUntilExpiration + "\n");
    buf.append(indentStr).append("purchasabilityFlag:         " + this.purchasabilityFlag + "\n");
    // Only the low 32 bits are shown, in binary and without leading zeros, so 5 prints as 101.
    buf.append(indentStr).append("annotations:                " + Integer.toBinaryString((int) this.annotations) + "\n");
    buf.append(indentStr).append("downloadable:               " + this.downloadable + "\n");
    buf.append(indentStr).append("price:                      " + this.price + "\n");
    buf.append(indentStr);
    if (isVideo()) {
      buf.append("runtime:                    " + this.mediaLength + "\n");
    }
    else if (isComics()) {
      buf.append("numberOfPages:              " + this.mediaLength + "\n");
    }
    buf.append(indentStr);
    if (isVideo()) {
      buf.append("videoSkuType:               " + this.videoSkuType + "\n");
    }
    else {
      buf.append("reserved(0):                " + this.videoSkuType + "\n");
    }
    buf.append(indentStr).append("salesType:                  " + this.salesType + "\n");
    buf.append(indentStr).append("firstPlayExpiration:        " + this.firstPlayExpiration + "\n");
    // Date treats the value as milliseconds since the epoch, so 0 prints as the epoch start.
    buf.append(indentStr).append("expirationAbsolute:         " + new Date(this.expirationAbsolute) + "\n");
    buf.append(indentStr).append("availabilityStartDate:      " + new Date(this.availabilityStartDate) + "\n");
    buf.append(indentStr).append("availabilityEndDate:        " + new Date(this.availabilityEndDate) + "\n");
    buf.append(indentStr);
    if (isVideo()) {
      buf.append("aspectRatio:                " + this.aspectRatio + "\n");
    }
    else {
      buf.append("reserved(0):                " + this.aspectRatio + "\n");
    }
    buf.append(indentStr).append("drmContentPackageSize:      " + this.drmContentPackageSize + "\n");
    buf.append(indentStr);
    // Most children nest one level deeper. The language and entitlement lists below nest two
    // levels deeper.
    int depth = indent + 1;
    if (isVideo()) {
      buf.append("previewUrlTVL:              " + this.previewUrlTVL.toTlvString(depth) + "\n");
    }
    buf.append(indentStr).append("genreList:                  " + this.genreList.toTlvString(depth) + "\n");
    buf.append(indentStr).append("castList:                   " + this.castList.toTlvString(depth) + "\n");
    buf.append(indentStr).append("crewList:                   " + this.crewList.toTlvString(depth) + "\n");
    buf.append(indentStr);
    if (isVideo() || isComics()) {
      buf.append("productionCompany:          " + this.productionCompany.toTlvString(depth) + "\n");
    }
    if (this.tvInfo != null) {
      buf.append(indentStr).append("tvInfoTLV:                  " + this.tvInfo.toTlvString(depth) + "\n");
    }
    if (this.comicInfo != null) {
      buf.append(indentStr).append("comicInfoTLV:               " + this.comicInfo.toTlvString(depth) + "\n");
    }
    if (this.copyRightNotice != null) {
      buf.append(indentStr).append("copyRightNotice:            " + this.copyRightNotice.toTlvString(depth) + "\n");
    }
    if (this.resolutionTLV != null) {
      buf.append(indentStr).append("resolutionTLV:              " + this.resolutionTLV.toTlvString(depth) + "\n");
    }
    if (this.previewUrlList != null) {
      buf.append(indentStr).append("previewUrlList:             " + this.previewUrlList.toTlvString(depth) + "\n");
    }
    depth = indent + 2;
    buf.append(indentStr).append("audioLanguageList:          " + this.audioLanguageList.toTlvString(depth) + "\n");
    buf.append(indentStr).append("subtitleLanguageList:       " + this.subtitleLanguageList.toTlvString(depth) + "\n");
    buf.append(indentStr);
    if (isVideo()) {
      buf.append("videoSkuEntitlementInfoList:")
              .append(this.videoSkuEntitlementInfoList.toTlvString(depth)).append("\n");
    }
    else if (isComics()) {
      buf.append("comicSkuEntitlementInfoList:")
              .append(this.comicSkuEntitlementInfoList.toTlvString(depth)).append("\n");
    }
    else if (isGame()) {
      buf.append("gameSkuEntitlementInfoList:")
              .append(this.gameSkuEntitlementInfoList.toTlvString(depth)).append("\n");
    }

    return buf.toString();
  }
}
