/*
 * Part of the stand-in servers (stubs/): the rating server. It keeps the votes it gets, one per
 * product and voter (a later vote replaces an earlier one), and answers each product's average and
 * vote count from them, in the format RatingClient reads. A vote names its voter by a ticket of the
 * auth stand-in (the format TCMLite reads), which must be unexpired and name a catalogue account.
 * Errors get the status "NG; reason=<hex>" with a RatingServerResponseCode.
 */
package standin.server;

import com.draratro.snei.np.rating.RatingServerResponseCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RatingServer implements HttpHandler {

    static final int MIN_SCORE = 1;
    static final int MAX_SCORE = 5;

    /** An error answer. */
    static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final RatingServerResponseCode code;

        Refusal(RatingServerResponseCode code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final Catalogue catalogue;
    /** Product ID to voter (sign-in ID) to score. */
    private final Map<String, Map<String, Integer>> votes = new ConcurrentHashMap<>();

    RatingServer(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** The score the account gave the product, or null. */
    public Integer vote(String productId, String signInId) {
        return votes.getOrDefault(productId, Map.of()).get(signInId);
    }

    /** Forgets the account's vote on the product, for a test that leaves the server as it found it. */
    public void removeVote(String productId, String signInId) {
        votes.getOrDefault(productId, new ConcurrentHashMap<>()).remove(signInId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServers.form(exchange);
        String action = exchange.getRequestURI().getPath().substring("/np/rating/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || !(action.equals("get") || action.equals("vote"))) {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        StringBuilder body = new StringBuilder();
        try {
            if (!form.getOrDefault("region", "").matches("-?\\d+")) {
                throw new Refusal(RatingServerResponseCode.NP_BAD_REQUEST);
            }
            if (action.equals("get")) {
                String ids = form.getOrDefault("productids", "");
                if (ids.isEmpty()) {
                    throw new Refusal(RatingServerResponseCode.NP_BAD_REQUEST);
                }
                for (String id : ids.split(",", -1)) {
                    line(body, product(id));
                }
            } else {
                String voter = voter(form.get("ticket"));
                String id = product(form.get("productid"));
                if (form.getOrDefault("deviceid", "").isEmpty()
                        || !form.getOrDefault("score", "").matches("-?\\d{1,9}")) {
                    throw new Refusal(RatingServerResponseCode.NP_BAD_REQUEST);
                }
                int score = Integer.parseInt(form.get("score"));
                if (score < MIN_SCORE || score > MAX_SCORE) {
                    throw new Refusal(RatingServerResponseCode.NP_FSR_RATING_OUT_OF_BOUNDS);
                }
                votes.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(voter, score);
                line(body, id);
            }
        } catch (Refusal r) {
            exchange.getResponseHeaders().set("X-NP-Status", "NG; reason=" + Integer.toHexString(r.code.getCode()));
            StandInServers.send(exchange, 200, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("X-NP-Status", "OK");
        StandInServers.send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String product(String id) throws Refusal {
        if (id == null || id.isEmpty()) {
            throw new Refusal(RatingServerResponseCode.NP_BAD_REQUEST);
        }
        if (!catalogue.products.containsKey(id)) {
            throw new Refusal(RatingServerResponseCode.NP_FSR_INVALID_TARGET_STRING);
        }
        return id;
    }

    /** productId, average to one decimal (0.0 with no votes) and vote count, tab-separated. */
    private void line(StringBuilder body, String id) {
        Map<String, Integer> scores = votes.getOrDefault(id, Map.of());
        double sum = 0;
        int count = 0;
        for (int score : scores.values()) {
            sum += score;
            count++;
        }
        body.append(id).append('\t')
                .append(String.format(Locale.ROOT, "%.1f", count == 0 ? 0.0 : sum / count)).append('\t')
                .append(count).append('\n');
    }

    /** The sign-in ID a ticket in hexadecimal names (see AuthGateway.ticket). */
    private String voter(String hex) throws Refusal {
        ByteBuffer ticket;
        try {
            ticket = ByteBuffer.wrap(HexFormat.of().parseHex(hex == null ? "" : hex));
            byte[] magic = new byte[4];
            ticket.get(magic);
            if (magic[0] != 'N' || magic[1] != 'P' || magic[2] != 'T' || magic[3] != 1) {
                throw new Refusal(RatingServerResponseCode.NP_INVALID_TICKET);
            }
            ticket.getLong();
            long notOnOrAfter = ticket.getLong();
            byte[] subject = new byte[ticket.getShort() & 0xFFFF];
            ticket.get(subject);
            if (ticket.hasRemaining()) {
                throw new Refusal(RatingServerResponseCode.NP_INVALID_TICKET);
            }
            if (System.currentTimeMillis() >= notOnOrAfter) {
                throw new Refusal(RatingServerResponseCode.NP_EXPIRED_TICKET);
            }
            String signInId = new String(subject, StandardCharsets.UTF_8);
            if (!catalogue.accounts.containsKey(signInId)) {
                throw new Refusal(RatingServerResponseCode.NP_INVALID_JID);
            }
            return signInId;
        } catch (IllegalArgumentException | BufferUnderflowException e) {
            throw new Refusal(RatingServerResponseCode.NP_INVALID_TICKET);
        }
    }
}
