/*
 * Turns the rights map reported for a license into a LicenseExpirationInfo. A null map yields
 * ERR_GET_FAILED. An "expired" status yields an expired result with expiry -1. Otherwise the
 * expiry is the license expiry time, or the play expiry after first use once that value is
 * present. Before first use, it also computes how many whole hours of play remain, capped by the
 * time left until the license expires.
 */
package com.draratro.snei.vu.vuplugin.drm;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.Map;

/**
 * Helper class to create license expiration information from rights information.
 */
class LicenseExpirationInfoRetriever {
    private static final int NOT_VALID = -1;
    private static final long NOT_VALID_LONG = -1;
    private static final int ONE_SEC_IN_MILLS = 1000;
    private static final int ONE_HOUR_IN_SEC = 60 * 60;

    /**
     * The builder defaults stand when the license expiry string is blank: not expired, expiry 0,
     * first use, no error and -1 available hours.
     */
    static LicenseExpirationInfo createLicenseExpirationInfo(Map<String, String> rightsInfo) {
        final LicenseExpirationInfo.Builder retData = new LicenseExpirationInfo.Builder();

        if (rightsInfo == null) {
            retData.setErrorCode(LicenseExpirationInfo.ERR_GET_FAILED);
            return retData.build();
        }

        if (isExpired(rightsInfo)) {
            retData.setExpired(true);
            retData.setExpiryTime(NOT_VALID_LONG);
            return retData.build();
        }

        String expiryString = rightsInfo.get(DrmConstants.LICENSE_EXPIRY_TIME);

        // Only a non-blank license expiry lets the other fields be read. A non-blank play expiry
        // after first use marks the content as already played, and its value replaces the license
        // expiry.
        if (isValidTimeString(expiryString)) {
            String newExpiryString = rightsInfo.get(DrmConstants.PLAY_EXPIRY_TIME_AFTER_FIRST_USE);
            if (isValidTimeString(newExpiryString)) {
                // second time
                retData.setFirstUse(false);
                expiryString = newExpiryString;
            } else {
                // first time
                int availableHoursAfterFirstUse =
                        getHoursAvailableAfterFirstUse(expiryString, rightsInfo);
                retData.setAvailableHourAfterUse(availableHoursAfterFirstUse);
            }
            // A negative parsed expiry is reported as ERR_GET_FAILED with the expiry clamped to 0.
            // Any available hours already set are kept.
            long expiry = Long.parseLong(expiryString);
            if (expiry < 0) {
                retData.setErrorCode(LicenseExpirationInfo.ERR_GET_FAILED);
                expiry = 0;
            }
            retData.setExpiryTime(expiry);
        }

        return retData.build();
    }

    private static boolean isValidTimeString(String str) {
        // Blank means null, empty or exactly one space; any other whitespace-only string counts as
        // valid.
        return str != null && !str.equals("") && !str.equals(" ");
    }

    private static int getHoursAvailableAfterFirstUse(String expiryString, Map<String, String> rightsInfo) {
        String availableString = rightsInfo.get(DrmConstants.LICENSE_AVAILABLE_TIME);

        if (!isValidTimeString(availableString)) {
            Logger.w("Could not get LICENSE_AVAILABLE_TIME");
            return NOT_VALID;
        }

        final long availableTimeMills;
        final long availableTimeToExpiry;
        final long currentTimeMills = System.currentTimeMillis();

        // Takes the smaller of the available time and the seconds left until expiry, then whole
        // hours. For example, available 7200 with the expiry 10,000,000 ms ahead (10,000 s) gives
        // 7200, so 2 hours.
        final long availableTime = Long.parseLong(availableString);
        // seconds remaining until the license expiry time
        availableTimeToExpiry = (Long.parseLong(expiryString) - currentTimeMills) / ONE_SEC_IN_MILLS;

        availableTimeMills = (availableTime < availableTimeToExpiry) ? availableTime : availableTimeToExpiry;
        long availableTimeHours = availableTimeMills / ONE_HOUR_IN_SEC;
        // The count is clamped to Integer.MAX_VALUE. An expiry already past gives zero or a
        // negative count.
        return (Integer.MAX_VALUE < availableTimeHours) ?
                Integer.MAX_VALUE : (int)availableTimeHours;
    }

    private static boolean isExpired(Map<String, String> rightsInfo) {
        boolean isExpired = false;
        String rightsStatus = rightsInfo.get(DrmConstants.LICENSE_STATUS);
        // Only the exact value "expired" counts; "invalid" or a missing status does not.
        if (DrmConstants.LICENSE_STATUS_VALUE_EXPIRED.equals(rightsStatus)) {
            isExpired = true;
        }

        return isExpired;
    }
}
