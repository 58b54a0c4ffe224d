/*
 * Shows a product's average rating, and hides itself when ratings are unsupported, the product is
 * blacklisted or no rating came back. doStart activates the bar and requests a rating; after
 * doStop, handler replies are ignored. update queries the rating client only when the product
 * differs from mProductId, and the handler fills mProductId from the reply.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

import com.draratro.snei.vu.common.SolsRatingClient;
import com.draratro.snei.vu.storeclient.application.StoreClientApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StoreClientRatingBar extends RatingBar {
	
	public StoreClientRatingBar(final Context context) {
		super(context);
	}

	public StoreClientRatingBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);		
	}
	
	public void doStart(final String productId) {
		mIsActive = true;
		update(productId);
	}

	public void doStop() {
		mIsActive = false;
	}
	
	public void update(final String productId) {
		final StoreClientApplication app = (StoreClientApplication) getContext().getApplicationContext();
		if (!app.isRatingSupported()) {
			setVisibility( View.GONE );
		} else if (mProductId == null || !mProductId.equals(productId)) {
			// Clearing the id before the request means a repeat update for the same product while
			// the reply is pending asks again; the reply then sets the id.
			mProductId = null;
			mRatingClient.retrieveRating(productId, getContext(), createRatingHandler());
		}
	}
	
	private void drawRatingInfo(SolsRatingClient.RatingResultItem item) {
		if (item == null || item.isBlackListed() ) {
			setVisibility(View.GONE);
		} else {
			setRating(item.getAverage());
			setVisibility(View.VISIBLE);
		}
	}

	private Handler createRatingHandler() {

		// A Handler built without a Looper binds to the calling thread's looper, so replies run on
		// the thread that called update.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				doHandleMessage(msg);
			}
		};

		return handler;
	}

	private void doHandleMessage(final Message msg) {
		switch (msg.what) {

		// rating result: product id mapped to its rating item
		case 12:
			if (mIsActive) {
				final LinkedHashMap<String, SolsRatingClient.RatingResultItem> items = (LinkedHashMap<String, SolsRatingClient.RatingResultItem>) msg.obj;
				if (items.size() == 0) {
					
					// An empty reply stores an empty id, so a later update with any non-empty id
					// requests again rather than being skipped.
					mProductId = "";
					drawRatingInfo(null);					
				} else {

					// Only the first entry in insertion order is used, since each request names a
					// single product.
					mProductId = items.keySet().iterator().next();
					drawRatingInfo(items.values().iterator().next());
				}
			}
			break;

		// status code plus product ids; retry the request when it completed
		case 2:
			if (mIsActive) {
				final ArrayList<Object> temp = (ArrayList<Object>) msg.obj;
				final Integer rt_msg = (Integer) temp.get(0);
				switch (rt_msg) {
				case 12:
					ArrayList<String> rt_id = (ArrayList<String>) temp.get(1);
					// Only the first id in the reply list is retried. mProductId was cleared when
					// that request went out, so update sends it again unless a result has arrived
					// since.
					update(rt_id.get(0));
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	private boolean mIsActive = false;
	private String mProductId = null;

	private final SolsRatingClient mRatingClient = SolsRatingClient.createInstance();
}
