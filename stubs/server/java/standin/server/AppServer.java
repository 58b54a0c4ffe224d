/*
 * Part of the stand-in servers (stubs/): the application server that the plug-in's
 * GetAbsServiceInfoTask asks for stream parameters, under /kamaji/api/somc/00_09_000 of each host
 * the task names (stubs/hosts points them here). Both calls are url-encoded form POSTs answered
 * with JSON {"header":{"status_code":...},"data":{...}}:
 * - /user/session (ticket: an auth stand-in ticket in Base64, duid): an unexpired ticket of a
 *   catalogue account opens a session (cookie KMJSESSION) and answers the account's hashed id
 *   (SHA-256 of the account id and the duid, in hex); any other ticket gets status 0x0101.
 * - /user/video/stream (drmType, contentId, deviceId): without a session (or from another device)
 *   400, which makes the app open a new one. The content id of a catalogue SKU's MPEG-DASH stream
 *   answers the stream's MPD URL, a heartbeat URL and token on this server, allowPlay (whether
 *   the session's account has bought the SKU) and position 0; any other content id gets status
 *   0x0201.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer implements HttpHandler {

    static final String PATH = "/kamaji/api/somc/00_09_000";
    static final String COOKIE = "KMJSESSION";

    private static class Session {
        Catalogue.Account account;
        String duid;
    }

    private final Catalogue catalogue;
    private final NativeStore store;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    AppServer(Catalogue catalogue, NativeStore store) {
        this.catalogue = catalogue;
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServers.form(exchange);
        String path = exchange.getRequestURI().getPath();
        String json;
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServers.send(exchange, 405, new byte[0]);
            return;
        } else if (path.equals(PATH + "/user/session")) {
            Session session = new Session();
            session.account = account(form.get("ticket"));
            session.duid = form.get("duid");
            if (session.account == null || session.duid == null || session.duid.isEmpty()) {
                json = answer("0x0101", null);
            } else {
                String id = UUID.randomUUID().toString();
                sessions.put(id, session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=" + PATH);
                json = answer("0x0000", "\"accountId\":\"" + hash(session.account.accountId + ":" + session.duid) + "\"");
            }
        } else if (path.equals(PATH + "/user/video/stream")) {
            Session session = sessions.get(cookie(exchange));
            if (session == null || !session.duid.equals(form.get("deviceId"))) {
                StandInServers.send(exchange, 400, new byte[0]);
                return;
            }
            json = stream(exchange, session, form.get("contentId"));
        } else {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StandInServers.send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private String stream(HttpExchange exchange, Session session, String contentId) {
        for (Catalogue.Sku sku : catalogue.skus.values()) {
            if (contentId != null && contentId.equals(sku.streamContentId)) {
                boolean bought = store.purchases(session.account.signInId).contains(sku);
                String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
                return answer("0x0000", "\"contentUrl\":\"" + NativeTlv.streamUrl(sku) + "\","
                        + "\"heartbeatServerUrl\":\"" + base + "/user/video/heartbeat\","
                        + "\"token\":\"" + hash(session.account.accountId + ":" + sku.id) + "\","
                        + "\"allowPlay\":" + bought + ",\"position\":0");
            }
        }
        return answer("0x0201", null);
    }

    /** The account that an unexpired auth stand-in ticket (see AuthGateway.ticket) names, or null. */
    private Catalogue.Account account(String base64) {
        try {
            ByteBuffer ticket = ByteBuffer.wrap(Base64.getDecoder().decode(base64 == null ? "" : base64));
            if (ticket.getInt() != ('N' << 24 | 'P' << 16 | 'T' << 8 | 1)) {
                return null;
            }
            ticket.getLong();
            long notOnOrAfter = ticket.getLong();
            byte[] subject = new byte[ticket.getShort() & 0xFFFF];
            ticket.get(subject);
            return System.currentTimeMillis() < notOnOrAfter
                    ? catalogue.accounts.get(new String(subject, StandardCharsets.UTF_8)) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String cookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains(COOKIE + "=")) {
            return "";
        }
        return cookie.substring(cookie.indexOf(COOKIE + "=") + COOKIE.length() + 1).split(";")[0].trim();
    }

    private static String answer(String status, String data) {
        return "{\"header\":{\"status_code\":\"" + status + "\"}" + (data == null ? "" : ",\"data\":{" + data + "}") + "}";
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
