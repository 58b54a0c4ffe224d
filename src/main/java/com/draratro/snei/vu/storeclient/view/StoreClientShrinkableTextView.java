/*
 * Wraps a TextView in a FrameLayout so its text can be cut to a set number of lines with a
 * trailing ellipsis, and expanded back again. The outer view forwards each call to the inner one,
 * which runs a small state machine. updateText, shrink or expand put the full text in place and
 * request layout. onLayout then measures that text with a StaticLayout and stores a pending
 * result, and a one-shot layout listener commits it and returns to IDLE. Listener callbacks fire
 * only when a flag changes, and updateText is refused while a pass is running.
 */
package com.draratro.snei.vu.storeclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.snei.vu.R;
import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

/**
 * 
 * Shrinkable TextView. <Summary character to display><Ellipsis character>
 * 
 * 
 */
public class StoreClientShrinkableTextView extends FrameLayout {

	/********************************************************************************************************************************************************************
	 * Constant
	 ********************************************************************************************************************************************************************/

	/** Listener */
	public interface IListener {
		/**
		 * Called with the new value whenever the shrunk flag changes; TRUE is also reported for
		 * text that fits, together with shrinkable FALSE.
		 */
		void onShrinkedStatusChanged(ShrinkCondition shrinked);

		/**
		 * Called whenever the shrinkable flag changes, including the reset to UNKNOWN when new
		 * text is set.
		 */
		void onShrinkable(ShrinkCondition shrinkable);
	}

	/** Condition */
	enum ShrinkCondition {
		/**
		 * UNKNOWN marks a result not yet computed, as right after new text is set and before the
		 * layout pass has finished.
		 */
		UNKNOWN, TRUE, FALSE
	}

	/********************************************************************************************************************************************************************
	 * Member Variables
	 ********************************************************************************************************************************************************************/

	private InnerTextView mTextView = null;

	/********************************************************************************************************************************************************************
	 * Constructor
	 ********************************************************************************************************************************************************************/

	public StoreClientShrinkableTextView(Context context, AttributeSet attrs) {
		// The same attributes go to both the frame and the inner TextView, so text styling and the
		// line limit are read by the inner view.
		super(context, attrs);

		// Create a InnerTextView
		mTextView = new InnerTextView(context, attrs);

		// Add a InnerTextView to View
		final FrameLayout.LayoutParams genericParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The inner view fills the frame's width and wraps its height, so the frame's width is the
		// width used for line breaking.
		addView(mTextView, genericParams);
	}

	public StoreClientShrinkableTextView(Context context) {
		this(context, null);
	}

	/********************************************************************************************************************************************************************
	 * Public Methods
	 ********************************************************************************************************************************************************************/
	public void setListener(IListener listener) {
		mTextView.setListener(listener);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Forwarded to the inner view as well, so hiding the frame also hides the text view
		// itself.
		mTextView.setVisibility(visibility);
	}

	public void setText(String text) {
		// Null becomes empty text; the call is ignored with a warning while a shrink or expand
		// pass is still running.
		mTextView.updateText(text);
	}

	/**
	 * Returns UNKNOWN until the first layout pass after new text has been committed.
	 */
	public ShrinkCondition isShrinkable() {
		return mTextView.isShrinkable();
	}

	public ShrinkCondition isShrinked() {
		return mTextView.isShrinked();
	}

	/**
	 * Returns true only when a pass was started; the final flags arrive later through the
	 * listener.
	 */
	public boolean expand() {
		return mTextView.expand();
	}

	public boolean shrink() {
		return mTextView.shrink();
	}

	/**
	 * Saves only the shrunk flag, not the text, so the text has to be set again after a restore.
	 */
	public void getBundle(Bundle outState) {
		mTextView.getBundle(outState);
	}

	public void setBundle(Bundle savedInstanceState) {
		mTextView.setBundle(savedInstanceState);
	}

	/****************************************************************************************************
	 * InnerTextView
	 * 
	 ****************************************************************************************************/

	static class InnerTextView extends TextView {

		/**
		 * Pairs the two flags; used both for the committed state and for the result pending
		 * between onLayout and the layout listener.
		 */
		static class ShrinkedInfo {
			public ShrinkCondition mIsShrinkable = ShrinkCondition.UNKNOWN;
			public ShrinkCondition mIsShrinked = ShrinkCondition.UNKNOWN;

			public ShrinkedInfo(ShrinkCondition isShrinkable,
					ShrinkCondition isShrinked) {
				super();
				mIsShrinkable = isShrinkable;
				mIsShrinked = isShrinked;
			}
		}

