/*
 * Static pass-through logging helpers that forward debug, warning and error messages, with their
 * tag unchanged, to SolsLog.
 */
package com.draratro.snei.vu.videowidget;

import com.draratro.snei.vu.common.SolsLog;

public class VideoWidgetLog {
    public static final void d(String tag, String string) {
        SolsLog.d(tag, string);
    }

    public final static void w(String tag, String string) {
        SolsLog.w(tag, string);
    }

    public final static void e(String tag, String string) {
        SolsLog.e(tag, string);
    }

}
