package com.draratro.snei.vu.vuplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.RemoteException;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.draratro.snei.vu.vuplugin.coreservice.np.AccountMgr;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import standin.server.MarlinServer;

/** Job 23: VUService bound by its action from a test-signed client, behind VUClientChecker. */
@RunWith(RobolectricTestRunner.class)
public class VUServiceTest {

    private static final int CLIENT_UID = 10123;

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
            answer(resultCode, null);
        }
    };

    @Test
    public void signInOfGuestAndUserAndARefusedActivation() throws Exception {
        JobSteps.startAsGuest();
        IVUService service = bindAsTestSignedClient();
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), AccountMgr.AUTO_GUEST}, ask(() -> service.getSigninType()));
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), null}, ask(() -> service.getSigninId()));

        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        service.reset();
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), AccountMgr.USER}, ask(() -> service.getSigninType()));
        assertArrayEquals(new Object[] {VUError.SUCCESS.code(), JobSteps.USER}, ask(() -> service.getSigninId()));

        // The Marlin stand-in refuses the registration that the token asks for: a refusal, no network error.
        String token = "<ActionToken><url>" + MarlinServer.LICENCE_URL + "</url></ActionToken>";
        StringBuilder hex = new StringBuilder();
        for (byte b : token.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(VUError.ERROR_OBTAIN_LICENSE.code(),
                ask(() -> service.systemActivation(true, false, "0807060504030201", hex.toString()))[0]);
    }

    /**
     * Binds the service from another app signed with the test key, while this app is signed with
     * the stand-ins' key (not the live one), as on a test device.
     */
    private IVUService bindAsTestSignedClient() throws Exception {
        X509Certificate standIn = standInCertificate();
        Shadows.shadowOf(JobSteps.app().getPackageManager()).getInternalMutablePackageInfo(
                JobSteps.app().getPackageName()).signatures = new Signature[] {new Signature(standIn.getEncoded())};
        PackageInfo client = new PackageInfo();
        client.packageName = "com.example.videoplayer";
        client.applicationInfo = new ApplicationInfo();
        client.applicationInfo.packageName = client.packageName;
        client.applicationInfo.uid = CLIENT_UID;
        client.signatures = new Signature[] {new Signature(testSigned(standIn))};
        Shadows.shadowOf(JobSteps.app().getPackageManager()).installPackage(client);
        Shadows.shadowOf(JobSteps.app().getPackageManager()).setPackagesForUid(CLIENT_UID, client.packageName);
        ShadowBinder.setCallingUid(CLIENT_UID);

        JobSteps.bindable(MarlinDrmLicenseService.class, VUCoreService.class);
        IVUService service = IVUService.Stub.asInterface(JobSteps.bind(
                new Intent("com.draratro.snei.vu.vuplugin.action.VU_SERVICE").setPackage(JobSteps.app().getPackageName())));
        service.registerCallback(mCallback);
        return service;
    }

    private static X509Certificate standInCertificate() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/certs/truststore.p12"))) {
            trust.load(in, "stand-in".toCharArray());
        }
        return (X509Certificate) trust.getCertificate(trust.aliases().nextElement());
    }

    /**
     * The certificate that a client signed with the test key presents: the checker reads only the
     * certificate's signature bytes, so here they are the test key's on the stand-ins' certificate.
     */
    private static byte[] testSigned(X509Certificate cert) throws Exception {
        Field field = VUClientChecker.class.getDeclaredField("TEST_SIGNATURE");
        field.setAccessible(true);
        byte[] signature = (byte[]) field.get(null);
        byte[] der = cert.getEncoded();
        byte[] tbs = cert.getTBSCertificate();
        int algorithm = 2 + ((der[1] & 0x80) != 0 ? der[1] & 0x7f : 0) + tbs.length;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(tbs);
        body.write(der, algorithm, 2 + der[algorithm + 1]);
        body.write(0x03);
        length(body, signature.length + 1);
        body.write(0);
        body.writeBytes(signature);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        length(out, body.size());
        body.writeTo(out);
        return out.toByteArray();
    }

    private static void length(ByteArrayOutputStream out, int length) {
        if (length >= 0x80) {
            out.write(0x82);
            out.write(length >> 8);
        }
        out.write(length);
    }

    private interface Call {
        void run() throws RemoteException;
    }

    private Object[] ask(Call call) throws Exception {
        synchronized (mAnswer) {
            mAnswer[0] = null;
        }
        call.run();
        JobSteps.waitFor("an answer", () -> {
            synchronized (mAnswer) {
                return mAnswer[0] != null;
            }
        });
        return mAnswer.clone();
    }

    private void answer(int result, Object value) {
        synchronized (mAnswer) {
            mAnswer[0] = result;
            mAnswer[1] = value;
        }
    }
}
