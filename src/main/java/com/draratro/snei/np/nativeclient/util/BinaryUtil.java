package com.draratro.snei.np.nativeclient.util;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.util.Locale;

/**
 * Utility class for calculating binary.
 */
/**
 * @hide
 */
public class BinaryUtil {

	/**
	 * Copy byte-array. 
	 * @param source the byte array for copying from.
	 * @return the byte array.
	 */
	public static byte[] clone(byte[] source) {
		// Null input gives null, not an empty array.
		byte[] ret = null;
		if (source == null) {
			ret = null;
		} else {
			ret = new byte[source.length];
			System.arraycopy(source, 0, ret, 0, source.length);
		}
		return ret;
	}
	
	/**
	 * Get 64-bit value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 64-bit value.
	 * @throws NativeClientException Exception
	 */
	public static long getLong64(byte[] arr, int start) throws NativeClientException {
		long ret = 0;
		if (arr == null || arr.length < start + 8) {
			throw new NativeClientException("Invalid input array");
		} else {
			for (int i = 0; i < 8; i++) {
				// The first byte is the most significant, so bytes 01 02 03 04 05 06 07 08 give
				// 0x0102030405060708. The mask stops each byte from sign-extending.
				ret |= ((long) arr[(i + start)] & 0xFF) << (8 * (7 - i));
			}
			return ret & 0xFFFFFFFFFFFFFFFFL;
		}
	}
    
