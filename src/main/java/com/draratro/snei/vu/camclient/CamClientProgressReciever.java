/*
 * Shows page-load progress in a progress bar that is inflated lazily from a ViewStub under the
 * given root view. The first load start or progress update inflates the stub once. Later starts
 * show the area again by id, progress updates set the bar's value, and finishing or an error hides
 * the area.
 */
package com.draratro.snei.vu.camclient;

import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;

import com.draratro.snei.vu.R;

/**
 * Displays indeterminate or determinate progress while page is loading.
 * 
 * 
 */
public class CamClientProgressReciever implements ILoadUrlListener {

    private View mProgressBarArea;
    private ProgressBar mProgressBar;
    private View mRoot;

    public CamClientProgressReciever(final View aRoot) {
        mRoot = aRoot;
    }

    @Override
    public void onStartLoading() {
        if (null == mProgressBar) {
            createProgressBar();
        } else {
            mRoot.findViewById(R.id.camclient_progressbar_parts).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(final int aProgress, final int aMax) {
        if (null == mProgressBar) {
            createProgressBar();
        }
        mProgressBar.setProgress(aProgress);
    }

    @Override
    public void onFinishLoading() {
        // Assumes onStartLoading or onProgress ran first, because only createProgressBar assigns
        // mProgressBarArea.
        mProgressBarArea.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError(final int aCode) {
        mProgressBarArea.setVisibility(View.INVISIBLE);
    }

    /**
     * A ViewStub can be inflated only once, so callers check mProgressBar before calling this.
     */
    private void createProgressBar() {
        final ViewStub stub = (ViewStub) mRoot.findViewById(R.id.camclient_progressbar_stub);
        mProgressBarArea = stub.inflate();
        mProgressBarArea.setBackgroundColor(android.R.color.transparent);
        mProgressBar = (ProgressBar) mProgressBarArea.findViewById(R.id.camclient_progressbar);
        mProgressBar.setBackgroundColor(android.R.color.transparent);
    }
}
