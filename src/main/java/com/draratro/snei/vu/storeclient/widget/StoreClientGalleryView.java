/*
 * A sideways-scrolling row built on the base class's window of children. Layout places the item at
 * mFirstPosition at mFirstLeft, or at a pending position from moveFirstPosition. fillItems then
 * adds items to the right and left up to the padding edges, pulls the row back into bounds and
 * drops children that lie fully outside. Drags and flings move the children directly through
 * trackMotionScroll, which offsets and refills them without a full layout; mFirstLeft records the
 * first child's left so the next layout resumes there. Touches become drags only past the touch
 * slop, and an OverScroller-driven runnable carries the motion on after release.
 */
package com.draratro.snei.vu.storeclient.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;
import android.widget.SpinnerAdapter;

/**
 * A row of items that the user scrolls sideways (the galleries of the store top). Items sit
 * side by side, getSpacing apart, at their measured widths, from the left padding on; only the
 * items that reach into the row are children.
 *
 * <p>Scrolling keeps the row filled: the first item never starts right of the left padding, and
 * the last item never ends left of the right padding unless all items fit, in which case they
 * start at the left padding. When scrolling stops the scroll listener is told
 * SCROLL_STATE_IDLE.</p>
 *
 * <p>Positions in the row (moveFirstPosition, getFirstVisibleRect) are measured from the left and
 * top padding.</p>
 */
public class StoreClientGalleryView extends StoreClientAbsSpinner {

    private int mSpacing = 0;

    /** Left of the first child, in this view's coordinates; the next layout starts there. */
    private int mFirstLeft;

    /**
     * A move requested by moveFirstPosition; the next layoutChildren applies it and clears it.
     * mPendingLeft already includes the left padding.
     */
    private boolean mHasPendingMove = false;
    private int mPendingPosition = 0;
    private int mPendingLeft = 0;

    /**
     * Pixels a touch must travel sideways before it counts as a drag.
     */
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    /**
     * Obtained at the first touch event and released on up or cancel.
     */
    private VelocityTracker mVelocityTracker = null;
    /**
     * mDownX is where the touch began, for the slop test; mLastMotionX is the x the items were
     * last moved to, advanced by whole pixels only.
     */
    private float mDownX;
    private float mLastMotionX;
    private boolean mIsBeingDragged = false;
    private final FlingRunnable mFlingRunnable;

    public StoreClientGalleryView(Context context) {
        this(context, null);
    }

