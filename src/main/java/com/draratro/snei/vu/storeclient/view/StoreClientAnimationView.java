/*
 * A view that shows one drawable and steps through the frames of an AnimationDrawable itself, one
 * frame per Handler message every 16 ms, rather than letting the drawable run. The
 * AnimationDrawable may be the drawable itself or the current child of a container such as a
 * StateListDrawable. Two custom drawable states, forward and anim, come from the view's flags, so
 * a state list can switch images by direction and by whether stepping is under way. Measuring and
 * drawing both go through getCurrentDrawable, which applies the current frame. Replacing the
 * drawable or detaching the view clears the flags, the frame position and any pending step
 * messages.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.snei.vu.R;

public class StoreClientAnimationView extends View {
	/**
	 * Message code for every step message; resetHandler removes pending steps by this code.
	 */
	private static int MSG_ANIMATION = 100;
	
	private Drawable mDrawables;

	/**
	 * Frame index that is applied when the drawable is fetched for measuring or drawing; the step
	 * handler clamps it to 0..frames-1.
	 */
	private int mCurrentPos = 0;
	/**
	 * mOnAnimate and mOnFoward are not just bookkeeping: onCreateDrawableState turns them into the
	 * custom drawable states.
	 */
	private boolean mOnAnimate;
	private boolean mOnFoward;
	
	private Handler mHandler;
	
	public StoreClientAnimationView(Context context) {
		super(context);
		
		mDrawables = null;
		mHandler = null;
		mOnAnimate = false;
		mOnFoward  = true;
	}
	
	public StoreClientAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mDrawables = null;
		mHandler = null;
		mOnAnimate = false;
		mOnFoward  = true;
		
		// Only index 0 of the styleable is read; if the attribute is absent, d is null and the
		// view stays empty.
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.StoreClientAnimationView, 0, 0);
		Drawable d = attrArray.getDrawable(0);
		attrArray.recycle();
		
		updateDrawables(d);
	}

	public void setImageResource(int resId) {
		Drawable d = getContext().getResources().getDrawable(resId);
		updateDrawables(d);
	}

	public void setNullImage() {
		updateDrawables(null);
	}

	public void start(boolean isForward) {
		startAnimation(isForward);
	}
	
	public boolean isPlaying() {
		return mOnFoward;
	}
	
	/**
	 * Only acts when there are at least two frames. A plain drawable (1 frame) or an empty view is
	 * left unchanged.
	 */
	public void setCurrent(boolean isStart) {
		if (mDrawables != null) {
			int total = getNumberOfFrames();
			int maxPos = total-1;
			if (maxPos > 0) {
				int pos = isStart? 0: maxPos;
				mCurrentPos = pos;
				mOnFoward = isStart;
				refreshDrawableState();
				invalidate();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		configureDrawableBounds();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getCurrentDrawable();

		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int w = 0;
			int h = 0;

			final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			
			// Example: AT_MOST 300 with intrinsic width 100 and padding 8 on each side gives 116.
			// If the spec is smaller than the drawable, or EXACTLY, the spec size is kept.
			if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
				//Layout has no limits
				w = d.getIntrinsicWidth();
			} else {
				w = MeasureSpec.getSize(widthMeasureSpec);
				
				int dw = d.getIntrinsicWidth();
				if (widthSpecMode == MeasureSpec.AT_MOST) {
					//Layout suggests a size that's big enough
					if (w >= dw) {
						w = dw;
						w += getMyPaddingStart() + getMyPaddingEnd();
					}
				}
			}
			
			if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
				//Layout has no limits
				h = d.getIntrinsicHeight();
			} else {
				h = MeasureSpec.getSize(heightMeasureSpec);
				
				int dh = d.getIntrinsicHeight();
				if (heightSpecMode == MeasureSpec.AT_MOST) {
					//Layout suggests a size that's big enough
					if (h >= dh) {
						h = dh;
						h += getPaddingTop() + getPaddingBottom();
					}
				}
			}
			
			setMeasuredDimension(w, h);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Drawable d = getCurrentDrawable();
		if (d != null) {
			Matrix drawMatrix = getDrawableMatrix(d);
			
			// Restoring to the saved count keeps the drawable's matrix from affecting anything
			// drawn after this view.
			int sc = canvas.getSaveCount();
			canvas.save();
			
			canvas.concat(drawMatrix);
			d.draw(canvas);
			canvas.restoreToCount(sc);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		resetDrawable();
		resetHandler();
	}     

	/**
	 * Also has a side effect: it selects frame mCurrentPos in the animation. An out-of-range
	 * position leaves the drawable on whatever frame it already shows.
	 */
	private Drawable getCurrentDrawable() {
		Drawable d;
		if (mDrawables == null) {
			d = null;
		} else {
			int total = getNumberOfFrames();
			if (total <= 0) {
				d = mDrawables;
			} else if ((mCurrentPos >= 0) && (mCurrentPos < total)) {
				selectAnimationDrawable(mCurrentPos);
				d = mDrawables;
			} else {
				d = mDrawables;
			}
		}

		return d;
	}
	
	/**
	 * Scales the intrinsic rect into the padded area, keeping the aspect ratio, and centres it.
	 * Example: a 100x50 drawable in a 220x220 view with padding 10 maps to a 200x200 area, at
	 * scale min(2,4)=2, giving 200x100 with its top at 10+50=60.
	 */
	private Matrix getDrawableMatrix(Drawable d) {
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		int pl = getMyPaddingStart();
		int pt = getPaddingTop();
		int pr = getMyPaddingEnd();
		int pb = getPaddingBottom();
		int cw = getWidth();
		int ch = getHeight();
		
		RectF src = new RectF();
		RectF dst = new RectF();
		Matrix matrix = new Matrix();
		
		// fit the drawable centered inside the padded view area
		src.set(0, 0, dw, dh);
		dst.set(pl, pt, cw-pr, ch-pb);
        
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		return matrix;
	}

	/**
	 * The reset calls come first so the old drawable loses its callback and its pending steps
	 * before the new one is installed at frame 0.
	 */
	private void updateDrawables(Drawable d) {
		resetDrawable();
		resetHandler();
		
		mDrawables = d;
		if (mDrawables != null) {
			mDrawables.setCallback(this);

			if (mDrawables.isStateful()) {
				mDrawables.setState(getDrawableState());
			}
			mDrawables.setLevel(0);

			boolean isVisible = (getVisibility() == View.VISIBLE);
			mDrawables.setVisible(isVisible, true);
			
			configureDrawableBounds();
		} 
		
	}       
	
	/**
	 * Stepping begins from the current frame. Example: with 5 frames (maxPos 4) going forward from
	 * 0, messages move to 1, 2, 3, 4 and stop at 4. Starting forward at 4, the first step reaches
	 * 5, which is clamped back to 4, so it ends at once. While running, the forward state is set
	 * to the opposite of the requested direction.
	 */
	private void startAnimation(boolean isForward) {
		
		resetHandler();
		if (mDrawables == null) {
			mOnAnimate = false;
			mOnFoward  = true;
		} else {

			mOnAnimate = true;
			refreshDrawableState();
			
			int total = getNumberOfFrames();
			final int maxPos = total-1;		// 0 ~ maxPos
			if (maxPos <= 0) {
				mOnAnimate = false;
				refreshDrawableState();
			} else {
				// animation start
				mOnFoward  = !isForward;
				refreshDrawableState();
				
				final boolean reverse = !isForward;
				
				// A Handler built with no Looper binds to the calling thread's Looper, so this
				// must run on a thread that has one, normally the UI thread.
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (reverse) {
							mCurrentPos--;
						} else {
							mCurrentPos++;
						}
						
						// Reaching either end stops the run. The clamp keeps the index valid for
						// selectAnimationDrawable.
						if ( (mCurrentPos <= 0) || (mCurrentPos >= maxPos) ) {
							// animation end
							mCurrentPos = Math.max(0, Math.min(mCurrentPos, maxPos));
							mOnAnimate = false;
							refreshDrawableState();
						} else {
							// animation continue
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ANIMATION), 16);
						}
						
						invalidate();
					}
				};
				
				// animation start
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ANIMATION), 16);
			}
		}
		
	}
	
	/**
	 * Bounds sit at the origin at intrinsic size; placement and scaling are left to the matrix in
	 * onDraw.
	 */
	private void configureDrawableBounds() {
		if (mDrawables != null) {
			int dw = mDrawables.getIntrinsicWidth();
			int dh = mDrawables.getIntrinsicHeight();
			mDrawables.setBounds(0, 0, dw, dh);
		}
	}
	
	/**
	 * unscheduleDrawable drops any callbacks that the old drawable scheduled through this view.
	 */
	private void resetDrawable() {
		if (mDrawables != null) {
			mDrawables.setCallback(null);
			unscheduleDrawable(mDrawables);
		}
		mCurrentPos = 0;
		mOnAnimate  = false;
		mOnFoward   = true;
		mDrawables  = null;
	}

	private void resetHandler() {
		if (mHandler != null) {
			mHandler.removeMessages(MSG_ANIMATION);
			mHandler = null;
		}
	}

	/**
	 * Only a StateListDrawable is unwrapped here, while findAnimationDrawable unwraps any
	 * DrawableContainer.
	 */
	@SuppressWarnings("deprecation")
	private void selectAnimationDrawable(int pos) {
		if (mDrawables != null) {
			Drawable d = mDrawables;

			if (d instanceof StateListDrawable) {
				StateListDrawable stateListDrawable = (StateListDrawable) d;
				d = stateListDrawable.getCurrent();
			}

			if (d instanceof AnimationDrawable) {
				((AnimationDrawable)d).selectDrawable(pos);
			}
		}
	}
	
	/**
	 * Pushing the new state can make a state list switch its current child, which changes the
	 * AnimationDrawable found on the next draw.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		if ((mDrawables != null) && (mDrawables.isStateful())) {
			mDrawables.setState(getDrawableState());
			invalidate();
		}
	}
	
	/**
	 * Index example: animating with the forward flag set gives 2+1=3, which yields both states.
	 * The extra space is reserved first because mergeDrawableStates writes into the array returned
	 * by super.
	 */
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		final int[][] extStateFull = {
				{},
				{R.attr.state_foward},
				{R.attr.state_anim},
				{R.attr.state_foward, R.attr.state_anim},
		};
		int arrayPos  = 0;
		arrayPos += mOnAnimate ? 2 : 0;
		arrayPos += mOnFoward  ? 1 : 0;
		
		final int[] extState = extStateFull[arrayPos];
		
		int[] states;
		if (extState.length <= 0) {
			states = super.onCreateDrawableState(extraSpace);
		} else {
			final int[] state = super.onCreateDrawableState(extState.length+extraSpace);
			states = mergeDrawableStates(state, extState);
		}
		
		return states;
	}
	
	private AnimationDrawable findAnimationDrawable() {
		AnimationDrawable animDrawable;
		
		if (mDrawables == null) {
			animDrawable = null;
		} else {
			Drawable d = mDrawables;

			if ((d instanceof DrawableContainer) && !(d instanceof AnimationDrawable)) {
				DrawableContainer containerDrawable = (DrawableContainer) d;
				d = containerDrawable.getCurrent();
			}

			if (d instanceof AnimationDrawable) {
				animDrawable = (AnimationDrawable) d;
			} else {
				animDrawable = null;
			}
		}

		return animDrawable;
	}
	
	/**
	 * Returns 0 when there is no drawable and 1 for a non-animation drawable, so callers read
	 * maxPos <= 0 as nothing to step through.
	 */
	private int getNumberOfFrames() {
		int total;
		
		if (mDrawables == null) {
			total = 0;
		} else {
			AnimationDrawable animDrawable = findAnimationDrawable();
			if (animDrawable != null) {
				total = animDrawable.getNumberOfFrames();
			} else {
				total = 1;
			}
		}
		
		return total;
	}
	
	/**
	 * Relative padding is used from API 17 on; before that, left padding stands in for start and
	 * right padding for end.
	 */
	private int getMyPaddingStart() {
		int paddingStart;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			paddingStart = getPaddingStart();
		} else {
			paddingStart = getPaddingLeft();
		}
		
		return paddingStart;
	}
	
	private int getMyPaddingEnd() {
		int paddingEnd;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			paddingEnd = getPaddingEnd();
		} else {
			paddingEnd = getPaddingRight();
		}
		
		return paddingEnd;
	}

}
