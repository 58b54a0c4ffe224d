/*
 * Builds the form for the rating server's get action from a list of product IDs and hands it to
 * RatingClient, which posts it with no sign-in and returns one result per ID.
 */
package com.draratro.snei.np.rating;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request for the "get" action: the ratings of products, with no sign-in. The product IDs go
 * in one field, split by commas.
 */
public class ApiGetRating {

    private static final String PRODUCT_IDS = "productids";

    private final RatingClient client;

    public ApiGetRating(RatingClient client) {
        this.client = client;
    }

    /**
     * @param shutdown whether the client's connections are closed afterwards
     * @param productIds the products to rate
     * @return one result for each product ID, in the same order
     */
    public List<RatingResult> execute(boolean shutdown, List<String> productIds)
            throws RatingServerException, RatingClientException {
        // An empty list is refused before any request is made.
        if (productIds == null || productIds.isEmpty()) {
            throw new RatingClientException(RatingClientError.INVALID_ARGUMENT, "no product ID");
        }
        StringBuilder ids = new StringBuilder();
        for (String id : productIds) {
            // A comma inside an ID would split it in two on the server and break the
            // one-line-per-ID pairing; for example the IDs a and b are sent as a,b.
            if (id == null || id.length() == 0 || id.indexOf(',') >= 0) {
                throw new RatingClientException(RatingClientError.INVALID_ARGUMENT, "product ID \"" + id + "\"");
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair(PRODUCT_IDS, ids.toString()));
        // The IDs go along so the answer's lines can be checked against them in order.
        return client.post("get", form, productIds, shutdown);
    }
}
