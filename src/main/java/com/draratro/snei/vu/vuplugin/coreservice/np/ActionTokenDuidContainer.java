/*
 * Serializes a device-identification container into a byte array used as a request parameter for
 * obtaining an action token. The constructor builds five box objects (header, manufacturer, device
 * model, device version and DUID), and toByteArray concatenates their serialized forms in that
 * fixed order. Every box except the header is laid out as a 4-byte big-endian size, a 4-character
 * type tag and a payload, and the size counts the prefix and tag as well. The DUID is fetched from
 * the Marlin DRM retriever once, when the container is constructed, and the container serializes
 * to null if no DUID was available.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.drm.DrmInfoRetriever;

import java.io.UnsupportedEncodingException;

/**
 * This is the value which is used to make a request parameter for getting an ActionToken.
 */
class ActionTokenDuidContainer {

    /**
     * Usage codes written as the single usage byte of the header box; the constructor takes any
     * int, but only its low 8 bits survive.
     */
    public static final int USAGE_REGISTRATION = 0x01;
    public static final int USAGE_LICENCE_ACQUISITION = 0x02;

    private static final String UTF_8 = "UTF-8";
    /**
     * Width of the big-endian size prefix at the start of the manufacturer, model, version and
     * DUID boxes; each box's size value includes these 4 bytes.
     */
    private static final int SIZE_OF_UNSIGNED_INT_FIELD_4 = 4;

    // HeaderBox
    private static final String HEADER_TYPE = "INFO";
    /**
     * Two-byte container version copied into the header right after the "INFO" tag.
     */
    private static final byte[] HEADER_DUIDCONTAINER_VERSION = new byte[] { 0x00, 0x01 };
    /**
     * Copied verbatim as the header's leading four bytes; the header that HeaderInfo builds is
     * always 4 + 4 + 2 + 1 + 5 = 16 bytes long.
     */
    private static final byte[] HEADER_SIZE = new byte[] { 0x00, 0x00, 0x00, 0x10 };

    // ManufacturerBox
    private static final String MANUFACTURER = "urn:marlin:organization:semc";
    private static final String MANUFACTURER_TYPE = "MNFC";

    // DeviceVersionBox
    private static final String DEVICEVERSION = "1.0.0";
    private static final String DEVICEVERSION_TYPE = "MVER";

    // DUIDBox
    private static final String DUIDBOX_TYPE = "DUID";

    // DeviceModelBox
    private static final String MODEL_TYPE = "MDEL";

    private final HeaderInfo mHeaderInfo;
    private final ManufacturerInfo mManufacturerInfo;
    private final DeviceModelInfo mDeviceModelInfo;
    private final DeviceVersionInfo mDeviceVersionInfo;
    /**
     * Holds the DUID bytes read at construction time, so a DUID change after construction is not
     * reflected in later toByteArray calls.
     */
    private final DUIDBox mDuidBox;

    /**
     * A null or empty pacs makes DeviceModelInfo throw IllegalArgumentException, so no container
     * is created; pacs otherwise becomes the payload of the "MDEL" box.
     */
    public ActionTokenDuidContainer(int usage, String pacs) {
        mHeaderInfo = new HeaderInfo(usage);
        mManufacturerInfo = new ManufacturerInfo();
        mDeviceModelInfo = new DeviceModelInfo(pacs);
        mDeviceVersionInfo = new DeviceVersionInfo();
        mDuidBox = new DUIDBox();
    }

