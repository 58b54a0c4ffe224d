package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * A tool to blur screen shot.
 */
public class ScreenShotBlur {

    /**
     * ScriptIntrinsicBlur accepts radii in (0, 25]. This value must stay in that range or
     * setRadius throws.
     */
    private static final float RADIUS = 20.0f;

    // do not change the value.
    private static final float SCALE = 0.4f;

    // A context to use RenderScript.
    private final Context mContext;

    /**
     * Reused across make calls while its width and height stay the same.
     */
    private Bitmap mOriginalBitmap;

    /**
     * Non-null means a blurred shot exists. make then is not called again until clearBitmap.
     */
    private Bitmap mBlurredBitmap;

    private Matrix mMatrix = new Matrix();

    private int mSystemAreaHeight;

    /**
     * Constructor.
     *
     * @param context A context to use RenderScript.
     */
    public ScreenShotBlur(final Context context) {
        if (context == null) {
            throw new IllegalStateException(
                    "Param should not be null.");
        }
        this.mContext = context;
    }

    /**
     * Check if it has a blurred screen shot or not.
     *
     * @return true if it has screen shot. Otherwise false.
     */
    public boolean hasBlurredScreenShot() {
        if (this.mBlurredBitmap != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clear bitmap from memory.
     */
    public void clearBitmap() {
        if (this.mOriginalBitmap != null) {
            // Recycling makes any bitmap already handed out by make unusable. Holders must drop
            // their reference first.
            this.mOriginalBitmap.recycle();
            this.mOriginalBitmap = null;
        }

        if (this.mBlurredBitmap != null) {
            this.mBlurredBitmap.recycle();
            this.mBlurredBitmap = null;
        }
    }

    /**
     * Make blurred screen shot.
     *
     * @param view
     *            A view to make blurred screen shot.
     * @param displayWidth
     *            Width of the area to capture.
     * @param displayHeight
     *            Height of the area to capture.
     * @return a blurred screen shot.
     */
    public Bitmap make(final View view, final int displayWidth,
            final int displayHeight) {
        // Returns null before the view has been measured, so there is nothing to capture.
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        if (this.mOriginalBitmap == null
                || this.mOriginalBitmap.getWidth() != displayWidth
                || this.mOriginalBitmap.getHeight() != displayHeight) {
            // Reallocated only when the capture size changes. Otherwise the previous bitmap is
            // drawn over.
            this.mOriginalBitmap = Bitmap.createBitmap(displayWidth, displayHeight,
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(this.mOriginalBitmap);
        view.draw(canvas);

        Matrix m = new Matrix();
        m.setScale(SCALE, SCALE);
        // The blur runs on a down-scaled copy. For example, 1080x1920 at 0.4 becomes 432x768,
        // about 16% of the pixels.
        this.mBlurredBitmap = Bitmap.createBitmap(this.mOriginalBitmap, 0, 0,
                displayWidth, displayHeight, m, false);
        // Blurs in place: the result is copied back into mBlurredBitmap.
        this.createBlurredImage(mContext, this.mBlurredBitmap, RADIUS);
        return this.mBlurredBitmap;
    }

    /**
     * Update blurred screen shot.
     *
     * @param x
     *            A view's x.
     * @param y
     *            A view's y.
     * @param scaleX
     *            A view's scaleX.
     * @param scaleY
     *            A view's scaleY.
     * @param measuredWidth
     *            A view's measure width.
     */
    public void update(final float x, final float y, final float scaleX,
            final float scaleY, final float measuredWidth) {
        if (this.mOriginalBitmap != null) {
            // Shifts the drawing down by the system area height, so the background lines up below
            // that area.
            float trimY = y + this.mSystemAreaHeight;

            // Set scale.
            float sx = scaleX / SCALE;
            // Dividing by SCALE undoes the 0.4 down-scale from make. A view scale of 1 gives 2.5,
            // which draws the small bitmap back at full size. This is why SCALE must stay the same
            // in both places.
            float sy = scaleY / SCALE;
            float h = this.mOriginalBitmap.getHeight();

            // Reset, or the scale may not take effect.
            this.mMatrix.reset();
            this.mMatrix.setScale(sx, sy);
            // Keeps the scaling centred. For width 1000 and scaleX 0.9, the offset is +50, half of
            // the 100 px lost.
            float x2 = -(measuredWidth * scaleX - measuredWidth) * 0.5f;
            float y2 = -(h * scaleY - h) * 0.5f;
            this.mMatrix.postTranslate(x + x2, trimY + y2);
        }
    }

    /**
     * Get a transform matrix.
     *
     * @return the transform matrix.
     */
    public Matrix getMatrix() {
        return this.mMatrix;
    }

    /**
     * Recycle bitmap.
     */
    public void destroy() {
        if (this.mOriginalBitmap != null) {
            this.mOriginalBitmap.recycle();
            this.mOriginalBitmap = null;
        }
    }

    /**
     * System area height.
     *
     * @param height
     *            height.
     */
    public void setSystemAreaHeight(final int height) {
        this.mSystemAreaHeight = height;
    }

    /**
     * Blur screen shot.
     *
     * @param context
     *            A context.
     * @param bitmap
     *            A screen shot bitmap.
     * @param radius
     *            A blur radius.
     */
    private void createBlurredImage(final Context context, Bitmap bitmap,
            final float radius) {
        // A RenderScript context is created per call and destroyed at the end, so nothing is held
        // between blurs.
        RenderScript rs = RenderScript.create(context);

        // Create the input Allocation.
        Allocation input = Allocation.createFromBitmap(rs, bitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);

        // Create the output Allocation.
        Allocation output = Allocation.createTyped(rs, input.getType());

        // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps blurred here.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(input);
        blur.setRadius(radius);

        blur.forEach(output);

        // The output is written back into the same bitmap, so callers see the blurred pixels
        // without a new allocation.
        output.copyTo(bitmap);

        rs.destroy();
    }
}