    public StoreClientGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreClientGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
        mFlingRunnable = new FlingRunnable(context);
        // Before any layout, the first item starts at the left padding.
        mFirstLeft = getPaddingLeft();
    }

    /*---------------------------------------------------------------------
     * Public Methods
     *---------------------------------------------------------------------*/
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A running scroll ends (and is reported) while the old adapter's items are still shown.
        stopScrolling();
        // A pending move refers to the old adapter's positions, so it is dropped.
        mHasPendingMove = false;
        mFirstLeft = getPaddingLeft();
        super.setAdapter(adapter);
    }

    /**
     * @param spacing the gap between two items, in pixels
     */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /**
     * Scrolls so that the item at the position starts at left (from the left padding) at the next
     * layout, as far as the row can be scrolled there.
     */
    public void moveFirstPosition(int position, int left) {
        stopScrolling();
        mPendingPosition = position;
        // Stored in view coordinates, e.g. left padding 16 and left 10 give 26.
        mPendingLeft = getPaddingLeft() + left;
        mHasPendingMove = true;
        requestLayout();
    }

    /**
     * @return the bounds of the first shown item, from the left and top padding; empty at the
     *         start of the row when no item is shown
     */
    public Rect getFirstVisibleRect() {
        Rect rect = new Rect(mFirstLeft, getPaddingTop(), mFirstLeft, getPaddingTop());
        if (getChildCount() > 0) {
            View first = getChildAt(0);
            rect.set(first.getLeft(), first.getTop(), first.getRight(), first.getBottom());
        }
        // Converts to padding-relative coordinates, e.g. a child at left 40 with padding 16 gives
        // 24.
        rect.offset(-getPaddingLeft(), -getPaddingTop());
        return rect;
    }

    /**
     * Scrolls the item at the position to the start of the row.
     */
    @Override
    public void setSelection(int position) {
        moveFirstPosition(position, 0);
    }

    /*---------------------------------------------------------------------
     * Measure and layout
     *---------------------------------------------------------------------*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Unless the height is given, the row is as high as its first item.
        if (heightMode != MeasureSpec.EXACTLY) {
            int itemHeight = 0;
            View item = null;
            // The current first child is measured if it still shows current data; otherwise the
            // item that the next layout will put first is fetched.
            if (getChildCount() > 0 && !mDataChanged) {
                item = getChildAt(0);
            } else if (getCount() > 0) {
                int position = mHasPendingMove ? mPendingPosition : mFirstPosition;
                // Clamped to the adapter's range, e.g. a pending position 12 with 10 items
                // measures item 9.
                position = Math.max(0, Math.min(position, getCount() - 1));
                item = obtainView(position);
                // kept for the layout that follows
                recycleView(position, item);
            }
            if (item != null) {
                measureItem(item, heightMeasureSpec);
                itemHeight = item.getMeasuredHeight();
            }
            // e.g. an item 120 high with top and bottom padding of 8 gives 136; AT_MOST caps it at
            // the given size.
            int wanted = itemHeight + getPaddingTop() + getPaddingBottom();
            height = (heightMode == MeasureSpec.AT_MOST) ? Math.min(wanted, height) : wanted;
        }
        // Both EXACTLY and AT_MOST take the whole given width; only UNSPECIFIED falls back to the
        // minimum width.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout requests raised while children are placed are dropped, and the finally block
        // restores them even if layout throws.
        setBlockLayoutRequests(true);
        try {
            layoutChildren();
        } finally {
            setBlockLayoutRequests(false);
        }
    }

    /**
     * Lays the items out again from the first position; items whose data has not changed are
     * reused for their positions.
     */
    private void layoutChildren() {
        // Children are kept by position only while their data is current; after a data change
        // fresh views come from the adapter.
        if (!mDataChanged) {
            for (int i = 0; i < getChildCount(); i++) {
                recycleView(mFirstPosition + i, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
        mDataChanged = false;

        // Starts where the last layout or scroll left the first item, unless a pending move sets
        // both the position and the left.
        int left = mFirstLeft;
        if (mHasPendingMove) {
            mFirstPosition = mPendingPosition;
            left = mPendingLeft;
            mHasPendingMove = false;
        }

        int count = getCount();
        if (count == 0) {
            // With no items the row resets to its start, so a later adapter begins at the left
            // padding.
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
        } else {
            // Clamped, e.g. position 15 with 8 items becomes 7; fillItems then shifts the row so
            // the last item ends at the right edge.
            mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
            addItem(mFirstPosition, left, true);
            fillItems();
        }
        // Kept views that were not reused, for positions no longer shown, are dropped here.
        clearRecycledViews();
        invalidate();
        reportScroll();
    }

    /**
     * Fills the row on both sides of the children, keeps it in bounds and drops the children that
     * left it.
     */
    private void fillItems() {
        // Requires at least one child, which every caller has placed; fillToRight and fillToLeft
        // read the end children unchecked.
        fillToRight();
        fillToLeft();

        int leftEdge = getPaddingLeft();
        int rightEdge = getWidth() - getPaddingRight();
        View last = getChildAt(getChildCount() - 1);
        // If the last adapter item ends short of the right edge, the row shifts right to end there
        // and is filled in on the left. e.g. right edge 300 and last right 260 move every child 40
        // to the right.
        if (mFirstPosition + getChildCount() == getCount() && last.getRight() < rightEdge) {
            offsetItems(rightEdge - last.getRight());
            fillToLeft();
        }
        View first = getChildAt(0);
        // Runs after the right-end check, so when all items fit, this shift wins and the short row
        // starts at the left padding.
        if (mFirstPosition == 0 && first.getLeft() > leftEdge) {
            offsetItems(leftEdge - first.getLeft());
            fillToRight();
        }

        // Children entirely past an edge are removed, and mFirstPosition advances for those on the
        // left. At least one child always stays, so mFirstLeft below is always defined.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= leftEdge) {
            removeViewInLayout(getChildAt(0));
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= rightEdge) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        // Saved so the next layout puts the first child in the same place.
        mFirstLeft = getChildAt(0).getLeft();
    }

    private void fillToRight() {
        int rightEdge = getWidth() - getPaddingRight();
        int next = mFirstPosition + getChildCount();
        View last = getChildAt(getChildCount() - 1);
        // Adds while the next item would still start before the edge, e.g. last right 280 with
        // spacing 10 and edge 300 adds an item at 290.
        while (next < getCount() && last.getRight() + mSpacing < rightEdge) {
            last = addItem(next, last.getRight() + mSpacing, true);
            next++;
        }
    }

    private void fillToLeft() {
        int leftEdge = getPaddingLeft();
        View first = getChildAt(0);
        // Mirrors fillToRight: each new item ends at first.left - spacing, and items are added
        // while that point lies right of the left edge.
        while (mFirstPosition > 0 && first.getLeft() - mSpacing > leftEdge) {
            mFirstPosition--;
            first = addItem(mFirstPosition, first.getLeft() - mSpacing, false);
        }
    }

    /**
     * Adds the item as the last child starting at x (toRight), or as the first child ending at x.
     */
    private View addItem(int position, int x, boolean toRight) {
        // Takes the view kept for this position if there is one.
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Adding in layout does not request another layout; -1 appends the child and 0 puts it
        // first.
        addViewInLayout(child, toRight ? -1 : 0, lp, true);
        // An exact spec of the row's height, so a wrap_content item may be as high as the row
        // minus its padding.
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        // e.g. toRight false, x 100 and width 60 give an item spanning 40 to 100.
        int left = toRight ? x : x - width;
        int top = getPaddingTop();
        child.layout(left, top, left + width, top + child.getMeasuredHeight());
        return child;
    }

    /**
     * An item is as wide as its layout width or its content, and as high as the row allows.
     */
    private void measureItem(View child, int parentHeightSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int heightSpec = getChildMeasureSpec(parentHeightSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        // A non-negative layout width is exact; match_parent and wrap_content are negative
        // constants, and both measure unconstrained.
        int widthSpec = (lp.width >= 0)
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private void offsetItems(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Moves the items by dx pixels (to the right when positive), as far as the row allows.
     *
     * @return false when the row could not move
     */
    private boolean trackMotionScroll(int dx) {
        // No children or no movement is reported as not moved.
        if (getChildCount() == 0 || dx == 0) {
            return false;
        }
        // Saved so the code can tell afterwards whether clamping undid the move.
        int oldFirstPosition = mFirstPosition;
        int oldFirstLeft = mFirstLeft;
        // Adding and removing children here must not set off a full layout.
        setBlockLayoutRequests(true);
        try {
            offsetItems(dx);
            fillItems();
        } finally {
            setBlockLayoutRequests(false);
        }
        // At an end, fillItems shifts the row back, so the position and left come out unchanged
        // and false is returned; the fling stops on that.
        boolean moved = (mFirstPosition != oldFirstPosition) || (mFirstLeft != oldFirstLeft);
        if (moved) {
            invalidate();
            reportScroll();
        }
        return moved;
    }

    /*---------------------------------------------------------------------
     * Touch
     *---------------------------------------------------------------------*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Items keep their taps; a sideways drag is taken from them once it passes the slop.
        getVelocityTracker().addMovement(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The origin for the slop test.
            mDownX = ev.getX();
            mLastMotionX = mDownX;
            // A touch during a fling catches it and drags on from there.
            mIsBeingDragged = mFlingRunnable.isRunning();
            if (mIsBeingDragged) {
                mFlingRunnable.stop();
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                startDragIfMoved(ev.getX());
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A gesture that ends before passing the slop leaves the whole tap to the item.
            mIsBeingDragged = false;
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // a down has been added by onInterceptTouchEvent already
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            getVelocityTracker().addMovement(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when a down is intercepted during a fling or when no child took it; the
            // origin is set again.
            mDownX = ev.getX();
            mLastMotionX = mDownX;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                startDragIfMoved(ev.getX());
            }
            if (mIsBeingDragged) {
                // Whole pixels are moved; the rest is carried to the next move.
                int dx = (int) (ev.getX() - mLastMotionX);
                mLastMotionX += dx;
                trackMotionScroll(dx);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mIsBeingDragged) {
                VelocityTracker tracker = getVelocityTracker();
                // Pixels per second, capped at the maximum fling velocity.
                tracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) tracker.getXVelocity();
                // Above the minimum, the fling runs on and reports FLING; otherwise scrolling ends
                // here as idle.
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    mFlingRunnable.start(velocity);
                } else {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
            mIsBeingDragged = false;
            recycleVelocityTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag ends without a fling.
            if (mIsBeingDragged) {
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
            mIsBeingDragged = false;
            recycleVelocityTracker();
            break;
        default:
            break;
        }
        // Always consumes, so the rest of a gesture that reached here keeps coming.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling frames before the view leaves the window and reports idle.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    private void startDragIfMoved(float x) {
        // More than the slop in either direction.
        if (Math.abs(x - mDownX) > mTouchSlop) {
            mIsBeingDragged = true;
            // Movement is measured from here, so the slop distance does not make the items jump.
            mLastMotionX = x;
            // The vertical list around the row must not take this drag.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    private void stopScrolling() {
        mFlingRunnable.stop();
        mIsBeingDragged = false;
        // Reported only if the state was not idle already.
        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
    }

    private VelocityTracker getVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        return mVelocityTracker;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            // Returned to the pool; a new one is obtained at the next touch.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the items on after the user let go, slowing down, until they stop or reach an end.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller;
        /**
         * The scroller's x at the last frame; each frame moves the items by the change since then.
         */
        private int mLastX = 0;
        private boolean mIsRunning = false;

        FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        void start(int velocity) {
            mLastX = 0;
            // The bounds are wide on both sides, so the scroller does not stop at a limit; the
            // row's own ends stop the fling through run.
            mScroller.fling(0, 0, velocity, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
            mIsRunning = true;
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            // Runs on the next animation frame.
            postOnAnimation(this);
        }

        void stop() {
            if (mIsRunning) {
                mIsRunning = false;
                // Removes a frame already posted, then aborts the scroller.
                removeCallbacks(this);
                mScroller.abortAnimation();
            }
        }

        boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void run() {
            // A frame that runs after stop does nothing.
            if (!mIsRunning) {
                return;
            }
            boolean isFlinging = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int dx = x - mLastX;
            mLastX = x;
            // A frame with no change counts as moved, so the fling waits for the next frame; a
            // move the row could not make, at an end, stops it.
            boolean moved = (dx == 0) || trackMotionScroll(dx);
            if (isFlinging && moved) {
                postOnAnimation(this);
            } else {
                // Stopped when the scroller has finished or the row can move no further, and idle
                // is reported.
                stop();
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    }
}