		/**
		 * IDLE accepts new text; SHRINKING and EXPANDING mean the full text is set and awaiting
		 * layout; COMPLETING means a result is pending until the layout listener commits it.
		 */
		enum State {
			IDLE, SHRINKING, EXPANDING, COMPLETING
		}

		/********************************************************************************************************************************************************************
		 * Constant
		 ********************************************************************************************************************************************************************/

		private static final String KEY_SHRINKED = "KEY_STORECLIENT_SHRINKABLE_VIEW_SHRINKED";
		/**
		 * Appended to cut text; the blank below is used to find where the last word starts.
		 */
		private static final String ELLIPSIS_APPENDAGE = "\u2026";
		private static final String ELLIPSIS_EMPTY_CHARACTER = " ";
		/**
		 * Line spacing values for the trial StaticLayout; they are fixed and do not follow the
		 * view's own line spacing settings.
		 */
		private static float ELLIPSIS_LINE_SPACING_MULTIPLIER = 1.0f;
		private static float ELLIPSIS_LINE_ADDITION_VERTICAL_PADDING = 0.0f;
		/**
		 * Number of characters dropped from the end when the last word cannot be removed.
		 */
		private static int ELLIPSIS_DEFAULT_TRIM_SIZE = 1;

		/********************************************************************************************************************************************************************
		 * Member Variables
		 ********************************************************************************************************************************************************************/

		private State mState = State.IDLE;
		/**
		 * Full text as last given to updateText, never null after the first call; every pass
		 * measures from it, not from the displayed text.
		 */
		private String mOriginalText = null;

		/** Current shrink state. */
		private ShrinkedInfo mCurrentShrinkedInfo = null;

		/** Set until the OnLayoutChangeListener is fired. */
		private ShrinkedInfo mTemporaryShrinkedInfo = null;

		/** Listener */
		private IListener mChangedListener = null;

		/** Number of lines to allow displaying. (0 means infinite) */
		private final int mOmitLine;

		/**
		 * Bound to the looper of the thread that builds the view; its front-of-queue posts defer
		 * work until the current measure or layout call has returned.
		 */
		private final Handler mHandler = new Handler();

		/**
		 * Last positive width seen by onMeasure; -1 makes the first positive width count as a
		 * change.
		 */
		private int mOldWidth = -1;

		/********************************************************************************************************************************************************************
		 * Constructor
		 ********************************************************************************************************************************************************************/

		public InnerTextView(Context context, AttributeSet attrs) {
			super(context, attrs);

			// Get parameters
			final TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.StoreClientShrinkableTextView);
			// Index 0 of the styleable array is the line limit, defaulting to 0, in which case
			// createEndEllipsizedString always returns the full text.
			mOmitLine = a.getInt(0, 0);
			mCurrentShrinkedInfo = new ShrinkedInfo(ShrinkCondition.UNKNOWN,
					ShrinkCondition.UNKNOWN);

			a.recycle();
		}

		public InnerTextView(Context context) {
			this(context, null);
		}

		/********************************************************************************************************************************************************************
		 * Public Methods
		 ********************************************************************************************************************************************************************/

		void setListener(IListener listener) {
			mChangedListener = listener;
		}

		//
		// Process:
		// setText(TEXT)
		// -->OriginalText (BUT NOT layout the text, NOT measure the text)
		// -->onMeasure()
		// -->MeasuredText
		// FIXME Set MeasuredText is not made synchronously onMeasure()
		//
		void updateText(String text) {
			// Only IDLE accepts new text, so a running pass never has its original text replaced
			// part-way.
			if (mState != State.IDLE) {
				StoreClientLogger.w(this,
						"Request cannot be accepted, because already executing.");
			} else {
				// Save original text
				mOriginalText = text;
				if (mOriginalText == null) {
					mOriginalText = "";
				}

				// Did you expand when receiving a text?
				final ShrinkCondition isShrinked = isShrinked();

				// Reset State
				updateShrinkState(ShrinkCondition.UNKNOWN, ShrinkCondition.UNKNOWN);

				// Set original text temporarily
				if (isShrinked == ShrinkCondition.FALSE) {
					// The previous flag is read before the reset, so an expanded view stays
					// expanded for new text, while UNKNOWN or TRUE (including text that fitted)
					// leads to shrink. After the reset both flags are UNKNOWN, so either call
					// passes its guard and starts a pass.
					expand();
				} else {
					shrink();
				}
			}
		}

		boolean shrink() {
			boolean result = false;
			// Nothing to do when the text is known to fit or is already shrunk; UNKNOWN flags let
			// the pass run.
			if (isShrinkable() == ShrinkCondition.FALSE
					|| isShrinked() == ShrinkCondition.TRUE) {
				// do nothing.
			} else {
				// Keeps shrinkable but marks shrunk UNKNOWN, notifying the listener, until
				// onLayout settles it.
				updateShrinkState(isShrinkable(), ShrinkCondition.UNKNOWN);
				mState = State.SHRINKING;
				// The full text is shown first so onLayout can measure it at the real width; the
				// cut text is set only afterwards.
				setText(mOriginalText);
				requestLayout();
				result = true;
			}
			return result;
		}

