/*
 * Turns a decimal account id string into 16 lowercase hex digits of its byte-reversed 64-bit
 * value.
 */
package com.draratro.snei.vu.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class AccountIdConverter {
    private static final int BYTES_OF_ACCOUNT_ID = 8;

    /**
     * Convert account id string into marlin format.
     */
    public static String toMarlinFormat(String accountId) {
        ByteBuffer accountIdBuf = ByteBuffer.allocate(BYTES_OF_ACCOUNT_ID);
        accountIdBuf.putLong(Long.parseLong(accountId));
        // Marlin format is little endian.
        accountIdBuf.order(ByteOrder.LITTLE_ENDIAN);
        String accountIdMarlinFormat = String.format(Locale.US, "%016x", accountIdBuf.getLong(0));
        return accountIdMarlinFormat;
    }
}
