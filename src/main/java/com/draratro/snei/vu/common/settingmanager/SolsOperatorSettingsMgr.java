package com.draratro.snei.vu.common.settingmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.draratro.snei.vu.common.config.SolsOperatorConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A class which contains APIs for operator (carrier) settings.
 * <p>
 * SolsOperatorSettingsMgr is an interface to read/write Operator settings
 * such as Wi-Fi Data rules.
 */
public class SolsOperatorSettingsMgr {

    /**
     * Serializes content-provider updates coming from concurrent worker threads. Reads are not
     * locked.
     */
    private Object mSync = new Object();

    /**
     * A type of setting Preview.
     *
     * @see #getWifiOnlySettingAsync(Context, int, Handler)
     */
    public static final int PREVIEW = 0x1;

    /**
     * A type of setting Commercial.
     *
     * @see #getWifiOnlySettingAsync(Context, int, Handler)
     */
    public static final int COMMERCIAL = 0x2;

    /**
     * A mask type of setting Operator. The value is PREVIEW and COMMERCIAL.
     *
     * @see #getWifiOnlySettingAsync(Context, int, Handler)
     */
    public static final int ALL = PREVIEW | COMMERCIAL;

    /**
     * Network connection type for a setting of PREVIEW or COMMERCIAL.
     * <p>
     * The value of the network type is {@link #ANY} or {@link #WIFI_ONLY}.
     *
     * @see #getWifiOnlySettingSync(Context, int)
     * @see #getWifiOnlySettingAsync(Context, int, Handler)
     * @see #setWifiOnlySettingSync(Context, int, com.draratro.snei.vu.common.settingmanager.SolsOperatorSettingsMgr.NetworkType)
     * @see #setWifiOnlySettingAsync(Context, int, com.draratro.snei.vu.common.settingmanager.SolsOperatorSettingsMgr.NetworkType, Handler)
     */
    public enum NetworkType {
        /**
         * Wi-Fi connection only
         */
        WIFI_ONLY,

        /**
         * Mobile network connection or Wi-Fi connection
         */
        ANY;
    }

    /**
     * Used both as Message.what for the handler and as the command that dispatch switches on.
     */
    public static final int MSG_GET_WIFIONLY_SETTING = 100;

    public static final int MSG_SET_WIFIONLY_SETTING = 101;

    /**
     * global instance
     */
    private static SolsOperatorSettingsMgr mInstance = null;

    /**
     * Return an instance of SolsOperatorSettingsMgr
     */
    protected static synchronized SolsOperatorSettingsMgr getInstance() {
        // Lazily created once and guarded by the class lock, so concurrent first calls share one
        // instance.
        if (null == mInstance) {
            mInstance = new SolsOperatorSettingsMgr();
        }
        return mInstance;
    }
    
    /**
     * Get Wi-Fi data rules setting of PREVIEW or COMMERCIAL or both.
     * <p>
     * This method operates synchronously and therefore it may take a
     * relatively long time. @see {@link #getWifiOnlySettingAsync(Context, int, Handler)}
     * <p>
     * @param context The executing activity.
     * @param type One or more values of {@link #PREVIEW},
     *  {@link #COMMERCIAL}, {@link #ALL}.<br>
     *  e.g. PREVIEW or COMMERCIAL<br>
     *  OR(|) operation combines several values. <br>
     * @return Map which contains the setting of preview or commercial or both.
     *  key of map is {@link #PREVIEW} or {@link #COMMERCIAL}<br>
     *  value of map is {@link #NetworkType}. 
     * @exception IllegalArgumentException
     *  thrown if an invalid type was specified.
     *  @see {@link #getWifiOnlySettingAsync(Context, int, Handler)}
     *  @see #ALL
     *  @see #PREVIEW
     *  @see #COMMERCIAL
     */
    public static Map<Integer, NetworkType> getWifiOnlySettingSync(Context context, int type) {
        // Rejects only types with no known bit. Unknown bits are masked off, so 0x5 is accepted
        // and read as PREVIEW.
        if (0 == (type & ALL)) {
            throw new IllegalArgumentException("invalid type");
        }
        SolsOperatorSettingsMgr manager = getInstance();

        return manager.getWifiOnlySettingDirect(context, type);
    }

