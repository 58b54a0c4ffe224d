/*
 * Immutable, Parcelable description of one piece of content: title, image, size, duration, sales
 * type, expirations, flags, TV info, product ID and per-DRM-type assets. A Builder is created with
 * the required values and the device's platform ID, then putAssetInfo adds assets keyed by DRM
 * type, keeping only those whose platform bits match. build() stores the asset map and fixes
 * download and ABS availability from it once; the getters for content ID, file ID and content URL
 * return null unless the matching availability flag is true. copyAndUpdateExpiration and the
 * Parcel round trip carry those flags over without recomputing them.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.vu.vuplugin.device.DeviceCapabilityChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * コンテンツのメタデータクラス
 */
public final class VUContentMetadata implements Parcelable {
    public static final int DEFINITION_HD = 2;
    public static final int DEFINITION_SD = 1;
    public static final int SALES_TYPE_OWN = 2;
    public static final int SALES_TYPE_RENT = 1;

    /**
     * ダウンロードコンテンツ作成時のドメインを表すタイプ
     */
    public static final long DRM_TYPE_VIDEO_SD        = 6L;
    /**
     * Asset key that decides ABS availability; DRM_TYPE_VIDEO_SD above is the key that decides
     * download availability.
     */
    public static final long DRM_TYPE_MPEG_DASH_SD    = 16L;

    /**
     * コンテンツ情報（タイトル、イメージURL、サイズ、再生時間、販売形態, 有効期限）を格納する変数
     */
    private final String mTitle;
    private final String mImageUrl;
    private final long   mSize;
    private final long   mDurationInSec;
    private final long   mSalesType;
    private final long   mExpiration;

    /***
     * 初回再生の有効期限
     ***/
    private final long   mFirstPlayExpiration;

    /**
     * コンテンツのContentId, FileId等を保持する変数
     */
    private final Map<Long, AssetInfo> mAssetMap;

    /***
     * VUContentMetaData がDLかABS再生可能かを格納するmember
     ***/
    private final boolean mIsDownloadable;
    /**
     * Both availability flags are fixed at build time and copied as-is by the expiration copy and
     * the Parcel constructor, so later changes in device capability do not update them.
     */
    private final boolean mIsAbsAvailable;

    /***
     * VUContentMetaData が初回再生中か否かを格納する
     ***/
    private final boolean mFirstPlaying;

    /***
     * VUContentMetaData がSERIES情報を含んでいるか否かを格納する
     ***/
    private final boolean mIsSeries;

    /**
     * TVラックダウンロード関連Info
     */
    private final TVInfo mTvInfo;

    /**
     * プロダクト情報
     */
    private final String mProductId;

    /**
     * mAssetMap is assigned before the two availability checks because both read it; moved below
     * them, the lookups would run on a null map.
     */
    private VUContentMetadata(Builder builder) {
        mTitle = builder.mTitle;
        mImageUrl = builder.mImageUrl;
        mSize = builder.mSize;
        mDurationInSec = builder.mDurationInSec;
        mSalesType = builder.mSalesType;
        mExpiration = builder.mExpiration;
        mFirstPlayExpiration = builder.mFirstPlayExpiration;
        mAssetMap = builder.mAssetMap;
        mIsDownloadable = isDlAvailable(builder.mPlatformId);
        mIsAbsAvailable = isAbsAvailable(builder.mPlatformId);
        mFirstPlaying = builder.mFirstPlaying;
        mTvInfo = builder.mTvInfo;
        mIsSeries = builder.mIsSeries;
        mProductId = builder.mProductId;
    }

    /**
     * Copies every field of the given metadata except the expiration, including the same asset map
     * and TV info references and the stored availability flags.
     */
    private VUContentMetadata (VUContentMetadata metadata, long newExpiration) {
        mTitle = metadata.mTitle;
        mImageUrl = metadata.mImageUrl;
        mSize = metadata.mSize;
        mDurationInSec = metadata.mDurationInSec;
        mSalesType = metadata.mSalesType;
        mExpiration = newExpiration;
        mFirstPlayExpiration = metadata.mFirstPlayExpiration;
        mAssetMap = metadata.mAssetMap;
        mIsDownloadable = metadata.mIsDownloadable;
        mIsAbsAvailable = metadata.mIsAbsAvailable;
        mFirstPlaying = metadata.mFirstPlaying;
        mTvInfo = metadata.mTvInfo;
        mIsSeries = metadata.mIsSeries;
        mProductId = metadata.mProductId;
    }

    /**
     * Download availability only needs an asset stored under DRM_TYPE_VIDEO_SD; the platform match
     * was already enforced in putAssetInfo, and no device capability check is made.
     */
    private boolean isDlAvailable(long devicePlatformId) {
        boolean ret;

        // Check DL availability
        ret = (mAssetMap.get(DRM_TYPE_VIDEO_SD) != null);

        return ret;
    }

