package com.draratro.snei.vu.storeclient.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

/**
 * Bitmap helpers for scaling, cropping and rounded corners.
 */
public class StoreClientVisualUtil {
    /**
     * Resize a bitmap (maintain the aspect ratio)
     * 
     * @param rawBitmap
     * @param width
     * @param height
     * @return resized bitmap. Please execute Bitmap.recycle() in your code when the returned 
     *          bitmap object is no longer needed (single x 1).
     */
    public static Bitmap resizeBitmapAspect(Bitmap rawBitmap, int width, int height) {
        Bitmap dst = null;
        if (rawBitmap == null) {
            return dst;
        }
        
        float rawH  = rawBitmap.getHeight();
        float rawW  = rawBitmap.getWidth();
        
        if (rawH <= 0 || rawW <= 0 || width <= 0 || height <= 0) {
            return dst;
        } else {
            // Same size: a copy is returned so the caller can recycle it apart from the source.
            if ((rawH == height) && (rawW == width)) {
                try {
                    dst = rawBitmap.copy(Bitmap.Config.ARGB_8888, false);
                } catch (OutOfMemoryError e){
                    // Do nothing
                }
                return dst;
            } else {
                Bitmap tmpBitmap = null; 
                {
                    float tempH = 0f;
                    float tempW = 0f;
                    // Runs only when both sides are larger. If one side is larger and the other
                    // smaller, only the enlarging branch below runs.
                    if (rawH > height && rawW > width) {
                        // source image is too large, resize it
                        if (height > width) {
                            tempH = height;
                            tempW = height /rawH *rawW;
                        } else {
                            tempH = width/rawW*rawH;
                            tempW = width;
                        }
                        // If one side falls short after fitting, both are set to the target, so
                        // the image is stretched rather than cropped. Example: source 1000 x 200,
                        // target 300 x 150 gives 300 x 60, so it becomes 300 x 150.
                        if (tempH < height || tempW < width) {
                            tempH = height;
                            tempW = width;
                        }
                        int scaledWidth = (int)tempW;
                        int scaledHeight= (int)tempH;
                        try {
                            tmpBitmap = Bitmap.createScaledBitmap(rawBitmap, scaledWidth, scaledHeight, true);
                        } catch (OutOfMemoryError e){
                        	StoreClientConstants.errorLog("StoreClientVisualUtil", "createScaledBitmap: " + e.getMessage());
                            return null;
                        }
                    }
                    
                    // Also reached when only one side is smaller than the target.
                    if (rawH < height || rawW < width) {
                        // source image is too small, make it bigger
                        if (height > width) {
                            tempH = height;
                            tempW = rawW/rawH*height;
                        } else {
                            tempH = rawH/rawW*width;
                            tempW = width;
                        }
                        if (tempH < height || tempW < width) {
                            tempH = height;
                            tempW = width;
                        }
                        int scaledWidth = (int)tempW;
                        int scaledHeight= (int)tempH;
                        try {
                            tmpBitmap = Bitmap.createScaledBitmap(rawBitmap, scaledWidth, scaledHeight, true);
                        } catch (OutOfMemoryError e){
                            StoreClientConstants.errorLog("StoreClientVisualUtil", "createScaledBitmap: " + e.getMessage());
                            return null;
                        }
                    }
                    
                    // No branch scales when one side equals the target and the other is larger;
                    // the source is then cropped directly.
                    if (tmpBitmap == null || tmpBitmap == rawBitmap) {
                        tmpBitmap = rawBitmap;
                    }
                    
                    // Centre-crop offsets: half of the excess on each axis, rounded down.
                    int x = 0;
                    if (tmpBitmap.getWidth()  - width !=0) {
                        x = (tmpBitmap.getWidth() - width) / 2;
                    }
                    int y = 0;
                    if(tmpBitmap.getHeight() - height !=0) {
                        y = (tmpBitmap.getHeight()- height)/ 2;
                    }
                    
                    try {
                        dst = Bitmap.createBitmap(tmpBitmap, x, y, width, height);
                    } catch (OutOfMemoryError e){
                        StoreClientConstants.errorLog("StoreClientVisualUtil", "createBitmap: " + e.getMessage());
                        return null;
                    }
                    if (tmpBitmap != rawBitmap) {
                        tmpBitmap.recycle();
                    }
                    
                    return dst;
                }        	
            }
        }
    }
    
