/*
 * Drives NativeClientAPI calls over HTTPS against the store that StandInServers runs, trusting the
 * certificates in the app's BKS asset. The tests browse as a guest and check that a purchase is
 * refused until the wallet is funded. They also check that each kind of failure reaches the caller
 * as its own exception type: a server status, an input error, an undefined status or an HTTP
 * error. Every test builds a fresh client in setUp, and the calls within a test share that
 * client's session.
 */
package com.draratro.snei.np.nativeclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetDrmContentInfo;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.InputFieldId;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.StatusCode;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServers;

/** The native store API over HTTPS to the stand-in store, trusting the app's shipped trust store. */
public class NativeClientAPITest {

    /**
     * The servers are kept so tests can reach the store directly to fund a wallet or to inject a
     * response status.
     */
    private StandInServers servers;
    private NativeClient client;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        // A BKS store needs the BouncyCastle provider, and it is read from a path relative to the
        // working directory, so the tests must run from the module root.
        KeyStore trust = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        try (InputStream in = new FileInputStream("src/main/assets/certs.bks")) {
            trust.load(in, null);
        }
        // A new client for each test keeps a session created or deleted in one test from affecting
        // another.
        client = new NativeClient("store.np.ac.playstation.net", 443, NativeClient.ApiType.STORE,
                NativeClient.PlatformType.XPERIA, 90000, 90000, trust, "en, ch");
    }

    @Test
    public void guestBrowsesACategoryAndAProduct() throws Exception {
        AccountInfoTLV account = (AccountInfoTLV) NativeClientAPI.createGuestSession(client, "16", "US", "en",
                "1990", "1", "1", "console-1").getParser().getInstance(Tag.ACCOUNT_INFO_TLV);
        // A guest session carries no real account, and the account id it reports is -1.
        assertEquals(-1, account.getAccountId());
        // The country code is compared in lower case, so the test does not depend on the case that
        // the server returns.
        assertEquals("us", account.getCountryCode().toLowerCase());

        GetCategoryContents contents = NativeClientAPI.getCategoryContents(client, "MOVIES", "0", "15", "2", null);
        CategoryInfoTLV category = (CategoryInfoTLV) contents.getParser().getInstance(Tag.CATEGORY_INFO_TLV);
        assertEquals("Movies", category.getCategoryNameTLV().getValue());
        RangeTLV range = (RangeTLV) contents.getParser().getInstance(Tag.RANGE);
        // The range header's total count is checked here, not the size of the returned element
        // list.
        assertEquals(2, range.getTotalCountOfResult());
        assertEquals("ACTION", ((ContentInfoTLV) range.getTlvList().get(0)).getCategoryThinInfo().getCategoryId());

        ProductInfoTLV product = (ProductInfoTLV) NativeClientAPI.getProductInfo(client, "MV0001", "2", null)
                .getParser().getInstance(Tag.PRODUCT_INFO_TLV);
        VideoProductInfoTLV video = product.getVideoProductInfo();
        assertEquals("MV0001", video.getProductId());
        assertEquals("Harbour Run", video.getProductName().getValue());
        assertEquals(2, video.getVideoSkuInfoTLVList().getCountOfElements());
    }

    @Test
    public void purchaseIsRefusedUnpaidUntilTheWalletHoldsTheMoney() throws Exception {
        // Cart and purchase calls need a signed-in session, not a guest one.
        NativeClientAPI.createSession(client, "16", "ada@example.com", "harbour-2012", "console-1",
                NativeClient.ServiceEntity.MOBILE_VIDEO.getUrn());
        // The item is added only once, yet the second purchase succeeds, so the refused purchase
        // leaves the cart intact.
        NativeClientAPI.addCartItem(client, "MV0001-BUY", "2", null);
        try {
            NativeClientAPI.purchase(client, "harbour-2012", "true", "", "false");
            fail();
        } catch (NativeServerException e) {
            assertEquals(NativeServerSpec.INSUFFICIENT_FUNDS.getCode(), e.getCode());
        }
        // Funding the wallet in the store is the only change between the refused purchase and the
        // successful one.
        servers.store.setWalletBalance("ada@example.com", 5000);
        NativeClientAPI.purchase(client, "harbour-2012", "true", "", "false");
        GetDrmContentInfo owned = NativeClientAPI.getDrmContentInfo(client, null, null, null, "0", "15", "2", null);
        // After the purchase the owned-content range counts exactly one item.
        assertEquals(1, ((RangeTLV) owned.getParser().getInstance(Tag.RANGE)).getTotalCountOfResult());
    }

    @Test
    public void errorsReachTheCallerAsTheirExceptions() throws Exception {
        NativeClientAPI.createGuestSession(client, "16", "US", "en", "1990", "1", "1", "console-1");
        // The session is deleted first, so the next call shows how a request on a session the
        // server no longer knows is reported.
        NativeClientAPI.deleteSession(client);
        try {
            NativeClientAPI.getProductInfo(client, "MV0001", "2", null);
            fail("session deleted");
        } catch (NativeServerException e) {
            assertEquals(NativeServerSpec.SESSION_EXPIRED.getCode(), e.getCode());
        }
        try {
            // A year of birth that is not a number is reported as exactly one error code for the
            // year-of-birth field.
            NativeClientAPI.createGuestSession(client, "16", "US", "en", "19x0", "1", "1", "console-1");
            fail("bad year of birth");
        } catch (NativeInputException e) {
            assertEquals(1, e.getErrorCode(InputFieldId.ACCOUNT_YOB).size());
        }
        // A new guest session is needed because the earlier one was deleted.
        NativeClientAPI.createGuestSession(client, "16", "US", "en", "1990", "1", "1", "console-1");
        try {
            NativeClientAPI.getProductInfo(client, "NOPE", "2", null);
            fail("unknown product");
        } catch (NativeServerException e) {
            assertEquals(NativeServerSpec.NO_SUCH_PRODUCT.getCode(), e.getCode());
        }
        // 0x7A is 122 in decimal, which is the form the exception message is expected to carry; it
        // is a status that the client maps to no defined server error.
        servers.store.injectStatus(0x7A);
        try {
            NativeClientAPI.getProductInfo(client, "MV0001", "2", null);
            fail("unknown status");
        } catch (UndefinedServerException e) {
            assertTrue(e.getMessage().contains("122"));
        }
        try {
            // The store does not serve this action, so the HTTP 404 surfaces as
            // StatusCode.NOT_FOUND, not as a store status.
            NativeClientAPI.getName(client);
            fail("an action the store does not serve");
        } catch (HttpResponseException e) {
            assertEquals(StatusCode.NOT_FOUND, e.getReasonCode());
            assertEquals(404, e.getReasonCode().getCode());
        }
    }

    /**
     * The timeout makes the test fail, instead of blocking, if a call after the two refusals never
     * returns.
     */
    @Test(timeout = 60000)
    public void theClientStillServesAfterTheStoreRefusedItTwice() throws Exception {
        NativeClientAPI.createGuestSession(client, "16", "US", "en", "1990", "1", "1", "console-1");
        for (int i = 0; i < 2; i++) {
            try {
                NativeClientAPI.getName(client);
                fail("an action the store does not serve");
            } catch (HttpResponseException e) {
                assertEquals(StatusCode.NOT_FOUND, e.getReasonCode());
            }
        }
        // A normal product read after two 404s shows that the client still completes requests.
        ProductInfoTLV product = (ProductInfoTLV) NativeClientAPI.getProductInfo(client, "MV0001", "2", null)
                .getParser().getInstance(Tag.PRODUCT_INFO_TLV);
        assertEquals("MV0001", product.getVideoProductInfo().getProductId());
    }
}
