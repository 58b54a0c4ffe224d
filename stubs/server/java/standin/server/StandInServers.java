/*
 * The stand-in servers (stubs/): one HTTPS server on this machine's port 443 that answers for the
 * hosts the app names (stubs/hosts maps them here), with the certificate that the app's trust
 * store src/main/assets/certs.bks holds, and a plain HTTP server on port 80 for the CDN, whose geo
 * filter the app asks over http. The tests and the start command run them in their JVM.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static StandInServers running;

    public final Catalogue catalogue;
    public final NativeStore store;
    public final AuthGateway auth;
    public final RatingServer rating;
    public final VideoCdn cdn;
    public final AppUpdateServer appUpdate;
    public final NsxManifests nsx;
    public final MarlinServer marlin = new MarlinServer();
    public final AppServer appServer;
    private final HttpsServer server;

    private StandInServers(Path stubs) throws Exception {
        catalogue = Catalogue.load(stubs.resolve("server/catalogue.txt"));
        store = new NativeStore(catalogue);
        auth = new AuthGateway(catalogue);
        rating = new RatingServer(catalogue);
        cdn = new VideoCdn(catalogue);
        appUpdate = new AppUpdateServer();
        nsx = new NsxManifests(catalogue);
        appServer = new AppServer(catalogue, store);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stubs.resolve("certs/server.p12"))) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/native/", store);
        server.createContext("/np/auth", auth);
        server.createContext("/np/rating/", rating);
        server.createContext("/cdn/video/", cdn);
        server.createContext("/appupdate/check", appUpdate);
        server.createContext("/nsx/sec/", nsx);
        server.createContext("/ws/", marlin);
        server.createContext(AppServer.PATH + "/", appServer);
        server.start();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        plain.createContext("/cdn/video/", cdn);
        plain.start();
    }

    /**
     * Starts the servers once for this JVM, from the stubs folder of the working directory.
     */
    public static synchronized StandInServers start() throws Exception {
        if (running == null) {
            running = new StandInServers(Paths.get("stubs"));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers listening on 127.0.0.1:443 and :80");
    }

    /** Reads an url-encoded form body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
