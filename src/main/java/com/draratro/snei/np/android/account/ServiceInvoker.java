package com.draratro.snei.np.android.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.draratro.snei.np.android.account.api.APIResponseParser;
import com.draratro.snei.np.android.account.exception.AccountManagerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * ServiceInvoker class
 * 
 */
public class ServiceInvoker extends INpAccountServiceCallback.Stub implements ServiceConnection {

    /**
     * Wait timeout value in milli-seconds.
     */
    private static final int WAIT_TIMEOUT = 500;

    /**
     * Maximum count for waiting responses.
     */
    private static final int WAIT_COUNT_MAX = 10;

    /**
     * Service-Binder. Surely exist after {@link #onServiceConnected} and until
     * {@link #onServiceDisconnected} is called.
     */
    private INpAccountService mService;

    /**
     * Service listeners.
     */
    private final ArrayList<ServiceConnection> mServiceListeners;

    /**
     * Context used for binding the service. Null until {@link #initialize} and after
     * {@link #release}.
     */
    private Context mContext;

    /**
     * APK Signature Validator
     */
    private APKSignatureValidator mSignatureValidator;

    /**
     * APK Supported Version Validator
     */
    private APKVersionValidator mVersionValiadtor;

    /**
     * API response parser
     */
    private final APIResponseParser mAPIResponseParser;

    /**
     * Pending service invocations.
     * <p>
     * Key is request ID, value is the request information.
     * </p>
     */
    private final HashMap<Integer, Request> mRequestMap;

    /**
     * Thread synchronization object.
     * <p>
     * This object is used for below four methods:<br />
     * {@link #bind}, {@link #unbind}, {@link #onServiceConnected} and
     * {@link #onServiceDisconnected}.
     * </p>
     */
    private final Object mServiceSyncObject;

    /**
     * Flag for connecting service.
     * <ul>
     * <li>true : bindService has been requested and the connection is not yet established</li>
     * <li>false: no connection request is in progress</li>
     * </ul>
     */
    private boolean mRequestConnecting;

    /**
     * Constructor.
     * 
     * @param parser API response parser
     */
    public ServiceInvoker(APIResponseParser parser) {
        mAPIResponseParser = parser;
        mServiceListeners = new ArrayList<ServiceConnection>();
        mRequestMap = new HashMap<Integer, Request>();
        mServiceSyncObject = new Object();
        mRequestConnecting = false;
        mService = null;
        mContext = null;
        mSignatureValidator = null;
        mVersionValiadtor = null;
    }

    /**
     * Initialize service invoker.
     * 
     * @param inputContext specified application context which is available until {@link #release}
     *            called.
     * @throws AccountManagerException if exception occurred.
     */
    public void initialize(Context inputContext) throws AccountManagerException {
        // The validators are built from this context. bind fails while mSignatureValidator is
        // null, which is before initialize or after release.
        mContext = inputContext;
        mSignatureValidator = new APKSignatureValidator(inputContext);
        mVersionValiadtor = new APKVersionValidator(inputContext);
    }

    /**
     * Release service invoker resources.
     * 
     * @throws AccountManagerException if exception occurred.
     */
    public void release() throws AccountManagerException {
        // The finally block clears state even when unbind throws, so isInitialized reports false
        // after any release.
        try {
            clearListener();
            unbind();
        } catch (AccountManagerException e) {
            throw e;
        } finally {
            mRequestConnecting = false;
            mService = null;
            mContext = null;
            mSignatureValidator = null;
        }
    }

    /**
     * Initialized service invoker or not.
     * 
     * @return true : already initialized,<br />
     *         false: not yet (or released).
     */
    public boolean isInitialized() {
        // Initialized means a context is held.
        return mContext == null ? false : true;
    }

