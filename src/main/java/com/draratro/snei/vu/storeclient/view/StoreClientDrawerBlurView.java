package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drawer Background View.
 */
public class StoreClientDrawerBlurView extends RelativeLayout {

    // Screen shot tool.
    private final ScreenShotBlur mScreenShotBlur;

    // Matrix for draw background image.
    private Matrix mBgDrawMatrix = new Matrix();

    // Blurred bitmap.
    private Bitmap mBgBitmap;

    // To set a dark background.
    private LightingColorFilter mColorFilter = new LightingColorFilter(
            0xff808080, 0x00000000);

    /**
     * The dimming filter is attached in onFinishInflate.
     */
    private Paint mPaint = new Paint();

    /**
     * Starts at 0, so the first redrawBackGround call always passes the 300 ms check.
     */
    private long mPastTime = 0;

    /**
     * Constructor.
     * 
     * @param context
     *            Context.
     * @param attrs
     *            Attributes.
     */
    public StoreClientDrawerBlurView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        this.mScreenShotBlur = new ScreenShotBlur(context);
    }

    /**
     * constructor.
     * 
     * @param context
     *            Context.
     */
    public StoreClientDrawerBlurView(final Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        // The filter multiplies each colour channel by 0x80/0xff, about half. For example, 200
        // becomes 100, which darkens the background.
        this.mPaint.setColorFilter(this.mColorFilter);
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A local copy, so a clearBackground between the check and the draw cannot null it
        // mid-draw.
        Bitmap bmp = mBgBitmap;
        if (bmp != null) {
            canvas.save();
            // Replaces the whole canvas matrix with the blur matrix. restore brings back the
            // original before the children draw.
            canvas.setMatrix(mBgDrawMatrix);
            canvas.drawBitmap(bmp, 0.0f, 0.0f, mPaint);
            canvas.restore();
        }
        // The children draw after the background, so they stay on top of the blurred image.
        super.dispatchDraw(canvas);
    }

    /**
     * Update background.
     * 
     * @param view
     *            A View to update background.
     */
    public void updateBackground(final View view) {
        // A screenshot is taken only when none exists. Otherwise only the position and scale are
        // refreshed.
        if (!this.mScreenShotBlur.hasBlurredScreenShot()) {
            // Make blur bitmap.
            Bitmap bmp = this.mScreenShotBlur
                    .make(view, view.getWidth(), view.getHeight());
            if (bmp == null) {
                return;
            }

            this.setBackgroundBitmap(bmp);
        }

        // Set X and Y.
        float transX = view.getTranslationX();
        float transY = view.getTranslationY();
        float scaleX = view.getScaleX();
        float scaleY = view.getScaleY();
        float width = view.getMeasuredWidth();
        // Update matrix.
        this.mScreenShotBlur.update(transX, transY, scaleX, scaleY, width);
        this.updateBackgroundBitmapMatrix(this.mScreenShotBlur.getMatrix());
    }

    /**
     * Start to redraw background.
     * 
     * @param view
     *            A view to blur screen shot.
     */
    public void redrawBackGround(final View view) {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - mPastTime;
        // Calls within 300 ms of the last accepted one are dropped. Calls at 0, 200 and 350 ms run
        // only the ones at 0 and 350.
        if (diff > 300) {
            // Handler() binds to the calling thread's looper, so this must be called on a thread
            // with a looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing first empties the blurred shot, which forces updateBackground to
                    // take a new screenshot instead of reusing the old one.
                    StoreClientDrawerBlurView.this.clearBackground();
                    StoreClientDrawerBlurView.this.updateBackground(view);
                }
            }, 300);
            mPastTime = currentTime;
        }
    }

    /**
     * Clear background.
     */
    public void clearBackground() {
        // The reference is dropped before clearBitmap recycles it, so dispatchDraw never draws a
        // recycled bitmap.
        mBgBitmap = null;
        this.mScreenShotBlur.clearBitmap();
    }

    /**
     * Call to destroy.
     */
    public void destroy() {
        this.mScreenShotBlur.destroy();
    }

    /**
     * Set system area height.
     * 
     * @param height
     *            height.
     */
    public void setSystemAreaHeight(final int height) {
        this.mScreenShotBlur.setSystemAreaHeight(height);
    }

    /**
     * Change background bitmap matrix.
     * 
     * @param m
     *            A new Matrix.
     */
    private void updateBackgroundBitmapMatrix(final Matrix m) {
        this.mBgDrawMatrix.set(m);
        invalidate();
    }

    /**
     * Set background bitmap.
     * 
     * @param bmp
     *            A bitmap.
     */
    private void setBackgroundBitmap(final Bitmap bmp) {
        this.mBgBitmap = bmp;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
