/*
 * Sends warning and error messages to SolsLog under the single tag "SOLS".
 */
package com.draratro.snei.vu.common.deviceidutil;

import com.draratro.snei.vu.common.SolsLog;

class DeviceUtilLogger {

    static void w(String aMsg) {
        SolsLog.w("SOLS", aMsg);
    }

    static void e(String aMsg) {
        SolsLog.e("SOLS", aMsg);
    }

}
