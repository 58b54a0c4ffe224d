/*
 * Recognises 14-digit multiple-MEID strings, marks two number ranges as test IDs, and normalizes
 * by appending the check digit from MeidCheckDigitCalculator, giving 15 characters.
 */
package com.draratro.snei.vu.common.deviceidutil;

import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.DeviceIdStructure;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdNormalizer;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdType;

public class IdMultipleMeid extends DeviceIdStructure {

    private static final String ID_PATTERN = "[0-9]{14}";

    private static final String TEST_PATTERN_1 = "(97|98|99)0{6}[0-9]{6}";

    private static final String TEST_PATTERN_2 = "0044[0-9]{10}";

    public IdMultipleMeid() {
        super(ID_PATTERN, new MultipleMeidNormalizer());
    }

    @Override
    IdType isMatch(String aDevicdId) {
        IdType type = null;
        // Test patterns come first, since both also fit ID_PATTERN: 97 to 99 followed by six
        // zeros, or a 0044 prefix; null means no match.
        if (aDevicdId.matches(TEST_PATTERN_1)) {
            type = IdType.MULTIPLE_MEID_TEST;
        } else if (aDevicdId.matches(TEST_PATTERN_2)) {
            type = IdType.MULTIPLE_MEID_TEST;
        } else
            if (aDevicdId.matches(ID_PATTERN)) {
                type = IdType.MULTIPLE_MEID;
            }
        return type;
    }

    private static class MultipleMeidNormalizer implements IdNormalizer {

        @Override
        public String normalize(String aDeviceId) {
            // Multiple MEID consists of 14 digits; the check digit calculated
            // from them is appended as aDeviceId[14]
            String deviceId = aDeviceId;
            try {
                // Example: "99000000000000" sums to 18 (9, plus 9 from doubling 9 to 18 and adding
                // its digits), so the check digit is 10 - 8 = 2, giving "990000000000002"; on a
                // wrong length the ID comes back unchanged.
                deviceId += MeidCheckDigitCalculator.getForMultipleMeid(aDeviceId);
            } catch (IllegalArgumentException e) {
                DeviceUtilLogger.e("Exception is thrown from MeidCheckDigitCalculator"
                        + aDeviceId);
            }
            return deviceId;
        }

    }
}
