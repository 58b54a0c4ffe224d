package com.draratro.snei.vu.storeclient.utility;

import android.content.Context;

import com.draratro.snei.vu.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * A utility class for formatting String.
 */
public class StoreClientFormatUtil {
    /**
     * Converts the file size to String "*.** GB" or "*.* MB" or "* KB".
     *
     * @param fileSize
     *            file size
     * @param context
     *            Context
     * @return returns String value of converted file size
     */
    public static String toSizeString(final long fileSize, final Context context) {
        // Units are binary: 1073741824 is 1024^3 and 1048576 is 1024^2. Whole and fractional parts
        // are passed separately and the fraction is truncated, e.g. 1610612736 bytes is 1.5 GB and
        // gives (1, 50).
        float stringFileSize;
        String stringBuf;
        stringFileSize = fileSize / 1073741824.0f;
        if (stringFileSize >= 1) {
            stringBuf = String.format(context.getString(R.string.sols_strings_video_size_gb_txt),
                    (int) stringFileSize, (int) (stringFileSize % 1 * 100));
        } else {
            // Below 1 GB the value is rescaled to MB with one fractional digit, e.g. 2621440 bytes
            // is 2.5 MB and gives (2, 5).
            stringFileSize = fileSize / 1048576.0f;
            if (stringFileSize >= 1) {
                stringBuf = String.format(context.getString(R.string.sols_strings_video_size_mb_txt),
                        (int) stringFileSize, (int) (stringFileSize % 1 * 10));
            } else {
                // Below 1 MB only whole KB are shown, truncated: 5000 bytes gives 4. A negative
                // size also lands here.
                stringBuf = String.format(context.getString(R.string.sols_strings_video_size_kb_txt),
                        (int) (fileSize / 1024));
            }
        }
        return stringBuf;
    }

    /**
     * Converts the progress from current file size to total file size to String
     * "*.**GB/*.** GB" or "*.*MB/*.** GB" or "*.*MB/*.* MB" or "*KB/*.**
     * GB" or "*KB/*.* MB" or "*KB/* KB"
     *
     * @param currentFileSize
     *            current file size
     *
     * @param totalFileSize
     *            total file size
     * @param context
     *            Context
     * @return returns String value of converted file size, or null if the total
     *         file size is negative
     */
    public static String toSizeString(final long currentFileSize, final long totalFileSize,
            final Context context) {
        // Units are converted according to the following rule:
        // GB = 1024 x MB
        // MB = 1024 x KB
        String mStrRet = null;

        // A negative total yields null, so callers must handle a null label.
        if (totalFileSize < 0) {
            return null;
        }

        // A negative current size is clamped to 0, so only the total decides between null and a
        // label.
        long currentSize = currentFileSize;
        if (currentSize < 0) {
            currentSize = 0;
        }

        // The total's unit picks the outer branch; the current size is shown in that unit or a
        // smaller one, never a larger one, e.g. 2 GB of a 500 MB total shows as MB/MB.
        float result1 = totalFileSize / 1073741824.0f;
        float result2 = currentSize / 1073741824.0f;
        if (result1 >= 1) {
            // GB/GB
            if (result2 >= 1) {
                mStrRet = String.format(
                        context.getString(R.string.sols_strings_download_file_size_gb_txt),
                        (int) result2, (int) (result2 % 1 * 100), (int) result1,
                        (int) (result1 % 1 * 100));
            } else {
                // MB/GB.
                result2 = currentSize / 1048576.0f;
                if (result2 >= 1) {
                    mStrRet = String.format(
                            context.getString(R.string.sols_strings_download_file_size_mb_and_gb_txt),
                            (int) result2, (int) (result2 % 1 * 10), (int) result1,
                            (int) (result1 % 1 * 100));
                } else {
                    // KB/GB
                    result2 = currentSize / 1024.0f;
                    // KB values show no fraction, e.g. 512000 bytes gives 500.
                    mStrRet = String.format(
                            context.getString(R.string.sols_strings_download_file_size_kb_and_gb_txt),
                            (int) result2, (int) result1, (int) (result1 % 1 * 100));
                }

            }
        } else {
            result1 = totalFileSize / 1048576.0f;
            result2 = currentSize / 1048576.0f;
            if (result1 >= 1) {
                // MB/MB
                if (result2 >= 1) {
                    mStrRet = String.format(
                            context.getString(R.string.sols_strings_download_file_size_mb_txt),
                            (int) result2, (int) (result2 % 1 * 10), (int) result1,
                            (int) (result1 % 1 * 10));
                } else {
                    // KB/MB
                    result2 = currentSize / 1024.0f;
                    mStrRet = String.format(
                            context.getString(R.string.sols_strings_download_file_size_kb_and_mb_txt),
                            (int) result2, (int) result1, (int) (result1 % 1 * 10));
                }
            } else {
                // KB/KB.
                result1 = totalFileSize / 1024.0f;
                result2 = currentSize / 1024.0f;
                mStrRet = String.format(
                        context.getString(R.string.sols_strings_download_file_size_kb_txt),
                        (int) result2, (int) result1);
            }
        }
        return mStrRet;
    }

