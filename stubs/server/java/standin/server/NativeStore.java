/*
 * Part of the stand-in servers (stubs/): the native store API. It keeps sessions by cookie as the
 * client's HTTP client carries them, answers each action from the catalogue in the response
 * format that APIBase reads (status byte, length, TLVs) and keeps each account's cart, wallet,
 * wallet options and purchases. Billing answers unpaid: wallets start empty and only a test's
 * call to setWalletBalance fills one.
 */
package standin.server;

import static standin.server.NativeTlv.list;
import static standin.server.NativeTlv.range;
import static standin.server.NativeTlv.str;
import static standin.server.NativeTlv.u32tlv;

import com.draratro.snei.np.nativeclient.exception.InputErrorReason;
import com.draratro.snei.np.nativeclient.exception.InputFieldId;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Year;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeStore implements HttpHandler {

    static final String COOKIE = "NSSESSION";
    static final int PROTOCOL_VERSION = 16;
    static final long SUB_ACCOUNT_SPENDING_LIMIT = 1000;
    static final int TAX_PERCENT = 8;

    /** An answer that is not OK: a status and the TLVs that go with it. */
    static class Answer extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final byte[][] tlvs;

        Answer(NativeServerSpec spec, byte[]... tlvs) {
            this(spec.getCode(), tlvs);
        }

        Answer(int status, byte[]... tlvs) {
            super(null, null, false, false);
            this.status = status;
            this.tlvs = tlvs;
        }
    }

    static class Session {
        Catalogue.Account account;
        String country, language;
        long age;
        final List<Catalogue.Sku> cart = new ArrayList<>();
    }

    /** What the store keeps of an account across sessions. */
    static class Wallet {
        long balance;
        boolean requirePassword = true;
        boolean autoDeposit;
        final List<Catalogue.Sku> purchases = new CopyOnWriteArrayList<>();
    }

    private final Catalogue catalogue;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Wallet> wallets = new ConcurrentHashMap<>();
    /** The event log entries the app posted, each as its form fields. */
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    private volatile Integer injectedStatus;

    NativeStore(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** Fills an account's wallet, for a test that needs a paid purchase. */
    public void setWalletBalance(String signInId, long cents) {
        wallet(catalogue.accounts.get(signInId)).balance = cents;
    }

    /** Forgets what the store keeps of an account (wallet, its options, purchases), for a test that starts afresh. */
    public void resetAccount(String signInId) {
        wallets.remove(catalogue.accounts.get(signInId).accountId);
    }

    public List<Catalogue.Sku> purchases(String signInId) {
        return wallet(catalogue.accounts.get(signInId)).purchases;
    }

    /** Makes the next answer carry this status byte, for a test of a status the client does not know. */
    public void injectStatus(int status) {
        injectedStatus = status;
    }

    private Wallet wallet(Catalogue.Account account) {
        return wallets.computeIfAbsent(account.accountId, id -> new Wallet());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StandInServers.form(exchange);
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Session session = null;
        if (cookie != null && cookie.contains(COOKIE + "=")) {
            String id = cookie.substring(cookie.indexOf(COOKIE + "=") + COOKIE.length() + 1).split(";")[0].trim();
            session = sessions.get(id);
        }
        int status = NativeServerSpec.OK.getCode();
        byte[][] tlvs;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StandInServers.send(exchange, 405, new byte[0]);
                return;
            }
            if (form.containsKey("version") && !String.valueOf(PROTOCOL_VERSION).equals(form.get("version"))) {
                throw new Answer(NativeServerSpec.VERSION_NOT_SUPPORTED);
            }
            switch (action) {
            case "crSess.action":
            case "authenticate.action":
                session = signIn(form);
                break;
            case "crGuestSess.action":
                session = guest(form);
                break;
            case "getCountries.action":
                break;
            default:
                if (session == null) {
                    throw new Answer(NativeServerSpec.SESSION_EXPIRED);
                }
            }
            tlvs = answer(action, form, session);
            if (action.startsWith("cr") || action.equals("authenticate.action")) {
                String id = UUID.randomUUID().toString();
                sessions.put(id, session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
            } else if (action.equals("delSess.action")) {
                sessions.values().remove(session);
            }
        } catch (Answer a) {
            status = a.status;
            tlvs = a.tlvs;
        } catch (UnknownAction e) {
            StandInServers.send(exchange, 404, new byte[0]);
            return;
        }
        Integer injected = injectedStatus;
        if (injected != null) {
            injectedStatus = null;
            status = injected;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(status);
        body.write(0);
        body.write(0);
        for (byte[] tlv : tlvs) {
            body.write(tlv);
        }
        byte[] bytes = body.toByteArray();
        bytes[2] = (byte) (bytes.length >> 8);
        bytes[3] = (byte) bytes.length;
        StandInServers.send(exchange, 200, bytes);
    }

    static class UnknownAction extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private Session signIn(Map<String, String> form) throws Answer {
        Catalogue.Account account = catalogue.accounts.get(form.get("username"));
        if (account == null || !account.password.equals(form.get("password"))) {
            throw new Answer(NativeServerSpec.INVALID_LOGIN);
        }
        Session s = new Session();
        s.account = account;
        s.country = account.country;
        s.language = account.language;
        s.age = account.age;
        return s;
    }

    private Session guest(Map<String, String> form) throws Answer {
        List<byte[]> errors = new ArrayList<>();
        String country = form.get("account.country");
        if (country == null || country.isEmpty()) {
            errors.add(NativeTlv.inputError(InputFieldId.ACCOUNT_COUNTRY.getId(), InputErrorReason.account_missingCountry.getCode()));
        }
        int yob = -1;
        try {
            yob = Integer.parseInt(form.get("account.yob"));
        } catch (NumberFormatException e) {
            // reported below
        }
        if (yob < 1900 || yob > Year.now().getValue()) {
            errors.add(NativeTlv.inputError(InputFieldId.ACCOUNT_YOB.getId(), InputErrorReason.account_invalidYob.getCode()));
        }
        if (!errors.isEmpty()) {
            throw new Answer(NativeServerSpec.BAD_REQUEST, list(Tag.INPUT_ERROR_TLV, errors));
        }
        Catalogue.Country c = catalogue.countries.get(country.toUpperCase(Locale.ENGLISH));
        if (c == null) {
            throw new Answer(NativeServerSpec.INVALID_COUNTRY);
        }
        Session s = new Session();
        s.country = c.code;
        s.language = form.getOrDefault("account.language", c.language);
        s.age = Year.now().getValue() - yob;
        return s;
    }

    private byte[][] answer(String action, Map<String, String> form, Session s) throws Answer, UnknownAction {
        switch (action) {
        case "crSess.action":
        case "crGuestSess.action":
        case "authenticate.action":
            return sessionInfo(s, action.equals("authenticate.action"));
        case "getCountries.action": {
            List<byte[]> countries = new ArrayList<>();
            for (Catalogue.Country c : catalogue.countries.values()) {
                countries.add(NativeTlv.country(c));
            }
            return new byte[][] {list(Tag.COUNTRY_INFO_TLV, countries)};
        }
        case "getCat.action":
            return categoryContents(form, s);
        case "getProd.action":
            return new byte[][] {NativeTlv.productInfo(product(form.get("productId")), owned(s))};
        case "recomProds.action":
            return recommendations(form);
        case "searchProds.action":
            return search(form);
        case "getProdIds.action": {
            List<byte[]> ids = new ArrayList<>();
            for (Catalogue.Sku sku : catalogue.skus.values()) {
                if ((sku.contentId.equals(form.get("contentId")) || NativeTlv.fileId(sku).equals(form.get("fileId")))
                        && !ids.contains(sku.productId)) {
                    ids.add(str(Tag.PRODUCT_ID_TLV, sku.productId));
                }
            }
            if (ids.isEmpty()) {
                throw new Answer(NativeServerSpec.CONTENT_ID_FILE_ID_NOT_FOUND);
            }
            return new byte[][] {list(Tag.PRODUCT_ID_TLV, ids)};
        }
        case "getDrm.action":
            return drmContents(form, s);
        case "addCart.action": {
            Catalogue.Sku sku = catalogue.skus.get(form.get("skuId"));
            if (sku == null) {
                throw new Answer(NativeServerSpec.INVALID_SKU);
            }
            s.cart.clear();
            s.cart.add(sku);
            return new byte[][] {transaction(s)};
        }
        case "clearCart.action":
            s.cart.clear();
            return new byte[0][];
        case "purPrev.action":
            return preview(s);
        case "purchase.action":
            return purchase(form, s);
        case "getWalOpt.action": {
            Wallet w = wallet(member(s));
            return new byte[][] {NativeTlv.walletOption(w.autoDeposit, w.requirePassword)};
        }
        case "setWalOpt.action": {
            Wallet w = wallet(member(s));
            if (form.containsKey("autoDepositFlag")) {
                w.autoDeposit = "true".equals(form.get("autoDepositFlag"));
            }
            if (form.containsKey("commercePasswordFlag")) {
                w.requirePassword = "true".equals(form.get("commercePasswordFlag"));
            }
            return new byte[0][];
        }
        case "getEncPwd.action":
            return new byte[][] {str(Tag.ENCRYPED_PASSWORD_TLV, encrypt(member(s)))};
        case "postEvtLog.action":
            events.add(form);
            return new byte[0][];
        case "acptEula.action":
        case "delSess.action":
        case "getBillAddr.action":
            return new byte[0][];
        default:
            throw new UnknownAction();
        }
    }

    private byte[][] sessionInfo(Session s, boolean authenticate) {
        Catalogue.Account a = s.account;
        byte[] account = NativeTlv.account(a == null ? -1 : a.accountId, s.age, s.country, s.language,
                a == null ? 0 : a.level);
        // Every session gets US dollars, whatever its country, unlike the PlayStation Store, which
        // prices each country in its own currency.
        byte[] currencies = list(Tag.CURRENCY_INFO_TLV, NativeTlv.currency("USD", "$"));
        // the store's region: 1 for the Americas, 2 for the rest
        byte[] flow = NativeTlv.flowControl(true, "US".equals(s.country) ? 1 : 2);
        if (!authenticate) {
            return new byte[][] {account, currencies, flow};
        }
        List<byte[]> limits = new ArrayList<>();
        if (a != null && a.level == 2) {
            limits.add(NativeTlv.spendingLimit(SUB_ACCOUNT_SPENDING_LIMIT, spent(a)));
        }
        return new byte[][] {account, currencies, flow, list(Tag.SUB_ACCOUNT_INFO_TLV),
                list(Tag.SPENDING_LIMIT_TLV, limits)};
    }

    private Catalogue.Product product(String id) throws Answer {
        Catalogue.Product p = id == null ? null : catalogue.products.get(id);
        if (p == null) {
            throw new Answer(NativeServerSpec.NO_SUCH_PRODUCT);
        }
        return p;
    }

    /** The SKUs that the session's account has bought; none for a guest. */
    private List<Catalogue.Sku> owned(Session s) {
        return s.account == null ? List.of() : wallet(s.account).purchases;
    }

    private static Catalogue.Account member(Session s) throws Answer {
        if (s.account == null) {
            throw new Answer(NativeServerSpec.ACCESS_PERMISSION_DENIED);
        }
        return s.account;
    }

    /**
     * Start and count of a page, from startPosition (0-based, as the app's callers count from
     * offset 0) and maxCountOfResults. A start past the end gives an empty page at the end.
     */
    private static int[] page(Map<String, String> form, int total) throws Answer {
        try {
            int start = Integer.parseInt(form.getOrDefault("startPosition", "0"));
            int max = Integer.parseInt(form.getOrDefault("maxCountOfResults", "15"));
            if (start < 0 || max < 1) {
                throw new NumberFormatException();
            }
            start = Math.min(start, total);
            return new int[] {start, Math.min(max, total - start)};
        } catch (NumberFormatException e) {
            throw new Answer(NativeServerSpec.BAD_REQUEST);
        }
    }

    /**
     * The video store's root category of the session's country (PN.PC.US-PN.PC.VIDEO.US-BASE, as
     * SolsCategoryIdCreator names it): the catalogue's categories without a parent. Null for any
     * other id.
     */
    private Catalogue.Category videoRoot(String id, Session s) {
        if (!("PN.PC." + s.country + "-PN.PC.VIDEO." + s.country + "-BASE").equals(id)) {
            return null;
        }
        Catalogue.Category root = new Catalogue.Category();
        root.id = id;
        root.name = "Video";
        root.children.addAll(catalogue.roots());
        return root;
    }

    private byte[][] categoryContents(Map<String, String> form, Session s) throws Answer {
        Catalogue.Category c = catalogue.categories.get(form.get("categoryId"));
        if (c == null) {
            c = videoRoot(form.get("categoryId"), s);
        }
        if (c == null) {
            throw new Answer(NativeServerSpec.NO_SUCH_CATEGORY);
        }
        List<byte[]> contents = new ArrayList<>();
        for (Catalogue.Category child : c.children) {
            contents.add(NativeTlv.contentInfo(child));
        }
        for (Catalogue.Product p : c.products) {
            contents.add(NativeTlv.contentInfo(p));
        }
        int[] page = page(form, contents.size());
        return new byte[][] {NativeTlv.categoryInfo(c), range(Tag.CONTENT_INFO_TLV, page[0], contents.size(),
                contents.subList(page[0], page[0] + page[1]))};
    }

    private byte[][] thinPage(Map<String, String> form, List<Catalogue.Product> found) throws Answer {
        List<byte[]> items = new ArrayList<>();
        int[] page = page(form, found.size());
        for (Catalogue.Product p : found.subList(page[0], page[0] + page[1])) {
            items.add(NativeTlv.productThin(p));
        }
        return new byte[][] {range(Tag.PRODUCT_THIN_INFO_TLV, page[0], found.size(), items)};
    }

    /** Other products of the same category first, then the rest of the store. */
    private byte[][] recommendations(Map<String, String> form) throws Answer {
        List<Catalogue.Product> given = new ArrayList<>();
        for (String id : form.getOrDefault("productIds", "").split(",")) {
            given.add(product(id.trim()));
        }
        List<Catalogue.Product> found = new ArrayList<>(catalogue.products.values());
        found.removeAll(given);
        found.sort(Comparator.comparing(p -> given.stream().noneMatch(g -> g.categoryId.equals(p.categoryId))));
        byte[][] range = thinPage(form, found);
        return new byte[][] {str(Tag.RECOMMENDED_FIELD_DESC_TLV, "categoryId"), range[0]};
    }

    /**
     * Products whose field named by queryKey holds the query, newest first: videoTitle the name,
     * videoActor the cast, videoDescription the descriptions, videoAll (or none) the name, genre
     * and cast. The catalogue has no crew, so videoDirectorProducer and videoWriter find nothing.
     */
    private byte[][] search(Map<String, String> form) throws Answer {
        String query = form.getOrDefault("queryValue", "").trim().toLowerCase(Locale.ROOT);
        String key = form.getOrDefault("queryKey", "videoAll");
        if (query.isEmpty() || !key.matches("video(All|Title|Actor|Description|DirectorProducer|Writer)")) {
            throw new Answer(NativeServerSpec.BAD_REQUEST);
        }
        List<Catalogue.Product> found = new ArrayList<>();
        for (Catalogue.Product p : catalogue.products.values()) {
            StringBuilder text = new StringBuilder();
            if (key.equals("videoAll") || key.equals("videoTitle")) {
                text.append(p.name).append('\n');
            }
            if (key.equals("videoAll")) {
                text.append(p.genre).append('\n');
            }
            if (key.equals("videoAll") || key.equals("videoActor")) {
                for (String[] member : p.cast) {
                    text.append(member[0]).append('\n');
                }
            }
            if (key.equals("videoDescription")) {
                text.append(p.shortDescription).append('\n').append(p.longDescription);
            }
            if (text.toString().toLowerCase(Locale.ROOT).contains(query)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparing((Catalogue.Product p) -> p.releaseDate).reversed());
        return thinPage(form, found);
    }

    /** The account's purchased contents, only those of the SKUs named in skuIds (comma-separated) when given. */
    private byte[][] drmContents(Map<String, String> form, Session s) throws Answer {
        List<byte[]> items = new ArrayList<>();
        List<Catalogue.Sku> owned = new ArrayList<>(owned(s));
        String skuIds = form.get("skuIds");
        if (skuIds != null && !skuIds.isEmpty()) {
            List<String> wanted = List.of(skuIds.split(","));
            owned.removeIf(sku -> !wanted.contains(sku.id));
        }
        int[] page = page(form, owned.size());
        for (Catalogue.Sku sku : owned.subList(page[0], page[0] + page[1])) {
            items.add(NativeTlv.drmContentInfo(catalogue.products.get(sku.productId), sku));
        }
        return new byte[][] {range(Tag.DRM_CONTENT_TYPE, page[0], owned.size(), items)};
    }

    private static long tax(Catalogue.Sku sku) {
        return sku.price * TAX_PERCENT / 100;
    }

    private byte[] transaction(Session s) throws Answer {
        if (s.cart.isEmpty()) {
            throw new Answer(NativeServerSpec.CART_EMPTY);
        }
        Catalogue.Sku sku = s.cart.get(0);
        return NativeTlv.transactionInfo(catalogue.products.get(sku.productId), sku, tax(sku));
    }

    private byte[][] preview(Session s) throws Answer {
        byte[] transaction = transaction(s);
        Catalogue.Sku sku = s.cart.get(0);
        long balance = wallet(member(s)).balance;
        long after = balance - sku.price - tax(sku);
        return new byte[][] {transaction, NativeTlv.walletInfo(balance, 0),
                u32tlv(Tag.WALLET_BALANCE_AFTER_TRANSACTION_TLV, Math.max(0, after)),
                u32tlv(Tag.TOPUP_AMOUNT_TLV, Math.max(0, -after))};
    }

    private long spent(Catalogue.Account a) {
        long spent = 0;
        for (Catalogue.Sku sku : wallet(a).purchases) {
            spent += sku.price + tax(sku);
        }
        return spent;
    }

    private byte[][] purchase(Map<String, String> form, Session s) throws Answer {
        Catalogue.Account a = member(s);
        transaction(s);
        Wallet w = wallet(a);
        Catalogue.Sku sku = s.cart.get(0);
        if (w.purchases.contains(sku)) {
            // an owned SKU leaves the cart: the app then finds it purchased in its product info
            s.cart.clear();
            throw new Answer(NativeServerSpec.CART_EMPTY);
        }
        long total = sku.price + tax(sku);
        // an empty password is no password
        String password = form.get("password");
        boolean noPassword = password == null || password.isEmpty();
        if (w.requirePassword && total > 0 && noPassword) {
            throw new Answer(NativeServerSpec.REQUIRES_PASSWORD);
        }
        if (!noPassword && !password.equals(a.password) && !password.equals(encrypt(a))) {
            throw new Answer(NativeServerSpec.INVALID_LOGIN);
        }
        if (a.level == 2 && spent(a) + total > SUB_ACCOUNT_SPENDING_LIMIT) {
            return new byte[][] {NativeTlv.spendingLimit(SUB_ACCOUNT_SPENDING_LIMIT, spent(a))};
        }
        if (w.balance < total) {
            throw new Answer(NativeServerSpec.INSUFFICIENT_FUNDS);
        }
        w.balance -= total;
        w.purchases.add(sku);
        s.cart.clear();
        return new byte[0][];
    }

    /** The account's password as the store hands it out encrypted: its SHA-256, in Base64. */
    static String encrypt(Catalogue.Account a) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (a.signInId + ":" + a.password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
