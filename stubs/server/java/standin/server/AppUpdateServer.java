/*
 * Part of the stand-in servers (stubs/): the store's application update check. It answers the
 * lowest application version it accepts: "0", no update, unless a test sets another.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppUpdateServer implements HttpHandler {

    private volatile String minimumVersion = "0";

    /** Makes every installed version below this one need an update. */
    public void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !StandInServers.form(exchange).containsKey("version")) {
            StandInServers.send(exchange, 400, new byte[0]);
            return;
        }
        StandInServers.send(exchange, 200, minimumVersion.getBytes(StandardCharsets.UTF_8));
    }
}
