package com.velnenor.android.media.marlindrmlicenseservice;

import java.util.UUID;

/** This class provides constant variables for Marlin DRM plugin. */
public class Constants {

    /** Log tag for this plugin. */
    public static final String LOGTAG = "MarlinDrmLicenseService";

    /** Debug mode flag. **/
    public static final boolean DEBUG = false;

    /** Marlin Broadband unique identifier. */
    public static final UUID MBB_UUID = new UUID(5749220629709865233L, -7067959845490495120L);

    /** The request mime type of acquire license for Marlin Broadband. */
    public static final String REQUEST_MIMETYPE_LICENSE = "application/vnd.marlin.drm.actiontoken+xml+license";

    /** The request mime type of registration for Marlin Broadband. */
    public static final String REQUEST_MIMETYPE_REGISTRATION = "application/vnd.marlin.drm.actiontoken+xml+registration";

    /** The request mime type of deregistration for Marlin Broadband. */
    public static final String REQUEST_MIMETYPE_DEREGISTRATION = "application/vnd.marlin.drm.actiontoken+xml+deregistration";

    /** The request mime type of checking property for Marlin Broadband. */
    public static final String REQUEST_MIMETYPE_QUERY_PROPERTY = "application/vnd.marlin.drm.metadata.property";

    /** Data type for acquire license. */
    public static final String DATA_TYPE_ACQ_LICENSE = "AcquireLicense";

    /** Data type for registration. */
    public static final String DATA_TYPE_REGISTRATION = "Registration";

    /** Data type for deregistration. */
    public static final String DATA_TYPE_DEREGISTRATION = "Deregistration";

    /** Type of key for Streaming. */
    public static final String KEY_TYPE_STREAMING = "streaming";

    /** Type of key for Offline. */
    public static final String KEY_TYPE_PERSISTENT = "persistent";

    /** Error code for invalid user or device. */
    public static final int  ERROR_NOT_REGISTERED = -8;

    /** Error code for that this Marlin service was registered by another marlin service provider. */
    public static final int  ERROR_REGISTERED_BY_ANOTHER = -9;

    /** Fatal error code for http request. */
    public static final int HTTTP_REQUEST_ERROR = -7;

    /** Fatal error code for unknown error. */
    public static final int UNKNOWN_ERROR = -6;

    /** Fatal error code for parse error. */
    public static final int XML_PARSE_ERROR = -5;

    /** Fatal error internal error. */
    public static final int INTERNAL_ERROR = -4;

    /** Error code for too many http redirects. */
    public static final int ERROR_TOO_MANY_REDIRECTS = -3;

    /** Error code for connection time out. */
    public static final int ERROR_CONNECTION_TIMEOUT = -2;

    /** Error code for too many retries. */
    public static final int ERROR_TOO_MANY_RETRIES = -1;

    /** QUERY PROPERTY: Manufacturer of PACS. */
    public static final String PROPERTY_MANUFACTURER_MARLIN = "manufacturer";

    /** QUERY PROPERTY: Model of PACS. */
    public static final String PROPERTY_PACS_MODEL_MARLIN = "pacs";

    /** QUERY PROPERTY: Version of PACS. */
    public static final String PROPERTY_PACS_VERSION_MARLIN = "version";

    /** QUERY PROPERTY: Key type of streaming and persistence. */
    public static final String PROPERTY_KEY_TYPE_MARLIN = "keytype";

    /** QUERY PROPERTY: Unique identifier of this device. */
    public static final String PROPERTY_DEVICE_UNIQUE_ID_MARLIN = "duid";

    /** The key for an error detail. */
    public static final String MARLIN_DRM_KEYPARAM_ERROR_DETAIL = "ERROR_DETAIL";

    /** The key for account ID. */
    public static final String MARLIN_DRM_KEYPARAM_ACCOUND_ID = "ACCOUND_ID";

    /** The key for content ID. */
    public static final String MARLIN_DRM_KEYPARAM_CONTENT_ID = "CONTENT_ID";

    /** The key for license path. */
    public static final String MARLIN_DRM_KEYPARAM_LICENSE_PATH = "LICENSE_PATH";

    /** The key for redirect url. */
    public static final String MARLIN_DRM_KEYPARAM_REDIRECT_URL = "REDIRECT_URL";

    /** The key for overwrite allowed. */
    public static final String MARLIN_DRM_KEYPARAM_OVERWRITE_ALLOWED = "OVERWRITE_ALLOWED";

    /** The key for redirect limit. */
    public static final String MARLIN_DRM_KEYPARAM_REDIRECT_LIMIT = "REDIRECT_LIMIT";

    /** The key for service ID. */
    public static final String MARLIN_DRM_KEYPARAM_SERVICE_ID = "SERVICE_ID";

    /** The key for URL. */
    public static final String MARLIN_DRM_KEYPARAM_URL = "URL";

    /** The key for data type. Acquire License, Register or Deregister. */
    public static final String MARLIN_DRM_KEYPARAM_DATA_TYPE = "DATA_TYPE";

    /** The key for key type. offline, streaming. */
    public static final String MARLIN_DRM_KEYPARAM_KEY_TYPE = "KEY_TYPE";

    /** The key for remining step. */
    public static final String MARLIN_DRM_KEYPARAM_REMAINING_STEP = "REMAINING_STEP";

    /** The key for HTTP status code. */
    public static final String MARLIN_DRM_KEYPARAM_HTTP_STATUS_CODE = "HTTP_STATUS_CODE";

