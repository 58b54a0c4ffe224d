package com.draratro.snei.vu.common.deviceidutil;

public class MeidCheckDigitCalculator {

    public static final int MEID_LENGTH = 14;
    
    private static final int HEX_RADIX = 16;
    /**
     * Get check digit of Multiple MEID
     * 
     * @param aMeid
     *            Multiple MEID which doesn't have check digit yet (string len. = 14)
     * @return check digit (decimal)
     * @throws IllegalArgumentException - the length of aMeid is not valid
     */
    public static char getForMultipleMeid(String aMeid) throws IllegalArgumentException {
        if (MEID_LENGTH != aMeid.length()) {
            throw new IllegalArgumentException("The length of aMeid isn't 14");
        }

        int sum = 0;
        // Luhn-style over hex digits: even positions add their value, odd positions add the
        // decimal digit sum of the doubled value, e.g. F doubles to 30 and adds 3.
        for (int i = 0; i < aMeid.length(); i++) {
            // Multiple MEID is ascii representation of hex, then we have to double digit
            // of hex value of word when its position in aMeid is ODD number
            if (i % 2 == 0) {
                sum += (byte) Integer.parseInt(aMeid.substring(i, i + 1), HEX_RADIX);
            } else {
                int x2 = (byte) Integer.parseInt(aMeid.substring(i, i + 1), HEX_RADIX) * 2;
                sum += x2 / 10 + (x2 % 10);
            }
        }
        // A sum ending in 0 gives '0', otherwise 10 minus the last digit; "00000000000001" sums to
        // 2 and gives '8'.
        int cdVal = 10 - (sum % 10);
        if (10 == cdVal) {
            cdVal = 0;
        }
        return (char) (cdVal + '0');
    }

}
