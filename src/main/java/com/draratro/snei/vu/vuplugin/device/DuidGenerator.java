package com.draratro.snei.vu.vuplugin.device;

import android.content.Context;

/**
 * Class for converting String DUID to byte array DUID.
 */
public class DuidGenerator {

    /**
     * Gets byte array DUID by decoding the hexadecimal DUID string.
     * @param aContext Context of this application.
     * @return Byte array DUID
     */
    public static byte[] getDuidBytes(final Context aContext) {
        // Each pair of hex digits becomes one byte, so "0AFF" gives {0x0A, -1}. A null DUID
        // returns null. An odd length or a non-hex digit throws.
        byte[] bytesDuid = null;

        // generate DUID
        String duid = getDuid(aContext);
        if (duid != null) {
            char[] hexDuid = duid.toCharArray();
            bytesDuid = new byte[hexDuid.length / 2];
            for (int i = 0; i < hexDuid.length; i += 2) {
                String byteStr = new String(hexDuid, i, 2);
                int byteVal = Integer.parseInt(byteStr, 16);
                bytesDuid[i / 2] = (byte) byteVal;
            }
        }

        // return byte array duid
        return bytesDuid;
    }

    public static String getDuid(final Context aContext) {
        return DeviceInfoRetriever.newInstance(aContext).getDuid();
    }
}
