package com.velnenor.android.media.marlindrmlicenseservice;

/**
 * The class Utility provide some internal utility attributes.
 */
public class Utility {

    /**
     * Return byte array as HEX String.
     *
     * @param in: Target data
     * @return String: Return the byte array as HEX String
     */
    public static String asHex(byte[] in) {
        // Each byte becomes exactly two lowercase hex digits, for example 0x0A as "0a" and -1 as
        // "ff". Null input returns null.
        if (in != null) {
            StringBuffer strbuf = new StringBuffer(in.length * 2);
            int i;

            for (i = 0; i < in.length; i++) {
                int bt = in[i] & 0xff;
                if (bt < 0x10) {
                    strbuf.append("0");
                }
                strbuf.append(Integer.toHexString(bt));
            }
            return strbuf.toString();
        } else {
            return null;
        }
    }

    /**
     * Combine the byte array.
     *
     * @param b: Byte array to be combined.
     * @param source: A part of byte array to be combined.
     * @return byte[]: Combined result byte array.
     */
    public static byte[] combineBytes(byte[] b, byte[] source) {
        // Returns null if either input is null. Otherwise b comes first: {1,2} and {3} give
        // {1,2,3}.
        byte[] ret = null;
        if (b != null && source != null) {
            ret = new byte[b.length + source.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (i < b.length) ? b[i] :
                                          source[i - b.length];
            }
        }
        return ret;
    }

    /**
     * Convert int typed value to byte[].
     *
     * @param i: integer value.
     * @return byte[]: Converted byte array.
     */
    public static byte[] intToBytes(int i) {
        // Big-endian, most significant byte first: 300 gives {00, 00, 01, 2C} and -1 gives {ff,
        // ff, ff, ff}.
        byte[] retval = new byte[4];
        retval[0] = (byte)((i >>> 24) & 0xff);
        retval[1] = (byte)((i >>> 16) & 0xff);
        retval[2] = (byte)((i >>> 8 ) & 0xff);
        retval[3] = (byte)((i >>> 0 ) & 0xff);
        return retval;
    }
}
