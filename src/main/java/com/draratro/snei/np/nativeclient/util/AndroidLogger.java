/*
 * Routes Apache Commons Logging calls to android.util.Log, which is looked up by reflection when
 * the class loads so the code still loads and runs without Android. getLog hands out an instance
 * only when that class was found, and null otherwise. Each level method names a static d, e, i or
 * w method, and the private log helpers look it up and invoke it with a fixed tag. Fatal output
 * goes to e and trace output to d. The enabled checks read a priority constant and call
 * isLoggable, and any reflection failure is swallowed, so nothing is logged and the check returns
 * false.
 */
package com.draratro.snei.np.nativeclient.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

/**
 * AndroidLogger is a class for using {@link android.util.Log} class on
 * Apache Commons Logging. This helps the package to run in desktop environment as well.
 */
public class AndroidLogger implements Log {

    /**
     * Resolved once in the static block; on a desktop JVM the lookup fails and the class reference
     * stays null.
     */
    private static final String PACKAGE_ANDROID_UTIL_LOG = "android.util.Log";
    private static final String METHOD_DEBUG = "d";
    private static final String METHOD_ERROR = "e";
    private static final String METHOD_INFO = "i";
    private static final String METHOD_WARN = "w";
    private static final String METHOD_IS_LOGGABLE = "isLoggable";
    /**
     * Passed as the first argument of every d, e, i and w call.
     */
    private static final String TAG = "NP-API";
    /**
     * Names of public int constants on the Android log class, read reflectively to get the numeric
     * priority for isLoggable.
     */
    private static final String FIELD_DEBUG = "DEBUG";
    private static final String FIELD_ERROR = "ERROR";
    private static final String FIELD_INFO = "INFO";
    private static final String FIELD_WARN = "WARN";
    private static Class<?> androidUtilLogClass = null;
    static {
        try {
        	// Runs once per class initialization; ClassNotFoundException leaves the reference
        	// null, which getLog checks.
        	androidUtilLogClass = Class.forName(PACKAGE_ANDROID_UTIL_LOG);
        } catch (ClassNotFoundException e) {
            androidUtilLogClass = null;
        }
    }

    /** This is a utility class and instances are only created internally */
    private AndroidLogger() {
    }

    /**
     * Returns null rather than a logger when the Android class is absent, so callers must
     * null-check or fall back to another Log.
     */
    public static Log getLog() {
        return (androidUtilLogClass != null ? new AndroidLogger() : null);
    }

    /**
     * Reads the named priority constant and invokes the static isLoggable(String, int); any
     * reflective failure leaves the result false, so the check reports disabled instead of
     * throwing.
     */
    private boolean isLoggable(String level) {
        boolean ret = false;
        try {
            Field f = androidUtilLogClass.getField(level);
            Method m = androidUtilLogClass.getMethod(METHOD_IS_LOGGABLE, new Class[] {
            		String.class, int.class });
            ret = ((Boolean) m.invoke(null, new Object[] {
            		level, f.getInt(null) })).booleanValue();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Looks up the (String, String) overload on every call and invokes it statically with TAG and
     * the message; lookup or invocation exceptions are discarded.
     */
    private void log(String method, Object arg0) {
        try {
            Method m = androidUtilLogClass.getMethod(method, new Class[] {
            		String.class, String.class });
            m.invoke(null, new Object[] { TAG, arg0 });
        } catch (Exception e) {
        }
    }

    /**
     * Picks the (String, String, Throwable) overload so the throwable is passed along with the
     * message.
     */
    private void log(String method, Object arg0, Throwable arg1) {
        try {
            Method m = androidUtilLogClass.getMethod(method, new Class[] {
            		String.class, String.class, Throwable.class });
            m.invoke(null, new Object[] { TAG, arg0, arg1 });
        } catch (Exception e) {
        }
    }

    public void debug(Object arg0) {
        log(METHOD_DEBUG, arg0);
    }

    public void debug(Object arg0, Throwable arg1) {
        log(METHOD_DEBUG, arg0, arg1);
    }

    public void error(Object arg0) {
        log(METHOD_ERROR, arg0);
    }

    public void error(Object arg0, Throwable arg1) {
        log(METHOD_ERROR, arg0, arg1);
    }

    /**
     * Fatal messages are written through the error method e.
     */
    public void fatal(Object arg0) {
        log(METHOD_ERROR, arg0);
    }

    public void fatal(Object arg0, Throwable arg1) {
        log(METHOD_ERROR, arg0, arg1);
    }

    public void info(Object arg0) {
        log(METHOD_INFO, arg0);
    }

    public void info(Object arg0, Throwable arg1) {
        log(METHOD_INFO, arg0, arg1);
    }

    public boolean isDebugEnabled() {
        return isLoggable(FIELD_DEBUG);
    }

    public boolean isErrorEnabled() {
        return isLoggable(FIELD_ERROR);
    }

    /**
     * Uses the ERROR priority, matching fatal() writing through e.
     */
    public boolean isFatalEnabled() {
        return isLoggable(FIELD_ERROR);
    }

    public boolean isInfoEnabled() {
        return isLoggable(FIELD_INFO);
    }

    /**
     * Uses the DEBUG priority, matching trace() writing through d.
     */
    public boolean isTraceEnabled() {
        return isLoggable(FIELD_DEBUG);
    }

    public boolean isWarnEnabled() {
        return isLoggable(FIELD_WARN);
    }

    public void trace(Object arg0) {
        log(METHOD_DEBUG, arg0);
    }

    public void trace(Object arg0, Throwable arg1) {
        log(METHOD_DEBUG, arg0, arg1);
    }

    public void warn(Object arg0) {
        log(METHOD_WARN, arg0);
    }

    public void warn(Object arg0, Throwable arg1) {
        log(METHOD_WARN, arg0, arg1);
    }
}
