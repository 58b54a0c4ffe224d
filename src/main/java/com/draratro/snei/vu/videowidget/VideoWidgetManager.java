/*
 * Keeps a pool of VideoWidget objects keyed by widget id and creates them on demand. Callers ask
 * findAndCreateIfNecessary for an id and a theme. A pooled widget is reused unless its theme
 * differs from a specific requested theme, in which case a new enabled widget replaces it. Id 0 is
 * reserved for the storefront widget, which addOffShoreWidgets registers only when that provider
 * is installed.
 */
package com.draratro.snei.vu.videowidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoWidgetManager {

	private final AppWidgetManager mAppWidgetManager;
	private final Context mContext;
	/**
	 * Used as its own monitor for insertions and for the id snapshot in getAllIds.
	 */
	private final Map<Integer, VideoWidget> mVideoWidgetPool;

	public VideoWidgetManager(final AppWidgetManager appWM, final Context context) {
		super();
		if ((appWM == null) || (context == null)) {
			throw new IllegalArgumentException(
					"Null Argument Passed to VideoWidgetPool");
		}
		mContext = context;
		mAppWidgetManager = appWM;
		mVideoWidgetPool = new HashMap<Integer, VideoWidget>();
	}

	public VideoWidget findById(final int id) {
		VideoWidget vw = mVideoWidgetPool.get(id);
		return vw;
	 }

	public VideoWidget findAndCreateIfNecessary(
	VideoWidgetThemeConfig.WidgetTheme theme, final int id) {
		VideoWidget vw = null;
		// Only the storefront widget may use the universal id 0
		if ((id==0)&&(theme!=VideoWidgetThemeConfig.WidgetTheme.STOREFRONT)) {
			vw = null;
		} else {
			Integer integerId = id;
			vw = mVideoWidgetPool.get(integerId);
			// Suppose id 5 is pooled with theme A. A request for theme B replaces it with a new
			// widget, while a request for ANY returns the pooled one. If id 5 is absent, even ANY
			// creates a widget with theme ANY.
			if ((vw == null)
					|| ((vw.getTheme() != theme)&&(theme != VideoWidgetThemeConfig.WidgetTheme.ANY))) {
				/*
				 * Lock here and do it!
				 */
				synchronized (mVideoWidgetPool) {
					VideoWidget ret = new VideoWidget(theme, id, true, mContext);
					this.mVideoWidgetPool.put(integerId, ret);
					vw = ret;
				}
			}
		}
		return vw;
	}

	/**
	 * Returns a copy of the current ids in the map's iteration order, which is not sorted; an
	 * empty pool gives an empty array.
	 */
	public int[] getAllIds(){
		int[] ret = new int[0];
		synchronized (mVideoWidgetPool) {
			Set<Integer> set = mVideoWidgetPool.keySet();
			if (set!=null) {
				Iterator<Integer> iterator = set.iterator();
				final int size = set.size();
				ret = new int [size];
				int i = 0;
				while ((iterator.hasNext())&&(i<size)) {
					ret[i]=iterator.next().intValue();
					i++;
				}
			}
		}
		return ret;
	}

	public void addOffShoreWidgets() {
		VideoWidgetLog.d("SOLS", getClass().getSimpleName() + ":addOffShoreWidgets");

        if (offShoreWidgetsExist()){
    		this.findAndCreateIfNecessary(VideoWidgetThemeConfig.WidgetTheme.STOREFRONT, VideoWidgetConstants.STOREFRONT_WIDGET_UNIVERSAL_ID);
        }
	}

	public boolean offShoreWidgetsExist() {
		boolean ret = false;

		int i, providersNumber;
		ComponentName provider = null;
		ComponentName storefrontProvider = null;
		List<AppWidgetProviderInfo> appWidgetProviders = null;

		appWidgetProviders = mAppWidgetManager.getInstalledProviders();
		if (appWidgetProviders == null) {
			return ret;
		}
		storefrontProvider = new ComponentName(
				VideoWidgetConstants.STOREFRONT_WIDGET_PACKAGE,
				VideoWidgetConstants.STOREFRONT_WIDGET_PROVIDER);
		providersNumber = appWidgetProviders.size();

		// Keeps scanning after a match; the result is true if any installed provider equals the
		// storefront component.
		for (i = 0; i < providersNumber; i++) {
			provider = appWidgetProviders.get(i).provider;
			if (provider != null && (provider.equals(storefrontProvider))) {
				ret = true;
			}
		}
		return ret;
	}


}
