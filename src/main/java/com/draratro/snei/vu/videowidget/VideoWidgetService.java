/*
 * Android service that drives the widgets. Each start intent is dispatched by its action prefix to
 * select, periodic or broadcast handling. Refresh requests go to VideoWidgetRetriever, whose
 * results come back on a main-looper handler; doHandleMessages then picks an output variant and
 * arms the next alarm. A persisted "waiting for update" flag is set by each request and cleared on
 * success or by one account event, and it widens which widgets a later on-shore-only refresh
 * includes. A content observer and a connectivity receiver are registered on the first start and
 * removed in onDestroy.
 */
package com.draratro.snei.vu.videowidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.draratro.snei.vu.common.SolsLog;
import com.draratro.snei.vu.common.settingmanager.SolsSettingsColumns;
import com.draratro.snei.vu.tracker.GASessionManager;

public class VideoWidgetService extends Service {
    private static final String PREF_NAME = "com.draratro.snei.videowidget.widget_preferences";
    private static final String KEY_IS_WAITING_FOR_UPDATE = "is_waiting_for_update";
    /**
     * Delays in milliseconds that refreshAll passes down to the retriever's worker, which sleeps
     * for that long before fetching.
     */
    private static final long WAIT_TIME_ZERO = 0;
    private static final long WAIT_TIME_AFTER_BOOT = 10 * 1000L;
    private static final long WAIT_TIME_AFTER_NETWORK_CONNECTED = 5 * 1000L;
    
    /**
     * Per service instance, so a recreated service runs the whole setup again.
     */
    private boolean isActive = false;
    /**
     * Serializes the background threads started by switchBootReceiver.
     */
    private final Object mBootReceiverLock = new Object();
    
    private Handler mHandler;

    private AppWidgetManager mAppWidgetManager;
    private VideoWidgetManager mVideoWidgetManager;
    private VideoWidgetRetriever mRetriever;
    
    private VideoWidgetBroadcastReceiver mBroadcastReceiver;
    private Context mContext = this;
    private ActivityStarter mStarter = new ActivityStarter();