    /**
     * ABS needs both an asset under DRM_TYPE_MPEG_DASH_SD and device support; the map lookup runs
     * first, so the capability check is skipped when no such asset exists.
     */
    private boolean isAbsAvailable(long devicePlatformId) {
        boolean ret;

        // Check ABS availability
        ret = (mAssetMap.get(DRM_TYPE_MPEG_DASH_SD) != null) && isAbsCapable();

        return ret;
    }

    private static boolean isAbsCapable() {
        // Asks the DeviceCapabilityChecker singleton whether SD ABS playback is supported; reached
        // only while a VUContentMetadata is built.
        return DeviceCapabilityChecker.getInstance().isSupportAbsPlayback(DeviceCapabilityChecker.VideoType.SD);
    }

    private static boolean isPlatformSupported(long devicePlatformIds, long platformIds) {
        // True when the two bitmasks share at least one bit, e.g. device 4 with platformIds 6
        // gives 4 & 6 = 4, supported, while platformIds 3 gives 0, rejected.
        return (platformIds & devicePlatformIds) != 0;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: two strings, five longs, three flags, the asset
        // map, TVInfo, the series flag, then the product ID.
        dest.writeString(mTitle);
        dest.writeString(mImageUrl);
        dest.writeLong(mSize);
        dest.writeLong(mDurationInSec);
        dest.writeLong(mSalesType);
        dest.writeLong(mExpiration);
        dest.writeLong(mFirstPlayExpiration);
        // Each flag, the series flag included, is written as its own one-element array, so the
        // reader reads each back into its own length-1 array in the same order.
        dest.writeBooleanArray(new boolean[]{mIsDownloadable});
        dest.writeBooleanArray(new boolean[]{mIsAbsAvailable});
        dest.writeBooleanArray(new boolean[]{mFirstPlaying});
        dest.writeMap(mAssetMap);
        dest.writeParcelable(mTvInfo, 0);
        dest.writeBooleanArray(new boolean[]{mIsSeries});
        dest.writeString(mProductId);
    }

    public static final Parcelable.Creator<VUContentMetadata> CREATOR = new Parcelable.Creator<VUContentMetadata>() {
        @Override
        public VUContentMetadata createFromParcel(Parcel source) {
            return new VUContentMetadata(source);
        }

        @Override
        public VUContentMetadata[] newArray(int size) {
            return new VUContentMetadata[size];
        }
    };

    private VUContentMetadata(Parcel in) {
        mTitle = in.readString();
        mImageUrl = in.readString();
        mSize = in.readLong();
        mDurationInSec = in.readLong();
        mSalesType = in.readLong();
        mExpiration = in.readLong();
        mFirstPlayExpiration = in.readLong();
        boolean[] bArrayDownloadable = new boolean[1];
        in.readBooleanArray(bArrayDownloadable);
        mIsDownloadable = bArrayDownloadable[0];
        boolean[] bArrayAbsAvailabe = new boolean[1];
        in.readBooleanArray(bArrayAbsAvailabe);
        mIsAbsAvailable = bArrayAbsAvailabe[0];
        boolean[] bArrayStartAbs = new boolean[1];
        in.readBooleanArray(bArrayStartAbs);
        mFirstPlaying = bArrayStartAbs[0];
        Map<Long, AssetInfo> assetMap = new HashMap<Long, AssetInfo>();
        // Entries go into a fresh HashMap, read with this class's class loader.
        in.readMap(assetMap, VUContentMetadata.class.getClassLoader());
        mAssetMap = assetMap;
        // readParcelable returns null when a null TVInfo was written, keeping getTvInfo's null
        // case.
        mTvInfo = (TVInfo) in.readParcelable(TVInfo.class.getClassLoader());
        boolean[] bSeries = new boolean[1];
        in.readBooleanArray(bSeries);
        mIsSeries = bSeries[0];
        mProductId = in.readString();
    }

    /**
     * タイトル情報を取得
     * @return タイトル文字列
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * イメージURLを取得
     * @return イメージURL
     */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * コンテンツサイズを取得
     * @return サイズを数値で返す
     */
    public long getSize() {
        return mSize;
    }

    /**
     * 再生時間を取得
     * @return 再生時間をミリ秒で返す
     */
    public long getDurationInMillis() {
        // Stored in seconds and scaled on each call, e.g. 5400 s gives 5,400,000 ms.
        return mDurationInSec * 1000L;
    }

    /**
     * 販売形態を取得
     * @return 販売形態を取得
     */
    public long getSalesType() {
        return mSalesType;
    }