    /**
     * Converts the speed to String "*.** GB" or "*.* MB" or "* KB".
     *
     * @param speed
     *            bandwidth
     * @param context
     *            Context
     * @return returns String value of converted bandwidth, or null if the speed
     *         is negative
     */
    public static String toSpeedString(final float speed, final Context context) {
        String mDownloadSpeedTxt = null;

        if (speed < 0) {
            return null;
        }

        // Same 1024-based steps and truncation as toSizeString; the resource strings supply the
        // unit text.
        float convValue = speed / 1073741824.0f;
        if (convValue >= 1) {
            // GB
            mDownloadSpeedTxt = String.format(
                    context.getString(R.string.sols_strings_download_speed_gb_txt), (int) convValue,
                    (int) (convValue % 1 * 100));
        } else {
            // MB.
            convValue = speed / 1048576.0f;
            if (convValue >= 1) {
                // MB
                mDownloadSpeedTxt = String.format(
                        context.getString(R.string.sols_strings_download_speed_mb_txt),
                        (int) convValue, (int) (convValue % 1 * 10));
            } else {
                // KB.
                convValue = speed / 1024.0f;
                mDownloadSpeedTxt = String.format(
                        context.getString(R.string.sols_strings_download_speed_kb_txt),
                        (int) convValue);
            }
        }

        return mDownloadSpeedTxt;
    }

    /**
     * Converts the remaining time in seconds to a string in minutes.
     *
     * @param remainTime
     *            the remaining time in seconds
     * @param context
     *            Context
     * @return the formatted string, or null if the time is negative
     */
    public static String toRemainingTimeString(final int remainTime, final Context context) {
        String mDownloadTimeRemaining = null;

        if (remainTime < 0) {
            return null;
        }

        // Integer division rounds down to whole minutes: 119 seconds gives 1, and anything under
        // 60 gives 0.
        mDownloadTimeRemaining = context.getResources().getString(R.string.sols_strings_download_remaining_time_txt,
                remainTime / 60);

        return mDownloadTimeRemaining;
    }

    /**
     * Converts the date to a string in the locale's date and time format.
     *
     * @param dateValue
     *            date to convert
     * @param context
     *            Context
     * @return
     */
    public static String toDateString(final long dateValue, final Context context) {
        // The value is milliseconds since the epoch, as Date.setTime expects.
        Date date = new Date();
        date.setTime(dateValue);
        return toDateString(date, context);
    }

    /**
     * Converts the date to a string in the locale's date and time format.
     *
     * @param dateValue
     *            date to convert
     * @param context
     *            Context
     * @return
     */
	public static String toDateString(final Date dateValue,
			final Context context) {
		// Both formats follow the device's locale and date and time settings; the result is the
		// date, one space, then the time.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		
		return dateFormat.format(dateValue) + " " + timeFormat.format(dateValue);
	}

    /**
     * Converts the current duration to String "HH:mm:ss".
     *
     * @param duration
     * @return
     */
    public static String toDurationString(final long duration) {
        StringBuilder buff = new StringBuilder();
        long hourSec = 3600000;
        long minSec = 60000;

        // duration is in milliseconds: 3723000 gives 1 h, 2 min, 3 s.
        long hour = duration / hourSec;
        long min = (duration % hourSec) / minSec;
        long sec = (duration % minSec) / 1000;

        DecimalFormat formatter = new DecimalFormat("00");

        // Hours appear only when non-zero, so 3723000 gives "01:02:03" but 123000 gives "02:03".
        // "00" pads to two digits without capping, so 100 hours prints as "100".
        if (0 < hour) {
            buff.append(formatter.format(hour) + ":");
        }
        buff.append(formatter.format(min) + ":");
        buff.append(formatter.format(sec));

        return buff.toString();
    }
}
