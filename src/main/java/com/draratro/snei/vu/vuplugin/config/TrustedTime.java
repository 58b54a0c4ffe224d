package com.draratro.snei.vu.vuplugin.config;

import android.os.SystemClock;

import com.draratro.snei.vu.vuplugin.Logger;

import java.util.Date;

/**
 * This class records the time of auth gateway on singleton instance.
 * Holds the time of auth gateway and the elapsed real time since it was set,
 * and provides the current time derived from them.
 */
public class TrustedTime {
	private static final TrustedTime sInstance = new TrustedTime();
	private static final long UNKNOWN = -1;
	
	private long mAuthTime = UNKNOWN;
	private long mStartTime;
	
	private TrustedTime() {
		// NO OP
	}
	
	public static TrustedTime getInstance() {
		return sInstance;
	}
	
	/**
	 * time must not be null
	 * @param time
	 */
	public void setAuthTime(Date time) {
		if (time == null) {
			Logger.w("setAuthTime: time cannot be null.");
		} else {
			synchronized (this) {
				mAuthTime = time.getTime();	
			}
			mStartTime = SystemClock.elapsedRealtime();
		}
	}
	
	public  Date get() {
		// Elapsed realtime is monotonic and counts sleep, so device clock changes do not shift the
		// result. If auth time 1,000,000 ms was set 5,000 ms ago, this returns 1,005,000 ms.
		long offset = SystemClock.elapsedRealtime() - mStartTime; 
		synchronized (this) {
			if (mAuthTime == UNKNOWN) {
				// The ticket time of auth gateway have not been stored.	
				Logger.e("getTrustedTime: The ticket time of auth gateway have not been stored.");
				// Stays null until setAuthTime has received a non-null date.
				return null;
			} else {
				return new Date(mAuthTime + offset);
			}
		}		
	}
}