    /**
     * Get Wi-Fi data rules setting of PREVIEW or COMMERCIAL or both.
     * <p>
     * The value read out is sent in a message whose what is
     * {@link #MSG_GET_WIFIONLY_SETTING}. The obj of the Message is the map
     * returned by {@link #getWifiOnlySettingSync(Context, int)}.<br>
     * <p>
     * @param context The executing activity.
     * @param type One or more values of {@link #PREVIEW},
     *  {@link #COMMERCIAL}, {@link #ALL}.<br>
     *  e.g. PREVIEW or COMMERCIAL<br>
     *  OR(|) operation combines several values. <br>
     * @param post A target handler instance. If null, no message is sent. This handler
     *  receives a message as shown below:
     *  <pre>
     *  {@code
     *  {
     *     new Handler() {
     *         &#064;Override
     *         public void handleMessage(Message msg) {
     *             switch (msg.what) {
     *             case MSG_GET_WIFIONLY_SETTING: {
     *                 Map<Integer, NetworkType> result = (Map<Integer, NetworkType>) msg.obj;
     *                 NetworkType setting = result.get(PREVIEW);
     *                 if (setting == NetworkType.ANY) {
     *                     // Wi-Fi and 3G(4G) connection enabled.
     *                 } else {
     *                     // Wi-Fi connection only.
     *                 };
     *                 break;
     *             }
     *
     *             default:
     *                 break;
     *             }
     *         }
     *     }
     *  }
     *  }
     *  </pre>
     *
     * @see #getWifiOnlySettingSync(Context, int)
     * @see #setWifiOnlySettingAsync(Context, int, NetworkType, Handler)
     */
    public static void getWifiOnlySettingAsync(Context context, int type, Handler post) {
        // Validation runs on the caller's thread, so a bad type throws before any worker thread
        // starts.
        if (0 == (type & ALL)) {
            throw new IllegalArgumentException("invalid type");
        }
        SolsOperatorSettingsMgr manager = getInstance();
        // A new thread is created for every call. The result reaches the caller only through the
        // handler.
        Thread th = manager.createThread(MSG_GET_WIFIONLY_SETTING, context, type, null, post);
        th.start();
    }

    /**
     * Set Wi-Fi data rules setting of PREVIEW or COMMERCIAL.
     * <p>
     * This method operates synchronously and therefore it may take a
     * relatively long time. @see {@link #setWifiOnlySettingAsync(Context, int, NetworkType, Handler)}
     * <p>
     * @param context The requesting activity
     * @param type must be PREVIEW or COMMERCIAL.
     * @param networkType {@link NetworkType#WIFI_ONLY} or {@link NetworkType#ANY}
     * @exception IllegalArgumentException thrown if an invalid type was specified.
     * @see #setWifiOnlySettingAsync(Context, int, NetworkType, Handler)
     */
    public static void setWifiOnlySettingSync(Context context, int type, NetworkType networkType) {
        // After masking, the type must be exactly PREVIEW or COMMERCIAL. ALL (0x3) is rejected,
        // while 0x6 passes as COMMERCIAL.
        if ((0 == (type & ALL)) || (((type & ALL) != PREVIEW) &&
                ((type & ALL) != COMMERCIAL))) {
            throw new IllegalArgumentException("invalid type");
        }
        SolsOperatorSettingsMgr manager = getInstance();

        manager.setWifiOnlySettingDirect(context, type, networkType);
    }

    /**
     * Set Wi-Fi data rules setting of PREVIEW or COMMERCIAL.
     * <p>
     * When the setting has been written, a message whose what is
     * {@link #MSG_SET_WIFIONLY_SETTING} is sent. The obj of the Message is null.<br>
     * <p>
     * @param context The requesting activity
     * @param type must be PREVIEW or COMMERCIAL.
     * @param networkType {@link NetworkType#WIFI_ONLY} or {@link NetworkType#ANY}
     * @param post A target handler instance. If null, no message is sent. This handler
     *  receives a message as shown below:
     *  <pre>
     *  {@code
     *  {
     *     new Handler() {
     *         &#064;Override
     *         public void handleMessage(Message msg) {
     *             switch (msg.what) {
     *             case MSG_SET_WIFIONLY_SETTING: {
     *                 // The setting has been written.
     *                 break;
     *             }
     *             default:
     *                 break;
     *             }
     *         }
     *     }
     *  }
     *  }
     *  </pre>
     * @exception IllegalArgumentException thrown if an invalid type was specified.
     * @see #setWifiOnlySettingSync(Context, int, NetworkType)
     */
    public static void setWifiOnlySettingAsync(Context context, int type, NetworkType networkType, Handler post) {
        if ((0 == (type & ALL)) || (((type & ALL) != PREVIEW) &&
                ((type & ALL) != COMMERCIAL))) {
            throw new IllegalArgumentException("invalid type");
        }
        SolsOperatorSettingsMgr manager = getInstance();
        // networkType travels as untyped data and is cast back to NetworkType in dispatch.
        Thread th = manager.createThread(MSG_SET_WIFIONLY_SETTING, context, type, networkType, post);
        th.start();
    }

    private Thread createThread(final int command, final Context context, final int type,
            final Object data, final Handler post) {
        // The thread name carries the command, e.g. "Operator Setting Thread(100)".
        Thread th = new Thread("Operator Setting Thread(" + command + ")") {
            @Override
            public void run() {
                SolsOperatorSettingsMgr.this.dispatch(command, context, type, data, post);
            }
        };
        // Lowest priority, so provider I/O yields to other work.
        th.setPriority(Thread.MIN_PRIORITY);
        return th;
    }

