/*
 * Reads and casts star ratings through RatingClient against the rating server that StandInServers
 * starts before each test. Votes need sign-in parameters set on the client first. Reads need none,
 * and every product named in a read must be known to the server.
 */
package com.draratro.snei.np.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.draratro.snei.np.gateway.AuthGatewayAPI;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServers;

/** Reading and casting star ratings over HTTPS to the stand-in rating server. */
public class RatingClientTest {

    /**
     * A new client for each test keeps vote parameters set in one test out of the others.
     */
    private RatingClient client;

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        client = new RatingClient("np", 1, false, 90000, 90000);
    }

    @Test
    public void votesShowInTheNextRead() throws Exception {
        List<RatingResult> before = new ApiGetRating(client).execute(false, Arrays.asList("MV0003", "TV0001"));
        // The test relies on the first product having no votes yet; the other tests in this class
        // never cast an accepted vote.
        assertEquals(0, before.get(0).totalCount);

        // signIn only configures an AuthGatewayAPI; it is handed unexecuted to setParamToVote
        // along with a console id.
        client.setParamToVote(signIn("ada@example.com", "harbour-2012"), "console-1");
        // The score comes back as a string with one decimal place, so a single vote of 4 reads
        // "4.0".
        assertEquals("4.0", new ApiVoteStar(client).execute(false, "MV0003", 4).score);
        client.setParamToVote(signIn("kit@example.com", "orchard-2012"), "console-2");
        new ApiVoteStar(client).execute(false, "MV0003", 5);

        List<RatingResult> after = new ApiGetRating(client).execute(false, Arrays.asList("MV0003", "TV0001"));
        // Two votes from different accounts average out as (4 + 5) / 2 = 4.5, and the score is
        // again a one-decimal string.
        assertEquals("4.5", after.get(0).score);
        assertEquals(2, after.get(0).totalCount);
        // The second product in the same read received no votes, so its count stays 0.
        assertEquals(0, after.get(1).totalCount);
    }

    @Test
    public void unknownProductIsRefusedByTheServer() throws Exception {
        try {
            // A single unknown id refuses the whole request, even though the other id is valid.
            new ApiGetRating(client).execute(false, Arrays.asList("MV0001", "NO-SUCH-PRODUCT"));
            fail();
        } catch (RatingServerException e) {
            assertEquals(RatingServerResponseCode.NP_FSR_INVALID_TARGET_STRING.getCode(), e.getCode());
        }
    }

    @Test
    public void voteWithoutSignInIsRefusedBeforeAnyRequest() throws Exception {
        try {
            new ApiVoteStar(client).execute(false, "MV0001", 3);
            fail();
        } catch (RatingClientException e) {
            // The refusal comes from the client as NOT_INITIALIZED, because no vote parameters
            // were set on this fresh client.
            assertEquals(RatingClientError.NOT_INITIALIZED, e.getError());
        }
    }

    /**
     * The same sign-in fields are used for every account; only the id and password differ.
     */
    private static AuthGatewayAPI signIn(String signInId, String password) throws Exception {
        AuthGatewayAPI auth = new AuthGatewayAPI("np", 90000, 90000, "en", "4.0");
        auth.setParams(signInId, password, "console-1", "service-1", "urn:service-entity:mobilevideo");
        return auth;
    }
}
