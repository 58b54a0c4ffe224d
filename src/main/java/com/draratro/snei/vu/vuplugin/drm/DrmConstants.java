package com.draratro.snei.vu.vuplugin.drm;

import com.velnenor.android.media.marlindrmlicenseservice.Constants;

import java.util.UUID;

/**
 * Constants for Marlin DRM.
 */
/* package */ class DrmConstants {

    /**
     * Service id
     */
    static final String SERVICE_ID = "urn:marlin:organization:sne:service-provider:1";

    /**
     * UUID of Marlin
     */
    static final UUID MARLIN_UUID = Constants.MBB_UUID;

    /**
     * String of Subscription Key type
     */
    static final String KEY_TYPE_PERSISTENT = "persistent";

    /**
     * String of Subscription Key type
     */
    static final String KEY_TYPE_STREAMING = "streaming";

    /**
     * Data type for acquire license
     */
    static final String DATA_TYPE_ACQ_LICENSE = "AcquireLicense";

    /**
     * Data type for Deregistration
     */
    static final String DATA_TYPE_DEREGISTRATION = "Deregistration";

    /**
     * Data type for Registration
     */
    static final String DATA_TYPE_REGISTRATION = "Registration";

    /* Error code for error handling */

    /**
     * Unknown error.
     */
    static final int UNKNOWN_ERROR = -6;

    /**
     * Too many retries for Marlin related request
     */
    static final int ERROR_TOO_MANY_RETRIES = -1;

    /**
     * Error in connection establishment
     */
    static final int ERROR_CONNECTION_TIMEOUT = -2;

    /**
     * Error in redirecting connection
     */
    static final int ERROR_TOO_MANY_REDIRECTS = -3;

    /**
     * Internal Marlin error
     */
    static final int INTERNAL_ERROR = -4;

    /**
     * XML parsing failed.
     */
    static final int XML_PARSE_ERROR = -5;

    /**
     * Not registered to Marlin.
     */
    static final int ERROR_NOT_REGISTERED = -8;

    /**
     * Already Registered by other user.
     */
    static final int ERROR_REGISTERED_BY_ANOTHER = -9;

    /**
     * HTTP error specified by HTTP response status code
     */
    static final int HTTTP_REQUEST_ERROR = -7;

    /*
     * State type
     */
    static final int STATE_TYPE_ONGOING = 1;

    /**
     * Matched in SaveRightsTask's progress callback. ONGOING (1) is only logged, 2 to 4 each end
     * the wait, and any other value is ignored.
     */
    static final int STATE_TYPE_FINISHED = 2;

    static final int STATE_TYPE_CANCELED = 3;

    static final int STATE_TYPE_PROCESS_TERMINATED = 4;

    /**
     * MediaDrm property names
     */
    static final String PROPERTY_DEVICE_UNIQUE_ID_MARLIN = "duid";

    /**
     * Passed to MediaDrm.getPropertyString by DrmInfoRetriever. Marlin counts as supported only
     * when all three property names return a non-null value.
     */
    static final String PROPERTY_KEY_TYPE_MARLIN = "keytype";

    static final String PROPERTY_PACS_MODEL_MARLIN = "pacs";

    /**
     * Keys for constructing Bundles containing parameters for Marlin library
     */

    /* Common tag */
    static final String MARLIN_DRM_KEYPARAM_SERVICE_ID = "SERVICE_ID";

    /**
     * These strings are the Bundle keys sent to the license service with handleActionToken.
     * Changing a value changes the key the service receives, whatever the constant is named.
     */
    static final String MARLIN_DRM_KEYPARAM_ACCOUND_ID = "ACCOUND_ID";

    static final String MARLIN_DRM_KEYPARAM_ACTION_TOKEN = "ACTION_TOKEN";

    static final String MARLIN_DRM_KEYPARAM_KEY_TYPE = "KEY_TYPE";

    static final String MARLIN_DRM_KEYPARAM_DATA_TYPE = "DATA_TYPE";

    /**
     * SaveRightsTask sends 5 retries and a timeout of 60, and builds its fallback wait from both
     * in seconds.
     */
    static final String MARLIN_DRM_KEYPARAM_RETRY_COUNT = "RETRY_COUNT";

    static final String MARLIN_DRM_KEYPARAM_TIME_OUT = "TIME_OUT";

    static final String MARLIN_DRM_KEYPARAM_SSL_CERT = "SSL_CERT";

    static final String MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE = "HTTP_STATUS_CODE";

    static final String MARLIN_DRM_KEYPARAM_HTTP_HEADERS = "HTTP_HEADERS";

    /**
     * Read with getInt, so an absent entry reads as 0.
     */
    static final String MARLIN_DRM_KEYPARAM_ERROR_DETAIL = "ERROR_DETAIL";

    static final String MARLIN_DRM_KEYPARAM_REDIRECT_LIMIT = "REDIRECT_LIMIT";

    /**
     * Both are only logged for ONGOING reports.
     */
    static final String MARLIN_DRM_KEYPARAM_REMAINING_STEP = "REMAINING_STEP";

    static final String MARLIN_DRM_KEYPARAM_REDIRECT_URL = "REDIRECT_URL";

    static final String MARLIN_DRM_KEYPARAM_URL = "URL";

    static final String MARLIN_DRM_KEYPARAM_LICENSE_PATH = "LICENSE_PATH";

    static final String MARLIN_DRM_KEYPARAM_OVERWRITE_ALLOWED = "OVERWRITE_ALLOWED";

    /* Tag dedicated to Obtaining a license */
    static final String MARLIN_DRM_KEYPARAM_CONTENT_ID = "CONTENT_ID";

    /* Tags for return values */
    /**
     * Descriptions of retrieving license end time and retrieving license start time
     */
    static final String MEDIADRM_LICENSE_METADATA_LICENSE_END_TIME = "mbb.etime";

    static final String MEDIADRM_LICENSE_METADATA_LICENSE_START_TIME = "mbb.stime";

    /* Tags for return values from Marlin library */
    /**
     * Keys for returned information from Marlin library
     */
    /* From MediaDrm */
    static final String MEDIADRM_LICENSE_METADATA_STATUS = "license.status";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_AVAILABLE_TIME = "mbb.p.atime";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_TIME_1ST_USE = "mbb.p.time.1st.use";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_END_TIME_1ST_USE = "mbb.p.etime.1st.use";

    static final String MEDIADRM_LICENSE_METADATA_PLAY_TRUSTED_TIME = "mbb.p.trusted.time";

    /**
     * Values for returned information from Marlin library
     */
    /* From MediaDrm value.check to see whether its valid or not */
    static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_VALID = "valid";

    static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_INVALID = "invalid";

    /**
     * Keys for returned rights information from Marlin library
     */
    /* From Marlin library */
    static final String LICENSE_START_TIME = "license start time";

    /**
     * Looked up in the rights map by LicenseExpirationInfoRetriever. The expiry value is parsed as
     * a long and compared with System.currentTimeMillis(). The available time is treated as
     * seconds.
     */
    static final String LICENSE_EXPIRY_TIME = "license expiry time";

    static final String LICENSE_AVAILABLE_TIME = "license available time";

    static final String PLAY_TRUSTED_CURRENT_TIME = "Play: Trusted Current Time";

    static final String PLAY_TIME_OF_FIRST_USE = "Play: Time of first use";

    static final String PLAY_EXPIRY_TIME_AFTER_FIRST_USE = "Play: Expiry time after first use";

    /**
     * Only an exact, case-sensitive match with LICENSE_STATUS_VALUE_EXPIRED changes the result.
     * Any other status is handled like a valid license.
     */
    static final String LICENSE_STATUS = "license validity";

    /**
     * Values for returned information from Marlin library
     */
    /* From Marlin library value.check to see whether its valid or not */
    static final String LICENSE_STATUS_VALUE_EXPIRED = "expired";

    static final String LICENSE_STATUS_VALUE_VALID = "valid";

    static final String LICENSE_STATUS_VALUE_INVALID = "invalid";

    /**
     * Private so the class only serves as a holder of constants and is never instantiated.
     */
    private DrmConstants() { /* unused */
    }

}
