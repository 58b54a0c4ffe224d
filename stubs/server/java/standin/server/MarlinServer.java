/*
 * Part of the stand-in servers (stubs/): the Marlin licence/registration server, which refuses
 * every request. Under /ws/services/ it is also the action-token server (MDS), whose refusal the
 * app reads from the header X-Mln-ATAcq-Status ("NG; reason=22", not ordered); any other path is
 * the licence server, which answers a refusal body {"result":"refused","reason":...} that the
 * stand-in Marlin device reads.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class MarlinServer implements HttpHandler {

    /** Where the stand-in licence server answers; a test's action token names it. */
    public static final String LICENCE_URL = "https://mds.np.ac.playstation.net/ws/marlin/bb";

    /** Requests refused so far. */
    public final AtomicInteger refused = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The request body is read and dropped without being looked at, so every request is
        // refused whatever it asks for, unlike a working Marlin licence or action-token server,
        // which answers a valid request with what it asked for.
        exchange.getRequestBody().readAllBytes();
        refused.incrementAndGet();
        if (exchange.getRequestURI().getPath().startsWith("/ws/services/")) {
            exchange.getResponseHeaders().add("X-Mln-ATAcq-Status", "NG; reason=22");
            StandInServers.send(exchange, 200, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        StandInServers.send(exchange, 200, "{\"result\":\"refused\",\"reason\":\"the stand-in licence server grants nothing\"}"
                .getBytes(StandardCharsets.UTF_8));
    }
}