    /**
     * Returns null when the DUID is unavailable, or when an encoding exception is caught, because
     * result is assigned only after every box has serialized.
     */
    public final byte[] toByteArray() {
        byte[] result = null;
        try {
            byte[] header = mHeaderInfo.toByteArray();
            byte[] manufacturer = mManufacturerInfo.toByteArray();
            byte[] modelInfo = mDeviceModelInfo.toByteArray();
            byte[] deviceVersionInfo = mDeviceVersionInfo.toByteArray();
            byte[] duidBox = mDuidBox.toByteArray();

            // Only the DUID box can yield null, so its absence discards the whole container rather
            // than sending one without a DUID.
            if(duidBox == null) {
                result = null;
            } else {
                // For example, a 16-byte header, a 36-byte manufacturer box, a 12-byte model box
                // for a 4-character model, a 13-byte version box and a 16-byte DUID box for 8 DUID
                // bytes give a 93-byte array.
                int size = header.length + manufacturer.length + modelInfo.length
                        + deviceVersionInfo.length + duidBox.length;
                result = new byte[size];
                int curPos = 0;
                System.arraycopy(header, 0, result, curPos, header.length);
                curPos += header.length;
                System.arraycopy(manufacturer, 0, result, curPos, manufacturer.length);
                curPos += manufacturer.length;
                System.arraycopy(modelInfo, 0, result, curPos, modelInfo.length);
                curPos += modelInfo.length;
                System.arraycopy(deviceVersionInfo, 0, result, curPos, deviceVersionInfo.length);
                curPos += deviceVersionInfo.length;
                System.arraycopy(duidBox, 0, result, curPos, duidBox.length);
            }
        } catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    /**
     * Static nested class because, unlike the other boxes, it never calls the outer instance's
     * intToBigendianByteArray; its size is the fixed constant rather than a computed value.
     */
    private static class HeaderInfo {
        private static final int USAGE_SIZE = 1;
        private static final int RESERVED_FIELD_SIZE = 5;
        private byte mUsage;

        public HeaderInfo(int aUsage) {
            // The cast keeps the low 8 bits, so 0x101 would be stored as 0x01.
            this.mUsage = (byte) aUsage;
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] result = null;

            byte[] type = HEADER_TYPE.getBytes(UTF_8);

            int size = HEADER_SIZE.length + type.length + HEADER_DUIDCONTAINER_VERSION.length
                    + USAGE_SIZE + RESERVED_FIELD_SIZE;

            result = new byte[size];
            int curPos = 0;
            System.arraycopy(HEADER_SIZE, 0, result, curPos, HEADER_SIZE.length);
            curPos += HEADER_SIZE.length;
            System.arraycopy(type, 0, result, curPos, type.length);
            curPos += type.length;
            System.arraycopy(HEADER_DUIDCONTAINER_VERSION, 0, result, curPos,
                    HEADER_DUIDCONTAINER_VERSION.length);
            curPos += HEADER_DUIDCONTAINER_VERSION.length;
            // The usage byte lands at offset 10 (4 size + 4 type + 2 version), leaving offsets 11
            // to 15 for the five zero reserved bytes.
            result[curPos] = mUsage;
            curPos += 1;
            byte[] reserved = { 0x00, 0x00, 0x00, 0x00, 0x00 };
            System.arraycopy(reserved, 0, result, curPos, reserved.length);

            return result;
        }
    }

    /**
     * Writes the most significant byte first, so 13 becomes {0x00, 0x00, 0x00, 0x0D} and 300
     * becomes {0x00, 0x00, 0x01, 0x2C}.
     */
    private byte[] intToBigendianByteArray(int val) {
        byte[] buf = { (byte) (val >> 24 & 0xFF), (byte) (val >> 16 & 0xFF),
                (byte) (val >> 8 & 0xFF), (byte) (val >> 0 & 0xFF) };

        return buf;
    }

    /**
     * Declared as an inner class so that toByteArray can call the outer instance's
     * intToBigendianByteArray.
     */
    private class ManufacturerInfo {
        private final int mSize;

        public ManufacturerInfo() {
            // The size is computed from character counts, which equal the UTF-8 byte counts for
            // these ASCII constants.
            mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + MANUFACTURER_TYPE.length()
                    + MANUFACTURER.length();
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] result = null;

            byte[] size = intToBigendianByteArray(mSize);
            byte[] type = MANUFACTURER_TYPE.getBytes(UTF_8);
            byte[] mnfc = MANUFACTURER.getBytes(UTF_8);

            int byteArraySize = size.length + type.length + mnfc.length;

            result = new byte[byteArraySize];
            int curPos = 0;
            System.arraycopy(size, 0, result, curPos, size.length);
            curPos += size.length;
            System.arraycopy(type, 0, result, curPos, type.length);
            curPos += type.length;
            System.arraycopy(mnfc, 0, result, curPos, mnfc.length);

