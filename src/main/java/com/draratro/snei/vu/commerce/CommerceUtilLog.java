/*
 * Formats messages with Locale.US and writes them to the Android log under the tag "SOLS" as
 * "className:text". DEBUG messages are written only when SolsConfig.logEnabled() is true, WARN and
 * ERROR always, and every other level is dropped.
 */
package com.draratro.snei.vu.commerce;

import android.util.Log;

import com.draratro.snei.vu.common.config.SolsConfig;

import java.util.Locale;

class CommerceUtilLog {

	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;

	/**
	 * Overloads without a level log at DEBUG.
	 */
	static int printLog(String className, String formatText, Object... args) {
		String text = String.format(Locale.US, formatText, args);
		return printLog(className, text);
	}

	static int printLog(String className, String text) {
		return printLog(DEBUG, className, text);
	}

	static int printLog(int logType, String className, String formatText,
			Object... args) {
		String text = String.format(Locale.US, formatText, args);
		return printLog(logType, className, text);
	}

	/**
	 * Returns the value of Log.println, or 0 when the message is suppressed; a null text logs only
	 * the class name.
	 */
	static int printLog(int logType, String className, String text) {
		int logRet = 0;
		boolean isLog = false;
		if (logType == DEBUG) {
			if (SolsConfig.logEnabled()) {
				isLog = true;
			}
		} else if (logType == ERROR || logType == WARN) {
			isLog = true;
		}
		if (isLog) {
			StringBuilder buf = new StringBuilder(className);
			if (null != text) {
				buf.append(':').append(text);
			}
			logRet = Log.println(logType, "SOLS", buf.toString());
		}
		return logRet;
	}
}
