/*
 * Reads the expiry of a DRM-protected file from the Android DRM framework and packs it into an
 * ExpireLicenseInfo. getExpireLicenseInfo opens its own DrmManagerClient and reads the constraints
 * for the default action. It prefers the expiry stated after first use when the extended metadata
 * holds one, and otherwise works out the hours still usable after first use. getExpiryDate reduces
 * that result to one timestamp, with -1 for any failure, and no state is kept between calls.
 */
package com.draratro.snei.vu.vuplugin.coreservice;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.drm.DrmUtils;

import com.draratro.snei.vu.vuplugin.Logger;

class ExpireDrmAccessor {
    
    /**
     * Removed wherever it occurs in the path, not only at the start, because the DRM calls take a
     * plain file path.
     */
    private static final String SCHEME_PREFIX_FILE = "file://";
    
    private static final String EXPIRY_TIME_AFTER_FIRST_USE = "Play: Expiry time after first use";

    private static final int NOT_VALID = -1;
    private static final long NOT_VALID_LONG = -1l;
    
    static final int ERR_NONE = 0;
    static final int ERR_GET_FAILED = -1;
    
    private static final int ONE_SEC_IN_MILLS = 1000;
    private static final int ONE_HOUR_IN_SEC = 60 * 60;

    /**
     * Result holder whose defaults mean not expired, expiry 0, first use pending, no error and
     * hours unknown (-1); any field getExpireLicenseInfo does not touch keeps these values.
     */
    static class ExpireLicenseInfo {
        private boolean isExpired;
        private long expiryTime;
        private String filePath;
        private boolean isFirstUse;
        private int errorCode;
        private int availableHourAfterUse;
        
        ExpireLicenseInfo(String filePath) {
            this.filePath = filePath;
            isExpired = false;
            expiryTime = 0;
            isFirstUse = true;
            errorCode = ERR_NONE;
            availableHourAfterUse = NOT_VALID;
        }

        int getAvailableHourAfterUse() {
            return availableHourAfterUse;
        }

        void setAvailableHourAfterUse(int availableHourAfterUse) {
            this.availableHourAfterUse = availableHourAfterUse;
        }

        String getFilePath() {
            return filePath;
        }

        void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        boolean isExpired() {
            return isExpired;
        }

        void setExpired(boolean isExpired) {
            this.isExpired = isExpired;
        }

        long getExpiryTime() {
            return expiryTime;
        }

        void setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
        }

        boolean isFirstUse() {
            return isFirstUse;
        }

        void setFirstUse(boolean isFirstUse) {
            this.isFirstUse = isFirstUse;
        }

        int getErrorCode() {
            return errorCode;
        }

        void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    static ExpireLicenseInfo getExpireLicenseInfo(final Context context, final String filepath) {
        DrmManagerClient drmManagerClient = new DrmManagerClient(context);
        String path = filepath.replace(SCHEME_PREFIX_FILE, "");
        ExpireLicenseInfo retData = new ExpireLicenseInfo(path);
        try {
            ContentValues drmConstrains = drmManagerClient.getConstraints(path, DrmStore.Action.DEFAULT);
            String expiryString;
            if (drmConstrains != null) {
                expiryString = drmConstrains.getAsString(DrmStore.ConstraintsColumns.LICENSE_EXPIRY_TIME);
                // With no usable expiry string nothing else is filled in and the error code stays
                // ERR_NONE, so getExpiryDate then returns 0.
                if (isValidTimeString(expiryString)) {
                    retData.setExpired(drmManagerClient.checkRightsStatus(path, DrmStore.Action.DEFAULT) == DrmStore.RightsStatus.RIGHTS_EXPIRED);

                    byte[] extendedMetaData = drmConstrains.getAsByteArray(DrmStore.ConstraintsColumns.EXTENDED_METADATA);
                    if (extendedMetaData != null) {
                        DrmUtils.ExtendedMetadataParser parser = DrmUtils.getExtendedMetadataParser(extendedMetaData);
                        String newExpiryString = parser.get(EXPIRY_TIME_AFTER_FIRST_USE);
                        // A present after-first-use expiry replaces the plain expiry and clears
                        // isFirstUse; the remaining hours are computed only when it is absent.
                        if (isValidTimeString(newExpiryString)) {
                            retData.setFirstUse(false);
                            expiryString = newExpiryString;
                        } else {
                            retData.setAvailableHourAfterUse(getHoursAvailableAfterFirstUse(expiryString, drmConstrains));
                        }
                    }
                    
                    // A non-numeric string throws NumberFormatException, which the catch below
                    // turns into ERR_GET_FAILED; a negative value is also flagged and stored as 0.
                    long expiryTime = Long.parseLong(expiryString);
                    if (expiryTime < 0) {
                        retData.setErrorCode(ERR_GET_FAILED);
                        expiryTime = 0;
                    }
                    retData.setExpiryTime(expiryTime);
                }
            } else {
                retData.setErrorCode(ERR_GET_FAILED);
            }
        } catch (Exception e) {
            retData.setErrorCode(ERR_GET_FAILED);
        } finally {
            // Runs on every path, exceptions included, so the client opened above is always
            // released.
            drmManagerClient.release();
        }
        return retData;
    }

    /**
     * Takes the smaller of the available time (read as seconds) and the time left until expiry
     * (milliseconds from now, turned into seconds), then converts to whole hours. Example:
     * available 7200 with expiry 3 hours ahead gives min(7200, 10800) = 7200, so 2 hours; with
     * expiry 30 minutes ahead it is 1800 / 3600 = 0. A past expiry yields a negative count.
     */
    private static int getHoursAvailableAfterFirstUse(final String expiryString,
            final ContentValues drmConstrains) {
        String available = drmConstrains.getAsString(DrmStore.ConstraintsColumns.LICENSE_AVAILABLE_TIME);
        int hours = NOT_VALID;
        if (isValidTimeString(available)) {
            long availableSec = Long.parseLong(available);
            long expirySec = (Long.parseLong(expiryString) - System.currentTimeMillis()) / ONE_SEC_IN_MILLS;
            availableSec = (availableSec < expirySec) ? availableSec : expirySec;
            availableSec /= ONE_HOUR_IN_SEC;
            // Caps at Integer.MAX_VALUE before the narrowing cast; negative values are cast
            // unchanged.
            hours = (Integer.MAX_VALUE < availableSec) ? Integer.MAX_VALUE : (int)availableSec;
        } else {
            Logger.w("Could not get LICENSE_AVAILABLE_TIME");
        }
        return hours;
    }

    /**
     * Returns the expiry timestamp, or -1 whenever getExpireLicenseInfo reported an error.
     */
    static long getExpiryDate(final Context context, final String path) {
        ExpireLicenseInfo expireLicenseInfo = getExpireLicenseInfo(context, path);
        long retDate = expireLicenseInfo.getExpiryTime();
        if (expireLicenseInfo.getErrorCode() != ERR_NONE) {
            retDate = NOT_VALID_LONG;
        }
        return retDate;
    }

    /**
     * Accepts any string except null, the empty string and a single space; other blanks such as
     * two spaces pass here and end in the parse failure path.
     */
    private static boolean isValidTimeString(final String str) {
        return ((str != null) && !str.equals("") && !str.equals(" ")) ? true : false;
    }

}
