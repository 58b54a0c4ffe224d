/*
 * Immutable, Parcelable set of streaming playback parameters: playback URLs and token, resume
 * position, track choices, viewing line, account and locale codes, a play flag and an HTTP status.
 * Callers fill a Builder, whose defaults apply to any value not set, and build() copies it into an
 * instance. writeToParcel and the private Parcel constructor carry the fields through a Parcel and
 * must keep the same field order and types.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * あらかじめ再生しているコンテンツがストリーミング再生である場合の引数設定用クラス。
 */
public final class VUAbsServiceInfo implements Parcelable {
    /**
     * コンテンツの再生再開場所
     */
    private final long mPosition;
    /**
     * 音声切り替え(複数音声あれば)
     */
    private final long mAudioTrackIndex;
    /**
     * 字幕切り替え（複数字幕があれば)
     */
    private final long mTextTrackIndex;
    /**
     * 視聴回線情報文字列
     */
    private final String mLine;
    /**
     * アカウントID
     */
    private final String mAccountId;
    /**
     * ハッシュ化したアカウントID
     */
    private final String mHashedAccountId;
    /**
     * 国コード
     */
    private final String mCountryCode;
    /**
     * 言語コード
     */
    private final String mLanguageCode;
    /**
     * beaconToken
     */
    private final String mBeaconToken;
    /**
     * MPD URI
     */
    private final String mMpdUrl;
    /**
     * beacon URI
     */
    private final String mBeaconUrl;
    /**
     * 再生開始するしないのフラグ(true：再生開始する false：しない
     */
    private final boolean mAllowPlay;
    /**
     * httpステータスコード
     */
    private final int mHttpStatus;
    /**
     * 再生開始位置のデフォルト値
     */
    private static final long RESUME_POSITION_DEFAULT = 0;
    /**
     * トラック選択のデフォルト値
     */
    private static final long TRACK_INDEX_DEFAULT = -1;
    /**
     * 再生コンテンツの再生開始選択のデフォルト値
     */
    private static final boolean ALLOW_PLAY_DEFAULT = false;
    /**
     * httpステータスの無効値
     */
    private static final int INVALID_STATUS = -1;

    /**
     * Copies each value out of the Builder, so setter calls made on the Builder after build() do
     * not change this instance.
     */
    private VUAbsServiceInfo(Builder builder) {
        mBeaconUrl = builder.mBeaconUrl;
        mBeaconToken = builder.mBeaconToken;
        mMpdUrl = builder.mMpdUrl;
        mAllowPlay = builder.mAllowPlay;
        mPosition = builder.mPosition;
        mAudioTrackIndex = builder.mAudioTrackIndex;
        mTextTrackIndex = builder.mTextTrackIndex;
        mLine = builder.mLine;
        mAccountId = builder.mAccountId;
        mHashedAccountId = builder.mHashedAccountId;
        mCountryCode = builder.mCountryCode;
        mLanguageCode = builder.mLanguageCode;
        mHttpStatus = builder.mHttpStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order written here must match the Parcel constructor exactly: three strings, the play
        // flag, three longs, five strings, then the int status; swapping two writes shifts every
        // value read after them.
        dest.writeString(mBeaconUrl);
        dest.writeString(mBeaconToken);
        dest.writeString(mMpdUrl);
        // The flag travels as a one-element boolean array, so the reader must pass an array of
        // length 1 to readBooleanArray.
        dest.writeBooleanArray(new boolean[] { mAllowPlay });
        dest.writeLong(mPosition);
        dest.writeLong(mAudioTrackIndex);
        dest.writeLong(mTextTrackIndex);
        dest.writeString(mLine);
        dest.writeString(mAccountId);
        dest.writeString(mHashedAccountId);
        dest.writeString(mCountryCode);
        dest.writeString(mLanguageCode);
        dest.writeInt(mHttpStatus);
    }

    /**
     * Android looks up this public static CREATOR field by name when it unparcels a
     * VUAbsServiceInfo.
     */
    public static final Parcelable.Creator<VUAbsServiceInfo> CREATOR = new Parcelable.Creator<VUAbsServiceInfo>() {
        @Override
        public VUAbsServiceInfo createFromParcel(Parcel source) {
            // Rebuilds the object through the private Parcel constructor, which reads in write
            // order.
            return new VUAbsServiceInfo(source);
        }

        @Override
        public VUAbsServiceInfo[] newArray(int size) {
            // Only allocates; every slot is null until filled.
            return new VUAbsServiceInfo[size];
        }
    };

