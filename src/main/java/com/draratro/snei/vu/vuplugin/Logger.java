package com.draratro.snei.vu.vuplugin;

import android.util.Log;

/**
 * Logger class used for logging.<br>
 * <p>
 * By making DEBUG flag to "false", we can get rid of calling the method of Log by "Dead code elimination."
 * </p>
 */
public final class Logger {

    private Logger() {
        /* do nothing */
    }

    /**
     * Application tag for log mark
     */
    private static final String APP_TAG = "VUPlugin";

    private static final String COLON = ":";
    private static final String DOT_SPACE = ". ";

    /**
     * The stack frames from Thread.getStackTrace down through getCurrentStackElementAt,
     * makeLogString and the public logging method come before the caller. So 5 works only at this
     * exact call depth. Adding or removing a wrapper anywhere in that chain reports the wrong file
     * and line.
     */
    private static final int STACK_INDEX = 5;

    @SuppressWarnings("null")
    private static StackTraceElement getCurrentStackElementAt(int idx) {
        StackTraceElement elem;
        // This throws ArrayIndexOutOfBoundsException if the stack is shallower than idx.
        elem = Thread.currentThread().getStackTrace()[idx];
        return elem;
    }

    private static String makeLogString(String msg) {
        StackTraceElement elem = getCurrentStackElementAt(STACK_INDEX);
        // The result looks like "Foo.java:42. message", where 42 is the caller's line.
        String ret = elem.getFileName() + COLON + elem.getLineNumber() + DOT_SPACE + msg;
        return ret;
    }

    /** Debug flag. Please make this flag "false" when release. */
    public static final boolean DEBUG = false;

    /**
     * Calls "i" on Log.
     * @param msg String to output
     */
    public static void i(String msg) {
        // i, w and e ignore DEBUG, so they always log and always pay for the stack walk.
        Log.i(APP_TAG, makeLogString(msg));
    }

    /**
     * Calls "d" on Log.
     * @param msg String to output
     */
    public static void d(String msg) {
        // Because DEBUG is a compile-time constant false, this block and its stack walk are
        // dropped.
        if (DEBUG) {
            Log.d(APP_TAG, makeLogString(msg));
        }
    }

    /**
     * Calls "v" on Log.
     * @param msg String to output
     */
    public static void v(String msg) {
        if (DEBUG) {
            Log.v(APP_TAG, makeLogString(msg));
        }
    }

    /**
     * Calls "w" on Log.
     * @param msg String to output
     */
    public static void w(String msg) {
        Log.w(APP_TAG, makeLogString(msg));
    }

    /**
     * Calls "w" on Log.
     * @param msg String to output
     * @param e Throwable occurred
     */
    public static void w(String msg, Throwable e) {
        Log.w(APP_TAG, makeLogString(msg), e);
    }

    /**
     * Calls "e" on Log.
     * @param msg String to output
     */
    public static void e(String msg) {
        Log.e(APP_TAG, makeLogString(msg));
    }

    /**
     * Calls "e" on Log.
     * @param msg String to output
     * @param e Throwable occurred
     */
    public static void e(String msg, Throwable e) {
        Log.e(APP_TAG, makeLogString(msg), e);
    }

}
