/*
 * Holds a widget's content as a list of slides, each slide a list of groups, and each group a list
 * of item Bundles keyed by the DATA_BUNDLE_KEY constants. A cursor selects the current slide, and
 * stepSlide advances it with wrap-around. clearAndSetNewSlides replaces all slides, resets the
 * cursor and sets the state to CONFIGURED_EMPTY, while clearData empties the items but keeps the
 * structure and state. The model does no locking itself; it hands out a fair single-permit
 * semaphore through getAvailablity.
 */
package com.draratro.snei.vu.videowidget;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class VideoWidgetModel {

    static public class VideoWidgetGroup {

        public enum DATA_VARIANT {
            NAME_WITH_DESCRIPTION
        }

        private final VideoWidgetConstants.WidgetRetrievingMethod mRetrievingMethod;
        /**
         * Seeds are copied both in and out, so an array held by a caller never changes the group's
         * seeds.
         */
        private final int[] mSeeds;
        /**
         * Item limits are stored as given; nothing here checks them against the number of items
         * added.
         */
        private final int mMaxItemLimit;
        private final int mMinItemLimit;
        private final List<Bundle> mDataList;

        private final DATA_VARIANT mDataVariant;

        public VideoWidgetGroup(VideoWidgetConstants.WidgetRetrievingMethod theWidgetRetrievingMethod, int[] theSeeds,
                int theMinItemLimit,
                int theMaxItemLimit, DATA_VARIANT theDataVariant) {
            super();
            if ((theWidgetRetrievingMethod == null) || (theSeeds == null)) {
                throw new IllegalArgumentException("Null Argument Passed to VideoWidgetGroup");
            }
            mRetrievingMethod = theWidgetRetrievingMethod;
            mSeeds = new int[theSeeds.length];
            for (int i = 0; i < theSeeds.length; i++) {
                mSeeds[i] = theSeeds[i];
            }
            mMaxItemLimit = theMaxItemLimit;
            mMinItemLimit = theMinItemLimit;
            mDataList = new ArrayList<Bundle>();
            mDataVariant = theDataVariant;
        }

        public VideoWidgetConstants.WidgetRetrievingMethod getRetrievingMethod() {
            return mRetrievingMethod;
        }

        public void addData(String id_data, String name_data, String description_data,
                String image_url) throws VideoWidgetException {
            // DATA_VARIANT has one constant, so this throws only when the group was built with a
            // null variant.
            if (mDataVariant != DATA_VARIANT.NAME_WITH_DESCRIPTION) {
                throw new VideoWidgetException("VideoWidgetGroup: Wrong addData called.");
            }
            Bundle bundle = new Bundle();
            bundle.putString(VideoWidgetConstants.DATA_BUNDLE_KEY_ID, id_data);
            bundle.putString(VideoWidgetConstants.DATA_BUNDLE_KEY_TITLE, name_data);
            bundle.putString(VideoWidgetConstants.DATA_BUNDLE_KEY_DESCRIPTION, description_data);
            bundle.putString(VideoWidgetConstants.DATA_BUNDLE_KEY_IMAGEURI, image_url);
            this.mDataList.add(bundle);
        }

        /**
         * The offset must be within 0 to getDataNumber()-1, or the list throws
         * IndexOutOfBoundsException.
         */
        public Bundle getData(int offset) {
            return this.mDataList.get(offset);
        }

        public int getDataNumber() {
            return this.mDataList.size();
        }

        public void clearData() {
            this.mDataList.clear();
        }

        public int[] getSeeds() {
            int[] retVal = null;
            if (mSeeds != null) {
                retVal = new int[mSeeds.length];
                for (int i = 0; i < mSeeds.length; i++) {
                    retVal[i] = mSeeds[i];
                }
            }
            return retVal;
        }

        public int getMaxItemLimit() {
            return this.mMaxItemLimit;
        }

        public int getMinItemLimit() {
            return this.mMinItemLimit;
        }

        /**
         * Removes the newest item. On an empty group the index is -1 and the list throws
         * IndexOutOfBoundsException.
         */
        public void deleteLastData() {
            synchronized (mDataList) {
                this.mDataList.remove(this.mDataList.size() - 1);
            }
        }

        public DATA_VARIANT getDataVariant() {
            return mDataVariant;
        }
    }

    public enum ModelState {
        NOT_CONFIGURED, CONFIGURED_EMPTY, HAVE_DATA_DIRTY, HAVE_DATA_CLEAN, ERROR
    }

    public static class VideoWidgetSlide {

        private final List<VideoWidgetGroup> mGroupList;

        public VideoWidgetSlide() {
            super();
            mGroupList = new LinkedList<VideoWidgetGroup>();
        }

        public VideoWidgetGroup getGroup(int theOffset) {
            return this.mGroupList.get(theOffset);
        }

        public int getGroupNumber() {
            return this.mGroupList.size();
        }

        /**
         * Copies the references into the slide's own list, so later changes to the caller's list
         * don't affect the slide; a null list throws NullPointerException.
         */
        public void clearAndSetNewGroups(List<VideoWidgetGroup> theNewGroups) {
            mGroupList.clear();
            mGroupList.addAll(theNewGroups);
        }

        public void clearData() {
            for (int i = 0; i < mGroupList.size(); i++) {
                mGroupList.get(i).clearData();
            }
        }

    }

    private int mCurrentSlideIndex = 0;
    private boolean mIsEnabled = false;
    /**
     * One permit with fair FIFO ordering; no method of the model acquires or releases it.
     */
    private final Semaphore mAvailable = new Semaphore(1, true);
    /**
     * clearAndSetNewSlides sets this to CONFIGURED_EMPTY; every other transition comes through
     * setState.
     */
    private ModelState mState = ModelState.NOT_CONFIGURED;
    private final List<VideoWidgetSlide> mSlideList;

    public VideoWidgetModel() {
        super();
        mSlideList = new LinkedList<VideoWidgetSlide>();
    }

    public Semaphore getAvailablity() {
        return mAvailable;
    }

    public VideoWidgetSlide getCurrentSlide() {
        // We assume it to be available
        int slideNum = mSlideList.size();
        // The index can exceed the list, for example after setCurrentSlideIndex or when there are
        // no slides, and then null is returned. A negative index passes this test and makes get
        // throw.
        if (mCurrentSlideIndex >= slideNum) {
            return null;
        }
        return mSlideList.get(mCurrentSlideIndex);
    }

    public int getCurrentSlideIndex() {
        // We assume it to be available
        return mCurrentSlideIndex;
    }

    public void stepSlide() {
        // We assume the Semaphore is off.
        int slideNum = mSlideList.size();
        // Wraps by subtracting the count once. With 3 slides, index 2 becomes 0; with no slides,
        // index 0 becomes 1 and getCurrentSlide returns null.
        mCurrentSlideIndex++;
        if (mCurrentSlideIndex >= slideNum) {
            mCurrentSlideIndex = mCurrentSlideIndex - slideNum;
        }
    }

    public void setCurrentSlideIndex(int theIndex) {
        // We assume it to be available
        mCurrentSlideIndex = theIndex;
    }

    public int getSlideNumber() {
        return mSlideList.size();
    }

    public void clearAndSetNewSlides(List<VideoWidgetSlide> theNewSlides) {
        // We assume the Semaphore is on
        mCurrentSlideIndex = 0;
        mSlideList.clear();
        mSlideList.addAll(theNewSlides);
        mState = ModelState.CONFIGURED_EMPTY;
    }

    public ModelState getState() {
        return mState;
    }

    public void setState(ModelState state) {
        mState = state;
    }

    /**
     * Empties every group's items but leaves slides, groups, cursor and state unchanged, the same
     * as calling VideoWidgetSlide.clearData on each slide.
     */
    public void clearData() {
        for (int i = 0; i < mSlideList.size(); i++) {
            for (int j = 0; j < mSlideList.get(i).getGroupNumber(); j++) {
                mSlideList.get(i).getGroup(j).clearData();
            }
        }
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

}