	/**
	 * Convert long value to byte array.
	 * @param value long value.
	 * @return byte array.
	 */	
	public static byte[] getLong64(long value) {
		byte[] ret = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Writes the most significant byte first, the inverse of the reader:
			// 0x0102030405060708 becomes 01 02 03 04 05 06 07 08.
			ret[i] = (byte) (value >> (8 * (7 - i)));
		}
		return ret;
	}

	/**
	 * Get 32-bit signed value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 32-bit signed value.
	 * @throws NativeClientException Exception
	 */
	public static long getSignedInt32(byte[] arr, int start) throws NativeClientException {
		long ret = 0;
		if (arr == null || arr.length < start + 4) {
			throw new NativeClientException("Invalid input array");
		} else {
			for (int i = 0; i < 4; i++) {
				// The top byte shifted by 24 gives a negative int, which widens to a negative
				// long, so the result keeps its sign: FF FF FF FE gives -2.
				ret |= (((arr[(i + start)] & 0xFF) << (8 * (3 - i))));
			}
			return ret;
		}
	}

	/**
	 * Get 64-bit timestamp value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 64-bit timestamp value.
	 * @throws NativeClientException Exception
	 */
	public static long getTimestamp(byte[] arr, int start) throws NativeClientException {
		return getLong64(arr, start);
	}

	/**
	 * Convert timestamp value to byte array.
	 * @param value timestamp value.
	 * @return byte array.
	 */		
	public static byte[] getTimestamp(long value) {
		return getLong64(value);
	}

	/**
	 * Get 8-bit unsigned value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 8-bit unsigned value.
	 * @throws NativeClientException Exception
	 */	
	public static int getUChar8(byte[] arr, int start) throws NativeClientException {
		if (arr == null || arr.length < start + 1) {
			throw new NativeClientException("Invalid input array");
		} else {
			return (((int) arr[start]) & 0xFF);
		}
	}
	
	/**
	 * Convert 8-bit value to byte array.
	 * @param i value.
	 * @return byte array.
	 */
	public static byte[] getUChar8(int i) {
		byte[] ret = new byte[1];
		// The cast keeps only the low 8 bits, so 256 becomes 0.
		ret[0] = (byte) i;
		return ret;
	}

	/**
	 * Get 16-bit unsigned int value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 16-bit unsigned value.
	 * @throws NativeClientException Exception
	 */	
	public static int getUInt16(byte[] arr, int start) throws NativeClientException {
		if (arr == null || arr.length < start + 2) {
			throw new NativeClientException("Invalid input array");
		} else {
			int ret = 0;
			// Bytes 0x12 0x34 give 0x1234.
			ret = ((int) arr[start]) & 0xFF;
			ret <<= 8;
			ret |= (((int) arr[start + 1]) & 0xFF);
			ret <<= 16;
			return ret >>> 16; // to avoid negative number
		}
	}
	
	/**
	 * Convert 16-bit value to byte array.
	 * @param value 16-bit value.
	 * @return byte array
	 */
	public static byte[] getUInt16(int value) {
		byte[] ret = new byte[2];
		for (int i = 0; i < 2; i++) {
			// Only the low 16 bits of value are kept, and higher bits are discarded.
			ret[i] = (byte) (value >> (8 * (1 - i)));
		}
		return ret;
	}
	
	/**
	 * Get 32-bit unsigned value of byte array.
	 * @param arr byte array.
	 * @param start begin index.
	 * @return 32-bit unsigned value.
	 * @throws NativeClientException Exception
	 */
	public static long getUInt32(byte[] arr, int start) throws NativeClientException {
		long ret = 0;
		if (arr == null || arr.length < start + 4) {
			throw new NativeClientException("Invalid input array");
		} else {
			for (int i = 0; i < 4; i++) {
				// This builds the value the same way as getSignedInt32. The final mask removes the
				// sign extension, so FF FF FF FE gives 4294967294.
				ret |= (((arr[(i + start)] & 0xFF) << (8 * (3 - i))));
			}
			return ret & 0xFFFFFFFFL;
		}
	}

	/**
	 * Convert 32-bit long value to byte array.
	 * @param value 32-bit value.
	 * @return byte array.
	 */	
	public static byte[] getUInt32(long value) {
		byte[] ret = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Only the low 32 bits are written, so negative values come out as their
			// two's-complement bytes.
			ret[i] = (byte) (value >> (8 * (3 - i)));
		}
		return ret;
	}
	
	/**
	 * Convert a 4-byte array to an upper-case hex string.
	 * @param arr byte array of exactly 4 bytes.
	 * @param start not used; the whole array is converted.
	 * @return Hex string.
	 * @throws NativeClientException Exception
	 */
	public static String getUInt32Str(byte[] arr, int start) throws NativeClientException {
		if (arr == null || arr.length != 4) {
			throw new NativeClientException("Invalid input array");
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 4; i++) {
				String hex = Integer.toHexString(((int) arr[i]) & 0xFF);
				// Pads single digits so every byte takes two characters, so 0x0A becomes "0A".
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
			return sb.toString().toUpperCase(Locale.ENGLISH);
		}
	}

	/**
	 * Convert hex string to byte array.
	 * @param str Hex string.
	 * @return byte array.
	 */
	public static byte[] toByteArray(String str) {
		byte[] ret = null;
		if (str == null) {
			ret = null;
		} else {
			// An odd trailing character is ignored, and a non-hex pair throws
			// NumberFormatException from parseInt. "0aFF" gives 0A FF.
			ret = new byte[str.length() / 2];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
			}
		}
		return ret;
	}

	/**
	 * Convert hex string to byte array with specific length.
	 * @param str Hex string.
	 * @param length  Specific length.
	 * @return byte array.
	 */
	public static byte[] toByteArray(String str, int length) {
		byte[] ret = null;
		if (str == null) {
			ret = null;
		} else {
			// The result is always length bytes: longer input is cut to length, and shorter input
			// leaves the rest zero.
			ret = new byte[length];
			int max = str.length() / 2;
			if (max > length) {
				max = length;
			}
			for (int i = 0; i < max; i++) {
				ret[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
			}
			for (int i = 0; i < length-max; i++) {
				ret[max+i] = 0;
			}
		}
		return ret;
	}

	/**
	 * Convert byte array to hex string.
	 * @param bytes byte array
	 * @return Hex string.
	 */
	public static String toHexString(byte[] bytes) {
		String ret;
		if (bytes == null) {
			ret = null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int idx = 0; idx < bytes.length; idx++) {
				int bt = bytes[idx];
				// Output is lower case with no separators, two characters per byte, unlike
				// getUInt32Str.
				char[] chars = new char[] {
				Character.forDigit((bt >> 4) & 0xF, 16), Character.forDigit(bt & 0xF, 16) };
				sb.append(chars);
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Convert byte array to hex string.
	 * @param bytes  byte array.
	 * @param offset offset of bytes.
	 * @param len length of bytes.
	 * @return Hex string.
	 */
	public static String toHexString(byte[] bytes, int offset, int len) {
		// arraycopy throws if the range lies outside bytes.
		byte[] buf = new byte[len];
		System.arraycopy(bytes, offset, buf, 0, len);
		return toHexString(buf);
	}

	/**
	 * Dump byte array to hex string.
	 * @param bytes byte array.
	 * @return Hex string.
	 */
	public static String toHexStringForDebug(byte[] bytes) {
		String ret;
		if (bytes == null) {
			ret = null;
		} else {
			StringBuilder sb = new StringBuilder();
			for (int idx = 0; idx < bytes.length; idx++) {
				int bt = bytes[idx];
				char[] chars = new char[] {
				Character.forDigit((bt >> 4) & 0xF, 16), Character.forDigit(bt & 0xF, 16) };
				sb.append(chars);
				sb.append(" ");
				// Each byte is followed by a space, and a newline ends every sixteenth byte.
				if (idx % 16 == 15) {
					sb.append("\n");
				}
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Dump byte array to hex string.
	 * @param bytes byte array.
	 * @param offset  Offset of byte array.
	 * @param len Length of byte array.
	 * @return Hex string.
	 */
	public static String toHexStringForDebug(byte[] bytes, int offset, int len) {
		byte[] buf = new byte[len];
		System.arraycopy(bytes, offset, buf, 0, len);
		return toHexStringForDebug(buf);
	}
}
