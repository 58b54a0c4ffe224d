package com.draratro.snei.vu.storeclient.utility;

import android.os.Handler;

import com.draratro.snei.vu.storeclient.application.StoreClientConstants;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base for one background worker at a time. Objects queued with add() are handed to a new thread
 * on startThread(), each one goes through doProcessSingleData(), and then a complete or cancel
 * message is posted to the handler.
 */
public class StoreClientThreadBaseUtil {
    
    public static final int MSG_TH_BASE_COMPLETE = 200;
    
    public static final int MSG_TH_BASE_CANCEL = 201;
    
    /**
     * Volatile because the worker thread reads mStop between items without taking the lock.
     */
    private volatile boolean mStop = false;
    
    private volatile boolean mStarted = false;
    
    private ArrayList<Object> mObjects = null;
    
    private Object mCancelInfo = null;
    
    /**
     * Cancel the thread
     */
    public synchronized void cancel() {
        // Has an effect only while a thread is running. A cancel before startThread() is not
        // remembered.
        if (mStarted) {
            mStop = true;
            mCancelInfo = null;
        }
    }
    
    public synchronized void cancel(Object obj) {
        if (mStarted) {
            mStop = true;
            mCancelInfo = obj;
        }
    }
    
    /**
     * Check the thread is alive or not 
     * @return if the thread is alive or not.
     */
    public synchronized boolean isAlive() {
        return mStarted;
    }
    
    /**
     * Add the object to be processed.
     * @param param The object to process.
     */
    public synchronized void add(Object param) {
        if (param != null) {
            if (mObjects == null) {
                mObjects = new ArrayList<Object>();
            }
            mObjects.add(param);
        }
    }
    
    /** Constructor */
    protected StoreClientThreadBaseUtil() {
        super();
    }
    
    /**
     * Start the thread to process data
     * @param id The process id
     * @param procId The sub process id
     * @param post The message post handler
     */
    protected synchronized void startThread(String id, int procId, Handler post) {
        // While a thread runs, objects added since its start are discarded, not kept for a later
        // run.
        if (isAlive()) {
            mObjects = null;
        } else {
            mStarted = true;
            mStop = false;
            createThread(id, procId, post).start();            
        }
    }
    
    /**
     * Post message to handler(main thread/UI thread)
     * @param post Message post handler
     * @param msg the message to be posted.
     * @param data the message object.
     */
    protected void postMessage(Handler post, int msg, Object data) {
        if (post != null) {
            post.sendMessage(post.obtainMessage(msg, data));
        }
    }

    /**
     * get the process thread priority  
     * @return the process thread priority 
     */
    protected int getThreadPriority() {
        // Lowest priority by default; subclasses override to change it.
        return Thread.MIN_PRIORITY;
    }
    
    protected int getThreadCompleteId() {
        return MSG_TH_BASE_COMPLETE;
    }
    
    protected int getThreadCancelId() {
        return MSG_TH_BASE_CANCEL;
    }
    
    /**
     * The handle to deal with the data
     * @param procId The sub process id
     * @param data The data to be processed
     * @param post The message post handler
     */
    protected void doProcessSingleData(int procId, Object data, Handler post) {
    }
    
    /**
     * Output log
     * @param tag Tag to be printed
     * @param msg Message to be printed
     */
    protected void outputLog(String tag, String msg) {
        StoreClientConstants.errorLog(tag,msg);
    }
    
    /**
     * Create the thread to process the objects.
     * Base on the doProcessSingleData function.
     * @param id The process id
     * @param procId The sub process id
     * @param post Completed post handler
     * @return The processed thread
     */
    private synchronized Thread createThread(final String id, final int procId, final Handler post) {
        // The thread owns this list; later add() calls build a new one.
        ArrayList<Object> params = mObjects;
        mObjects = null;
        final int compId = getThreadCompleteId();
        final int cancId = getThreadCancelId();
        Thread th = new Thread() {
            public void run() {
                doProcessMultiObject(procId, params, post, id, compId, cancId);
            }
        };
        th.setPriority(getThreadPriority());
        return th;
    }
    
    /**
     * Multi-object process function
     * @param procId The sub process id
     * @param params The object to process.
     * @param post Message post handler
     * @param id The process id
     */
    private void doProcessMultiObject(int procId, ArrayList<Object> params, Handler post, String id, int compId, int cancId) {
        doProcessObjects(procId, params, post);
        synchronized(this) {
            finishProcess(post, id, compId, cancId);
        }
    }
    
    /**
     * Single object process function 
     * Base on the doProcessSingleData function.
     * @param procId The sub process id
     * @param params The object to process
     * @param post message post handler
     */
    private void doProcessObjects(int procId, ArrayList<Object> params, Handler post) {
        Iterator<Object> iter = params.iterator();
        while (iter.hasNext()) {
            Object data = iter.next();
            doProcessSingleData(procId, data, post);
            // The stop flag is checked only after each item, so the item in progress always
            // finishes before a cancel takes effect.
            if (mStop) {
                break;
            }
        }
    }
    
    /**
     * Stop process, inform the message post handler. 
     * @param post Message post handler
     * @param id Process id
     * @param compId Thread complete id
     * @param cancId Thread cancel id
     */
    private synchronized void finishProcess(Handler post, String id, int compId, int cancId) {
        boolean stop = false;
        // The cancel message carries the object given to cancel(Object), or the process id when
        // cancel() was used.
        Object cancelinfo = mCancelInfo == null ? id : mCancelInfo;
        stop = mStop;
        // Flags are reset under the lock, so a following startThread() sees the worker as not
        // alive and starts a new thread.
        mStarted = false;
        mStop = false;
        mCancelInfo = null;
        // Exactly one message is posted per run: the complete id with the process id, or the
        // cancel id.
        if (!stop) {
            postMessage(post, compId, id);
        } else {
            postMessage(post, cancId, cancelinfo);
        }
    }
}
