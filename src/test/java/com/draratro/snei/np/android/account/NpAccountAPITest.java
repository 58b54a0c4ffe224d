/*
 * Exercises the NpAccountAPI singleton against NpAccountStandInService under Robolectric. One test
 * wires the account-service binding by hand and then walks a user account through add, read and
 * remove. The other test installs a package under the account service's name with an unrecognised
 * signature and expects initialize to refuse it. INSTANCE is one object shared by every test in
 * the run, so tearDown calls release after each test.
 */
package com.draratro.snei.np.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.draratro.snei.np.android.account.exception.AccountManagerException;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.npaccount.NpAccountStandInService;

/**
 * NpAccountAPI through ServiceInvoker and the stand-in account service. A plain Application hosts
 * the test, as the manifest's StoreClientApplication is not written yet.
 */
@RunWith(RobolectricTestRunner.class)
public class NpAccountAPITest {

    /**
     * NPAM serves both as the account service's package name and as the prefix of its action and
     * class names in the intent built below.
     */
    private static final String NPAM = "com.draratro.snei.np.android.account";

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * The API is a singleton, so whatever one test leaves bound or initialized is seen by the next
     * unless tearDown releases it.
     */
    private final NpAccountAPI mApi = NpAccountAPI.INSTANCE;

    @After
    public void tearDown() throws Exception {
        mApi.release(mApp);
    }

    @Test
    public void addsReadsAndRemovesTheUserAccount() throws Exception {
        // This must run before any account call, because those calls travel through the invoker's
        // binding that this helper sets up.
        bindStandInBehindSignatureCheck();
        UserAccountInfo user = new UserAccountInfo();
        user.setCredential("ada@example.com", "harbour-2012");
        user.setAccountInfo("gb", "en", 1001L, 30L);

        // The precondition is an empty account store; adding the user is what flips the answer to
        // true.
        assertFalse(mApi.isUserAccountRegistered());
        mApi.addUserAccount(user);
        assertTrue(mApi.isUserAccountRegistered());
        UserAccountInfo read = mApi.getUserAccount();
        assertEquals("ada@example.com", read.getUsername());
        assertEquals("harbour-2012", read.getPassword());
        assertEquals(1001L, read.getAccountId());
        assertEquals("gb", read.getRegion());

        // After removal the registration check turns false again, and a later read is expected to
        // throw rather than return an empty account.
        mApi.removeUserAccount();
        assertFalse(mApi.isUserAccountRegistered());
        // The service speaks version 7, so a failed read is thrown, not parsed (old-service rule).
        try {
            mApi.getUserAccount();
            fail();
        } catch (AccountManagerException e) {
            // The reason code carried by the exception is the service's not-registered result,
            // passed through unchanged.
            assertEquals(NpAccountStandInService.RESULT_NOT_REGISTERED, e.getReasonCode());
        }
    }

    @Test
    public void initializeIsRefusedForAnUntrustedAccountServiceSignature() throws Exception {
        PackageInfo info = new PackageInfo();
        // The package is registered under the account service's own name, so a signature check on
        // that package finds this entry and its single signature.
        info.packageName = NPAM;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = NPAM;
        info.applicationInfo.uid = 10123;
        info.signatures = new Signature[] { new Signature("30820100") };
        shadowOf(mApp.getPackageManager()).installPackage(info);
        // Mapping uid 10123 to the package lets lookups that start from the uid find the package
        // and its signatures.
        shadowOf(mApp.getPackageManager()).setPackagesForUid(10123, NPAM);

        try {
            mApi.initialize(mApp);
            fail();
        } catch (AccountManagerException e) {
            // initialize reports the refusal as an AccountManagerException with this reason code,
            // and does not return normally.
            assertEquals(-2013134718, e.getReasonCode());
        }
        // A refused initialize leaves the API reporting itself as not initialized.
        assertFalse(mApi.isInitialized(true));
    }

    /**
     * NpAccountAPI.initialize runs ServiceInvoker.initialize and then bind, whose
     * APKSignatureValidator refuses (the trusted signatures are empty). This does what bind does
     * once the check has passed: bindService for the account service, here answered by the
     * stand-in.
     */
    private void bindStandInBehindSignatureCheck() throws Exception {
        // The action and the explicit component together name the account service, so the shadow
        // can match the app's bindService call to this intent.
        Intent intent = new Intent(NPAM + ".INpAccountService");
        intent.setComponent(new ComponentName(NPAM, NPAM + ".AccountService"));
        // Robolectric hands the binder from NpAccountStandInService's onBind to any bindService
        // call for this intent.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.setupService(NpAccountStandInService.class).onBind(intent));

        // Reflection reaches the API's private invoker, so the binding made here is the same one
        // that mApi uses.
        ServiceInvoker invoker = (ServiceInvoker) field(NpAccountAPI.class, "mInvoker").get(mApi);
        invoker.initialize(mApp);
        // bindService returns true because the shadow holds a service for the intent, and that
        // result is recorded in mRequestConnecting, the flag the invoker keeps for a pending
        // connection.
        field(ServiceInvoker.class, "mRequestConnecting").setBoolean(invoker,
                mApp.bindService(intent, invoker, Context.BIND_AUTO_CREATE));
        // Robolectric posts onServiceConnected to the main looper, so idling it delivers the
        // connection before isInitialized is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mApi.isInitialized(false));
    }

    /**
     * getDeclaredField sees only fields declared on the given class, not inherited ones, and
     * throws NoSuchFieldException if the name is not there.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
