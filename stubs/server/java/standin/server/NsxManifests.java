/*
 * Part of the stand-in servers (stubs/): the NSX manifest server. It answers
 * GET /nsx/sec/<key>/c/<spId>/<contentId>.xml with the manifest that NSXManifestParser reads,
 * for the catalogue's countries:
 * - <spId>-GLOBALSETTINGS_<CC>: the global settings (lt-id 128). Its country information, read by
 *   NSXManifestCntryInfoParser, is the further document .../<contentId>/cntryinfo.xml: video is
 *   on sale with rating support; games are not (a closed window, no rating support).
 * - <spId>-STORECONFIG_<CC>: the store configuration (lt-id 135). Its presentation settings, read
 *   by NSXManifestPresentationSettingsParser, are inline (Base64, as the manifest carries data):
 *   the catalogue's top categories, and as excluded ones the categories with nothing in them.
 * - PN.PC.<CC>-PN.PC.VIDEO.<CC>-BASE-Q under spId PN.PC.<CC>: the store top's banners (lt-id 22),
 *   one space for each of the catalogue's banner records, holding its image URL and its target.
 * Every material is valid from a day before the request until a year after it, as the data model
 * checks against the trusted time. Any other path, content id or country gets 404.
 */
package standin.server;

import com.draratro.snei.vu.nsx.NSXManifestDownloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NsxManifests implements HttpHandler {

    /** The access key that the app names in its manifest URLs. */
    static final String KEY = NSXManifestDownloader.ACCESS_KEY;
    static final long DAY_MS = 24 * 60 * 60 * 1000L;
    // lt-ids, space ids and material types as NSXManifestMapper knows them
    static final int LTID_GLOBAL_SETTINGS = 128;
    static final int LTID_STORE_CONFIG = 135;
    static final int LTID_CATEGORY_TOP = 22;
    static final int SPACE_COUNTRY_INFO = 32769;
    static final int TYPE_COUNTRY_INFO = 33;
    static final int SPACE_PRESENTATION_SETTINGS = 309;
    static final int TYPE_PRESENTATION_SETTINGS = 131;
    static final int TYPE_PNG = 13;
    static final int TYPE_JPG = 14;

    private static final Pattern PATH = Pattern.compile(
            "/nsx/sec/([^/]+)/c/([^/-]+)/(\\2-(GLOBALSETTINGS|STORECONFIG)_([A-Z]{2}))(\\.xml|/cntryinfo\\.xml)");
    private static final Pattern BANNERS = Pattern.compile(
            "/nsx/sec/([^/]+)/c/PN\\.PC\\.([A-Z]{2})/PN\\.PC\\.\\2-PN\\.PC\\.VIDEO\\.\\2-BASE-Q\\.xml");

    private final Catalogue catalogue;

    NsxManifests(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher banners = BANNERS.matcher(exchange.getRequestURI().getPath());
        if ("GET".equals(exchange.getRequestMethod()) && banners.matches() && KEY.equals(banners.group(1))
                && catalogue.countries.containsKey(banners.group(2))) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            StandInServers.send(exchange, 200, banners(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !m.matches() || !KEY.equals(m.group(1))
                || !catalogue.countries.containsKey(m.group(5))) {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        boolean global = "GLOBALSETTINGS".equals(m.group(4));
        boolean countryInfo = !".xml".equals(m.group(6));
        if (countryInfo && !global) {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        long now = System.currentTimeMillis();
        String xml;
        if (countryInfo) {
            xml = countryInfo(now);
        } else if (global) {
            String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/nsx/sec/" + KEY + "/c/"
                    + m.group(2) + "/" + m.group(3) + "/cntryinfo.xml";
            xml = globalSettings(now, url);
        } else {
            xml = storeConfig(now);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        StandInServers.send(exchange, 200, xml.getBytes(StandardCharsets.UTF_8));
    }

    private String globalSettings(long now, String countryInfoUrl) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<nsx ver=\"1.0\" rev=\"1\" lt-id=\"" + LTID_GLOBAL_SETTINGS + "\">\n"
                + space(SPACE_COUNTRY_INFO, material(1, now, "<url type=\"" + TYPE_COUNTRY_INFO + "\">"
                        + escape(countryInfoUrl) + "</url>"))
                + "</nsx>\n";
    }

    private String countryInfo(long now) {
        String open = time(now - DAY_MS);
        String close = time(now + 365 * DAY_MS);
        String never = time(0);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<cntryinfo video_available_from=\"" + open + "\" video_available_until=\"" + close + "\""
                + " video_rating=\"true\" lagan_video_available=\"true\""
                + " game_available_from=\"" + never + "\" game_available_until=\"" + never + "\""
                + " game_rating=\"false\"/>\n";
    }

    private String storeConfig(long now) {
        StringBuilder settings = new StringBuilder("<store><element name=\"top-categories\" type=\"list\">");
        for (Catalogue.Category c : catalogue.categories.values()) {
            if (c.top) {
                settings.append("<panel category=\"").append(escape(c.id)).append("\"/>");
            }
        }
        settings.append("</element><element name=\"exclude-categories\" type=\"list\">");
        for (Catalogue.Category c : catalogue.categories.values()) {
            if (c.children.isEmpty() && c.products.isEmpty()) {
                settings.append("<panel category=\"").append(escape(c.id)).append("\"/>");
            }
        }
        settings.append("</element></store>");

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<nsx ver=\"1.0\" rev=\"1\" lt-id=\"").append(LTID_STORE_CONFIG).append("\">\n")
                .append(space(SPACE_PRESENTATION_SETTINGS, material(1, now, "<data name=\"store.xml\" type=\""
                        + TYPE_PRESENTATION_SETTINGS + "\">" + Base64.getEncoder().encodeToString(
                                settings.toString().getBytes(StandardCharsets.UTF_8)) + "</data>")));
        return xml.append("</nsx>\n").toString();
    }

    private String banners(long now) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<nsx ver=\"1.0\" rev=\"1\" lt-id=\"").append(LTID_CATEGORY_TOP).append("\">\n");
        int id = 0;
        for (Catalogue.Banner b : catalogue.banners) {
            xml.append(space(b.spaceId, material(++id, now, "<url type=\"" + (b.imageUrl.endsWith(".jpg") ? TYPE_JPG : TYPE_PNG)
                    + "\">" + escape(b.imageUrl) + "</url><target type=\"" + b.targetType + "\">" + escape(b.targetId)
                    + "</target>")));
        }
        return xml.append("</nsx>\n").toString();
    }

    private static String space(int id, String materials) {
        return "<spc id=\"" + id + "\" rep=\"1\" multi=\"o\">" + materials + "</spc>\n";
    }

    private static String material(int id, long now, String body) {
        return "<mtrl id=\"" + id + "\" from=\"" + time(now - DAY_MS) + "\" until=\"" + time(now + 365 * DAY_MS)
                + "\" lastm=\"" + time(now - DAY_MS) + "\">" + body + "</mtrl>";
    }

    /** RFC 3339 in UTC, as SolsTimeUtils.parse3339 reads it. */
    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