            return result;
        }
    }

    private class DeviceModelInfo {
        private final int mSize;
        private final String mModel;

        DeviceModelInfo(String model) {
            // TextUtils.isEmpty rejects both null and "", so an empty model string also throws
            // despite the message wording.
            if (TextUtils.isEmpty(model)) {
                throw new IllegalArgumentException("Argument is not allowed to be null!");
            }
            this.mModel = model;
            // For a model "ABCD" the size is 4 + 4 + 4 = 12, matching the 12 bytes written.
            mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + MODEL_TYPE.length() + mModel.length();
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] result = null;

            byte[] size = intToBigendianByteArray(mSize);
            byte[] type = ActionTokenDuidContainer.MODEL_TYPE.getBytes(UTF_8);
            byte[] model = mModel.getBytes(UTF_8);

            int byteArraySize = size.length + type.length + model.length;

            result = new byte[byteArraySize];
            int curPos = 0;
            System.arraycopy(size, 0, result, curPos, size.length);
            curPos += size.length;
            System.arraycopy(type, 0, result, curPos, type.length);
            curPos += type.length;
            System.arraycopy(model, 0, result, curPos, model.length);

            return result;
        }
    }

    private class DeviceVersionInfo {
        private final int mSize;

        public DeviceVersionInfo() {
            // With the "1.0.0" payload this is 4 + 4 + 5 = 13, serialized as {0x00, 0x00, 0x00,
            // 0x0D}.
            mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + DEVICEVERSION_TYPE.length()
                    + DEVICEVERSION.length();
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] result = null;

            byte[] size = intToBigendianByteArray(mSize);
            byte[] type = DEVICEVERSION_TYPE.getBytes(ActionTokenDuidContainer.UTF_8);
            byte[] deviceVer = DEVICEVERSION.getBytes(ActionTokenDuidContainer.UTF_8);

            int byteArraySize = size.length + type.length + deviceVer.length;

            result = new byte[byteArraySize];
            int curPos = 0;
            System.arraycopy(size, 0, result, curPos, size.length);
            curPos += size.length;
            System.arraycopy(type, 0, result, curPos, type.length);
            curPos += type.length;
            System.arraycopy(deviceVer, 0, result, curPos, deviceVer.length);

            return result;
        }
    }

    /**
     * Carries the raw DUID bytes; mSize is only filled in when toByteArray runs with a non-null
     * DUID.
     */
    private class DUIDBox {
        private final byte[] mDuid;
        private int mSize;

        public DUIDBox() {
            // Calls the DRM retriever at construction, so building a container performs the DUID
            // lookup even if toByteArray is never called.
            this.mDuid = getDuidBytes();
        }

        private byte[] getDuidBytes() {
            byte[] result = null;
            final String duid = DrmInfoRetriever.getInstanceForMarlin().getDuid();

            if(duid != null) {
                // Each pair of characters is parsed as one base-16 byte, so a 2n-character string
                // yields n bytes; "0A1B" becomes {0x0A, 0x1B}.
                result = new byte[duid.length() / 2];
                for (int i = 0; i < duid.length(); i+=2) {
                    String byteStr = duid.substring(i, i+2);
                    int intVal = Integer.parseInt(byteStr, 16);
                    result[i/2] = (byte) intVal;
                }
            }

            return result;
        }

        public byte[] toByteArray() throws UnsupportedEncodingException {
            byte[] result = null;

            // A null DUID propagates to the outer toByteArray, which then returns null for the
            // whole container.
            if(mDuid == null) {
                result = null;
            } else {
                // The payload length is the decoded byte count, so 8 DUID bytes give 4 + 4 + 8 =
                // 16.
                mSize = SIZE_OF_UNSIGNED_INT_FIELD_4 + DUIDBOX_TYPE.length() + mDuid.length;

                byte[] size = ActionTokenDuidContainer.this.intToBigendianByteArray(mSize);
                byte[] type = ActionTokenDuidContainer.DUIDBOX_TYPE.getBytes(UTF_8);

                int byteArraySize = size.length + type.length + mDuid.length;

                result = new byte[byteArraySize];
                int curPos = 0;
                System.arraycopy(size, 0, result, curPos, size.length);
                curPos += size.length;
                System.arraycopy(type, 0, result, curPos, type.length);
                curPos += type.length;
                System.arraycopy(mDuid, 0, result, curPos, mDuid.length);
            }

            return result;
        }
    }
}
