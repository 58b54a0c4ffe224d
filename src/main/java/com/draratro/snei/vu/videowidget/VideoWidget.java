/*
 * Represents one widget instance by pairing a widget id and theme with a new model and with the
 * output creator that the theme config builds around that same model. Output requests and variant
 * queries are passed to that creator. saveUpdateStatus records when, and under which locale, the
 * last update happened, and isUpdateNecessary reports whether enough time has passed or the locale
 * has changed since then.
 */
package com.draratro.snei.vu.videowidget;

import android.content.Context;
import android.os.SystemClock;

import com.draratro.snei.vu.videowidget.outputcreator.VideoWidgetOutputCreator;

import java.util.Locale;

public class VideoWidget {

	private final VideoWidgetModel mModel;
	private int mWidgetID;
	private long mUpdateTime;
	private Locale mUpdateLocale;
	/**
	 * Guards the update time and locale as a pair, so a check never mixes values from two
	 * different saves.
	 */
	private Object mStatusLock = new Object();
	private final VideoWidgetThemeConfig.WidgetTheme mWidgetTheme;
	private final VideoWidgetOutputCreator mOutputCreator;

	public VideoWidget(VideoWidgetThemeConfig.WidgetTheme theme,
			int appWidgetID, boolean isEnabled,
			final Context context) {
		super();
		if ((theme==null)||(context==null)) {
			throw new IllegalArgumentException("Null Argument Passed to VideoWidget");
		}
		mWidgetTheme = theme;
		mWidgetID = appWidgetID;
		mModel = new VideoWidgetModel();
		mModel.setEnabled(isEnabled);
		// Create the correct OutputCreator
		mOutputCreator = VideoWidgetThemeConfig.createOutputMgr(mWidgetTheme,
				mWidgetID, mModel, context);
		mUpdateTime = 0;
	}
	
	public void startGetOutput(final int variantHint) {
		mOutputCreator.getOutput(variantHint);
	}

	public void saveUpdateStatus(){
		synchronized (mStatusLock) {
			mUpdateTime = SystemClock.elapsedRealtime();
			mUpdateLocale = Locale.getDefault();
		}

	}

	public boolean isUpdateNecessary(long theThreshold, boolean theCheckLocale){
		boolean retval = true;
		synchronized (mStatusLock) {
			if (mUpdateTime!=0) {
				// Measured on the since-boot clock, so wall-clock changes have no effect. With a
				// 1800000 ms threshold and a save 600000 ms ago the result is false. An update
				// time of 0 means nothing was ever saved, which leaves the result true.
				long elaps = SystemClock.elapsedRealtime()-mUpdateTime;
				if (elaps<theThreshold) {
					retval = false;
				}
			}
			//Check the locale...
			if (theCheckLocale){
				// The locale stays null until the first save; after that, a change in country or
				// language forces true even inside the threshold.
				if ((mUpdateLocale!=null)&&(
						(!mUpdateLocale.getCountry().equals(Locale.getDefault().getCountry()))
						||(!mUpdateLocale.getLanguage().equals(Locale.getDefault().getLanguage()))
								)) {
					retval=true;
				}
			}
		}

		return retval;
	}

	public VideoWidgetOutputCreator getOutputMgr() {
		return mOutputCreator;
	}

	public VideoWidgetModel getModel() {
		return mModel;
	}

	public VideoWidgetThemeConfig.WidgetTheme getTheme() {
		return mWidgetTheme;
	}

	public int getID() {
		return mWidgetID;
	}

	public int getCurrentVariant() {
		return mOutputCreator.getCurrentVariant();
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof VideoWidget)
				&& (mWidgetID == ((VideoWidget) object).getID())
				&& (mWidgetTheme == ((VideoWidget) object).getTheme());
	}

	@Override
	public int hashCode() {
		// Uses the same id and theme that equals compares, so equal widgets get equal hashes.
		return String.valueOf(mWidgetID).hashCode() + mWidgetTheme.hashCode();
	}

	public boolean isEnabled() {
		return mModel.isEnabled();
	}

}