		boolean expand() {
			boolean result = false;
			if (isShrinkable() == ShrinkCondition.FALSE
					|| isShrinked() == ShrinkCondition.FALSE) {
				// do nothing.
			} else {
				updateShrinkState(isShrinkable(), ShrinkCondition.UNKNOWN);
				mState = State.EXPANDING;
				setText(mOriginalText);
				requestLayout();
				result = true;
			}
			return result;
		}

		ShrinkCondition isShrinkable() {
			return mCurrentShrinkedInfo.mIsShrinkable;
		}

		ShrinkCondition isShrinked() {
			return mCurrentShrinkedInfo.mIsShrinked;
		}

		void getBundle(Bundle outState) {
			// Stored as the enum name, which setBundle turns back into a constant with valueOf.
			outState.putString(KEY_SHRINKED, isShrinked().toString());
		}

		void setBundle(Bundle savedInstanceState) {
			final String tmp = savedInstanceState.getString(KEY_SHRINKED);
			
			// The key must be present, because valueOf rejects a null or unknown name. The flag is
			// written directly, so no listener is called and shrinkable keeps its value.
			mCurrentShrinkedInfo.mIsShrinked = ShrinkCondition.valueOf(tmp);
		}

		// /********************************************************************************************************************************************************************
		// * Override Methods
		// ********************************************************************************************************************************************************************/

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// onLayout drives each pass: IDLE ignores it, COMPLETING waits for the commit, and
			// SHRINKING or EXPANDING compute the result here, once the view has its width.
			if (mState == State.IDLE) {
				// Do nothing.
			} else  if (mState == State.COMPLETING) {
				registLayoutListener();
			} else {

				// A measured text
				// This text is being wrong while Expanding or Shrinking.(but
				// always proper text while IDLE)
				final String shrinkString = createEndEllipsizedString(this, mOriginalText);

				// Equal strings mean the full text fits within the line limit, so the result is
				// not shrinkable but counted as shrunk, whichever pass ran.
				if (mOriginalText.equals(shrinkString)) {
					// text is not shrinked.
					mTemporaryShrinkedInfo = new ShrinkedInfo(ShrinkCondition.FALSE,
							ShrinkCondition.TRUE);
					registLayoutListener();
				} else {
					// text is shrinked.
					if (mState == State.SHRINKING) {
						// Only a shrink pass swaps in the cut text. It is posted so that setText,
						// which requests another layout, runs after this layout returns; that
						// layout, seen in COMPLETING, registers the commit listener.
						mTemporaryShrinkedInfo = new ShrinkedInfo(ShrinkCondition.TRUE,
								ShrinkCondition.TRUE);
						mHandler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								setText(shrinkString);
							}
						});
					} else {
						// An expand pass keeps the full text already set and only records that the
						// text could be shrunk.
						mTemporaryShrinkedInfo = new ShrinkedInfo(ShrinkCondition.TRUE,
								ShrinkCondition.FALSE);
						registLayoutListener();
					}
				}
				// From here on, further layouts register the commit listener instead of
				// recomputing.
				mState = State.COMPLETING;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Only the width affects line breaking, so height changes are ignored.
			final int newWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			if (newWidth <= 0 || mOldWidth == newWidth) {
				// Width is not changed; nothing to do.
			} else {
				// Recorded before the state checks, so a width already seen during a pass is not
				// acted on again later.
				mOldWidth = newWidth;

				switch (mState) {
				case IDLE:
					// In IDLE only a shrunk view needs recomputing; expanded or unknown text is
					// already shown in full.
					if (isShrinked() != ShrinkCondition.TRUE) {
						return;
					}
					break;
				case SHRINKING:
				case EXPANDING:
					// The running pass will measure in onLayout at the new width.
					return;
				case COMPLETING:
					// Only a pending shrunk result needs recomputing.
					if (mTemporaryShrinkedInfo.mIsShrinked != ShrinkCondition.TRUE) {
						return;
					}
					break;
					
				default:
					StoreClientLogger.e(
							this,
							"Invalid state. mState="
									+ mState);
					break;
				}
				
				// Recalculate the shrinked text later with the new width.
				mHandler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						// Runs once the current traversal returns, using getWidth from the new
						// layout; a view showing "The quick brown…" may then fit the full text at
						// a wider size and be flagged not shrinkable.
						final String shrinkString = createEndEllipsizedString(InnerTextView.this,
								mOriginalText);
						if (mOriginalText.equals(shrinkString)) {
							updateShrinkState(ShrinkCondition.FALSE,
									ShrinkCondition.TRUE);
							// Flags and text are updated directly here, outside the state machine,
							// so mState is left unchanged.
							setText(mOriginalText);
						} else {
							updateShrinkState(ShrinkCondition.TRUE,
									ShrinkCondition.TRUE);
							setText(shrinkString);
						}
					}
				});
			}
		}

		/********************************************************************************************************************************************************************
		 * Private Methods
		 ********************************************************************************************************************************************************************/

		private void updateShrinkState(ShrinkCondition shrinkable,
				ShrinkCondition shrinked) {
			// Each flag is compared on its own, so a listener method fires only for a flag whose
			// value changed, and reads the new value through the getters.
			if (isShrinkable() != shrinkable) {
				// Set value before calling listener
				mCurrentShrinkedInfo.mIsShrinkable = shrinkable;
				if (mChangedListener != null) {
					mChangedListener.onShrinkable(isShrinkable());
				}
			}
			if (isShrinked() != shrinked) {
				// Set value before calling listener
				mCurrentShrinkedInfo.mIsShrinked = shrinked;
				if (mChangedListener != null) {
					mChangedListener.onShrinkedStatusChanged(isShrinked());
				}
			}
		}

		private String createEndEllipsizedString(
				TextView textView, String originalText) {
			String shrinkText = originalText;
			// A limit of 0 or less returns the text unchanged.
			if (mOmitLine > 0) {
				final int width = textView.getWidth();
				final int paddingLeft = textView.getPaddingLeft();
				final int paddingRight = textView.getPaddingRight();
				// Lays the text out at the view's inner width to count lines without changing the
				// view itself.
				final StaticLayout trialLayout = new StaticLayout(shrinkText,
						textView.getPaint(), width - paddingLeft
								- paddingRight, Layout.Alignment.ALIGN_NORMAL,
						ELLIPSIS_LINE_SPACING_MULTIPLIER,
						ELLIPSIS_LINE_ADDITION_VERTICAL_PADDING, false);

				if (trialLayout.getLineCount() > mOmitLine) {
					// Remove the last summary line end
					final int lastLineEnd = trialLayout
							.getLineEnd(mOmitLine - 1);
					// Keeps the text up to the end of the last allowed line. Example: with a limit
					// of 2 and lines "The quick " / "brown fox " / "jumps over", getLineEnd(1) is
					// 20, giving "The quick brown fox ".
					shrinkText = shrinkText.substring(0, lastLineEnd);

					// trim the last word
					shrinkText = shrinkText.trim();
					boolean doTrimLastWord = false;
					final int lastIndexOfBlank = shrinkText
							.lastIndexOf(ELLIPSIS_EMPTY_CHARACTER);
					if (lastIndexOfBlank != -1) {
						final int lastWordLength = shrinkText.length()
								- lastIndexOfBlank - 1 /* 1 is whitespace */;
						final int lineContainLength = trialLayout
								.getLineEnd(0);
						// The last word is dropped only if it is no longer than the character
						// count of the first line. Continuing the example: the last blank is at
						// 15, "fox" has length 19 - 15 - 1 = 3, which is not above 10, so the text
						// becomes "The quick brown".
						if (lastWordLength <= lineContainLength) {
							// Remove the last word
							shrinkText = shrinkText.substring(0,
									lastIndexOfBlank);
							doTrimLastWord = true;
						}
					}

					// Without a removable word, one character goes instead, so "abcdef" becomes
					// "abcde".
					if (!doTrimLastWord) {
						// Remove the last character
						shrinkText = shrinkText.substring(0, shrinkText
								.length()
								- ELLIPSIS_DEFAULT_TRIM_SIZE);
					}

					// The example ends as "The quick brown…"; because of the ellipsis the result
					// differs from the original, which is how callers tell that it was cut.
					shrinkText = shrinkText + ELLIPSIS_APPENDAGE;
				}
			}
			
			return shrinkText;
		}

		private void registLayoutListener() {
			// The listener removes itself on its first call and then posts the commit of
			// mTemporaryShrinkedInfo, so listener callbacks and the return to IDLE happen outside
			// the layout pass.
			addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					removeOnLayoutChangeListener(this);
					mHandler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							updateShrinkState(mTemporaryShrinkedInfo.mIsShrinkable,
									mTemporaryShrinkedInfo.mIsShrinked);
							mTemporaryShrinkedInfo = null;
							// Only here does the view return to IDLE, so updateText is refused
							// until this has run.
							mState = State.IDLE;
						}
					});
				}
			});
		}
	}
}
