/*
 * Queues widget data retrieval on one low-priority background thread and reports each outcome as a
 * message to a handler supplied by the caller. retrieveNext and retrieveCurrent funnel into
 * doJobAsync, which may drop a request and otherwise records it in mWaitList and posts a Bundle to
 * mLocalHandler. On the worker thread, doHandleMessages sleeps for the requested delay, runs
 * doRetrieve, maps its code through reportResult, and then clears the wait-list entry. doRetrieve
 * holds a permit from the model's availability object while it steps or re-reads the slide and
 * fetches each group through retrieveGroup.
 */
package com.draratro.snei.vu.videowidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.draratro.snei.vu.videowidget.adapter.VideoWidgetCloudAdapter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Retrieve the information for a model
 *
 */
public class VideoWidgetRetriever {

    /**
     * Passed to tryAcquire with TimeUnit.SECONDS, so a job waits at most 10 seconds for the
     * model's permit before giving up.
     */
    private static final int RETRIEVING_THREAD_WAIT_TIME = 10; //in seconds

    private static final String RETRIEVING_THREAD_NAME = "widget-worker";
    
    /**
     * Receives one message per finished job, with the widget id under "extra_widget_id" and a code
     * in what.
     */
    private final Handler mRemoteHandler;
    private final Context mContext;
    private final VideoWidgetManager mVideoWidgetManager;
    
    /**
     * Maps a widget id to the action of the job queued or running for it. doJobAsync reads it to
     * skip repeats, and doHandleMessages removes the entry once the job ends.
     */
    private ConcurrentMap<Integer,Integer> mWaitList;
    
    private HandlerThread mRetrievingThread;
    
    /**
     * Stays null if the worker looper could not be obtained; doJobAsync then drops every request.
     */
    private Handler mLocalHandler;
    /**
     * Keys of the Bundle that doJobAsync builds and doHandleMessages reads back; the two sides
     * must use the same keys.
     */
    private static final String LOCAL_MESSAGE_KEY_WIDGETID = 
        "local_msg_widgetid";
    private static final String LOCAL_MESSAGE_KEY_DELAYTIME = 
        "local_msg_widget_delaytime";
    private static final String LOCAL_MESSAGE_KEY_ACTION = 
        "local_msg_widget_action";
    
    /**
     * Action codes stored in mWaitList and in messages; doRetrieve steps the slide only for
     * ACTION_VALUE_RETRIEVE_NEXT.
     */
    private static final int ACTION_VALUE_RETRIEVE_NEXT = 1;
    private static final int ACTION_VALUE_UPDATE = 2;

    
    
    /**
     * Creates a new VideoWidgetRetriever. In the case of any of the input is null,
     * IllegalArgumentException is thrown.
     * 
     * @param remoteHandler
     * @param context
     * @param widgetPool
     */
    public VideoWidgetRetriever(Handler remoteHandler, 
                                Context context, 
                                VideoWidgetManager widgetPool) {
        // The worker thread is started from the constructor, so the arguments are checked before
        // any thread exists.
        if (remoteHandler == null ||
            context == null ||
            widgetPool == null) {
            throw new IllegalArgumentException
            ("Null Argument Passed to VideoWidgetRetriever");
        }
        
        mRemoteHandler = remoteHandler;
        mContext = context;
        mVideoWidgetManager = widgetPool;
        mWaitList = new ConcurrentHashMap<Integer, Integer>();
        
        // This must run last, because messages handled on the new thread read mWaitList and
        // mVideoWidgetManager.
        setUpRetrievingThread();
    }
    
    /**
     * Get the next set of data for an input widget.
     * 
     * @param widget
     * @param forceUpdate false - retrieving will be performed only needed. true - with no considering.
     * @param delayTime time in milliseconds to wait before retrieving
     */
    public void retrieveNext(VideoWidget widget, boolean forceUpdate, long delayTime) {
        if (widget == null) {
            VideoWidgetLog.w("SOLS", 
                    this.getClass().getSimpleName() + ":" + "retrieveNext: invalid parameter");
            return;
        }
        
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "retrieveNext for id " + widget.getID());
        