    private ContentObserver mAccountChangingObserver;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "onStartCommand");
        //init if not yet
        if (!isActive ) {
            VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "onStartCommand ; Init ");
            initHandler();
            mAppWidgetManager = AppWidgetManager.getInstance(this);
            mVideoWidgetManager = new VideoWidgetManager(mAppWidgetManager, this);
            registerSolsAccountObservers();
            mRetriever = new VideoWidgetRetriever(mHandler,
                                                  this, 
                                                  mVideoWidgetManager);
            mBroadcastReceiver = new VideoWidgetBroadcastReceiver();
            registerBroadcastReceiver();
            //change the active flag
            isActive = true;
        }
        
        //check on every start whether new widgets need to be added. this might not actually add a widget
       mVideoWidgetManager.addOffShoreWidgets();
       if (intent != null) {
           dispatch(intent);
       }
       
        // With START_NOT_STICKY, a service killed by the system is not recreated unless new start
        // intents arrive, so the null-intent check above guards only unusual restarts.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterSolsAccountObservers();
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so retriever results are handled on the main thread even
            // though they are produced on the worker.
            mHandler = new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {

                    doHandleMessages(msg);
                }
                
            };
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every code ends with scheduleUpdate, so any result, successful or not, re-arms the widget's
     * periodic alarm.
     */
    public void doHandleMessages(Message message) {
        
        VideoWidgetLog.d("SOLS", 
                this.getClass().getSimpleName() + ":" + "doHandleMessages");

        Bundle data;
        int widgetID;
        switch (message.what) {
        case 300001: 
        	SolsLog.d(getClass().getSimpleName() + ":Retrieving done");
            // Only this code clears the waiting flag; failures leave it set, so later
            // on-shore-only refreshes still include every widget.
            setIsWaitingForUpdate(false);        	
            data = message.getData();
            if (data != null) {
                widgetID = data.getInt("extra_widget_id");
                VideoWidget widget = mVideoWidgetManager.findById(widgetID);
                if (widget != null) {
                    widget.startGetOutput(400002);
                    scheduleUpdate(widget);
                }
            }
            
            break;
        case 300002: 
        	SolsLog.d(getClass().getSimpleName() + ":Retrieving failed");
            data = message.getData();
            if (data != null) {
                widgetID = data.getInt("extra_widget_id");
                VideoWidget widget = mVideoWidgetManager.findById(widgetID);
                if (widget != null) {
                    // Not to overwrite prod variant with temp variant
                    if (widget.getCurrentVariant() != 400002) {
                        widget.startGetOutput(400001);
                    }
                    
                    scheduleUpdate(widget);
                }
            }
            
            break;
        case 300003: 
            SolsLog.d(getClass().getSimpleName() + ":Retrieving not permitted");
            data = message.getData();
            if (data != null) {
                widgetID = data.getInt("extra_widget_id");
                VideoWidget widget = mVideoWidgetManager.findById(widgetID);
                if (widget != null) {
                    widget.startGetOutput(400001);
                    scheduleUpdate(widget);
                }
            }
            
            break;
        default:
            SolsLog.w(this.getClass().getSimpleName() + ":" + "doHandleMessages: unknown case");
            break;
        }
    }
    
    /**
     * Uses startsWith because scheduleUpdate appends the widget id to the periodic action, so
     * "…ACTION_PERODIC7" still reaches handlePeriodicIntent. Intents with no action, or an
     * unmatched one, are ignored.
     */
    private void dispatch(Intent intent) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "dispatch");
        String action = intent.getAction();
        if (action == null) {
            return;
        } 
        
        if (action.startsWith("com.draratro.snei.vu.videowidget.ACTION_SELECT")) {
            handleSelectIntent(intent);
        } else if (action.startsWith("com.draratro.snei.vu.videowidget.ACTION_PERODIC")) {
            handlePeriodicIntent(intent);
        } else if (action.startsWith("com.draratro.snei.vu.videowidget.ACTION_BROADCAST")) {
            handleBroadcastIntent(intent);
        }
        
    }
    
    private void handleBroadcastIntent(Intent intent) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "handleBroadcastIntent");
        // A missing extra yields 100000, which the first case ignores silently.
        int eventID = intent.getIntExtra("extra_broadcast_event", 
                                         100000);
        
        switch (eventID) {
        case 100000:
            break;
        case 100008:
            // Refreshes, without forcing, only widgets that pass refreshAll's on-shore filter,
            // after the 5-second delay.
            refreshAll(true, false, WAIT_TIME_AFTER_NETWORK_CONNECTED);
            break;
        case 100009:
            refreshAll(false, false, WAIT_TIME_ZERO);
            //keep the boot receiver enabled only while off-shore widgets exist
            if (mVideoWidgetManager.offShoreWidgetsExist() ) {
                registerBootReceiver();
            } else {
                unregisterBootReceiver();
            }
            
            break;
        case 100011:
            refreshAll(true, false, WAIT_TIME_AFTER_BOOT);
            break;
        case 100013:
            handleAccountEvent(400003);
            break;
        case 100014:
            handleAccountEvent(400001);
            break;
        case 100015:
            handleAccountEvent(400002);
            break;
        default:
            VideoWidgetLog.w("SOLS", this.getClass().getSimpleName() + ":" + "handleBroadcastIntent: unknown case");
            break;
        }
    }
    
    private void handlePeriodicIntent(Intent intent) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "handlePerodicIntent");
        // A missing extra yields -1, no widget id; 0 is the storefront widget's id
        // (STOREFRONT_WIDGET_UNIVERSAL_ID), whose refresh scheduleUpdate arms.
        int appWidgetId = intent.getIntExtra(
                "extra_widget_id", 
                -1);
        int command = intent.getIntExtra(
                "extra_perodic_event", 
                100000);
        
        if (appWidgetId == -1) {
            VideoWidgetLog.w("SOLS", this.getClass().getSimpleName() + ":" + "handlePeriodicIntent: invalid appwidget id");
            return;
        }
        
        switch (command) {
        case 100007:
            VideoWidget widget = mVideoWidgetManager.findById(appWidgetId);
            if (widget != null) {
                requestNext(widget, false, WAIT_TIME_ZERO);
            }
            break;
        default:
            VideoWidgetLog.w("SOLS", this.getClass().getSimpleName() + ":" + "handlePeriodicIntent: unknown case");
            break;
        }
        
    }
    
    private void handleSelectIntent(Intent intent) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "handleSelectIntent");
        int eventID = intent.getIntExtra("extra_select_event", 
                                         100000);
        // A null product id drops the intent before the page view is tracked, so tracking happens
        // only for intents that carry one.
        String productID = intent.getStringExtra("extra_product_id");
        if (productID == null) {
            return;
        }
        
        // GA tracker event: Widget Main Screen Launch
        GASessionManager.getInstance().trackPageView("widget/main", null);

        switch (eventID) {
        case 100006:
            //link to the default page
            if (productID.equals("WIDGET_SHORTCUT_ID_HOME")) {
                //go to home
                startStoreClientHome();
            } else {
                //go to detail page
                startStoreClientDetail(productID);
            }
            break;
        default:
            VideoWidgetLog.w("SOLS", this.getClass().getSimpleName() + ":" + "handleSelectIntent: unknown case");
            break;
        } 
    }
    
    /**
     * Only 400001 clears state: it resets the waiting flag and disables the boot receiver. The
     * other two codes force a refresh of every widget, which bypasses the retriever's repeat and
     * recency checks.
     */
    private void handleAccountEvent(int action) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "handleAccountEvent: " + String.valueOf(action));
        switch (action) {
        case 400001:
        	setIsWaitingForUpdate(false);
        	unregisterBootReceiver();
            break;
        case 400002:
            //force update
            refreshAll(false, true, WAIT_TIME_ZERO);
            break;
        case 400003:
            //force update
            refreshAll(false, true, WAIT_TIME_ZERO);
            break;
        default:
            VideoWidgetLog.w("SOLS", this.getClass().getSimpleName() + ":" + "handleAccountEvent: unknown case");
            
        }
    }
    
    /**
     * With onShoreOnly false, every known widget is requested. With it true, a widget showing
     * variant 400002 is skipped unless the waiting flag is set; for example, variant 400002 with
     * the flag false is skipped, while the same widget with the flag true is requested.
     */
    private void refreshAll(boolean onShoreOnly, boolean forceUpdate, long delayTime) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "refreshAll");
        int[] widgetIDS = mVideoWidgetManager.getAllIds();
        int i = 0;
        int number = widgetIDS.length;
        for (i = 0; i < number; i++) {
            VideoWidget widget = mVideoWidgetManager.findById(widgetIDS[i]);
            if (widget != null) {
                if (!onShoreOnly || 
                        widget.getCurrentVariant() != 400002 || 
                        isWaitingForUpdate() ) {
                    requestNext(widget, forceUpdate, delayTime);
                }
            }
        }
    }
    
    /**
     * Replaces any pending alarm for this widget with one firing 604800000 ms, seven days, later
     * on the elapsed-realtime clock, which counts time asleep. ELAPSED_REALTIME does not wake the
     * device, so a due alarm is delivered at the next wake-up.
     */
    private void scheduleUpdate(VideoWidget widget) {
        VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "scheduleUpdate");
        if (widget == null) {
            return;
        }
        
        //schedule the next update
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(this, VideoWidgetService.class);
        
        //set action
        String actionUpdateString = "com.draratro.snei.vu.videowidget.ACTION_PERODIC" + String.valueOf(widget.getID());
        intent.setAction(actionUpdateString);

        intent.putExtra("extra_perodic_event", 100007);
        intent.putExtra("extra_widget_id", widget.getID());
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
        am.cancel(pending);
        am.set(AlarmManager.ELAPSED_REALTIME, 
                SystemClock.elapsedRealtime() + 604800000L, 
                pending);

    }

    private void requestNext(VideoWidget widget, boolean forceUpdate, long delayTime) {
        // The flag is set before the null check, so it becomes true even when no request is sent.
        setIsWaitingForUpdate(true);
        SolsLog.d(getClass().getSimpleName() + ":Request next update");
        if (widget != null) {
            VideoWidgetLog.d("SOLS", this.getClass().getSimpleName() + ":" + "requestNext for id:" + widget.getID());
            // The retriever may still drop the request; the waiting flag stays set regardless.
            mRetriever.retrieveNext(widget, forceUpdate, delayTime);
        }
    }
    
    private void startStoreClientDetail(String productID) {
        if (null != productID) {
            Intent intent = new Intent();
            intent.putExtra("PRODUCT_ID", productID);
            intent.setAction("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_DETAIL");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mStarter.startActivity(this, intent);
        }
    }
    
    private void startStoreClientHome() {
        Intent intent = new Intent();
        intent.setAction("com.draratro.snei.vu.storeclient.ACTION_SOLS_SHOW_HOME");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mStarter.startActivity(this, intent);
    }
    
    /*
     * starts activities on behalf of the service
     */
    public static class ActivityStarter {
        public void startActivity(VideoWidgetService service, Intent intent) {
            service.startActivity(intent);
        }
    }
    
    private void registerSolsAccountObservers() {
        ContentResolver resolver = getContentResolver();
        // new Handler() binds to the looper of the thread calling onStartCommand, so onChange runs
        // on the main thread, like the other handlers.
        mAccountChangingObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
            	//refresh the widgets whenever the account id update is notified
                handleAccountEvent(400002);
            }
        };
        // With notifyForDescendants false, only changes to exactly this URI trigger a refresh.
        resolver.registerContentObserver(SolsSettingsColumns.CONTENT_URI_ACCOUNT_ID_UPDATE, false, mAccountChangingObserver);
    }
    
    private void unregisterSolsAccountObservers() {
        if (mAccountChangingObserver != null) {
            getContentResolver().unregisterContentObserver(mAccountChangingObserver);
            mAccountChangingObserver = null;
        }
    }
    
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }
    
    private void unregisterBroadcastReceiver() {
        // The null check covers a service destroyed before its first start set up the receiver.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    /**
     * Enables VideoWidgetBootReceiver.
     */
    private void registerBootReceiver() {
        switchBootReceiver(true);
    }

    /**
     * Disables VideoWidgetBootReceiver.
     */
    private void unregisterBootReceiver() {
        switchBootReceiver(false);
    }

    /**
     * Switches VideoWidgetBootReceiver between enabled and disabled.
     *
     * @param isEnabled  When true, does enable, otherwise does disable.
     */
    private void switchBootReceiver(final boolean isEnabled) {
        // The package-manager call runs off the calling thread. The lock keeps two toggles from
        // overlapping, but the threads may still take the lock in either order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mBootReceiverLock) {
                    ComponentName componentName = new ComponentName(mContext, VideoWidgetBootReceiver.class);

                    int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                    if (!isEnabled) {
                        state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    }

                    // DONT_KILL_APP keeps this process running when the component state changes.
                    getPackageManager().setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
                }
            }
        });

        thread.start();
    }
    
    private boolean isWaitingForUpdate() {
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return sp.getBoolean(KEY_IS_WAITING_FOR_UPDATE, false);
    }
    
    private void setIsWaitingForUpdate(boolean isWaiting) {
        SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_WAITING_FOR_UPDATE, isWaiting);
        // apply writes asynchronously, but an immediate read through the same SharedPreferences
        // already sees the new value.
        editor.apply();
    }
}