    /**
     * Bind service
     * 
     * @throws AccountManagerException if exception occurred
     */
    public void bind() throws AccountManagerException {
        // APK Signature validation
        if (mSignatureValidator == null) {
            // Reached before initialize or after release.
            throw new AccountManagerException(-2013134719);
        }
        mSignatureValidator.checkSignatures();

        synchronized (mServiceSyncObject) {
            // Check current bind state
            if (mService == null) {
                // A pending bind request is never repeated. The flag is cleared only by a
                // connection callback or by unbind.
                if (!mRequestConnecting) {
                    Log.d(getClass().getSimpleName(), "bind - bindService");
                    Intent serviceIntent = new Intent("com.draratro.snei.np.android.account.INpAccountService");
                    // An explicit component, so only that package's AccountService is bound.
                    // onServiceConnected checks the same names again.
                    serviceIntent.setComponent(new ComponentName("com.draratro.snei.np.android.account",
                            "com.draratro.snei.np.android.account.AccountService"));
                    // True marks a request as pending until a connection callback arrives. False
                    // leaves nothing pending.
                    mRequestConnecting = mContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);

                    // Handle bind service errors
                    if (!mRequestConnecting) {
                        // When bindService fails, the package state picks the error code. Every
                        // branch throws, so bind never returns normally after a failed
                        // bindService.
                        PackageManager pm = mContext.getPackageManager();
                        if (pm == null) {
                            // Unresolved package manager
                            throw new AccountManagerException(-2013134719);
                        } else {
                            try {
                                ApplicationInfo info = pm.getApplicationInfo("com.draratro.snei.np.android.account",
                                        PackageManager.GET_META_DATA);
                                if (info == null) {
                                    // NPAM APK not found
                                    throw new AccountManagerException(-2013134719);
                                } else if (info.enabled) {
                                    // NPAM APK is enabled
                                    throw new AccountManagerException(-2013134720);
                                } else {
                                    // NPAM APK is disabled
                                    throw new AccountManagerException(-2013134843);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                throw new AccountManagerException(-2013134844);
                            }
                        }
                    }
                } else {
                    Log.d(getClass().getSimpleName(),
                            String.format("bind - bindService skipped : (%s)", String.valueOf(mRequestConnecting)));
                }
            } else {
                Log.d(getClass().getSimpleName(),
                        String.format("bind - bindService skipped : mService != null (%s)",
                                String.valueOf(mRequestConnecting)));
            }
        }
    }

    /**
     * Unbind service
     */
    public void unbind() throws AccountManagerException {
        // Waiting: bindService in progress
        if (mRequestConnecting) {
            // Gives a pending bind up to WAIT_TIMEOUT ms to finish. The wait releases
            // mServiceSyncObject, so the connection callbacks can still run. When
            // onServiceConnected calls unbind, the flag is already false and no wait happens.
            waitForBound(WAIT_TIMEOUT);
        }
        try {
            synchronized (mServiceSyncObject) {
                // Check current bind state
                if ((!mRequestConnecting) && (mService == null)) {
                    Log.d(getClass().getSimpleName(),
                            String.format("unbind - unbindService skipped : (%s)", String.valueOf(mRequestConnecting)));
                } else {
                    // After release mContext is null; state is still reset below without calling
                    // unbindService.
                    if (mContext != null) {
                        // Unbind service
                        mContext.unbindService(this);
                        Log.d(getClass().getSimpleName(), "unbind - unbindService");
                    }
                }
                // The state is reset whether or not unbindService ran.
                mService = null;
                mRequestConnecting = false;
            }
        } catch (IllegalArgumentException e) {
            // unbindService rejected the connection
            throw new AccountManagerException(-2013134720);
        }
    }

    /**
     * Caller is binding service or not
     * 
     * @return true : AccountService is binding by this caller.<br />
     *         false: AccountService is not binding, to be removing or removed by this caller.
     */
    public boolean isBinding() {
        // True only between a successful bindService and the first connection callback.
        return mRequestConnecting;
    }

    /**
     * AccountService is bound by some caller.
     * 
     * @return true : AccountService is bound by some caller.<br />
     *         false: AccountService is unbound (or not ready), at present.
     */
    public boolean isBound() {
        return mService != null;
    }

