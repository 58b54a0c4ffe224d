/*
 * Checks how StoreClientGalleryView places its children after a drag runs past the end of the row,
 * and after the adapter shrinks under a saved position. setUp gives the gallery ten 100 by 50 px
 * items with 10 px spacing. It also records each scroll-state change together with the first
 * visible position, then measures and lays the gallery out 250 px wide. Each test changes the
 * gallery, either by touch events sent through dispatchTouchEvent or by moving the first position
 * and laying out again, then reads back positions and child edges.
 */
package com.draratro.snei.vu.storeclient.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery of a store-top row: items 100 px wide, 10 px apart, in a row 250 px wide, so the
 * first three items are shown at 0, 110 and 220.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreClientGalleryViewTest {

    private final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * Each entry is "state@first": the new scroll state, then the first visible position at the
     * moment it was reported. The order of entries shows when each change happened relative to the
     * scroll.
     */
    private final List<String> mScrollStates = new ArrayList<String>();
    private StoreClientGalleryView mGallery;

    @Before
    public void setUp() {
        mGallery = new StoreClientGalleryView(RuntimeEnvironment.getApplication());
        mGallery.setAdapter(mAdapter);
        mGallery.setSpacing(10);
        mGallery.setOnScrollListener(new StoreClientAbsSpinner.OnScrollListener() {
            @Override
            public void onScroll(StoreClientAbsSpinner view, int first, int visible, int total) {
            }

            @Override
            public void onScrollStateChanged(StoreClientAbsSpinner view, int scrollState) {
                mScrollStates.add(scrollState + "@" + view.getFirstVisiblePosition());
            }
        });
        // The gallery has no parent here, so it is measured and laid out by hand before the tests'
        // first assertions.
        layOut();
    }

    @Test
    public void aDragPastTheEndStopsWithTheLastItemAtTheRightEdge() {
        // The height of 50 comes from the items' 50 px layout height, which is under the 500 px
        // AT_MOST limit.
        assertEquals(50, mGallery.getMeasuredHeight());
        // Items sit at 0, 110 and 220. Item 2 starts before the 250 px edge and item 3 would start
        // at 330, so the last visible position is 2.
        assertEquals(2, mGallery.getLastVisiblePosition());

        // a slow drag of 2000 px to the left, far past the 1090 px of the row
        long down = SystemClock.uptimeMillis();
        // x goes 240, then 200, then -1760: 2000 px in all. The row is 10*100 + 9*10 = 1090 px, so
        // it can scroll at most 1090 - 250 = 840 px.
        touch(down, down, MotionEvent.ACTION_DOWN, 240);
        touch(down, down + 100, MotionEvent.ACTION_MOVE, 200);
        touch(down, down + 200, MotionEvent.ACTION_MOVE, -1760);
        // held still before letting go: no fling
        touch(down, down + 1150, MotionEvent.ACTION_MOVE, -1760);
        touch(down, down + 1200, MotionEvent.ACTION_UP, -1760);

        // items 7, 8 and 9 at -70, 40 and 150: item 9 ends at 250
        assertEquals(7, mGallery.getFirstVisiblePosition());
        assertEquals(9, mGallery.getLastVisiblePosition());
        assertEquals(-70, mGallery.getFirstVisibleRect().left);
        assertEquals(250, mGallery.getChildAt(2).getRight());
        // Exactly two state changes: one reported while position 0 was still first, and one after
        // the row settled with 7 first.
        assertEquals("[1@0, 0@7]", mScrollStates.toString());
    }

    @Test
    public void aSavedPositionPastTheEndOfFewerItemsIsPulledBack() {
        // Five items make a row of 5*100 + 4*10 = 540 px, so at most 290 px of scroll.
        mAdapter.setCount(5);
        // Asks for item 4 at -70, which would end it at 30 and leave 220 px empty on the right.
        mGallery.moveFirstPosition(4, -70);
        // The layout holds the row to the 290 px limit: item 2 lands at 2*110 - 290 = -70, item 3
        // at 40, and item 4 at 150, ending at 250.
        layOut();

        // items 2, 3 and 4 at -70, 40 and 150
        assertEquals(2, mGallery.getFirstVisiblePosition());
        assertEquals(4, mGallery.getLastVisiblePosition());
        assertEquals(250, mGallery.getChildAt(2).getRight());
    }

    private void layOut() {
        // Width EXACTLY 250 fixes the row's width; height AT_MOST 500 lets the gallery take its
        // items' height.
        mGallery.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        // Uses the measured height so the bounds match what measure chose; it is called again
        // after any adapter or position change.
        mGallery.layout(0, 0, 250, mGallery.getMeasuredHeight());
    }

    private void touch(long downTime, long time, int action, float x) {
        // Every event of a gesture shares downTime, which ties the moves and the up to the same
        // down. y stays at 20, inside the 50 px height, and meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 20, 0);
        mGallery.dispatchTouchEvent(event);
        // The event goes back to the MotionEvent pool once dispatched, so it must not be kept.
        event.recycle();
    }

    /**
     * Adapter whose count can change; each item's id and object are its position.
     */
    private static class ItemAdapter extends BaseAdapter {
        private int mCount = 10;

        void setCount(int count) {
            mCount = count;
            // Tells the gallery's observer that the data changed; the test then calls layOut to
            // place the new count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new View every time and ignores convertView, so no recycled view carries
            // over between positions.
            View view = new View(parent.getContext());
            // These 100 by 50 px params fix every item's size, and all positions the tests expect
            // are derived from them.
            view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
            return view;
        }
    }
}
