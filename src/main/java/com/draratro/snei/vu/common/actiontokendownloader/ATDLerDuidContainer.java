package com.draratro.snei.vu.common.actiontokendownloader;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.util.Log;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.config.SolsConfig;
import com.draratro.snei.vu.common.deviceidutil.DeviceInfoRetriever;
import com.draratro.snei.vu.common.deviceidutil.DuidGenerator;

import java.io.UnsupportedEncodingException;

/**
 * ATDLerDuidContainer represents DUID container.
 * <li>toByteArray() must be called to create DUID container data at first.</li>
 */
public class ATDLerDuidContainer {

	/**
	 * Represent header information of DUID container.
	 */
	private HeaderInfo mHeaderInfo = null;

	/**
	 * Represent manufacturer information of DUID container.
	 */
	private ManufacturerInfo mManufacturerInfo = null;

	/**
	 * Represent device model information of DUID container.
	 */
	private DeviceModelInfo mDeviceModelInfo = null;

	/**
	 * Represent device version information of DUID container.
	 */
	private DeviceVersionInfo mDeviceVersionInfo = null;

	/**
	 * Represent DUID information of DUID container.
	 */
	private DUIDBox mDuidBox = null;

	/**
	 * UTF-8
	 */
	private static final String UTF_8 = "UTF-8";

