/*
 * Recognises 15-character IMEI strings starting with two digits and passes them through
 * normalization unchanged.
 */
package com.draratro.snei.vu.common.deviceidutil;

import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.DeviceIdStructure;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdNormalizer;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdType;

public class IdImei extends DeviceIdStructure {

    private static final String ID_PATTERN = "[0-9][0-9].{13}";

    static final String TEST_PATTERN = "(00|02|03|04|05|06|07|08|09).{13}";

    public IdImei() {
        super(ID_PATTERN, new ImeiNormalizer());
    }

    @Override
    IdType isMatch(String aDevicdId) {
        IdType type = null;
        // The test pattern is checked first because every test match also fits ID_PATTERN: "04"
        // plus 13 characters gives IMEI_TEST, "35" plus 13 gives IMEI, and anything else returns
        // null so the caller tries the next structure.
        if (aDevicdId.matches(TEST_PATTERN)) {
            type = IdType.IMEI_TEST;
        } else if (aDevicdId.matches(ID_PATTERN)) {
            type = IdType.IMEI;
        }
        return type;
    }

    private static class ImeiNormalizer implements IdNormalizer {

        @Override
        public String normalize(String aDeviceId) {
            return aDeviceId;
        }
    }
}