    /** The key for HTTP headers. */
    public static final String MARLIN_DRM_KEYPARAM_HTTP_HEADERS = "HTTP_HEADERS";

    /** The key for Action Token. */
    public static final String MARLIN_DRM_KEYPARAM_ACTION_TOKEN = "ACTION_TOKEN";

    /** The key for SSL certificate of MBB. */
    public static final String MARLIN_DRM_KEYPARAM_SSL_CERT = "SSL_CERT";

    /** The key for retry count for each of GET and POST method. */
    public static final String MARLIN_DRM_KEYPARAM_RETRY_COUNT = "RETRY_COUNT";

    /** The key for time out. */
    public static final String MARLIN_DRM_KEYPARAM_TIME_OUT = "TIME_OUT";

    /** State flag for ongoing license acquisition processing. */
    public static final int STATE_TYPE_ONGOING               = 0x01;

    /** State flag for finished license acquisition processing. */
    public static final int STATE_TYPE_FINISHED              = 0x02;

    /** State flag for cancel of license acquisition processing. */
    public static final int STATE_TYPE_CANCELED              = 0x03;

    /** State flag for process terminated license acquisition processing. */
    public static final int STATE_TYPE_PROCESS_TERMINATED    = 0x04;

    /** Property Search(Optional): Search account id. */
    public static final String OPTIONAL_KEYPARAM_ACCOUND_ID = "account.id";

    /** Property Search(Optional): Search service id. */
    public static final String OPTIONAL_KEYPARAM_SERVICE_ID = "service.id";

    /** Property Search(Optional): Search license path. */
    public static final String OPTIONAL_KEYPARAM_LICENSE_PATH = "license.path";

    /** Status of a license. */
    public static final String LICENSE_STATUS = "license validity";
    /**
     * Possible values reported under LICENSE_STATUS. The text matches the
     * MEDIADRM_LICENSE_METADATA_VALUE_STATUS_* values one for one, so changing one set without the
     * other makes the two key schemes report different words for the same state.
     */
    public static final String LICENSE_STATUS_VALUE_VALID = "valid";
    /**
     * Paired with MEDIADRM_LICENSE_METADATA_VALUE_STATUS_EXPIRED, which holds the same text.
     */
    public static final String LICENSE_STATUS_VALUE_EXPIRED = "expired";
    /**
     * Paired with MEDIADRM_LICENSE_METADATA_VALUE_STATUS_INVALID, which holds the same text.
     */
    public static final String LICENSE_STATUS_VALUE_INVALID = "invalid";

    /** Start time of a license. */
    public static final String LICENSE_START_TIME = "license start time";

    /** Expiry time of a license.
     * This parameter is applied as expire time of license from first use */
    public static final String LICENSE_EXPIRY_TIME = "license expiry time";

    /** Available time of a license.
     * This parameter is applied as the elapsed time from first use till expiry */
    public static final String LICENSE_AVAILABLE_TIME = "license available time";

    /** Expiry time of a content of Play.
     * This parameter is applied as expire time of a license from first use */
    public static final String PLAY_EXPIRY_TIME_AFTER_FIRST_USE = "Play: Expiry time after first use";

    /** Time of first use of Play. */
    public static final String PLAY_TIME_OF_FIRST_USE = "Play: Time of first use";

    /** Trusted current time of Play. */
    public static final String PLAY_TRUSTED_CURRENT_TIME = "Play: Trusted Current Time";

    /** Status of a license. */
    public static final String MEDIADRM_LICENSE_METADATA_STATUS = "license.status";
    /**
     * Possible values reported under MEDIADRM_LICENSE_METADATA_STATUS ("license.status"). They are
     * kept identical to the LICENSE_STATUS_VALUE_* strings, so a status value reads the same
     * whichever key name it is stored under. Keep both sets in step when editing either.
     */
    public static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_VALID = "valid";
    /**
     * Same text as LICENSE_STATUS_VALUE_EXPIRED.
     */
    public static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_EXPIRED = "expired";
    /**
     * Same text as LICENSE_STATUS_VALUE_INVALID.
     */
    public static final String MEDIADRM_LICENSE_METADATA_VALUE_STATUS_INVALID = "invalid";

    /** Start time of a license. */
    public static final String MEDIADRM_LICENSE_METADATA_LICENSE_START_TIME = "mbb.stime";

    /** Expiry time of a license.
     * This parameter is applied as expire time of license from first use */
    public static final String MEDIADRM_LICENSE_METADATA_LICENSE_END_TIME = "mbb.etime";

    /** Available time of a license.
     * This parameter is applied as the elapsed time from first use till expiry */
    public static final String MEDIADRM_LICENSE_METADATA_PLAY_AVAILABLE_TIME = "mbb.p.atime";

    /** Expiry time of a content of Play.
     * This parameter is applied as expire time of a license from first use */
    public static final String MEDIADRM_LICENSE_METADATA_PLAY_END_TIME_1ST_USE = "mbb.p.etime.1st.use";

    /** Time of first use of Play. */
    public static final String MEDIADRM_LICENSE_METADATA_PLAY_TIME_1ST_USE = "mbb.p.time.1st.use";
    /** Trusted current time of Play. */
    public static final String MEDIADRM_LICENSE_METADATA_PLAY_TRUSTED_TIME = "mbb.p.trusted.time";
}