    /**
     * Create a Drawable object with round rectangle corners from a Bitmap object.
     * The Drawable object which width/height is same as the src object will be created.
     * The corners of the drawable are rounded like this:
     *  ----------------
     * (                )
     * (                )
     * (                )
     * (                )
     *  ----------------
     * 
     * @param src A Bitmap object
     * @return A Drawable object with round rectangle corners. Return null if the source
     *         object is null.
     */
    public static Drawable createRoundRectDrawable(final Bitmap src) {
        // Default corner radius is 4 pixels.
        return createRoundRectDrawable(src, 4f);
    }
    
    /**
     * Create a Drawable object with round rectangle corners from a Bitmap object.
     * The Drawable object which width/height is same as the src object will be created.
     * The corners of the drawable are rounded like this:
     *  ----------------
     * (                )
     * (                )
     * (                )
     * (                )
     *  ----------------
     * 
     * @param src A Bitmap object
     * @param radius The corner radius of the image. Please specify it with (x = y = radius).
     * @return A Drawable object with round rectangle corners. Return null if the source
     *         object is null.
     */ 
    public static Drawable createRoundRectDrawable(final Bitmap src,final float radius) {
        // Alpha 255 draws the bitmap fully opaque.
        return createRoundRectDrawable(src, radius, 255);
    }
    
    /**
     * Create a Drawable object with round rectangle corners from a Bitmap object.
     * The Drawable object which width/height is same as the src object will be created.
     * The corners of the drawable are rounded like this:
     *  ----------------
     * (                )
     * (                )
     * (                )
     * (                )
     *  ----------------
     * 
     * @param src A Bitmap object
     * @param radius The corner radius of the image. Please specify it with (x = y = radius).
     * @param alpha The alpha value of the image.
     * @return A Drawable object with round rectangle corners. Return null if the source
     *         object is null.
     */
    public static Drawable createRoundRectDrawable(final Bitmap src,final float radius, final int alpha) {
        if (src == null) {
            return null;
        }
        
        final Paint paintMember = createPaintForRoundRect(src, alpha);
        final int srcWidthMember  = src.getWidth();
        final int srcHeightMember = src.getHeight();
        final float radiusMember = radius;
        
        return new Drawable() {
            // Always draws at the bitmap's own size from the origin. Bounds set on the drawable do
            // not move or scale it.
            @Override
            public void draw(Canvas canvas) {
                // Draw rounded rect.
                canvas.drawRoundRect(new RectF (0, 0, srcWidthMember, srcHeightMember), radiusMember, radiusMember, paintMember);
            }
            
            @Override
            public int getIntrinsicWidth() {
                return srcWidthMember;
            }
            
            @Override
            public int getIntrinsicHeight() {
                return srcHeightMember;
            }
            
            // Translucent because the rounded corners leave transparent pixels.
            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
            
            // Changes the paint shared with draw(), so it affects every later draw.
            @Override
            public void setAlpha(int alpha) {
                paintMember.setAlpha(alpha);
            }
            
            @Override
            public void setColorFilter(ColorFilter cf) {
                paintMember.setColorFilter(cf);
            }
            
        };
    }
    
    /**
     * Create a Paint object which can be used for roundRect drawing 
     * 
     * @param src A Bitmap object
     * @param alpha The alpha value of created Paint object.
     * @return A Paint object which can be used for roundRect drawing
     */
    private static Paint createPaintForRoundRect(final Bitmap src, final int alpha) {
        
        // CLAMP repeats the edge pixels if the drawn area exceeds the bitmap. Here the rectangle
        // equals the bitmap size.
        final BitmapShader bmpShader = new BitmapShader(src, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
        final Paint ret = new Paint();
        
        ret.setShader(bmpShader);
        ret.setAntiAlias(true);
        ret.setAlpha(alpha);
        ret.setDither(true);
        
        return ret;
    }
}
