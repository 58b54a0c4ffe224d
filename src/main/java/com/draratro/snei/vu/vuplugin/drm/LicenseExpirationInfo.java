package com.draratro.snei.vu.vuplugin.drm;

/**
 * The expiration information of a license
 */
public class LicenseExpirationInfo {
    /**
     * Set by LicenseExpirationInfoRetriever. ERR_GET_FAILED covers a null rights map and a
     * negative parsed expiry; every other case leaves ERR_NONE.
     */
    public static final int ERR_GET_FAILED = -1;
    public static final int ERR_NONE = 0;

    private static final int NOT_VALID = -1;

    private final boolean mExpired;
    private final long mExpiryTime;
    private final boolean mFirstUse;
    private final int mErrorCode;
    private final int mAvailableHourAfterUse;

    /**
     * Copies the builder's fields, so later calls on the builder do not affect a built instance.
     */
    private LicenseExpirationInfo(Builder builder) {
        mExpired = builder.mExpired;
        mExpiryTime = builder.mExpiryTime;
        mFirstUse = builder.mFirstUse;
        mErrorCode = builder.mErrorCode;
        mAvailableHourAfterUse = builder.mAvailableHourAfterUse;
    }

    /**
     * Return the time hours to be available after first use. If it has already been used, this
     * method returns -1.
     *
     * @return time to be available after first use in hours
     */
    public int getAvailableHourAfterUse() {
        // Also -1 when LICENSE_AVAILABLE_TIME is missing or the license is expired. An expiry
        // already in the past gives 0 or a negative count.
        return mAvailableHourAfterUse;
    }

    /**
     * Return if the content has already been expired.
     *
     * @return {@code true} if expired, {@code false} if not.
     */
    public boolean isExpired() {
        return mExpired;
    }

    /**
     * Return the expiry time. If it has not been used, {@link #isFirstUse()} returns {@code true}
     * and this method returns the license expiry time, otherwise returns the expiry time after
     * first use.
     *
     * @return the expiry time
     */
    public long getExpiryTime() {
        // In milliseconds. It is -1 when expired, and 0 when no usable expiry string was present
        // or the parsed value was negative.
        return mExpiryTime;
    }

    /**
     * Return if it has been used.
     *
     * @return {@code true} if it has not been used, otherwise {@code false}.
     */
    public boolean isFirstUse() {
        // Also true for expired or incomplete rights, since true is the builder default and only a
        // present after-first-use expiry clears it.
        return mFirstUse;
    }

    /**
     * Return the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * The builder class for {@link LicenseExpirationInfo}.
     */
    public static class Builder {
        /**
         * The defaults describe an unexpired, unused license with no expiry data and no error.
         */
        private boolean mExpired = false;
        private long mExpiryTime = 0;
        private boolean mFirstUse = true;
        private int mErrorCode = ERR_NONE;
        private int mAvailableHourAfterUse = -1;

        /**
         * Sets hours which available after first use. If already used, leave -1.
         *
         * @see LicenseExpirationInfo#getAvailableHourAfterUse()
         * @param hour - hour
         * @return this builder
         */
        public Builder setAvailableHourAfterUse(int hour) {
            mAvailableHourAfterUse = hour;
            return this;
        }

        /**
         * Sets if the content has already been expired.
         *
         * @param expired - true if expired content
         * @return this builder
         */
        public Builder setExpired(boolean expired) {
            mExpired = expired;
            return this;
        }

        /**
         * Sets the expiry time.
         *
         * @param expiryTime - expiry time
         * @return this builder
         * @see LicenseExpirationInfo#getExpiryTime()
         */
        public Builder setExpiryTime(long expiryTime) {
            mExpiryTime = expiryTime;
            return this;
        }

        /**
         * Sets if it has not been used.
         *
         * @param firstUse - true if not used
         * @return this builder
         * @see LicenseExpirationInfo#isFirstUse()
         */
        public Builder setFirstUse(boolean firstUse) {
            mFirstUse = firstUse;
            return this;
        }

        /**
         * Sets error code.
         *
         * @param errorCode - error code
         * @return this builder
         * @see #ERR_GET_FAILED
         * @see #ERR_NONE
         */
        public Builder setErrorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        /**
         *  Creates a LicenseExpirationInfo.
         *
         * @return the created LicenseExpirationInfo
         */
        public LicenseExpirationInfo build() {
            return new LicenseExpirationInfo(this);
        }
    }

}