    /**
     * 有効期限を取得
     * @return 有効期限
     */
    public long getExpiration() {
        return mExpiration;
    }

    /***
     * 初回再生の有効期限を取得
     * @return 初回再生の有効期限
     ***/
    public long getFirstPlayExpiration(){
        return mFirstPlayExpiration;
    }

    /**
     * Contentがダウンロード可能かを判定する
     *
     * @return ダウンロード可能ならtrue,不可能ならfalse
     */
    public boolean isDlAvailable() {
        return mIsDownloadable;
    }

    /**
     * Contentが ストリームPlay可能かを判定する
     *
     * @return ストリームplay可能ならtrue,不可能ならfalse
     */
    public boolean isAbsAvailable() {
        return mIsAbsAvailable;
    }

    /**
     * Contentが ダウンロード　又はストリームPlay可能かを判定する
     *
     * @return ダウンロード又はストリームplay可能ならtrue,不可能ならfalse
     */
    public boolean isDlOrAbsAvailable() {
        // True when either stored flag is set; both come from build time.
        return isDlAvailable() || isAbsAvailable();
    }

    /**
     * 初回再生中かを判定する
     *
     * @return 初回再生ならtrue, 2回目以降再生ならfalse
     */
    public boolean isFirstPlaying() {
        return mFirstPlaying;
    }

    /**
     * Contentが SERIES情報を含んでいるか否かを判定する
     *
     * @return 含んでいるならtrue, 含んでなければfalse
     */
    public boolean isSeriesContainer() {
        return mIsSeries;
    }

    /**
     * ContentIdを取得
     * @return ContentIdの入ったリスト
     */
    public List<String> getContentIds() {
        // Holds 0, 1 or 2 IDs: the download ID first, then the ABS ID, each added only when its
        // getter returns non-null.
        List<String> ret = new ArrayList<String>();
        String contentId;

        // Get contentId for Download
        contentId = getContentIdForDl();
        if (contentId != null) {
            ret.add(getContentIdForDl());
        }

        // Get contentId for Streaming
        if (getContentIdForAbs() != null) {
            ret.add(getContentIdForAbs());
        }

        return ret;
    }

    /**
     * DL再生のためのContentId を取得
     * @return ContentId : Downloadできない場合 null
     */
    public String getContentIdForDl() {
        // Returns null unless download was available at build time and an asset sits under
        // DRM_TYPE_VIDEO_SD; the asset's content ID may itself be null.
        String ret = null;

        if (isDlAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_VIDEO_SD);
            if (asset != null) {
                ret = asset.mContentId;
            }
        }

