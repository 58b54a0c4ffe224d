/*
 * Shows a detail thumbnail, optionally with a mirrored reflection under it. doStart makes the view
 * active and shows a resource, a bitmap or a url; a url is fetched by a thumbnail downloader, and
 * the reply is shown only if the view is still active. Bitmaps are resized to fit the layout size
 * minus the reflection height and are then drawn over a gradient-faded mirror. doStop makes the
 * view inactive, clears it and recycles the bitmap it built, but never a resource drawable.
 */
package com.draratro.snei.vu.storeclient.view;

import static com.draratro.snei.vu.storeclient.application.StoreClientConstants.errorLog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.utility.StoreClientMultiThumbnailDownloader;
import com.draratro.snei.vu.storeclient.utility.StoreClientVisualUtil;

import java.util.HashMap;

public class StoreClientDetailThumbnailView extends ImageView {

	/**
	 * Gates every update, so download replies that arrive after doStop are dropped.
	 */
	private boolean mIsActive = false;
	private StoreClientMultiThumbnailDownloader mDownloader = null;
	/**
	 * Comes from attribute 0 of the styleable, with true as the default; when false, bitmaps are
	 * shown unchanged.
	 */
	private final boolean mHasMirror;
	/**
	 * True while a resource drawable is shown, which doStop must not recycle.
	 */
	private boolean mHasResourceIcon = true;

	public StoreClientDetailThumbnailView(Context context) {
		super(context);

		mHasMirror = true;
	}

	public StoreClientDetailThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StoreClientDetailThumbnailView, 0, 0);
		mHasMirror = a.getBoolean(0, true);
		a.recycle();
	}

	public void doStart(String url) {
		mIsActive = true;
		update(url);
	}

	public void doStart(Bitmap curBm) {
		mIsActive = true;
		update(curBm);
	}

	public void doStart(int defResId) {
		mIsActive = true;
		update(defResId);
	}

	/**
	 * The bitmap is read before the view is cleared, and is recycled only after it is detached.
	 */
	public void doStop() {
		mIsActive = false;

		Bitmap bm = null;
		if (!mHasResourceIcon) {
			BitmapDrawable bmd = (BitmapDrawable) getDrawable();
			if (bmd != null) {
				bm = bmd.getBitmap();
			}
		}

		super.setImageBitmap(null);
		if (!mHasResourceIcon && bm != null) {
			bm.recycle();
		}
	}

	public void update(int resId) {
		if (mIsActive) {
			try {
				setImageDrawable(getContext().getResources().getDrawable(
						resId));
				mHasResourceIcon = true;
			} catch (OutOfMemoryError e) {
				errorLog(this.getClass().getSimpleName(), "set default thumbnail OutOfMemoryError:" + e);
			}
		}
	}

	/**
	 * The downloader is created once, with the first url, and then reused. Each call starts a
	 * download whose message 100 carries a url-to-bitmap map, and the entry for this url is passed
	 * on.
	 */
	public void update(String url) {
		if (mDownloader == null) {
			mDownloader = new StoreClientMultiThumbnailDownloader(getContext(), true, url);
		}

		Handler callbackHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 100:
					HashMap<String, Bitmap> map = (HashMap<String, Bitmap>) msg.obj;
					Bitmap curBm = map.get(url);
					if (mIsActive) {
						update(curBm);
					}
					break;
				}
			}
		};

		mDownloader.startDownload(url, callbackHandler);
	}

	public void update(Bitmap curBm) {
		if (mIsActive) {
			super.setImageBitmap(createBitmapWithReflection(curBm));
			mHasResourceIcon = false;
		}
	}
	
	/**
	 * Bounds are the layout width and the layout height minus the mirroring dimen, so the layout
	 * params must hold pixel sizes. Returns null if resizing fails or memory runs out. Example:
	 * 200x300 params with a 60 px effect give 200x240 bounds, and the output height is the resized
	 * height plus 60.
	 */
	private Bitmap createBitmapWithReflection(Bitmap origImg) {
		Bitmap ret = origImg;

		if (mHasMirror) {
			try {
				ViewGroup.LayoutParams param = this.getLayoutParams();
				int effectSize = getResources().getDimensionPixelSize(R.dimen.storeclient_mirroring_height);
				int thumbnailWidth = param.width;
				int thumbnailHeight = param.height - effectSize;

				Bitmap resizeBitmap = StoreClientVisualUtil.resizeBitmapAspect(origImg, thumbnailWidth, thumbnailHeight);
				if (resizeBitmap == null) {
					errorLog(this.getClass().getSimpleName(),
							"resizeBitmapAspect() returned null.");
					ret = null;
				} else {
					ret = addMirrorReflectionEffect(resizeBitmap, effectSize);
					// The resized bitmap is recycled because the reflected result is a separate
					// bitmap.
					resizeBitmap.recycle();
				}
			} catch (OutOfMemoryError e) {
				errorLog(this.getClass().getSimpleName(), e.getMessage());
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * The output has the source height plus effectSize. The shader clamps horizontally and mirrors
	 * vertically, so painting the whole canvas puts the source on top and its flipped copy in the
	 * extra band.
	 */
	private Bitmap addMirrorReflectionEffect(Bitmap src, int effectSize) {
		final String TAG = "StoreClientVisualUtil";
		
		Bitmap ret = null;

		if (src != null) {
			try {
				ret = Bitmap.createBitmap(src.getWidth(), src.getHeight() + effectSize, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				errorLog(TAG, e.toString());
				return ret;
			}

			try {
				Canvas canvas = new Canvas(ret);
				Paint defaultPaint = new Paint();
				defaultPaint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.MIRROR));
				canvas.drawPaint(defaultPaint);
				drawReflectionEffectGradient(canvas, src.getWidth(), src.getHeight(), effectSize);
			} catch (OutOfMemoryError e) {
				errorLog(TAG, e.toString());
				ret.recycle();
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * A unit vertical gradient is scaled to effectSize and moved down to srcHeight, so it spans
	 * the reflection band exactly. It runs from grey at alpha 100 at the top to white at alpha 87
	 * (0.875 of 100) at one eighth, then to transparent. MULTIPLY scales the reflection's alpha
	 * and colour by it, which fades the mirror out.
	 */
	private void drawReflectionEffectGradient(Canvas canvas, int srcWidth, int srcHeight, int effectSize) {
		
		final float[] pos = { 0.0f, 0.125f, 1.0f };
		final float ratio = 100.0f;
		int[] colors = { Color.argb((int) ratio, 112, 112, 112), 
				 Color.argb((int) ((1 - pos[1]) * ratio), 255, 255, 255),
				 Color.argb((int) (0), 255, 255, 255) };

		Shader shader = new LinearGradient(0, 0, 0, 1, colors, pos, Shader.TileMode.CLAMP);

		Matrix mat = new Matrix();
		mat.setScale(1, effectSize);
		mat.postRotate(0);
		mat.postTranslate(0, srcHeight);
		shader.setLocalMatrix(mat);

		Paint paint = new Paint();
		paint.setShader(shader);
		// Multiply the gradient onto the mirrored part
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		paint.setAntiAlias(true);
		paint.setDither(true);

		Rect rect = new Rect(0, srcHeight, srcWidth, srcHeight + effectSize);
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(rect, paint);
	}
	
	
}