    /**
     * Add service listener.
     * 
     * @param listener {@link ServiceConnection} instance
     */
    public void addListener(ServiceConnection listener) {
        synchronized (mServiceListeners) {
            mServiceListeners.add(listener);
        }
    }

    /**
     * Remove service listener.
     * 
     * @param listener {@link ServiceConnection} instance
     */
    public void removeListener(ServiceConnection listener) {
        synchronized (mServiceListeners) {
            mServiceListeners.remove(listener);
        }
    }

    /**
     * Clear service listeners.
     */
    public void clearListener() {
        synchronized (mServiceListeners) {
            mServiceListeners.clear();
        }
    }

    /**
     * Notify service connected
     * 
     * @param name component name
     */
    private void notifyServiceConnected(ComponentName name) {
        // Listener exceptions are swallowed, so one listener cannot stop the others or the
        // connection handling.
        Iterator<ServiceConnection> listeners;
        synchronized (mServiceListeners) {
            listeners = new ArrayList<ServiceConnection>(mServiceListeners).iterator();
        }
        while (listeners.hasNext()) {
            ServiceConnection listener = listeners.next();
            if (listener != null) {
                try {
                    listener.onServiceConnected(name, null);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Notify service disconnected.
     * 
     * @param name component name
     */
    private void notifyServiceDisconnected(ComponentName name) {
        Iterator<ServiceConnection> listeners;
        synchronized (mServiceListeners) {
            listeners = new ArrayList<ServiceConnection>(mServiceListeners).iterator();
        }
        while (listeners.hasNext()) {
            ServiceConnection listener = listeners.next();
            if (listener != null) {
                try {
                    listener.onServiceDisconnected(name);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Wait for service connected
     * 
     * @param millisec milli-seconds of timeout.
     * @return true : no connection request is pending.<br />
     *         false: timeout elapsed or interrupted.
     */
    public boolean waitForBound(int millisec) {
        try {
            synchronized (mServiceSyncObject) {
                // The remaining time is recomputed after every wakeup, so extra notifyAll calls
                // never stretch the total wait. For example, with millisec 500 and a wakeup at 200
                // ms, the next wait is at most 300 ms. A value of 0 or less returns at once.
                final long start = System.currentTimeMillis();
                while (mRequestConnecting) {
                    long rest = millisec - (System.currentTimeMillis() - start);
                    if (rest <= 0) {
                        break;
                    }
                    mServiceSyncObject.wait(rest);
                }
                // True whenever no bind is pending, which includes a bind that was refused or
                // never started.
                return mRequestConnecting ? false : true;
            }
        } catch (InterruptedException e) {
            // An interrupt gives up the wait and reports not connected.
            return false;
        }
    }

    /****************************************
     * ServiceConnection Methods
     ****************************************/

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(getClass().getSimpleName(), String.format("onServiceConnected(%s)", String.valueOf(name)));

        synchronized (mServiceSyncObject) {
            // Connections that arrive while no bind is pending are ignored, and mService keeps its
            // current value.
            if (mRequestConnecting) {
                // Connection request is finished
                mRequestConnecting = false;

                // Get the bound service API
                boolean successServiceConnect = false;
                // A binder is accepted only from the expected package and class.
                if ((name != null) && (service != null)) {
                    String packageName = name.getPackageName();
                    String className = name.getClassName();
                    if ("com.draratro.snei.np.android.account".equals(packageName)
                            && "com.draratro.snei.np.android.account.AccountService".equals(className)) {
                        mService = INpAccountService.Stub.asInterface(service);
                        successServiceConnect = mService != null ? true : false;
                    }
                }

                try {
                    if (!successServiceConnect) {
                        unbind();
                    } else {
                        // Service connected
                        notifyServiceConnected(name);
                    }
                } catch (AccountManagerException e) {
                    // ignore
                }
                // Wakes waitForBound callers whatever the outcome.
                mServiceSyncObject.notifyAll();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(getClass().getSimpleName(), String.format("onServiceDisconnected(%s)", String.valueOf(name)));

        synchronized (mServiceSyncObject) {
            // The binding of the lost service is released, so the next bind starts afresh.
            if (mService != null && mContext != null) {
                mContext.unbindService(this);
            }
            mService = null;
            // Clears a pending bind so that waiters wake up instead of running to their timeout.
            if (mRequestConnecting) {
                // Connection request is finished
                mRequestConnecting = false;

                // Notify
                mServiceSyncObject.notifyAll();
            }
        }

        // Service disconnected
        notifyServiceDisconnected(name);
    }

    /****************************************
     * Invocation Methods
     ****************************************/

    /**
     * Invoke AccountService synchronously
     * 
     * @param inputBundle internal API input bundle.
     * @return internal API output bundle.
     * @throws AccountManagerException if exception occurred
     */
    public Bundle invokeSync(final Bundle inputBundle) throws AccountManagerException {
        // Sends with no version check and no callback, then blocks until the reply or the timeout.
        int requestId = invokeImpl(inputBundle, true, null, null);
        Bundle result = waitForResponse(requestId);
        // Null means no reply within about 5 seconds (WAIT_COUNT_MAX × 500 ms), or the entry was
        // already gone.
        if (result == null) {
            throw new AccountManagerException(-2013134845);
        }
        return result;
    }

    /**
     * Invoke AccountService asynchronously
     * 
     * @param inputBundle internal API input bundle.
     * @param minSupportApiVersion minimum API version supported.
     * @param callback callback instance for asynchronously method call.
     * @return request ID
     * @throws AccountManagerException if exception occurred
     */
    public int invokeAsync(final Bundle inputBundle, final int minSupportApiVersion, final APICallback callback)
            throws AccountManagerException {
        return invokeImpl(inputBundle, false, Integer.valueOf(minSupportApiVersion), callback);
    }

    /**
     * Cancel invokeAsync
     * 
     * @param requestId request ID for asynchronous execution.
     */
    public void cancelInvokeAsync(int requestId) {
        // Cancel
        if (mService != null) {
            // A RemoteException is ignored. The local entry is removed regardless, so a late reply
            // is dropped in onResponse.
            try {
                mService.cancel(requestId);
            } catch (RemoteException e) {
            }
        }

        // Release request information by myself
        synchronized (mRequestMap) {
            mRequestMap.remove(Integer.valueOf(requestId));
        }
        return;
    }

    /**
     * Common impl for invocation
     * 
     * @param inputBundle internal API input bundle.
     * @param isSync true in synchronous invocation, and false in asynchronous invocation.
     * @param minSupportApiVersion minimum support API version (server side)
     * @param callback callback instance for asynchronously method call.
     * @return request ID.
     * @throws AccountManagerException if exception occurred
     */
    private int invokeImpl(final Bundle inputBundle, final boolean isSync, final Integer minSupportApiVersion,
            final APICallback callback) throws AccountManagerException {
        try {
            if (inputBundle == null) {
                throw new AccountManagerException(-2013134829);
            }
            // Only asynchronous calls pass a minimum version; synchronous calls skip the check.
            if (minSupportApiVersion != null) {
                mVersionValiadtor.verifyMinSupportedVersion(minSupportApiVersion.intValue());
            }
            INpAccountService service = null;
            // mService is copied under its lock, so the remote call below runs without holding
            // mServiceSyncObject.
            synchronized (mServiceSyncObject) {
                if (mService == null) {
                    throw new AccountManagerException(-2013134847);
                }
                service = mService;
            }

            // The remote invoke and the put share mRequestMap's lock. A reply delivered on another
            // binder thread before the put finishes waits for the lock and then finds its entry.
            synchronized (mRequestMap) {
                int requestId = service.invoke(inputBundle, this);
                if (requestId != 0) {
                    mRequestMap.put(Integer.valueOf(requestId), new Request(isSync, callback));
                } else {
                    // Zero is reserved as "no request"; onResponse also ignores replies with ID 0.
                    throw new AccountManagerException(-2013134593);
                }
                return requestId;
            }
        } catch (RemoteException e) {
            // Remote failures, including a dead service, map to one error code.
            throw new AccountManagerException(-2013134846);
        }
    }

    /**
     * AIDL reply-callback for {@link INpAccountService#invoke}.
     * 
     * @param requestBunble internal API request bundle.
     * @param responseBundle internal API response bundle.
     * @throws RemoteException if exception occurred.
     */
    @Override
    public void onResponse(final Bundle requestBunble, final Bundle responseBundle) throws RemoteException {
        // A reply missing either bundle is dropped silently. A synchronous caller then waits out
        // its full timeout.
        if ((requestBunble == null) || (responseBundle == null)) {
            return;
        }

        // A reply whose request ID cannot be parsed is discarded.
        try {
            int requestId = mAPIResponseParser.getRequestId(responseBundle);
            if (requestId != 0) {
                // Get request information
                Request request = null;
                synchronized (mRequestMap) {
                    request = mRequestMap.get(Integer.valueOf(requestId));
                }

                // Invoke response event
                if (request != null) {
                    // Synchronous entries stay in the map, and waitForResponse removes them after
                    // waking. Asynchronous entries are removed before the callback, so each fires
                    // at most once.
                    if (request.isSync()) {
                        // Notify synchronous
                        synchronized (request) {
                            request.setResponse(responseBundle);
                            request.notifyAll();
                        }
                    } else {
                        // Remove request information by myself
                        synchronized (mRequestMap) {
                            mRequestMap.remove(Integer.valueOf(requestId));
                        }

                        // Notify asynchronous
                        APICallback callback = request.getCallback();
                        if (callback != null) {
                            // Bundle.getInt returns 0 for a missing key. A missing result code
                            // therefore reads as 0, which the callback treats as success.
                            int apiId = requestBunble.getInt("PR2");
                            int resultCodeValue = responseBundle.getInt("qmR");
                            callback.onResponse(requestId, apiId, resultCodeValue, responseBundle);
                        }
                    }
                }
            }
        } catch (AccountManagerException e) {
            // Discard this response.
        }
    }

    /**
     * Wait for responses for synchronous execution.
     * 
     * @param requestId request ID for synchronous execution.
     * @return response bundle
     */
    private Bundle waitForResponse(int requestId) {
        Request request = null;
        synchronized (mRequestMap) {
            request = mRequestMap.get(Integer.valueOf(requestId));
        }
        Bundle result = null;

        // Null when the ID is unknown, for example after cancelInvokeAsync; the method then
        // returns null.
        if (request != null) {
            if (request.isSync()) {
                // Waits in 500 ms slices, at most WAIT_COUNT_MAX of them. wait releases the
                // request monitor so onResponse can store the reply. An interrupt only ends the
                // current slice early, and it still counts.
                synchronized (request) {
                    int count = 0;
                    while (!request.isRespond()) {
                        if (count >= WAIT_COUNT_MAX) {
                            break;
                        }
                        try {
                            request.wait(500L);
                        } catch (InterruptedException e) {
                        }
                        ++count;
                    }
                }
            }

            // Get result and release request map
            synchronized (mRequestMap) {
                mRequestMap.remove(Integer.valueOf(requestId)).getResponse();
            }
            // Still null if no reply came within the wait.
            result = request.getResponse();
        }
        return result;
    }

    /**
     * Internal class for synchronization.
     */
    private static final class Request {
        /**
         * One pending call. Synchronous requests receive mResponse from onResponse under this
         * object's monitor; asynchronous ones carry the callback.
         */
        private final APICallback mCallback;

        private final boolean mIsSync;

        private Bundle mResponse;

        public Request(boolean isSync, APICallback callback) {
            mCallback = callback;
            mIsSync = isSync;
            mResponse = null;
        }

        public boolean isSync() {
            return mIsSync;
        }

        public APICallback getCallback() {
            return mCallback;
        }

        public void setResponse(Bundle response) {
            mResponse = response;
        }

        public Bundle getResponse() {
            return mResponse;
        }

        public boolean isRespond() {
            // A null response bundle means no reply yet; onResponse never stores null.
            return (mResponse != null);
        }
    }
}
