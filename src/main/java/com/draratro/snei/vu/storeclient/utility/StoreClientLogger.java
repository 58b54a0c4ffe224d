package com.draratro.snei.vu.storeclient.utility;

import android.util.Log;

import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * The StoreClientLogger is utilities for logging.
 * It also makes possible to display a log without specifying a tag.
 */
public class StoreClientLogger {
    /**
     * StoreClientLogger is instantiated to be invalid.
     */
    private StoreClientLogger() {
    }

    /**
     * The tag is the runtime class's simple name, so subclasses log under their own name; an
     * anonymous class has an empty simple name.
     */
    public static void d(Object obj, String msg) {
        StoreClientLogger.d(obj.getClass(), msg);
    }

    public static void d(Class<?> c, String msg) {
        StoreClientConstants.debugLog(c.getSimpleName(), msg);
    }

    public static void w(Object obj, String msg) {
        StoreClientLogger.w(obj.getClass(), msg);
    }

    public static void w(Class<?> c, String msg) {
        StoreClientConstants.warningLog(c.getSimpleName(), msg);
    }

    public static void e(Object obj, String msg) {
        StoreClientLogger.e(obj.getClass(), msg);
    }

    public static void e(Class<?> c, String msg) {
        StoreClientConstants.errorLog(c.getSimpleName(), msg);
    }
    
    /**
     * Outputs log
     * 
     * @param priority
     *            Priority
     * @param isEnabledLog
     *            true : Show log, false : Hide log (errors are always shown)
     * @param isWrittenToFile
     *            true : Write "SOLS/[clsName] : [msg]" to File in addition to
     *            display it on Logcat. false : Not write it to File.
     * @param clsName
     *            Class name
     * @param msg
     *            Output Message String
     */
    public static void print(int priority, boolean isEnabledLog, boolean isWrittenToFile,
            String clsName, String msg) {
        // Errors are logged even when logging is disabled. The file line is written before the
        // Logcat line.
        if (isEnabledLog || priority == Log.ERROR) {
            if (isWrittenToFile) {
                f(priority, "SOLS", clsName, msg);
            }
            Log.println(priority, "SOLS", clsName + ": " + msg);
        }
    }
    
    /**
     * Write to a log file in the format similar to Logcat
     * 
     * @param log
     *            Priority of Log
     * @param mode
     *            Tag written in file
     * @param tag
     *            Class name written in file
     * @param message
     *            Log message
     */
    public static void f(int log, String mode, String tag, String message) {
        OutputStreamWriter writeFile = null;
        StringBuffer buf = new StringBuffer("");

        /** Priority of Log */
        switch (log) {
            case Log.VERBOSE: // 2
                buf.append("V");
                break;
            case Log.DEBUG: // 3
                buf.append("D");
                break;
            case Log.INFO: // 4
                buf.append("I");
                break;
            case Log.WARN: // 5
                buf.append("W");
                break;
            case Log.ERROR: // 6
                buf.append("E");
                break;
            // Priorities outside VERBOSE to ERROR are written as "V".
            default:
                buf.append("V");
        }
        // A file line looks like "D/SOLS(1234): ClassName: message [main]", with the process id
        // and thread name.
        buf.append("/");
        buf.append(mode);
        buf.append("(");
        buf.append(android.os.Process.myPid());
        buf.append("): ");
        buf.append(tag);
        buf.append(": ");
        buf.append(message);
        buf.append(" [");
        buf.append(Thread.currentThread().getName());
        buf.append("]");
        buf.append("\n");

        String logFileFullPath = "/data/data/com.draratro.snei.vu/files/storeclient.log";

        // The file is opened in append mode and closed again for every line. Write failures are
        // swallowed, so logging never throws to the caller.
        try {
            writeFile =
                new OutputStreamWriter(new FileOutputStream(logFileFullPath, true), Charset
                    .defaultCharset());
            writeFile.write(buf.toString());
        } catch (IOException e) {
            // writing the log file is best effort
        } finally {
            if (writeFile != null) {
                try {
                    writeFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
