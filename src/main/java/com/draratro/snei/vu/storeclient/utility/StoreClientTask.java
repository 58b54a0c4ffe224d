/*
 * Runs onExecute on a new background thread and delivers its Result to an IListener through a
 * Handler created on the thread that called execute, so that thread needs a Looper. A non-null
 * mHandler marks a run in progress. cancel only raises a flag that onExecute can poll through
 * isCancelled, and it can also suppress the listener call. InnerHandler resets this state when the
 * result arrives, then notifies the listener and the optional sniffer.
 */
package com.draratro.snei.vu.storeclient.utility;

import android.os.Handler;
import android.os.Message;

abstract public class StoreClientTask<R> {
    private Handler mHandler = null;
    private final IListener<R> mListener;
    
    private boolean mIsCancelled = false;
    private boolean mIsIgnoredNotify = false;
    
    interface ISniffer {
        void onNotifySniffed(StoreClientTask<?> task);
    }
    
    private ISniffer mSniffer = null;
    
    public interface IListener<R> {
        void onTaskCompleted(R result);
        void onTaskCancelled();
    }

    public StoreClientTask(IListener<R> listener) {
        mListener = listener;
    }
    
    abstract protected Result<R> onExecute();

    /**
     * Returns false while a previous run has not yet delivered its result.
     */
    public boolean execute() {
        boolean retVal = true;
        if (mHandler != null) {
            retVal = false;
        }
        else
        {
            final Handler handler = new InnerHandler();
            mHandler = handler;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Result<R> result = onExecute();
                    handler.obtainMessage(0,result).sendToTarget();
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
        return retVal;
    }

    /**
     * Returns false when nothing is running. onExecute decides whether to stop and what Result to
     * return; the listener hears onTaskCancelled only if that Result has isCancelled set.
     */
    public boolean cancel(boolean isIgnoredNotify) {
        boolean retVal = true;
        
        if(mHandler == null) {
            retVal = false;
        }
        else
        {
            setCancelled(true);
            mIsIgnoredNotify = isIgnoredNotify;
        }
        return retVal;
    }
    
    synchronized protected boolean isCancelled() {
        return mIsCancelled;
    }
    
    synchronized private void setCancelled(boolean isCancelled) {
        mIsCancelled = isCancelled;
    }
    
    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // immediately cache ignore status
            final boolean isIgnored = mIsIgnoredNotify;
            
            setCancelled(false);   
            mIsIgnoredNotify = false;
            // A handler created by reportCancel is never stored in mHandler, so this check leaves
            // any run started in the meantime marked as running.
            if (mHandler == this) {
                mHandler = null;
            }
            if (!isIgnored && mListener != null) {
                @SuppressWarnings("unchecked")
                Result<R> result = (Result<R>) msg.obj;
                if (!result.isCancelled) {
                    mListener.onTaskCompleted(result.result);
                }
                else
                {
                    mListener.onTaskCancelled();
                }               
            }
            
            if (mSniffer != null) {
                mSniffer.onNotifySniffed(StoreClientTask.this);
            }
        }
    }
    
    void setSniffer(ISniffer sniffer) {
        mSniffer = sniffer;
    }
    
    /**
     * Works only when no run is in progress. It posts a cancelled Result with a null value through
     * a new InnerHandler, so the listener gets onTaskCancelled asynchronously unless
     * isIgnoredNotify is true.
     */
    boolean reportCancel(boolean isIgnoredNotify) {
        boolean retVal = false;
        if (mHandler == null) {
            mIsIgnoredNotify = isIgnoredNotify;
            Handler handler = new InnerHandler();
            handler.obtainMessage(0,new Result<R>(null ,true)).sendToTarget();
            
            retVal = true;
        }
        
        return retVal;
    }
    
    static protected class Result<R> {
        public final R result;
        public final boolean isCancelled;
        
        public Result(R result, boolean isCancelled) {
            this.result = result;
            this.isCancelled = isCancelled;
        }
    }
}
