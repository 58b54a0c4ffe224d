/*
 * Runs two kinds of store product-info queries off the caller's thread, each on its own
 * single-thread executor, and reports results through IListener from that executor's thread. A
 * top-categories request is dropped while an earlier one is still pending. Available-contents
 * requests are merged instead: query types asked for while one request runs are collected in
 * mQueryTypes and delivered together with that request's single result. After release, new
 * submissions are rejected and only logged.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import android.net.Uri;
import android.os.CancellationSignal;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.coreservice.VUProductInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

class StoreAsyncRetriever {
    interface IListener {
        void onTopCategoriesProductInfos(Uri uri, List<VUProductInfo> productInfos);
        void onAvailableContentsProductInfos(List<VUProductInfo> productInfos, List<Integer> queryTypes);
    }

    private final IListener mListener;
    private final ExecutorService mTopCategoriesProductInfosExecutor;
    private Future<?> mTopCategoriesProductInfosFuture;
    private final ExecutorService mAvailableContentsProductInfosExecutor;
    private Future<?> mAvailableContentsProductInfosFuture;
    private final List<Integer> mQueryTypes;

    StoreAsyncRetriever(IListener listener) {
        mListener = listener;
        mTopCategoriesProductInfosExecutor = Executors.newSingleThreadExecutor();
        mAvailableContentsProductInfosExecutor = Executors.newSingleThreadExecutor();
        mQueryTypes = new ArrayList<Integer>();
    }

    /**
     * shutdown lets tasks already submitted finish, and makes later submit calls throw
     * RejectedExecutionException, which the retrieve methods catch.
     */
    void release() {
        mTopCategoriesProductInfosExecutor.shutdown();
        mAvailableContentsProductInfosExecutor.shutdown();
    }

    void retrieveTopCategoriesProductInfos(final Uri uri,
            final StoreRetriever retriever, final int numOfRecommend,
            final List<String> productIds, final CancellationSignal cancellationSignal) {
        // Only one top-categories request is in flight at a time; a call made meanwhile is
        // discarded along with its uri and product ids, and the listener hears only about the
        // first request.
        if (mTopCategoriesProductInfosFuture == null || mTopCategoriesProductInfosFuture.isDone()) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    List<VUProductInfo> productInfos = retriever.retrieveTopCategoriesProductInfos(productIds,
                            numOfRecommend, false, cancellationSignal);
                    if (mListener != null) {
                        mListener.onTopCategoriesProductInfos(uri, productInfos);
                    }
                }
            };

            try {
                Future<?> future = mTopCategoriesProductInfosExecutor.submit(runnable);
                setTopCategoriesProductInfosFuture(future);
            } catch (RejectedExecutionException e) {
                Logger.e("Cannot be accepted for execution: " + e);
            }
        }
    }

    synchronized void retrieveAvailableContentsProductInfos(final StoreRetriever retriever, final List<String> productIds,
            final int queryType, final CancellationSignal cancellationSignal) {
        // clear queryType list if the request is new request.
        if (mAvailableContentsProductInfosFuture != null &&
                mAvailableContentsProductInfosFuture.isDone()) {
            // Types left over from a finished request are cleared when the next request starts.
            mQueryTypes.clear();
        }
        // A new task also starts when the running task has already copied and cleared mQueryTypes,
        // so the new type is not lost; the single-thread executor then queues it behind the
        // running one. In each of these branches the list is empty at this point, so after the add
        // it holds only queryType.
        if (mAvailableContentsProductInfosFuture == null ||
                mAvailableContentsProductInfosFuture.isDone() || mQueryTypes.isEmpty()) {
            // first request is sent.
            mQueryTypes.add(queryType);
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The product ids and cancellation signal are those of the call that started
                    // this task; calls merged into it contribute only their query types.
                    List<VUProductInfo> productInfos = retriever.retrieveAvailableContentsProductInfos(productIds, false,
                            cancellationSignal);
                    List<Integer> queryTypes;
                    synchronized (StoreAsyncRetriever.this) {
                        // The copy and clear happen under the same lock the retrieve method holds,
                        // so each type is either in this delivery or starts a new task. Example:
                        // type 1 starts a request, then types 2 and 1 arrive while it runs, and
                        // the listener gets one result with [1, 2].
                        queryTypes = new ArrayList<Integer>(mQueryTypes);
                        mQueryTypes.clear();
                    }
                    if (mListener != null) {
                        // A copy of mQueryTypes taken when the result arrives is passed, so types
                        // added by the caller during the request are included.
                        mListener.onAvailableContentsProductInfos(productInfos, queryTypes);
                    }
                }
            };
            try {
                Future<?> future = mAvailableContentsProductInfosExecutor.submit(runnable);
                setAvailableContentsProductInfosFuture(future);
            } catch (RejectedExecutionException e) {
                Logger.e("Cannot be accepted for execution: " + e);
            }
        } else {
            // While a request is running, new query types are accumulated.
            if (!mQueryTypes.contains(queryType)) {
                mQueryTypes.add(queryType);
            }
        }
    }

    private void setTopCategoriesProductInfosFuture(Future<?> future) {
        mTopCategoriesProductInfosFuture = future;
    }

    private void setAvailableContentsProductInfosFuture(Future<?> future) {
        mAvailableContentsProductInfosFuture = future;
    }
}