        // Queues a job that steps the model to its next slide before fetching.
        doJobAsync(ACTION_VALUE_RETRIEVE_NEXT, widget.getID(), forceUpdate, delayTime);
    }
    
    /**
     * Get the current set of data for an input widget.
     * 
     * @param widget
     * @param forceUpdate false - retrieving will be performed only needed. true - with no considering.
     * @param delayTime time in milliseconds to wait before retrieving
     */
    public void retrieveCurrent(VideoWidget widget, boolean forceUpdate, int delayTime) {
        if (widget == null) {
            VideoWidgetLog.w("SOLS", 
                    this.getClass().getSimpleName() + ":" + "retrieveNext: invalid parameter");
            return;
        }
        
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "retrieveNext for id " + widget.getID());
        
        // The int delay widens to long; this queues a job that re-fetches the current slide
        // without stepping.
        doJobAsync(ACTION_VALUE_UPDATE, widget.getID(), forceUpdate, delayTime);
    }
    
    private void setUpRetrievingThread() {
        // HandlerThread gives one looper, so jobs run strictly one after another in the order they
        // were posted.
        mRetrievingThread = new HandlerThread(RETRIEVING_THREAD_NAME, 
                                              Thread.MIN_PRIORITY);
        mRetrievingThread.start();
        // getLooper blocks until the started thread has prepared its looper, and returns null only
        // if the thread is not alive.
        Looper looper = mRetrievingThread.getLooper();
        if (looper != null) {
            mLocalHandler = new Handler(looper) {

                @Override
                public void handleMessage(Message msg) {
                    doHandleMessages(msg);
                }
                
            };
        } else {
            VideoWidgetLog.w("SOLS", 
                    this.getClass().getSimpleName() + ":" + "setUpRetrievingThread: RetrievingThread looper is null");
        }
    }
    
    /**
     * Runs on the worker thread. Because the sleep blocks the only worker, a job posted with a
     * 5000 ms delay also holds back every job queued behind it for those 5 seconds.
     */
    private void doHandleMessages(Message msg) {
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "doHandleMessages");
        Bundle data = msg.getData();
        if (data != null) {
            int appWidgetId = data.getInt(LOCAL_MESSAGE_KEY_WIDGETID); 
            long delayTime = data.getLong(LOCAL_MESSAGE_KEY_DELAYTIME);
            try {
                VideoWidgetLog.d("SOLS", 
                        this.getClass().getSimpleName() + ":" + "doHandleMessages: Waiting for " + delayTime + " milli sec.");
                // An interrupted sleep is only logged; the retrieval still goes ahead.
                Thread.sleep(delayTime);
            } catch (InterruptedException ex) {
                VideoWidgetLog.d("SOLS", 
                        this.getClass().getSimpleName() + ":" + "doHandleMessages: Delay Interrupted");
            }
            // The finally block frees the wait-list slot even when doRetrieve or reportResult
            // throws, so later non-forced requests for this id are not skipped forever.
            try {
                int result = doRetrieve(appWidgetId, 
                        data.getInt(LOCAL_MESSAGE_KEY_ACTION));
                reportResult(appWidgetId, result);
            } finally {
                mWaitList.remove(appWidgetId);
            }
        }
    }
    
    /**
     * Returns 200001 unless a slide is fetched. It also stays 200001 when the widget is missing,
     * not configured or disabled, when no permit arrives within 10 seconds, when the wait is
     * interrupted, or when the action code is unknown.
     */
    private int doRetrieve(int id, int action) {
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "doRetrieve for id " + id);
        int result = 200001;
        VideoWidget widget = mVideoWidgetManager.findById(id);
        
        //do retrieving if the widget exists
        if (widget != null) {
            
            VideoWidgetModel model = widget.getModel();
            if (model.getState() == VideoWidgetModel.ModelState.NOT_CONFIGURED || !model.isEnabled() ) {
                return result;
            } 
            
            try {
                // The permit keeps other holders from changing the model while this job steps and
                // refills the slide; the early returns here leave no permit to release.
                if (!model.getAvailablity().tryAcquire(RETRIEVING_THREAD_WAIT_TIME, TimeUnit.SECONDS) ) {
                    //we waited too long for the next round
                    VideoWidgetLog.w("SOLS", 
                            this.getClass().getSimpleName() + ":" + "doRetrieve: Wait too long for permission.");
                    return result;
                }
            } catch (InterruptedException e) {
                VideoWidgetLog.d("SOLS", 
                        this.getClass().getSimpleName() + ":" + "doRetrieve: Interuppted while waiting.");
                return result;
            }
            
            VideoWidgetModel.VideoWidgetSlide slide = null;
            
            switch (action) {
            case ACTION_VALUE_RETRIEVE_NEXT:
                // stepSlide is called before getCurrentSlide, so the slide returned is the one
                // after the step.
                model.stepSlide();
                slide = model.getCurrentSlide();
                break;
            case ACTION_VALUE_UPDATE:
                slide = model.getCurrentSlide();
                break;
            default:
                VideoWidgetLog.w("SOLS", 
                        this.getClass().getSimpleName() + ":" + "doRetrieve: unknown case");
                break;
            }
            
            if (null != slide) {
                // Old data is cleared before the refill, so a failure part-way leaves the slide
                // only partly filled and the model in ERROR.
                slide.clearData();
                
                //update all group
                for (int i = 0; i < slide.getGroupNumber(); i++) {
                    // For example, with three groups where group 1 returns 200001, group 0 is
                    // kept, group 2 is never fetched, and the model goes to ERROR. A slide with
                    // zero groups keeps 200001 and also ends in ERROR.
                    result = retrieveGroup(id, slide.getGroup(i));
                    //stop at the moment of encountering failure
                    if (result != 200000) {
                        break;
                    }
                }
                
                //set the model state 
                if (result == 200000) {
                    model.setState(VideoWidgetModel.ModelState.HAVE_DATA_DIRTY);
                    
                    //save the update status of the widget
                    widget.saveUpdateStatus();
                    
                } else {
                    //fail to retrieve the data
                    model.setState(VideoWidgetModel.ModelState.ERROR);
                }
            }
            
            // Released on every path that got past tryAcquire, including an unknown action, where
            // slide stays null.
            model.getAvailablity().release();
            
        }

        return result;
    }
    
    /**
     * Only the REMOTE retrieving method fetches data, through the cloud adapter singleton. Any
     * other method, or a null adapter, yields 200001.
     */
    private int retrieveGroup(int id, VideoWidgetModel.VideoWidgetGroup group) {
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "retrieveGroup for id " + id);
        
        int ret = 200001;
        VideoWidgetConstants.WidgetRetrievingMethod method = group.getRetrievingMethod();
        
        //get the data according to the method 
        switch (method) {
        case REMOTE:
            
            VideoWidgetCloudAdapter adapter = VideoWidgetCloudAdapter.getInstance();
            
            if (adapter != null ) {
                ret = adapter.retrieveData(id, group, mContext);
            }
            
            break;
        default:
            VideoWidgetLog.w("SOLS", 
                    this.getClass().getSimpleName() + ":" + "retrieveGroup: unknown case");
            break;
        }

        
        return ret;
    }
    
    /**
     * Maps result codes to what codes: 200000 goes to 300001, 200002 goes to 300003, and every
     * other value goes to 300002. The service logs these as done, not permitted and failed.
     */
    private void reportResult(int widgetID, int result) {
        //send the result to remote handler
        Message msg = mRemoteHandler.obtainMessage();
        
        Bundle data = new Bundle();
        data.putInt("extra_widget_id", widgetID);
        msg.setData(data);
        
        //set the expected action for the down stream
        if (result == 200000) {
            msg.what = 300001;
        } else if (result == 200002) {
            msg.what = 300003;
        } else { 
            msg.what = 300002;
        }
    
       mRemoteHandler.sendMessage(msg);
    }

    /**
     * A forced request is always queued. A non-forced one is dropped when the same action is
     * already waiting for that id, when the widget is unknown, or when isUpdateNecessary returns
     * false while the widget shows variant 400002.
     */
    private void doJobAsync(int action, int id, boolean forceUpdate, long delayTime) {
        
        //nothing can be queued without the worker thread
        if (mLocalHandler == null) {
            return;
        }
        
        boolean updateNecessary = forceUpdate;
        if (!forceUpdate) {
            Integer maybeAction = mWaitList.get(id);
            if (maybeAction != null && 
                    maybeAction == action) {
                VideoWidgetLog.d("SOLS", 
                        this.getClass().getSimpleName() + ":" +
                        "doRetrieve: Unnecessary to Update because current job is ongoing");
            } else {
                VideoWidget widget = mVideoWidgetManager.findById(id);
                if (widget != null) {
                    //check whether a SIM card is present
                    boolean onOffline = false;
                    TelephonyManager ts = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (ts != null) {
                        // An absent SIM is passed to isUpdateNecessary together with the 1800000
                        // value, which can change its answer.
                        onOffline = ts.getSimState() == TelephonyManager.SIM_STATE_ABSENT ? true : false;
                        
                        if (onOffline) {
                            VideoWidgetLog.d("SOLS", 
                                    this.getClass().getSimpleName() + ":" +
                                    "doRetrieve: Sim card does not exist.");
                        }
                    }
                    
                    if (!widget.isUpdateNecessary(1800000L, onOffline)
                            && widget.getCurrentVariant() == 400002) {
                        //skip when updated recently
                        VideoWidgetLog.d("SOLS", 
                                this.getClass().getSimpleName() + ":" +
                                "doRetrieve: Unnecessary to Update because updated recently.");
                    } else {
                        //do updating as usual
                        updateNecessary = true;
                    }
                } else {
                    VideoWidgetLog.d("SOLS", 
                            this.getClass().getSimpleName() + ":" + "doRetrieve: Widget is null, discarding retrieving.");
                }
            }
        }
        
        if (updateNecessary) {
            // The entry is recorded before the message is posted, so a repeat request arriving
            // meanwhile already sees it.
            mWaitList.put(id, action);
            
            Bundle data = new Bundle();
            data.putInt(LOCAL_MESSAGE_KEY_ACTION, action);
            data.putInt(LOCAL_MESSAGE_KEY_WIDGETID, id);
            data.putLong(LOCAL_MESSAGE_KEY_DELAYTIME, delayTime);
            Message m = mLocalHandler.obtainMessage();
            m.setData(data);
            m.sendToTarget();
        }
    }

}
