/*
 * A stand-in for the platform's NP account service: the AccountService of the account APK
 * (com.draratro.snei.np.android.account) that ServiceInvoker binds, which cannot be had here. It
 * answers INpAccountService requests from its own in-memory store of one user and one guest
 * account, on a worker thread as a remote service would, with the request and response keys of
 * APIRequestCreator and APIResponseParser. It does no sign-in: authentication requests and
 * unknown methods get RESULT_UNSUPPORTED. The result codes other than 0 are this stand-in's own.
 */
package standin.npaccount;

import static com.draratro.snei.np.android.account.api.APIRequestCreator.*;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.np.android.account.INpAccountService;
import com.draratro.snei.np.android.account.INpAccountServiceCallback;
import com.draratro.snei.np.android.account.api.APIResponseParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NpAccountStandInService extends Service {

    /** API version the stand-in speaks. */
    public static final int VERSION = 7;

    /** Capabilities the stand-in serves (checkForUpdateWithCapability, getNpamCapability). */
    public static final int CAPABILITIES = 7;

    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_REGISTERED = 0x88010010;
    public static final int RESULT_INVALID_PARAMETER = 0x88010011;
    public static final int RESULT_UNSUPPORTED = 0x88010012;

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /** Request IDs queued and not cancelled. */
    private final Set<Integer> mPending = new HashSet<Integer>();

    private int mLastRequestId = 0;

    /** The stored accounts (account bundles as the requests carry them), null when none. */
    private Bundle mUser;
    private Bundle mGuest;

    private final INpAccountService.Stub mBinder = new INpAccountService.Stub() {
        @Override
        public int invoke(final Bundle request, final INpAccountServiceCallback callback) {
            if (request == null || callback == null) {
                return 0;
            }
            final int requestId;
            synchronized (mPending) {
                requestId = ++mLastRequestId;
                mPending.add(requestId);
            }
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    Bundle response = answer(request);
                    response.putInt(APIResponseParser.KEY_REQUEST_ID, requestId);
                    response.putInt(APIResponseParser.KEY_VERSION, VERSION);
                    synchronized (mPending) {
                        if (!mPending.remove(requestId)) {
                            return;
                        }
                    }
                    try {
                        callback.onResponse(request, response);
                    } catch (RemoteException e) {
                        // the client is gone
                    }
                }
            });
            return requestId;
        }

        @Override
        public void cancel(int requestId) {
            synchronized (mPending) {
                mPending.remove(requestId);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mWorker.shutdown();
        super.onDestroy();
    }

    /** Runs on the worker thread only, so the store needs no lock. */
    private Bundle answer(Bundle request) {
        Bundle response = new Bundle();
        int result = RESULT_OK;
        Bundle account = request.getBundle(KEY_ACCOUNT);
        switch (request.getInt(KEY_METHOD_ID)) {
        case METHOD_CHECK_FOR_UPDATE:
            response.putInt(APIResponseParser.KEY_DATA, VERSION);
            break;
        case METHOD_CHECK_FOR_UPDATE_WITH_CAPABILITY:
            // Low four bits 1: every capability asked for is served. No update flags are set.
            int asked = request.getInt(KEY_CAPABILITY);
            response.putInt(APIResponseParser.KEY_DATA, (asked & ~CAPABILITIES) == 0 ? 1 : 0);
            break;
        case METHOD_GET_NPAM_CAPABILITY:
            Bundle capability = new Bundle();
            capability.putInt(KEY_CAPABILITY, CAPABILITIES);
            response.putBundle(APIResponseParser.KEY_DATA, capability);
            break;
        case METHOD_GET_USER_ACCOUNT:
            result = get(mUser, response);
            break;
        case METHOD_GET_GUEST_ACCOUNT:
            result = get(mGuest, response);
            break;
        case METHOD_ADD_USER_ACCOUNT:
            if (account == null || account.getString(KEY_ACCOUNT_USERNAME, "").isEmpty()) {
                result = RESULT_INVALID_PARAMETER;
            } else {
                mUser = new Bundle(account);
            }
            break;
        case METHOD_ADD_GUEST_ACCOUNT:
            if (account == null || account.getString(KEY_ACCOUNT_REGION, "").isEmpty()) {
                result = RESULT_INVALID_PARAMETER;
            } else {
                mGuest = new Bundle(account);
            }
            break;
        case METHOD_MODIFY_USER_ACCOUNT:
            if (mUser == null) {
                result = RESULT_NOT_REGISTERED;
            } else if (account == null) {
                result = RESULT_INVALID_PARAMETER;
            } else {
                mUser.putAll(account);
            }
            break;
        case METHOD_MODIFY_GUEST_ACCOUNT:
            if (mGuest == null) {
                result = RESULT_NOT_REGISTERED;
            } else if (account == null) {
                result = RESULT_INVALID_PARAMETER;
            } else {
                mGuest.putAll(account);
            }
            break;
        case METHOD_REMOVE_USER_ACCOUNT:
            result = mUser == null ? RESULT_NOT_REGISTERED : RESULT_OK;
            mUser = null;
            break;
        case METHOD_REMOVE_GUEST_ACCOUNT:
            result = mGuest == null ? RESULT_NOT_REGISTERED : RESULT_OK;
            mGuest = null;
            break;
        case METHOD_IS_USER_ACCOUNT_REGISTERED:
            response.putBoolean(APIResponseParser.KEY_DATA, mUser != null);
            break;
        case METHOD_IS_GUEST_ACCOUNT_REGISTERED:
            response.putBoolean(APIResponseParser.KEY_DATA, mGuest != null);
            break;
        default:
            result = RESULT_UNSUPPORTED;
            break;
        }
        response.putInt(APIResponseParser.KEY_RESULT_CODE, result);
        return response;
    }

    private static int get(Bundle stored, Bundle response) {
        if (stored == null) {
            return RESULT_NOT_REGISTERED;
        }
        response.putBundle(APIResponseParser.KEY_DATA, new Bundle(stored));
        return RESULT_OK;
    }
}
