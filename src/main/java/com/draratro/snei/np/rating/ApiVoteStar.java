/*
 * Sends one vote for a product to the rating server's vote action. Before each vote it has the
 * sign-in gateway set by RatingClient.setParamToVote fetch a ticket. It then posts the product ID,
 * score, device ID and that ticket in hex through RatingClient.post and returns the single result.
 * Gateway connection failures become RatingClientException, while the gateway's other errors pass
 * through unchanged.
 */
package com.draratro.snei.np.rating;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.playstation.np.tcm.UnsupportedVersionException;
import net.playstation.np.ticket.BrokenTicketException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.draratro.snei.np.gateway.AuthGatewayAPI;
import com.draratro.snei.np.gateway.AuthGatewayException;
import com.draratro.snei.np.gateway.GatewayServerException;
import com.draratro.snei.np.gateway.HttpResponseException;

/**
 * Request for the "vote" action: one voter's stars for a product. The voter is named by a ticket
 * that the sign-in gateway set with {@link RatingClient#setParamToVote} issues for each vote; it
 * goes in hexadecimal. The server decides which scores are in bounds.
 */
public class ApiVoteStar {

    private static final String PRODUCT_ID = "productid";
    private static final String SCORE = "score";
    private static final String DEVICE_ID = "deviceid";
    private static final String TICKET = "ticket";

    private final RatingClient client;

    public ApiVoteStar(RatingClient client) {
        this.client = client;
    }

    /**
     * @param shutdown whether the client's connections are closed afterwards
     * @param productId the product voted for
     * @param score the stars given
     * @return the product's rating with this vote counted
     * @throws BrokenTicketException the gateway's ticket cannot be read
     * @throws UnsupportedVersionException the gateway's ticket is of a version not read here
     * @throws HttpResponseException the gateway answered an HTTP error
     * @throws GatewayServerException the gateway refused the sign-in
     */
    public RatingResult execute(boolean shutdown, String productId, int score)
            throws BrokenTicketException, UnsupportedVersionException, HttpResponseException,
            GatewayServerException, RatingServerException, RatingClientException {
        AuthGatewayAPI auth = client.getAuthGateway();
        String deviceId = client.getDeviceId();
        // Both values come from setParamToVote; without them no ticket or device ID could be sent.
        if (auth == null || deviceId == null || deviceId.length() == 0) {
            throw new RatingClientException(RatingClientError.NOT_INITIALIZED, "no gateway or device ID");
        }
        if (productId == null || productId.length() == 0) {
            throw new RatingClientException(RatingClientError.INVALID_ARGUMENT, "no product ID");
        }
        try {
            // Runs anew for every vote, before the form is built, so the ticket sent below is the
            // one this call obtained.
            auth.execute();
        } catch (AuthGatewayException e) {
            throw new RatingClientException(RatingClientError.NETWORK_CONNECTION, e);
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair(PRODUCT_ID, productId));
        form.add(new BasicNameValuePair(SCORE, Integer.toString(score)));
        form.add(new BasicNameValuePair(DEVICE_ID, deviceId));
        form.add(new BasicNameValuePair(TICKET, hex(auth.getTicket().getBinary())));
        // A one-element ID list makes the client demand exactly one answer line for this product,
        // so get(0) always has an element to return.
        return client.post("vote", form, Collections.singletonList(productId), shutdown).get(0);
    }

    /**
     * Writes two lowercase hex digits per byte, high half first. The masks drop the sign extension
     * of negative bytes, so byte -91 (0xA5) gives a then 5, "a5". An empty array gives an empty
     * string.
     */
    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