    private VUAbsServiceInfo(Parcel source) {
        mBeaconUrl = source.readString();
        mBeaconToken = source.readString();
        mMpdUrl = source.readString();
        // Sized to 1 to match the single flag written by writeToParcel.
        boolean[] booleanArray = new boolean[1];
        source.readBooleanArray(booleanArray);
        mAllowPlay = booleanArray[0];
        mPosition = source.readLong();
        mAudioTrackIndex = source.readLong();
        mTextTrackIndex = source.readLong();
        mLine = source.readString();
        mAccountId = source.readString();
        mHashedAccountId = source.readString();
        mCountryCode = source.readString();
        mLanguageCode = source.readString();
        // The status comes last as an int, mirroring writeInt, so -1 survives the round trip
        // unchanged.
        mHttpStatus = source.readInt();
    }


    /**
     * サービスへコンテンツを追加するときのBuilder
     */
    static public class Builder {
        /**
         * Defaults: position 0, both track indexes -1, play flag false and HTTP status -1; every
         * string stays null until its setter runs, and null strings pass through the parcel as
         * null.
         */
        private long mPosition = RESUME_POSITION_DEFAULT;
        private long mAudioTrackIndex = TRACK_INDEX_DEFAULT;
        private long mTextTrackIndex = TRACK_INDEX_DEFAULT;
        private boolean mAllowPlay = ALLOW_PLAY_DEFAULT;
        private String mLine;
        private String mAccountId;
        private String mHashedAccountId;
        private String mCountryCode;
        private String mLanguageCode;
        private int mHttpStatus = INVALID_STATUS;

        private String mBeaconToken;
        private String mMpdUrl;
        private String mBeaconUrl;


        /**
         * VUAbsServiceInfoオブジェクトを構築し返却する。
         * @return VUAbsServiceInfoオブジェクト
         */
        public VUAbsServiceInfo build() {
            // Each call snapshots the Builder's current values into a new instance, so one Builder
            // can build several objects.
            return new VUAbsServiceInfo(this);
        }

        /**
         * beaconUrlを設定
         * @param beaconUrl 再生状態管理用の情報
         * @return このBuilder
         */
        public Builder setBeaconUrl(String beaconUrl) {
            // Every setter stores its argument unchecked and returns this Builder, so calls chain,
            // e.g. new Builder().setMpdUrl(url).setPosition(pos).build().
            mBeaconUrl = beaconUrl;
            return this;
        }

        /**
         * beaconTokenを設定
         * @param beaconToken 再生状態管理用の情報
         * @return このBuilder
         */
        public Builder setBeaconToken(String beaconToken) {
            mBeaconToken = beaconToken;
            return this;
        }

        /**
         * MPD URIを設定
         * @param mpdUrl MPD URI
         * @return このBuilder
         */
        public Builder setMpdUrl(String mpdUrl) {
            mMpdUrl = mpdUrl;
            return this;
        }

        /**
         * 再生を開始する場合はtrue、行わない場合はfalseを設定。
         * @param allowPlay 再生可能フラグ
         * @return このBuilder
         */
        public Builder setAllowPlay(boolean allowPlay) {
            // Without this call the built instance reports false from getAllowPlay.
            mAllowPlay = allowPlay;
            return this;
        }

        /**
         * 再生開始位置を設定
         * @param position 再生開始位置
         * @return このBuilder
         */
        public Builder setPosition(long position) {
            // Without this call the position stays RESUME_POSITION_DEFAULT, 0; negative values are
            // stored as given.
            mPosition = position;
            return this;
        }

        /**
         * 音声切り替えを設定(複数音声があれば)
         * @param audioTrackIndex 音声切り替え
         * @return このBuilder
         */
        public Builder setAudioTrackIndex(long audioTrackIndex) {
            // Without this call the index stays TRACK_INDEX_DEFAULT, -1; no range check against
            // the real track count is made here.
            mAudioTrackIndex = audioTrackIndex;
            return this;
        }