    /**
     * For the set command result stays null, so MSG_SET_WIFIONLY_SETTING arrives with a null obj.
     * An unknown command still posts a message with a null obj.
     */
    private void dispatch(int command, Context context, int type, Object data, Handler post) {

        Map<Integer, NetworkType> result = null;

        switch (command) {
        case MSG_GET_WIFIONLY_SETTING:
            result = getWifiOnlySettingDirect(context, type);
            break;

        case MSG_SET_WIFIONLY_SETTING:
            setWifiOnlySettingDirect(context, type, (NetworkType)data);
            break;

        default:
            break;
        }

        // Sent from the worker thread. handleMessage runs on the handler's own looper.
        postMessage(post, command, result);
    }

    /**
     * The map holds only the keys that were requested. A carrier restriction forces WIFI_ONLY and
     * skips the provider query entirely.
     */
    protected Map<Integer, NetworkType> getWifiOnlySettingDirect(Context context, int type) {
        Map<Integer, NetworkType> setting = new HashMap<Integer, NetworkType>();

        if ((type & PREVIEW) == PREVIEW) {
            boolean restricted =
                    SolsOperatorConfig.isRestrictedToWiFiOnly(
                            context, SolsOperatorConfig.Usecase.PREVIEW);
            if (restricted) {
                setting.put(PREVIEW, NetworkType.WIFI_ONLY);
            } else {
                Uri uri = Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/user_preview");
                NetworkType wifiOnly = queryProvider(context, uri);
                setting.put(PREVIEW, wifiOnly);
            }
        }
        if ((type & COMMERCIAL) == COMMERCIAL) {
            boolean restricted =
                    SolsOperatorConfig.isRestrictedToWiFiOnly(
                            context, SolsOperatorConfig.Usecase.COMMERCIAL);
            if (restricted) {
                setting.put(COMMERCIAL, NetworkType.WIFI_ONLY);
            } else {
                Uri uri = Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/user_commercial");
                NetworkType wifiOnly = queryProvider(context, uri);
                setting.put(COMMERCIAL, wifiOnly);
            }
        }
        return setting;
    }

    /**
     * Writes the user value without checking the carrier restriction. Reads still report WIFI_ONLY
     * while that restriction applies.
     */
    protected void setWifiOnlySettingDirect(Context context, int type, NetworkType networkType) {
        if ((type & PREVIEW) == PREVIEW) {
            Uri uri = Uri
                    .parse("content://com.sonyericsson.video.settings.vusettingsprovider/user_preview");
            updateProvider(context, uri, networkType);
        }
        if ((type & COMMERCIAL) == COMMERCIAL) {
            Uri uri = Uri
                    .parse("content://com.sonyericsson.video.settings.vusettingsprovider/user_commercial");
            updateProvider(context, uri, networkType);
        }
    }


    private void postMessage(Handler post, int command, Object obj) {
        if (null != post) {
            post.sendMessage(post.obtainMessage(command, obj));
        }
    }
    
    private NetworkType queryProvider (Context context, Uri uri) {

        // WIFI_ONLY is the fallback when the cursor is null, has no row, or lacks the "value"
        // column.
        NetworkType network = NetworkType.WIFI_ONLY;

        String cols[] = new String[] {
            "value"};

        Cursor cursor = context.getContentResolver().query(uri, cols, null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst() && -1 != cursor.getColumnIndex("value")) {
                // Only the first row is read. 0 means ANY, and any nonzero value means WIFI_ONLY.
                int value = cursor.getInt(cursor.getColumnIndex("value"));
                /* 
                 * SettingsProvider value field keep True / False.
                 * if value == true :WIFI_ONLY.
                 * if value == false :ANY.
                 */
                if (value == 0) {
                    network = NetworkType.ANY;
                } else {
                    network = NetworkType.WIFI_ONLY;
                }
            }
            else {
                LogError("fail to locate cursor");
            }
            // The cursor is closed on both paths where it is non-null.
            cursor.close();
        }
        else {
            LogError("query failed");
        }
        return network;
    }

    private void updateProvider(Context context, Uri uri, NetworkType networkType) {
        ContentValues value = new ContentValues();
        // WIFI_ONLY is written as true, matching the read side, where nonzero means WIFI_ONLY.
        value.put("value", (networkType == NetworkType.WIFI_ONLY) ? true : false);

        int updated = 0;
        // The lock covers only the provider update, not the logging.
        synchronized (mSync) {
            try {
                updated = context.getContentResolver().update(uri, value, null, null);
            }
            catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is caught, and updated then stays 0, so "update
                // failed" is logged a second time below. Other exceptions propagate to the caller
                // or worker thread.
                LogError("update failed: " + e.toString());
            }
        }
        // No insert is attempted when zero rows match, so a missing row stays missing.
        if (0 == updated) {
            LogError("update failed");
        }
        return;
    }

    /**
     * Uses the same "SOLS" tag as SessionMgrUtility, prefixed with this class's simple name.
     */
    private static void LogError(final String message) {
        Log.e("SOLS", SolsOperatorSettingsMgr.class.getSimpleName() + " : "
                + message);
    }
}
