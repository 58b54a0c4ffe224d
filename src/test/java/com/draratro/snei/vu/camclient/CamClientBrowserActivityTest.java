/*
 * Drives the account-page activity with one intent per category and reads back, through
 * ShadowPostingWebView, which URL its web view loaded or posted to. LOADED pairs are plain page
 * loads. POSTED pairs are pages that a signed-in user reaches by a form post. The last part
 * switches to a guest and then sends an intent with two categories. The signed-in state from
 * startSignedIn is relied on for every open call until startAsGuest, so the three parts must run
 * in this order.
 */
package com.draratro.snei.vu.camclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.draratro.snei.vu.JobSteps;
import com.draratro.snei.vu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.device.ShadowPostingWebView;

/** Each account page category loads its page, signed-in pages with the credentials; two categories are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class CamClientBrowserActivityTest {

    /**
     * Every expected URL is this prefix plus the second entry of a pair.
     */
    private static final String PAGES = "https://account.ac.playstation.net/cam/";
    /**
     * Each pair is a category name without its CATEGORY_ prefix, followed by the page suffix the
     * activity must load for it.
     */
    private static final String[][] LOADED = {{"CREATE_ACCOUNT", "create-account"},
        {"CREATE_ACCOUNT_WITHOUT_BILLING", "create-account?billing=false"}, {"FORGOT_PASSWORD", "forgot-password"},
        {"UIDSUPPORT_PUT_INFO", "update-id"}, {"LEGAL_TERMS", "legal"}, {"TERMS_OF_SERVICE", "terms-of-service"},
        {"PRIVACY_POLICY", "privacy-policy"}, {"HEALTH_WARNINGS", "health-warnings"}};
    /**
     * Categories whose page is posted to with the credentials, rather than loaded, when the user
     * is signed in.
     */
    private static final String[][] POSTED = {{"ENTER_EDIT_BILLING_INFO", "billing"},
        {"SELECT_PAYMENT_METHOD", "payment-method"}, {"ACCOUNT_MANAGEMENT_HOME", "account"},
        {"REDEMPTION_VOUCHER_CODE", "redeem"}};

    /**
     * Prefixes each name with CATEGORY_, so open("LEGAL_TERMS") adds CATEGORY_LEGAL_TERMS. Passing
     * two names builds the refused case.
     */
    private static Activity open(String... categories) throws Exception {
        Intent intent = new Intent(CamClientBrowserActivity.ACTION_SOLS_SHOW_CAM);
        for (String category : categories) {
            intent.addCategory("CATEGORY_" + category);
        }
        return JobSteps.start(intent);
    }

    /**
     * Reads the shadow of the activity's web view, which keeps both the last loaded URL and the
     * posted URL with its data.
     */
    private static ShadowPostingWebView page(Activity cam) {
        return Shadow.extract((WebView) cam.findViewById(R.id.CAMClient_WebView));
    }

    @Test
    public void eachCategoryLoadsItsPageAndTheSignedInOnesPostTheCredentials() throws Exception {
        JobSteps.startSignedIn(JobSteps.USER, JobSteps.PASSWORD);
        for (String[] loaded : LOADED) {
            // Loaded pages are checked straight after open with no wait, so the load must already
            // have happened when the activity starts.
            assertEquals(PAGES + loaded[1], page(open(loaded[0])).getLastLoadedUrl());
        }
        for (String[] posted : POSTED) {
            ShadowPostingWebView page = page(open(posted[0]));
            // the cookies are cleared first, then the form goes
            JobSteps.waitFor(posted[0], () -> page.getPostedUrl() != null);
            assertEquals(PAGES + posted[1], page.getPostedUrl());
            // The form is URL-encoded, so the at sign of the username appears as %40.
            assertEquals("_username=ada%40example.com&_password=harbour-2012", page.getPostedData());
            // A posted page must not also be loaded, so the last loaded URL stays null.
            assertNull(page.getLastLoadedUrl());
        }

        // a guest's account page goes without credentials; an intent naming two categories is refused
        JobSteps.startAsGuest();
        // A guest gets the same account page through a plain load and with no post.
        ShadowPostingWebView guest = page(open("ACCOUNT_MANAGEMENT_HOME"));
        assertEquals(PAGES + "account", guest.getLastLoadedUrl());
        assertNull(guest.getPostedUrl());
        Activity two = open("LEGAL_TERMS", "PRIVACY_POLICY");
        // A refused intent finishes the activity with RESULT_CANCELED instead of showing any page.
        assertTrue(two.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(two).getResultCode());
    }
}
