/*
 * Lazily binds to VUCoreService, hands out its IVUCoreService interface, and unbinds after a
 * minute without requests. getService binds and then blocks until onServiceConnected stores the
 * interface, registers the callback and releases the latch. Every getService call restarts the
 * idle timer, and when it expires release unregisters the callback and unbinds. mService is
 * guarded by this object's monitor because the timer thread and the connection callbacks also
 * touch it.
 */
package com.draratro.snei.vu.vuplugin.storeprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.Logger;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.IVUCoreServiceCallback;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ServiceConnectionHolder implements ServiceConnection {
    private final Context mContext;
    private final IVUCoreServiceCallback mCallback;
    private IVUCoreService mService;
    private CountDownLatch mConnectLatch;
    private Timer mTimer;
    private static final long INIT_TIMEOUT_MILLIS = 5000;
    private static final long STOP_SERVICE_PERIOD_MILLIS = 60 * 1000;

    ServiceConnectionHolder(Context context, IVUCoreServiceCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * If a service is already held, this returns it at once. Otherwise it binds and waits up to
     * five seconds; after a countdown it loops to check again, and on timeout or interrupt it
     * returns null. Connection callbacks arrive on the main thread, so a main-thread caller would
     * always wait out the timeout.
     */
    IVUCoreService getService() {
        while (true) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            // A daemon timer, so a pending idle release does not keep the process alive.
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    release();
                }
            }, STOP_SERVICE_PERIOD_MILLIS);

            mConnectLatch = new CountDownLatch(1);
            synchronized (this) {
                if (mService != null) {
                    return mService;
                }

                Intent intent = new Intent(mContext, VUCoreService.class);
                mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
            try {
                if (mConnectLatch.await(INIT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                    continue;
                }
            } catch (InterruptedException e) {
                Logger.e("InterruptedException is received");
            }

            return null;
        }
    }

    private void release() {
        synchronized (this) {
            if (mService != null) {
                try {
                    mService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    Logger.w("release", e);
                }
                mService = null;
                mContext.unbindService(this);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
            mService = IVUCoreService.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                Logger.e("onServiceConnected", e);
            }
        }
        // The latch is null only if a connection arrives before any getService call; counting down
        // a latch that is already released has no effect.
        if (mConnectLatch != null) {
            mConnectLatch.countDown();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (this) {
            mService = null;
        }
    }
}
