/*
 * Signs a user in, adds a rental to that user's purchases, binds VUService as a permitted client
 * and fetches its IAbsMgr. It asks for the rental's stream parameters and then its licence, each
 * through JobSteps.offMain, away from the main thread. It checks the AbsServiceInfo fields of both
 * answers, and tearDown removes the rental again.
 */
package com.draratro.snei.vu.vuplugin.absmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.VUError;
import com.draratro.snei.vu.vuplugin.coreservice.VUCoreService;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Catalogue;
import standin.server.NativeTlv;
import standin.server.StandInServers;

/** The stream manager that VUService hands a test-signed client, for a rental the account owns. */
@RunWith(RobolectricTestRunner.class)
public class AbsMgrTest {

    private StandInServers mServers;

    private Catalogue.Sku mRental;

    @After
    public void tearDown() {
        // Undoes the purchase made in the test, so the user's purchases are as before.
        mServers.store.purchases(JobSteps.USER).remove(mRental);
    }

    @Test
    public void streamParametersOfAnOwnedRentalAndARefusedLicence() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        mServers = StandInServers.start();
        mRental = mServers.catalogue.skus.get("MV0001-RENT");
        mServers.store.purchases(JobSteps.USER).add(mRental);
        JobSteps.readyToDownload();
        JobSteps.callAsTestSignedClient();
        JobSteps.bindable(MarlinDrmLicenseService.class, VUCoreService.class);
        // The manager comes from the bound VUService rather than from a binding of its own.
        IAbsMgr abs = IAbsMgr.Stub.asInterface(
                IVUService.Stub.asInterface(JobSteps.bind(JobSteps.vuService())).getAbsMgrInterface());

        AbsServiceInfo info = JobSteps.offMain("stream parameters", () -> abs.getParameters(mRental.streamContentId));
        assertEquals(VUError.SUCCESS.code(), info.getErrorCode());
        assertEquals(200, info.getHttpStatus());
        // The MPD URL must be the rental's stream URL as NativeTlv builds it.
        assertEquals(NativeTlv.streamUrl(mRental), info.getMpdUrl());
        assertTrue(info.getAllowPlay());
        assertTrue(info.getBeaconUrl().startsWith("https://store.example/kamaji/api/somc/00_09_000/"));
        // Only the length of the hashed account id is checked: 64 characters.
        assertEquals(64, info.getHashedAccountId().length());

        // The action-token server refuses the device's registration that the licence needs.
        AbsServiceInfo licence = JobSteps.offMain("licence", () -> abs.downloadLicense(mRental.streamContentId));
        // The refusal comes back as ERROR_NETWORK_CONNECTION even though the HTTP status is 200.
        // The licence download also carries its own error code, 22.
        assertEquals(VUError.ERROR_NETWORK_CONNECTION.code(), licence.getErrorCode());
        assertEquals(200, licence.getHttpStatus());
        assertEquals(22, licence.getLicenseDownloadMDSErrorCode());
    }
}