        /**
         * 字幕切り替えを設定（複数字幕があれば)
         * @param textTrackIndex 字幕切り替え
         * @return このBuilder
         */
        public Builder setTextTrackIndex(long textTrackIndex) {
            // Same default and lack of checking as setAudioTrackIndex: -1 unless set.
            mTextTrackIndex = textTrackIndex;
            return this;
        }

        /**
         * 視聴回線情報文字列を設定
         * @param line 視聴回線情報文字列
         * @return このBuilder
         */
        public Builder setLine(String line) {
            // Stored as given; null is allowed and comes back as null from getLine.
            mLine = line;
            return this;
        }

        /**
         * アカウントIDを設定
         * @param accountId アカウントID
         * @return このBuilder
         */
        public Builder setAccountId(String accountId) {
            // Plain and hashed account IDs are kept independently; nothing here derives one from
            // the other.
            mAccountId = accountId;
            return this;
        }

        /**
         * ハッシュ化したアカウントIDを設定
         * @param hashedAccountId ハッシュ化アカウントID
         * @return このBuilder
         */
        public Builder setHashedAccountId(String hashedAccountId) {
            mHashedAccountId = hashedAccountId;
            return this;
        }

        /**
         * 国コードを設定
         * @param countryCode 国コード
         * @return このBuilder
         */
        public Builder setCountryCode(String countryCode) {
            // Country and language codes are stored without format checks.
            mCountryCode = countryCode;
            return this;
        }

        /**
         * 言語コードを設定
         * @param languageCode 言語コード
         * @return このBuilder
         */
        public Builder setLanguageCode(String languageCode) {
            mLanguageCode = languageCode;
            return this;
        }

        /**
         * httpステータスコードを設定
         * @param httpStatus httpステータスコード
         * @return このBuilder
         */
        public Builder setHttpStatus(int httpStatus) {
            // Without this call the status stays INVALID_STATUS, -1, which is outside the range of
            // real HTTP status codes.
            mHttpStatus = httpStatus;
            return this;
        }
    }

    /**
     * BeaconUrlを取得する。
     *
     * @return BeaconUrl
     */
    public String getBeaconUrl() {
        // Null when setBeaconUrl was never called.
        return mBeaconUrl;
    }

    /**
     * BeaconTokenを取得する。
     *
     * @return BeaconToken
     */
    public String getBeaconToken() {
        return mBeaconToken;
    }

    /**
     * MpdUrlを取得する。
     *
     * @return MpdUrl
     */
    public String getMpdUrl() {
        return mMpdUrl;
    }

    /**
     * AllowPlayを取得する。
     *
     * @return AllowPlay
     */
    public boolean getAllowPlay() {
        // False unless setAllowPlay(true) was called before build, or the parcel carried true.
        return mAllowPlay;
    }

    /**
     * コンテンツの再生再開場所を取得する。
     * @return 再開場所情報
     */
    public long getPosition() {
        // 0 when the Builder default was kept.
        return mPosition;
    }

    /**
     * 音声切り替え(複数音声あれば)を取得する。
     * @return 音声切り替え
     */
    public long getAudioTrackIndex() {
        // -1 when setAudioTrackIndex was never called.
        return mAudioTrackIndex;
    }

    /**
     * 字幕切り替え（複数字幕があれば)を取得する。
     * @return 字幕切り替え情報
     */
    public long getTextTrackIndex() {
        // -1 when setTextTrackIndex was never called.
        return mTextTrackIndex;
    }

    /**
     * 視聴回線情報文字列を取得する。
     * @return 視聴回線情報文字列
     */
    public String getLine() {
        return mLine;
    }

    /**
     * アカウントIDを取得する。
     * @return アカウントID
     */
    public String getAccountId() {
        return mAccountId;
    }

    /**
     * ハッシュ化したアカウントIDを取得する。
     * @return ハッシュ化アカウントID
     */
    public String getHashedAccountId() {
        return mHashedAccountId;
    }

    /**
     * 国コードを取得する。
     * @return 国コード
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * 言語コードを取得する。
     * @return 言語コード
     */
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * httpステータスコードを取得する。
     * @return httpステータスコード
     */
    public int getHttpStatus() {
        // -1 when setHttpStatus was never called, otherwise the value given to it.
        return mHttpStatus;
    }

}