        return ret;
    }

    /**
     * 伸張再生:ABS のためのContentId を取得
     * @return ContentId : 伸張再生できない場合 null
     */
    public String getContentIdForAbs() {
        // Same pattern for ABS: null unless the stored ABS flag is true and a
        // DRM_TYPE_MPEG_DASH_SD asset exists.
        String ret = null;

        if (isAbsAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_MPEG_DASH_SD);
            if (asset != null) {
                ret = asset.mContentId;
            }
        }

        return ret;
    }

    /**
     * DL再生のためのFileId を取得
     * @return FileId : Downloadできない場合 null
     */
    public String getFileIdForDl() {
        // File ID counterpart of getContentIdForDl, gated by the same flag and key.
        String ret = null;

        if (isDlAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_VIDEO_SD);
            if (asset != null) {
                ret = asset.mFileId;
            }
        }

        return ret;
    }

    /**
     * 伸張再生:ABS のためのFileId を取得
     * @return FileId : 伸張再生できない場合 null
     */
    public String getFileIdForAbs() {
        // File ID under the ABS key, null unless the ABS flag is true.
        String ret = null;

        if (isAbsAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_MPEG_DASH_SD);
            if (asset != null) {
                ret = asset.mFileId;
            }
        }

        return ret;
    }

    /**
     * DL再生のためのcontent Urlを取得
     *
     * @return content Url: Downloadできない場合null
     */
    public String getContentUrlForDl() {
        // Download content URL, gated like the download IDs.
        String ret = null;

        if (isDlAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_VIDEO_SD);
            if (asset != null) {
                ret = asset.mContentUrl;
            }
        }

        return ret;
    }

    /**
     * 伸張再生のためのcontent Urlを取得
     *
     * @return content Url: 伸張再生できない場合 null
     */
    public String getContentUrlForAbs() {
        // ABS content URL, gated like the ABS IDs.
        String ret = null;

        if (isAbsAvailable()) {
            AssetInfo asset = mAssetMap.get(DRM_TYPE_MPEG_DASH_SD);
            if (asset != null) {
                ret = asset.mContentUrl;
            }
        }

        return ret;
    }

    /**
     * TVラックダウンロード関連Infoを取得
     *
     * @return TVInfo: 設定されていない場合はnull
     */
    public TVInfo getTvInfo() {
        // Null unless setTvInfo was called with a value.
        return mTvInfo;
    }

    /**
     * プロダクトIDを取得
     *
     * @return プロダクトID
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * 有効期限を更新したメタデータを生成
     *
     * @param expiration 新たな有効期限
     * @return 新たなエクスピレーションを持ったVUContentMetadata
     */
    public VUContentMetadata copyAndUpdateExpiration(long expiration) {
        // Returns a new object and leaves this one unchanged; all other fields, including the
        // availability flags, are carried over, not recomputed.
        return new VUContentMetadata(this, expiration);
    }


    /**
     * コンテンツひとつあたりのメタデータのビルダークラス
     */
    public static class Builder {
        /**
         * Device platform bits; putAssetInfo keeps only assets sharing a bit with it.
         */
        private final long mPlatformId;
        private final String mTitle;
        private final String mImageUrl;
        private final long   mSize;
        private final long   mDurationInSec;
        private final long   mSalesType;
        private final long   mExpiration;

        /***
         * 初回再生の有効期限
         ***/
        private final long   mFirstPlayExpiration;

        /**
         * One asset per DRM type; the first putAssetInfo call for a type wins.
         */
        private Map<Long, AssetInfo> mAssetMap = new HashMap<Long, AssetInfo>();
        private TVInfo mTvInfo;
        private final String mProductId;

        /***
         * コンテンツが初回再生中かを表す
         ***/
        private boolean mFirstPlaying;
        private final boolean mIsSeries;

        /**
         * Title, image URL and product ID must be non-null or IllegalArgumentException is thrown;
         * numeric values are stored without range checks.
         */
        public Builder(long platformId, String title, String imageUrl, long size,
                       long durationInSec, long salesType, long expiration,
                       long firstPlayExpiration,boolean isSeries,String productId) {
            if (title == null || imageUrl == null || productId == null) {
                throw new IllegalArgumentException("No values can be null.");
            }

            mPlatformId = platformId;

            mTitle = title;
            mImageUrl = imageUrl;
            mSize = size;
            mDurationInSec = durationInSec;
            mSalesType = salesType;
            mExpiration = expiration;

            mFirstPlayExpiration = firstPlayExpiration;
            // New content counts as first-playing until setFirstPlaying(false) is called.
            mFirstPlaying = true;
            mIsSeries = isSeries;
            mProductId = productId;
        }

        /**
         * Optional and may be called at any time before build; the last value set is the one
         * built.
         */
        public void setTvInfo(TVInfo tvInfo) {
            mTvInfo = tvInfo;
        }

        /**
         * 構築したVUContentMetadataを返す
         * @return VUContentMetadata
         */
        public VUContentMetadata build() {
            // Availability flags are computed here from the assets put so far, so every
            // putAssetInfo call has to come before build.
            return new VUContentMetadata(this);
        }
        
        /**
         * このメタデータで管理しているContentが初回再生か否かをセットする
         * @param isFirstPlaying
         */
        public void setFirstPlaying(boolean isFirstPlaying) {
            // Overrides the true default set by the constructor.
            mFirstPlaying = isFirstPlaying;
        }

        /**
         * 一つのコンテンツに対して、複数のContentIdやFileIdが該当することがある
         * DRMタイプと最適なコンテンツ再生のための各種情報を関連付ける
         *
         * @param drmType DRMタイプを表す数値
         * @param contentId 再生コンテンツを表すContentId
         * @param fileId ダウンロード中のコンテンツを表すFileId
         * @param contentUrl DL, ABSのcontent Url
         * @param platformIds 一つのContentがDL可能なPlatformIdsの和
         */
        public void putAssetInfo(long drmType, String contentId, String fileId,
                             String contentUrl, long platformIds) {
            // Skips the asset when the platform masks share no bit or the DRM type already has an
            // entry, e.g. two calls for type 16 keep only the first one's IDs and URL.
            if (isPlatformSupported(mPlatformId, platformIds) && mAssetMap.containsKey(drmType) == false) {
                mAssetMap.put(drmType, new AssetInfo(contentId, fileId, contentUrl));
            }
        }
    }

    /**
     * Value holder for one DRM type's content ID, file ID and content URL; fields are read
     * directly by the outer class getters.
     */
    private static class AssetInfo {
        private final String mContentId;
        private final String mFileId;
        private final String mContentUrl;

        private AssetInfo(String contentId, String fileId, String contentUrl) {
            mContentId = contentId;
            mFileId = fileId;
            mContentUrl = contentUrl;
        }
    }
}
