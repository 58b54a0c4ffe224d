/*
 * Binds VUService as a permitted client and checks sign-in answers for three accounts: an
 * automatic guest, a guest with a stored birthday, and a signed-in user. It then checks a system
 * activation that is refused. Every service call answers through the registered
 * IVUServiceCallback. ask clears the shared two-slot answer, makes the call, and waits until a
 * callback fills it, so calls must run one at a time and the callback must be registered before
 * the first ask. service.reset() follows each change of account before the service is asked again.
 */
package com.draratro.snei.vu.vuplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.content.ContentValues;
import android.net.Uri;
import android.os.RemoteException;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.np.AccountMgr;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.MarlinServer;

/** VUService bound by its action from a test-signed client, behind VUClientChecker. */
@RunWith(RobolectricTestRunner.class)
public class VUServiceTest {

    /**
     * Slot 0 holds the result code and slot 1 the value; a null result code means no answer has
     * arrived yet. It is guarded by its own lock because callbacks and the waiting test thread
     * both use it.
     */
    private final Object[] mAnswer = new Object[2];

    private final IVUServiceCallback mCallback = new IVUServiceCallback.Stub() {
        @Override
        public void onGetSigninType(int result, int signinType) {
            answer(result, signinType);
        }

        @Override
        public void onGetSigninId(int result, String signinId) {
            answer(result, signinId);
        }

        @Override
        public void onCheckAvailableCountry(int result, boolean isAvailable) {
            answer(result, isAvailable);
        }

        @Override
        public void onAccountChanged() {
        }

        @Override
        public void onSystemActivate(int resultCode) {
            // Activation brings only a code, so the value slot is null.
            answer(resultCode, null);
        }
    };

    @Test
    public void signInOfGuestAndUserAndARefusedActivation() throws Exception {
        JobSteps.startAsGuest();
        IVUService service = bindAsTestSignedClient();
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), AccountMgr.AUTO_GUEST}, ask(() -> service.getSigninType()));
        // A guest has no sign-in id, so the value is null.
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), null}, ask(() -> service.getSigninId()));
        // a birthday that the video app keeps makes the guest a known one
        ContentValues birthday = new ContentValues();
        birthday.put("value", "1990/04/02");
        JobSteps.app().getContentResolver().update(
                Uri.parse("content://com.sonyericsson.video.settings.vusettingsprovider/birthday"), birthday, null, null);
        service.reset();
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), AccountMgr.GUEST}, ask(() -> service.getSigninType()));

        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        service.reset();
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), AccountMgr.USER}, ask(() -> service.getSigninType()));
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), JobSteps.USER}, ask(() -> service.getSigninId()));

        // The Marlin stand-in refuses the registration that the token asks for: a refusal, no network error.
        String token = "<ActionToken><url>" + MarlinServer.LICENCE_URL + "</url></ActionToken>";
        StringBuilder hex = new StringBuilder();
        for (byte b : token.getBytes(StandardCharsets.UTF_8)) {
            // Each UTF-8 byte becomes two lowercase hex digits; for example '<' (0x3c) becomes
            // "3c".
            hex.append(String.format("%02x", b));
        }
        // Only the result code is compared, since activation leaves the value slot null.
        assertEquals(VUError.ERROR_OBTAIN_LICENSE.code(),
                ask(() -> service.systemActivation(true, false, "0807060504030201", hex.toString()))[0]);
    }

    private IVUService bindAsTestSignedClient() throws Exception {
        // Order matters: set the calling identity, make the needed services bindable, bind, then
        // register the callback before any ask.
        JobSteps.callAsTestSignedClient();
        JobSteps.bindable(MarlinDrmLicenseService.class, VUCoreService.class);
        IVUService service = IVUService.Stub.asInterface(JobSteps.bind(JobSteps.vuService()));
        service.registerCallback(mCallback);
        return service;
    }

    private interface Call {
        /**
         * Lets a lambda throw RemoteException, which Runnable does not allow.
         */
        void run() throws RemoteException;
    }

    private Object[] ask(Call call) throws Exception {
        synchronized (mAnswer) {
            // Clearing slot 0 alone is enough, since the wait looks only at that slot.
            mAnswer[0] = null;
        }
        call.run();
        JobSteps.waitFor("an answer", () -> {
            synchronized (mAnswer) {
                return mAnswer[0] != null;
            }
        });
        // Returns a copy, so a later callback cannot change the answer already returned.
        return mAnswer.clone();
    }

    private void answer(int result, Object value) {
        synchronized (mAnswer) {
            // The code is boxed, so even a result of 0 counts as an answer.
            mAnswer[0] = result;
            mAnswer[1] = value;
        }
    }
}
