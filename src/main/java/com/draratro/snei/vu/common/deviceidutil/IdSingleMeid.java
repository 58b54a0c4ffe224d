/*
 * Recognises 14-character single-MEID strings starting with a letter A-F and a hex digit, but
 * cannot normalize them.
 */
package com.draratro.snei.vu.common.deviceidutil;

import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.DeviceIdStructure;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdNormalizer;
import com.draratro.snei.vu.common.deviceidutil.DeviceIdUtil.IdType;

class IdSingleMeid extends DeviceIdStructure {

    private static final String ID_PATTERN = "[A-F][0-9A-F].{12}";
    
    static final String TEST_PATTERN = "[A-F][0-9A-F]0{6}.{6}";

    public IdSingleMeid() {
        super(ID_PATTERN, new SingleMeidNormalizer());
    }

    @Override
    IdType isMatch(String aDevicdId) {
        IdType type = null;
        // The test check runs first: six zeros after the two leading characters mark MEID_TEST,
        // and every such string also fits ID_PATTERN.
        if (aDevicdId.matches(TEST_PATTERN)) {
            type = IdType.MEID_TEST;
        } else if (aDevicdId.matches(ID_PATTERN)) {
            type = IdType.MEID;
        }
        return type;
    }

    private static class SingleMeidNormalizer implements IdNormalizer {

        @Override
        public String normalize(String aDeviceId) {
            // Returning null makes getNormalizedDeviceId log an error and keep the raw ID.
            DeviceUtilLogger.w("SOLS hasn't supported Single-MEID yet");
            return null;
        }
    }
}
