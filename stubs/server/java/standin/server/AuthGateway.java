/*
 * Part of the stand-in servers (stubs/): the sign-in gateway. It checks a sign-in ID and password
 * against the catalogue's accounts and answers a ticket (the format TCMLite reads), or an error
 * status with a reason code in hexadecimal. The clock-sync sign-in gets a ticket too, whose issue
 * date is the trusted time.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AuthGateway implements HttpHandler {

    static final String CLOCK_SYNC_USER = "CLOCK_SYNC_USER_PLACEHOLDER";
    static final long TICKET_LIFETIME_MS = 60 * 60 * 1000L;
    static final int REASON_INVALID_ACCOUNT = 0x21;

    private final Catalogue catalogue;

    AuthGateway(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServers.form(exchange);
        if (!"POST".equals(exchange.getRequestMethod())
                || exchange.getRequestHeaders().getFirst("X-NP-Version") == null) {
            StandInServers.send(exchange, 400, new byte[0]);
            return;
        }
        String login = form.getOrDefault("loginid", "");
        Catalogue.Account account = catalogue.accounts.get(login);
        boolean ok = CLOCK_SYNC_USER.equals(login)
                || (account != null && account.password.equals(form.get("password")));
        if (!ok) {
            exchange.getResponseHeaders().set("X-NP-Status", "NG; reason=" + Integer.toHexString(REASON_INVALID_ACCOUNT));
            StandInServers.send(exchange, 200, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("X-NP-Status", "OK");
        StandInServers.send(exchange, 200, ticket(login, System.currentTimeMillis()));
    }

    static byte[] ticket(String subject, long issued) {
        byte[] name = subject.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + 8 + 8 + 2 + name.length)
                .put(new byte[] {'N', 'P', 'T', 1})
                .putLong(issued).putLong(issued + TICKET_LIFETIME_MS)
                .putShort((short) name.length).put(name).array();
    }
}
