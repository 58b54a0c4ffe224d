/*
 * Image view that measures itself as a square whose side is the given width when that width is
 * exact, ignoring the height spec; any other width mode is logged as an error and measured as a
 * normal ImageView.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

/**
 * 
 * Box type ImageView
 * e.g width=100, height=200, then a view displayed width=100, height=100;
 * 
 */
public class StoreClientSquareImageView extends ImageView {

    public StoreClientSquareImageView(Context context) {
        super(context);
    }

    public StoreClientSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        
        // Only an exact width can serve as the side; AT_MOST or UNSPECIFIED give no fixed size to
        // copy.
        if (widthMode != MeasureSpec.EXACTLY) {
        	StoreClientLogger.e(this, "MeasureSpec mode is NOT EXACTLY.");
        	
            // Measure a view with original measure size 
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
        }else{
	        // A width of 100 and height of 200 yield a 100 by 100 view.
	        setMeasuredDimension(width, width);
        }
    }
}