	/**
	 * "00 00 00 10"
	 */
	private static final byte[] HEADER_SIZE = { (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x10 };

	/**
	 * "MNFC"
	 */
	private static final String MANUFACTURER_TYPE = "MNFC";

	/**
	 * "MDEL"
	 */
	private static final String MODEL_TYPE = "MDEL";

	/**
	 * Manufacturer
	 */
	private static final String MANUFACTURER = "urn:marlin:organization:semc";

	/**
	 * "MVER"
	 */
	private static final String DEVICEVERSION_TYPE = "MVER";

	/**
	 * Device version
	 */
	private static final String DEVICEVERSION = "1.0.0";

	/**
	 * "DUID"
	 */
	private static final String DUIDBOX_TYPE = "DUID";

	/**
	 * "INFO"
	 */
	private static final String HEADER_TYPE = "INFO";

	/**
	 * "00 01"
	 */
	private static final byte[] HEADER_DUIDCONTAINER_VERSION = { (byte) 0x00,
			(byte) 0x01 };

	/**
	 * "0010"
	 */
	private static final String PACS_MODEL = "0010";

	/**
	 * "0030"
	 */
	private static final String PACS_MODEL_SINCE_BLUE_3_0 = "0030";

	/**
	 * 4
	 */
	private static final int SIZE_OF_UNSIGNED_INT_FIELD_4 = 4;

	/**
	 * 1007
	 */
	private static final int TYPE_PACS_INFO = 1007;

	/**
	 * "application/vnd.marlin.drm"
	 */
	private static final String MIMETYPE_FOR_DRMINFO = "application/vnd.marlin.drm";

	/**
	 * "PacsModel-Value"
	 */
	private static final String DRM_INFO_KEY_FOR_PACS_MODEL = "PacsModel-Value";

	/**
	 * All five parts are built here, so the DUID is read and the model is queried at construction
	 * time. A MediaDrm query can block for up to 3 s of retries, and a MediaDrmStateException from
	 * it escapes this constructor.
	 */
	public ATDLerDuidContainer(int aUsage, Context aContext) {
		mHeaderInfo = new HeaderInfo(aUsage);
		mManufacturerInfo = new ManufacturerInfo();
		mDeviceModelInfo = new DeviceModelInfo(aContext);
		mDeviceVersionInfo = new DeviceVersionInfo();
		mDuidBox = new DUIDBox(aContext);
	}

	/**
	 * Returns the DUID container data as byte array laid out as follows.
	 *
	 * header       : 4 bytes size(16) | type "INFO" | version 00 01 | usage (1 byte) | reserved (5 bytes)
	 * manufacturer : 4 bytes size | type "MNFC" | manufacturer string
	 * model        : 4 bytes size | type "MDEL" | model string
	 * version      : 4 bytes size | type "MVER" | version string "1.0.0"
	 * DUID         : 4 bytes size | type "DUID" | DUID bytes
	 *
	 * Each size field counts the size field itself, the type field and the value.
	 *
	 * @return DUID container data as byte array, or null if the DUID is not available
	 *         or UTF-8 is not supported.
	 */
	public final byte[] toByteArray() {
		byte[] ret = null;
		try {
			// Creates each part of the container.
			byte[] headerInfoArray = mHeaderInfo.toByteArray();
			byte[] manufacturerInfoArray = mManufacturerInfo.toByteArray();
			byte[] deviceModelInfoArray = mDeviceModelInfo.toByteArray();
			byte[] deviceVersionInfoArray = mDeviceVersionInfo.toByteArray();
			byte[] duidBoxInfoArray = mDuidBox.toByteArray();
			// Only the DUID part can be missing. Without it no container is produced, and callers
			// get null rather than a container without the DUID part.
			if (duidBoxInfoArray == null) {
				return null;
			}

			// Creates the DUID container data as byte array.
			int size = headerInfoArray.length + manufacturerInfoArray.length
					+ deviceModelInfoArray.length
					+ deviceVersionInfoArray.length + duidBoxInfoArray.length;
			// Parts are concatenated in fixed order: header, manufacturer, model, version, DUID.
			// Each size field counts only its own part, so a reader walks them by those sizes.
			ret = new byte[size];
			int curPos = 0;
			System.arraycopy(headerInfoArray, 0, ret, curPos,
					headerInfoArray.length);
			curPos += headerInfoArray.length;
			System.arraycopy(manufacturerInfoArray, 0, ret, curPos,
					manufacturerInfoArray.length);
			curPos += manufacturerInfoArray.length;
			System.arraycopy(deviceModelInfoArray, 0, ret, curPos,
					deviceModelInfoArray.length);
			curPos += deviceModelInfoArray.length;
			System.arraycopy(deviceVersionInfoArray, 0, ret, curPos,
					deviceVersionInfoArray.length);
			curPos += deviceVersionInfoArray.length;
			System.arraycopy(duidBoxInfoArray, 0, ret, curPos,
					duidBoxInfoArray.length);

		} catch (UnsupportedEncodingException e) {
			// ret is assigned only after every part encoded, so it is still null here.
			Log.e("SOLS", getClass().getSimpleName()
					+ ":encoding with UTF_8 isn't supported.");
		}
		return ret;
	}

	/**
	 * Converts an int value to a big-endian byte array.
	 *
	 * @param aVal
	 *            value to be converted
	 * @return byte array(4 bytes)
	 */
	private byte[] intToBigendianByteArray(int aVal) {

		// Writes the most significant byte first, e.g. 36 becomes 00 00 00 24. Negative values
		// keep their sign bits, e.g. -1 becomes FF FF FF FF.
		byte[] array = {
				(byte) ((aVal >> 24) & 0xFF), // MSB
				(byte) ((aVal >> 16) & 0xFF),
				(byte) ((aVal >> 8) & 0xFF),
				(byte) ((aVal >> 0) & 0xFF) // LSB
		};
		return array;
	}

	/**
	 * Represent the type of mDuid
	 */
	private class DUIDBox {

		/**
		 * An array of mDuid
		 */
		private final byte[] mDuid;

		/**
		 * Container size.
		 */
		private int mSize;

		/**
		 * A constructor of DUIDBox
		 *
		 * @param aContext
		 *             Application context
		 */
		public DUIDBox(Context aContext) {
			// The DUID is fetched once, and every later toByteArray() call reuses these bytes.
			mDuid = DuidGenerator.getDuidBytes(aContext);
		}

		/**
		 * Returns the DUID information as byte array.<br>
		 * If mDuid is null, then it returns null.
		 *
		 * @return DUID box data as byte array:
		 *         4 bytes size (size field, type field and DUID field), type "DUID", DUID bytes.
		 * @throws UnsupportedEncodingException
		 *             exception when can't handle UTF-8
		 */
		public byte[] toByteArray() throws UnsupportedEncodingException {
			byte[] ret = null;
			// A null DUID makes the whole container null.
			if (mDuid == null) {
				Log.e("SOLS", getClass().getSimpleName() + ":DUID is null.");
				return null;
			}
			// Creates size field.
			mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + DUIDBOX_TYPE.length()
					+ mDuid.length;
			// Size is 4 + 4 + DUID length, e.g. a 16-byte DUID gives 24, written as 00 00 00 18.
			byte[] sizeArray = intToBigendianByteArray(mSize);

			// Creates Type field.
			byte[] typeArray = DUIDBOX_TYPE.getBytes(UTF_8);

			// Creates data.
			ret = new byte[SIZE_OF_UNSIGNED_INT_FIELD_4 + typeArray.length
					+ mDuid.length];
			int curPos = 0;
			System.arraycopy(sizeArray, 0, ret, curPos, sizeArray.length);
			curPos += sizeArray.length;
			System.arraycopy(typeArray, 0, ret, curPos, typeArray.length);
			curPos += typeArray.length;
			System.arraycopy(mDuid, 0, ret, curPos, mDuid.length);

			return ret;
		}
	};

	/**
	 * Represent the type of DeviceVersion
	 */
	private class DeviceVersionInfo {
		/**
		 * Container size.
		 */
		private final int mSize = SIZE_OF_UNSIGNED_INT_FIELD_4
				+ DEVICEVERSION_TYPE.length() + DEVICEVERSION.length();

		/**
		 * Returns the Device version information as byte array.<br>
		 *
		 * @return Device version data as byte array:
		 *         4 bytes size (size field, type field and version field), type "MVER", version "1.0.0".
		 * @throws UnsupportedEncodingException
		 *             exception when can't handle UTF-8
		 */
		public byte[] toByteArray() throws UnsupportedEncodingException {
			// Creates size field.
			byte[] sizeArray = intToBigendianByteArray(mSize);

			// Creates type field.
			byte[] typeArray = DEVICEVERSION_TYPE.getBytes(UTF_8);

			// Creates value(version) field.
			byte[] versionArray = DEVICEVERSION.getBytes(UTF_8);

			// Creates data.
			byte[] ret = new byte[sizeArray.length + typeArray.length
					+ versionArray.length];
			// The result is 13 bytes, 4 + 4 + 5, matching mSize 00 00 00 0D.
			int curPos = 0;
			System.arraycopy(sizeArray, 0, ret, curPos, sizeArray.length);
			curPos += sizeArray.length;
			System.arraycopy(typeArray, 0, ret, curPos, typeArray.length);
			curPos += typeArray.length;
			System.arraycopy(versionArray, 0, ret, curPos, versionArray.length);

			return ret;
		}
	}

	/**
	 * Represent the type of DeviceModel
	 */
	private class DeviceModelInfo {
		/**
		 * Container size.
		 */
		private final int mSize;

		/**
		 * Contains string that is used for model field.
		 */
		private String mModel = null;

		/**
		 * Constructor.
		 *
		 * @param aContext
		 *            Application context
		 */
		@SuppressWarnings("null")
		DeviceModelInfo(Context aContext) {
			// A configured Marlin MediaDrm takes priority. Otherwise the model is asked of
			// DrmManagerClient.
			Object drm = SolsConfig.getMediaDrmForMarlin();
			if (drm == null) {
				// The client is released in the finally block, even when acquireDrmInfo throws.
				DrmManagerClient drmClient = new DrmManagerClient(aContext);
				try {
					DrmInfoRequest request = new DrmInfoRequest(
							TYPE_PACS_INFO, MIMETYPE_FOR_DRMINFO);
					DrmInfo info = drmClient.acquireDrmInfo(request);
					if (info != null) {
						mModel = (String) info.get(DRM_INFO_KEY_FOR_PACS_MODEL);
					}

				} catch (IllegalArgumentException e) {
					SolsLog.d(getClass().getSimpleName()
							+ ":DrmManagerClient does not support TYPE_PACS_INFO.");
				} finally {
					drmClient.release();
				}
			} else {
				mModel = getPropertyFromMarlinDrm(drm);
			}

			// If getting model failed or it's an empty character string, set pre-defined value.
			if (mModel == null || mModel.isEmpty()) {
				DeviceInfoRetriever.KeyType keyType = DeviceInfoRetriever
						.getKeyType(aContext);
				if (keyType == DeviceInfoRetriever.KeyType.UNKNOWN
						|| keyType == DeviceInfoRetriever.KeyType.NO_KEY) {
					mModel = PACS_MODEL;
				} else {
					mModel = PACS_MODEL_SINCE_BLUE_3_0;
				}
			}
			// length() counts chars while toByteArray writes UTF-8 bytes. The two agree for ASCII
			// model strings such as the fallbacks, e.g. "0010" gives 4 + 4 + 4 = 12.
			mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + MODEL_TYPE.length()
					+ mModel.length();
		}

		/**
		 * Reached only when getMediaDrmForMarlin() returned non-null, and that object must be a
		 * MediaDrm or the cast throws.
		 */
		@TargetApi(18)
		private String getPropertyFromMarlinDrm(Object drm) {

			// Deal with MediaDrmStateException when calling getPropertyString().
			final int RETRY_INTERVAL = 1000;	// 1000 ms
			final int RETRY_MAX = 3;			// Retry 3 times

			MediaDrm mediaDrm = (MediaDrm) drm;

			String model = null;
			String key = "pacs";


			// Up to RETRY_MAX + 1 = 4 attempts, with a 1 s sleep after each of the first three
			// failures. A success breaks out at once.
			for (int cntRetry = 0; cntRetry <= RETRY_MAX; cntRetry++) {
				try {
					model = mediaDrm.getPropertyString(key);
					break;
				} catch (MediaDrm.MediaDrmStateException e) {
					SolsLog.w(getClass().getSimpleName() + ":MediaDrmStateException is heppened. Retry count:" + cntRetry);

					// After the fourth failure the MediaDrmStateException propagates. It is
					// unchecked, so it leaves the constructor too.
					if (cntRetry >= RETRY_MAX) {
						// All retries failed, it throws the exception.
						throw e;
					}
					try {
						// If interrupted while sleeping, the original MediaDrmStateException is
						// rethrown, not the InterruptedException.
						Thread.sleep(RETRY_INTERVAL);
					} catch (InterruptedException e1) {
						// Now Sleep is failed and it throws the exception.
						throw e;
					}
				}
			}
			// A null or empty result is replaced by the fallback model in the constructor.
			return model;
		}

		/**
		 * Returns the device model information as byte array.<br>
		 *
		 * @return model data as byte array:
		 *         4 bytes size (size field, type field and model field), type "MDEL", model string.
		 * @throws UnsupportedEncodingException
		 *             exception when can't handle UTF-8
		 */
		public byte[] toByteArray() throws UnsupportedEncodingException {
			// Creates size field.
			byte[] sizeArray = intToBigendianByteArray(mSize);

			// Creates type field.
			byte[] typeArray = MODEL_TYPE.getBytes(UTF_8);

			// Creates value(model) field.
			byte[] modelArray = mModel.getBytes(UTF_8);

			// Creates data.
			byte[] ret = new byte[sizeArray.length + typeArray.length
					+ modelArray.length];
			int curPos = 0;
			System.arraycopy(sizeArray, 0, ret, curPos, sizeArray.length);
			curPos += sizeArray.length;
			System.arraycopy(typeArray, 0, ret, curPos, typeArray.length);
			curPos += typeArray.length;
			System.arraycopy(modelArray, 0, ret, curPos, modelArray.length);

			return ret;
		}
	}

	/**
	 * Represent the type of Manufacturer
	 */
	private class ManufacturerInfo {
		/**
		 * Container size.
		 */
		private final int mSize = SIZE_OF_UNSIGNED_INT_FIELD_4
				+ MANUFACTURER_TYPE.length() + MANUFACTURER.length();

		/**
		 * Returns the Manufacturer information as byte array.<br>
		 *
		 * @return Manufacturer data as byte array:
		 *         4 bytes size (size field, type field and manufacturer field), type "MNFC", manufacturer string.
		 * @throws UnsupportedEncodingException
		 *             exception when can't handle UTF-8
		 */
		public byte[] toByteArray() throws UnsupportedEncodingException {
			// Creates size field.
			byte[] sizeArray = intToBigendianByteArray(mSize);

			// Creates type field.
			byte[] typeArray = MANUFACTURER_TYPE.getBytes(UTF_8);

			// Creates value(manufacturer) field.
			byte[] manufacturerArray = MANUFACTURER.getBytes(UTF_8);

			// Creates data.
			byte[] ret = new byte[sizeArray.length + typeArray.length
					+ manufacturerArray.length];
			int curPos = 0;
			System.arraycopy(sizeArray, 0, ret, curPos, sizeArray.length);
			curPos += sizeArray.length;
			System.arraycopy(typeArray, 0, ret, curPos, typeArray.length);
			curPos += typeArray.length;
			System.arraycopy(manufacturerArray, 0, ret, curPos,
					manufacturerArray.length);

			return ret;
		}
	}

	/**
	 * Represent the type of Header information
	 */
	private static class HeaderInfo {
		/**
		 * usage. this field specifies the purpose of generated container.
		 */
		private byte mUsage;

		/**
		 * Size of usage
		 */
		private static final int USAGE_SIZE = 1;

		/**
		 * Size of reserved.
		 */
		private static final int RESERVED_FIELD_SIZE = 5;

		/**
		 * Constructor
		 *
		 * @param aUsage
		 *            Usage of this container
		 */
		public HeaderInfo(int aUsage) {
			// Only the low 8 bits are kept, e.g. 258 becomes 0x02. Callers pass 1 for registration
			// and 2 for licence acquisition.
			mUsage = (byte) aUsage;
		}

		/**
		 * Returns the Header information as byte array.<br>
		 *
		 * @return Header data as byte array which something like the following..
		 *         <li>00 00 00 10 49 4E 46 4F</li>
		 *             <li>| 4 bytes HEADER_SIZE | TYPE (4bytes) |</li>
		 *             <li>00 01</li>
		 *             <li>| 2bytes | contains version |</li>
		 *             <li>2A 00 00 00 00 00</li>
		 *             <li>| 1 byte | Usage | 5 bytes reserved  |</li>
		 *
		 * @throws UnsupportedEncodingException
		 *             exception when can't handle UTF-8
		 */
		public byte[] toByteArray() throws UnsupportedEncodingException {
			// HEADER_SIZE is a constant 0x10 and is not computed. Fields total 4 + 4 + 2 + 1 + 5 =
			// 16, so changing any field length needs HEADER_SIZE updated to match.
			byte[] typeArray = HEADER_TYPE.getBytes(UTF_8);

			// Creates data.
			byte[] ret = new byte[HEADER_SIZE.length + typeArray.length
					+ HEADER_DUIDCONTAINER_VERSION.length + USAGE_SIZE
					+ RESERVED_FIELD_SIZE];
			int curPos = 0;
			System.arraycopy(HEADER_SIZE, 0, ret, curPos, HEADER_SIZE.length);
			curPos += HEADER_SIZE.length;
			System.arraycopy(typeArray, 0, ret, curPos, typeArray.length);
			curPos += typeArray.length;
			System.arraycopy(HEADER_DUIDCONTAINER_VERSION, 0, ret, curPos,
					HEADER_DUIDCONTAINER_VERSION.length);
			curPos += HEADER_DUIDCONTAINER_VERSION.length;
			// Usage sits at offset 10, right after size, type and version.
			ret[curPos++] = mUsage;

			// Fills in reserve field.
			byte[] reserveField = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
					(byte) 0x00, (byte) 0x00 };
			// A new Java array is already zero-filled, so this copy writes zeros over zeros at
			// offsets 11 to 15.
			System.arraycopy(reserveField, 0, ret, curPos, reserveField.length);

			return ret;
		}
	}
}
