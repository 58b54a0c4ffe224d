package com.velnenor.android.media.marlindrmlicenseservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.MarlinServer;
import standin.server.StandInServers;

/**
 * The licence service handling action tokens through its binder, against the stand-in Marlin
 * device (unregistered) and the stand-in licence server (refuses everything).
 */
@RunWith(RobolectricTestRunner.class)
public class MarlinDrmLicenseServiceTest {

    private StandInServers mServers;

    private IMarlinDrmLicenseService mService;

    private final List<Integer> mStates = new ArrayList<>();

    private Bundle mLast;

    private final IMarlinDrmLicenseServiceCallback mCallback = new IMarlinDrmLicenseServiceCallback.Stub() {
        @Override
        public boolean onProgressReport(long sessionId, int stateType, boolean normal, Bundle parameters) {
            // Reports may arrive on a thread other than the test's, so the state and its Bundle
            // are recorded together under the list's lock.
            synchronized (mStates) {
                mStates.add(stateType);
                mLast = parameters;
            }
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        mServers = StandInServers.start();
        MarlinDrmLicenseService service =
                Robolectric.buildService(MarlinDrmLicenseService.class).create().get();
        // In one process asInterface returns the service's own stub rather than a proxy, so the
        // calls below run directly on it.
        mService = IMarlinDrmLicenseService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void registrationTokenIsRefusedByTheLicenceServerAndTheRefusalReachesTheCallback()
            throws Exception {
        // Only the increase caused by this test is asserted, so the counter's starting value is
        // taken first.
        int refused = mServers.marlin.refused.get();

        runToEnd(params("Registration"));

        // ONGOING comes first, then PROCESS_TERMINATED, whose Bundle carries the token's URL, the
        // refusal's HTTP 200 and UNKNOWN_ERROR.
        assertEquals(List.of(Constants.STATE_TYPE_ONGOING, Constants.STATE_TYPE_PROCESS_TERMINATED), mStates);
        assertEquals(MarlinServer.LICENCE_URL, mLast.getString("URL"));
        assertEquals(200, mLast.getInt("HTTP_STATUS_CODE"));
        assertEquals(Constants.UNKNOWN_ERROR, mLast.getInt("ERROR_DETAIL"));
        assertEquals(refused + 1, mServers.marlin.refused.get());
    }

    @Test
    public void licenceTokenOnAnUnregisteredDeviceStopsBeforeTheServer() throws Exception {
        int refused = mServers.marlin.refused.get();
        Bundle params = params("AcquireLicense");
        params.putString("KEY_TYPE", "streaming");

        runToEnd(params);

        // There is no ONGOING report, and the unchanged counter shows that nothing reached the
        // licence server.
        assertEquals(List.of(Constants.STATE_TYPE_PROCESS_TERMINATED), mStates);
        assertEquals(Constants.ERROR_NOT_REGISTERED, mLast.getInt("ERROR_DETAIL"));
        assertEquals(refused, mServers.marlin.refused.get());
    }

    private Bundle params(String dataType) {
        Bundle params = new Bundle();
        params.putString("DATA_TYPE", dataType);
        params.putString("KEY_TYPE", "persistent");
        params.putString("ACCOUND_ID", "0807060504030201");
        params.putString("SERVICE_ID", "urn:marlin:organization:sne:service-provider:1");
        params.putByteArray("ACTION_TOKEN", ("<ActionToken><url>" + MarlinServer.LICENCE_URL
                + "</url></ActionToken>").getBytes(StandardCharsets.UTF_8));
        params.putInt("RETRY_COUNT", 0);
        params.putInt("TIME_OUT", 10);
        return params;
    }

    /** Waits until the session is over: the service then no longer knows its process id. */
    private void runToEnd(Bundle params) throws Exception {
        long pid = mService.handleActionToken(null, params, mCallback);
        long deadline = System.currentTimeMillis() + 30000;
        // setCallbackListener registers the same callback again and returns true while the session
        // lasts; the 30 s deadline turns a hung session into a failure.
        while (mService.setCallbackListener(pid, mCallback, null)) {
            assertTrue("session did not end", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
