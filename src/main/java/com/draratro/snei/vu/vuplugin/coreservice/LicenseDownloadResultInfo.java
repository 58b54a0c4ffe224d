package com.draratro.snei.vu.vuplugin.coreservice;

/**
 * This class is for keeping the response code of the LA Flow.
 *
 */
public class LicenseDownloadResultInfo {

    /**
     * Marker meaning a code was never filled in. Callers should check for it before treating a
     * value as a real HTTP status or MDS code.
     */
    public static final int NOT_SET = -1;

    /** HTTP status code */
    private int mHttpStatus;

    /** The error code of the MDS response */
    private int mMDSErrorCode;

    /** Default constructor */
    public LicenseDownloadResultInfo() {
        // Both codes start as NOT_SET until the LA flow records them.
        this(NOT_SET, NOT_SET);
    }

    /**
     * Constructor
     * @param httpStatus HTTP status
     * @param mdsErrorCode The error code of the MDS response.
     */
    public LicenseDownloadResultInfo(int httpStatus, int mdsErrorCode) {
        mHttpStatus = httpStatus;
        mMDSErrorCode = mdsErrorCode;
    }

    /**
     * Get the HTTP response code.
     *
     * @return The HTTP response code.
     */
    public int getHttpStatus() {
        return mHttpStatus;
    }

    /**
     * Set the HTTP response code.
     *
     * @param status The HTTP response code
     */
    public void setHttpStatus(int status) {
        mHttpStatus = status;
    }

    /**
     * Get the error code of the MDS response.
     *
     * @return The error code of the MDS response.
     */
    public int getMDSErrorCode() {
        return mMDSErrorCode;
    }

    /**
     * Set the error code of the MDS response.
     *
     * @param code  The error code of the MDS response.
     */
    public void setMDSErrorCode(int code) {
        mMDSErrorCode = code;
    }

}
