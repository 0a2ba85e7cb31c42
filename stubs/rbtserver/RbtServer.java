// Stand-in for the RBT backend (the app's rbt_config_host_url): one handler per call the app makes, on 127.0.0.1.
package rbtserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import rbtserver.RbtState.Box;
import rbtserver.RbtState.User;

import static rbtserver.RbtState.digits;
import static rbtserver.RbtState.fold;
import static rbtserver.RbtState.str;
import static rbtserver.RbtState.strings;

/**
 * Start with {@code RbtServer.main(port, networkMsisdn)} or, in a test, {@code new RbtServer().start(port)}.
 * Requests that carry a known UserToken get the user's version back in the LastVersion header.
 */
public class RbtServer {

    private static final String TAG = "RbtServer";
    public static final int DEFAULT_PORT = 8089;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] IMAGE_SIZES = {"LARGE", "HD", "MEDIUM", "SMALL", "XSMALL"};

    private final RbtState state;
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private String baseUrl;
    private String networkMsisdn;

    /** Usage: RbtServer [port] [network msisdn]; the number is the one api/user/msisdn reports. */
    public static void main(String[] args) throws IOException {
        RbtServer rbtServer = new RbtServer();
        if (args.length > 1) {
            rbtServer.setNetworkMsisdn(args[1]);
        }
        rbtServer.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println(TAG + ": listening on " + rbtServer.getBaseUrl()
                + (rbtServer.networkMsisdn != null ? ", network number " + rbtServer.networkMsisdn : ""));
    }

    public RbtServer() throws IOException {
        state = new RbtState(RbtState.loadSeed());
    }

    public synchronized RbtServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                RbtServer.this.handle(exchange);
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The number the "network" identifies (header enrichment); null: api/user/msisdn finds none. */
    public void setNetworkMsisdn(String msisdn) {
        synchronized (state) {
            networkMsisdn = msisdn;
        }
    }

    /** The last code "sent by SMS" to this number, or null. */
    public String lastSmsCode(String msisdn) {
        synchronized (state) {
            return state.codes.get(RbtState.key(msisdn));
        }
    }

    // ---- HTTP plumbing ----

    private static class Request {
        String method, path;
        String[] parts;
        JsonObject body;
        Headers headers;
        User user;
    }

    private static class Reply {
        int code;
        byte[] body;
        String type = JSON;

        Reply(int code, JsonElement json) {
            this.code = code;
            this.body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
        }

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        // The app's base URL may end with "/" while its paths start with one: "//api/..." is read
        // as it was sent, not as a URI with an authority.
        request.path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
        request.parts = request.path.split("/");
        request.headers = exchange.getRequestHeaders();
        byte[] in = exchange.getRequestBody().readAllBytes();

        Reply reply;
        synchronized (state) {
            try {
                String text = new String(in, StandardCharsets.UTF_8).trim();
                request.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                request.user = state.tokens.get(request.headers.getFirst("UserToken"));
                reply = upgradeRequired(request) ? error(426, "APP_UPGRADE_REQUIRED") : route(request);
            } catch (RuntimeException e) {
                // A body or path the calls don't read as JSON of the expected shape, or numbers.
                System.out.println(TAG + ": bad request " + e);
                reply = error(400, "BAD_REQUEST");
            }
            if (request.user != null) {
                exchange.getResponseHeaders().add("LastVersion", String.valueOf(request.user.version));
            }
        }
        System.out.println(TAG + ": " + request.method + " " + request.path + " ct=" + request.headers.getFirst("ct")
                + " -> " + reply.code);

        if (reply.body != null) {
            exchange.getResponseHeaders().add("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.code, reply.body == null || reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body != null && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply route(Request r) throws IOException {
        switch (r.method + " " + r.path) {
            case "POST /api/user/validate": return validate(r);
            case "POST /api/user/login": return login(r, false);
            case "POST /api/user/loginWithoutSubscription": return loginWithoutSubscription(r);
            case "POST /api/user/subscribe": return login(r, true);
            case "POST /api/user/subscription/info": return subscriptionInfo(r);
            case "GET /api/user/info": return userInfo(r);
            case "GET /api/user/msisdn": return networkMsisdn();
            case "POST /api/user/unsubscribe": return unsubscribe(r);
            case "POST /api/user/upgrade": return upgrade(r);
            case "PUT /api/user/edit": return edit(r);
            case "GET /api/user/plan/list": return planList();
            case "GET /api/user/faq": return faq();
            case "GET /api/user/terms": return html(str(state.seed, "terms"));
            case "GET /api/user/terms_freemium": return html(str(state.seed, "termsFreemium"));
            case "PUT /api/user/catalog/add": return catalogAdd(r);
            case "GET /api/device/lastAppVersion": return lastAppVersion(r);
            case "GET /api/tone/catalog/editorial": return editorial();
            case "GET /api/tone/catalog/list": return catalogList();
            case "GET /api/tone/catalog/list/promo": return promo();
            case "POST /api/tone/catalog/personal": return personal(r);
            case "POST /api/tone/search/single": return singleSearch(r);
            case "POST /api/tone/search": return toneSearch(r);
            case "POST /api/tone/search/singer": return singerSearch(r);
            case "POST /api/tone/add": return toneAdd(r);
            case "POST /api/tone/del": return toneDel(r);
            case "POST /api/ringtone/add": return ringtoneEdit(r, true);
            case "POST /api/ringtone/del": return ringtoneEdit(r, false);
            case "POST /api/tone/download/v2": return downloadV2(r);
            case "GET /get_question": return getQuestion(r);
            case "POST /answer_question": return answerQuestion(r);
            case "GET /ranking": return ranking(r);
            case "GET /todays_status": return todaysStatus(r);
            default: break;
        }
        String[] p = r.parts;
        if ("GET".equals(r.method) && p.length == 10 && r.path.startsWith("/api/tone/catalog/") && "start".equals(p[6]) && "end".equals(p[8])) {
            if ("editorial".equals(p[4])) {
                return editorialTab(r, p[5], Integer.parseInt(p[7]), Integer.parseInt(p[9]));
            }
            if ("id".equals(p[4])) {
                return catalogDetail(p[5], Integer.parseInt(p[7]), Integer.parseInt(p[9]));
            }
        }
        if ("GET".equals(r.method) && p.length == 5 && r.path.startsWith("/api/tone/download/")) {
            return download(r, p[4]);
        }
        if ("GET".equals(r.method) && p.length == 3 && "media".equals(p[1])) {
            byte[] bytes = RbtState.loadFile(p[2]);
            return bytes == null ? error(404, "NOT_FOUND") : new Reply(200, bytes, "audio/mpeg");
        }
        if ("GET".equals(r.method) && p.length == 3 && "img".equals(p[1]) && p[2].matches("[0-9a-fA-F]{6}\\.png")) {
            return new Reply(200, image(p[2].substring(0, 6)), "image/png");
        }
        if ("GET".equals(r.method) && p.length == 5 && r.path.startsWith("/api/promo/rules/")) {
            JsonObject child = promoChild(p[4]);
            return child == null ? error(404, "NOT_FOUND") : html(str(child, "rules"));
        }
        return error(404, "NOT_FOUND");
    }

    /** An app older than minAppVersion may still be identified and ask for the last version; all else is refused. */
    private boolean upgradeRequired(Request r) {
        String appVersion = r.headers.getFirst("appVersion");
        return appVersion != null && appVersion.matches("[0-9]+")
                && Long.parseLong(appVersion) < state.seed.get("minAppVersion").getAsLong()
                && !r.path.equals("/api/user/msisdn") && !r.path.equals("/api/device/lastAppVersion");
    }

    private static Reply error(int code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new Reply(code, o);
    }

    private static Reply providerError(int code, String providerErrorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("providerErrorCode", providerErrorCode);
        return new Reply(code, o);
    }

    private static Reply html(String text) {
        return new Reply(200, text.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private String url(String path) {
        return baseUrl + path;
    }

    // ---- JSON the app's models read ----

    private String imageUrl(String color) {
        return url("/img/" + color.substring(1) + ".png");
    }

    private JsonObject tone(String id) {
        JsonObject t = state.tones.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(t, "name"));
        JsonObject singer = new JsonObject();
        singer.addProperty("name", str(t, "singer"));
        o.add("singer", singer);
        String image = imageUrl(str(t, "color"));
        o.addProperty("albumImageUrl", image);
        JsonObject albumImages = new JsonObject();
        for (String size : IMAGE_SIZES) {
            albumImages.addProperty(size, image);
        }
        o.add("albumImages", albumImages);
        o.addProperty("idPhonogram", "P" + id);
        String media = url("/media/" + str(t, "media"));
        o.addProperty("previewUrl", media);
        JsonArray pathTrueTone = new JsonArray();
        pathTrueTone.add(t.has("noTrueTone") ? "_SEM MIDIA" : media);
        o.add("pathTrueTone", pathTrueTone);
        JsonObject fullTrackInfo = new JsonObject();
        fullTrackInfo.addProperty("toneDetailUrl", media);
        fullTrackInfo.addProperty("toneDownloadUrl", url("/api/tone/download/" + id));
        o.add("fullTrackInfo", fullTrackInfo);
        o.addProperty("albumName", str(t, "album"));
        o.addProperty("authorName", str(t, "singer"));
        return o;
    }

    private JsonArray tones(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            array.add(tone(id));
        }
        return array;
    }

    /** Records start..end, counted from 1, both included; a start below 1 counts as 1. */
    private static List<String> page(List<String> ids, int start, int end) {
        int from = Math.max(start, 1) - 1;
        int to = Math.min(end, ids.size());
        return from >= to ? new ArrayList<String>() : ids.subList(from, to);
    }

    private JsonObject box(Box b, User u, String typeKey, List<String> toneIds) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("msisdn", u.msisdn);
        o.addProperty("name", b.caller != null && str(b.caller, "name") != null ? str(b.caller, "name") : b.type);
        o.addProperty(typeKey, b.type);
        if (b.caller != null) {
            o.add("caller", b.caller);
        }
        o.add("tones", tones(toneIds));
        return o;
    }

    private JsonObject plan(int brand) {
        JsonObject p = state.plans.get(String.valueOf(brand));
        JsonObject o = new JsonObject();
        o.addProperty("brand", brand);
        o.addProperty("name", str(p, "name"));
        o.addProperty("price", str(p, "price"));
        o.addProperty("periodicity", str(p, "periodicity"));
        o.addProperty("isAvailable", p.get("isAvailable").getAsBoolean());
        JsonArray banners = new JsonArray();
        JsonObject banner = new JsonObject();
        banner.addProperty("url", imageUrl(str(p, "color")));
        banners.add(banner);
        o.add("banners", banners);
        return o;
    }

    private JsonObject subscription(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("status", u == null ? "NOT_CREATED" : u.status);
        if (u != null && u.brand != 0) {
            o.addProperty("dateBegin", u.dateBegin);
            o.addProperty("dateEnd", u.dateEnd);
            o.add("plan", plan(u.brand));
        }
        return o;
    }

    private JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("name", u.name);
        o.addProperty("version", u.version);
        o.addProperty("msisdn", u.msisdn);
        JsonArray toneBoxes = new JsonArray();
        for (Box b : u.toneBoxes) {
            toneBoxes.add(box(b, u, "toneBoxType", b.toneIds));
        }
        o.add("toneBoxes", toneBoxes);
        JsonArray ringtoneBoxes = new JsonArray();
        for (Box b : u.ringtoneBoxes) {
            ringtoneBoxes.add(box(b, u, "ringtoneBoxType", b.toneIds));
        }
        o.add("ringToneBoxes", ringtoneBoxes);
        o.add("subscription", subscription(u));
        return o;
    }

    private JsonObject tab(JsonObject tab, List<String> toneIds) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(tab, "name"));
        o.addProperty("alias", str(tab, "alias"));
        o.addProperty("behavior", str(tab, "behavior"));
        o.add("tones", tones(toneIds));
        o.add("highlights", tones(strings(tab.getAsJsonArray("highlights"))));
        JsonArray musicBoxes = new JsonArray();
        if (tab.has("musicBoxes")) {
            for (JsonElement e : tab.getAsJsonArray("musicBoxes")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject box = new JsonObject();
                box.addProperty("id", str(m, "id"));
                box.addProperty("name", str(m, "name"));
                box.addProperty("description", str(m, "description"));
                box.addProperty("albumImageUrl", imageUrl(str(m, "color")));
                box.add("tones", tones(strings(m.getAsJsonArray("tones"))));
                musicBoxes.add(box);
            }
        }
        o.add("musicBoxes", musicBoxes);
        return o;
    }

    // ---- user calls ----

    private Reply validate(Request r) {
        String msisdn = digits(str(r.body, "msisdn"));
        if (msisdn.length() < 8 || msisdn.length() > 15) {
            return error(400, "INVALID_MSISDN");
        }
        state.newCode(msisdn);
        return new Reply(200, new JsonObject());
    }

    /** login needs an active subscription; subscribe (create) starts one with the plan's brand. */
    private Reply login(Request r, boolean create) {
        String msisdn = str(r.body, "msisdn");
        if (!state.checkCode(msisdn, str(r.body, "validateCode"))) {
            return error(401, "INVALID_CODE");
        }
        User u = state.user(msisdn, true);
        if (create) {
            JsonObject plan = r.body.getAsJsonObject("plan");
            String brand = plan == null ? null : str(plan, "brand");
            if (brand == null || !state.plans.containsKey(brand)) {
                return error(400, "INVALID_PLAN");
            }
            u.brand = Integer.parseInt(brand);
            u.status = "CREATED";
            u.dateBegin = RbtState.now();
            u.dateEnd = null;
            u.version++;
        } else if (!u.isActive()) {
            return error(412, "SUBSCRIPTION_NOT_ACTIVE");
        }
        return loggedIn(r, u);
    }

    private Reply loginWithoutSubscription(Request r) {
        String msisdn = str(r.body, "msisdn");
        if (!state.checkCode(msisdn, str(r.body, "validateCode"))) {
            return error(401, "INVALID_CODE");
        }
        return loggedIn(r, state.user(msisdn, true));
    }

    private Reply loggedIn(Request r, User u) {
        r.user = u;
        JsonObject o = new JsonObject();
        o.addProperty("userToken", state.newToken(u));
        o.add("user", user(u));
        return new Reply(200, o);
    }

    private Reply subscriptionInfo(Request r) {
        return new Reply(200, subscription(state.user(str(r.body, "msisdn"), false)));
    }

    private Reply userInfo(Request r) {
        return r.user == null ? error(401, "INVALID_TOKEN") : new Reply(200, user(r.user));
    }

    /** Header enrichment: only the number the server was started with is known to the network. */
    private Reply networkMsisdn() {
        if (networkMsisdn == null) {
            return new Reply(204, (JsonElement) null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("msisdn", networkMsisdn);
        o.addProperty("countryCode", str(state.seed, "country"));
        o.addProperty("validateCode", state.newCode(networkMsisdn));
        return new Reply(200, o);
    }

    private Reply unsubscribe(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        u.status = "DELETED";
        u.dateEnd = RbtState.now();
        u.toneBoxes.clear();
        u.ringtoneBoxes.clear();
        u.version++;
        return new Reply(200, (JsonElement) null);
    }

    private Reply upgrade(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        if (!u.isActive()) {
            return error(412, "SUBSCRIPTION_NOT_ACTIVE");
        }
        JsonObject plan = r.body.getAsJsonObject("plan");
        String brand = plan == null ? null : str(plan, "brand");
        if (brand == null || !state.plans.containsKey(brand)) {
            return error(400, "INVALID_PLAN");
        }
        u.brand = Integer.parseInt(brand);
        u.version++;
        return new Reply(200, user(u));
    }

    private Reply edit(Request r) {
        if (r.user == null) {
            return error(401, "INVALID_TOKEN");
        }
        r.user.name = str(r.body, "name");
        return new Reply(200, user(r.user));
    }

    private Reply planList() {
        JsonArray plans = new JsonArray();
        for (String brand : state.plans.keySet()) {
            plans.add(plan(Integer.parseInt(brand)));
        }
        JsonObject o = new JsonObject();
        o.add("plans", plans);
        return new Reply(200, o);
    }

    private Reply faq() {
        JsonObject o = new JsonObject();
        o.add("questions", state.seed.getAsJsonArray("faq"));
        return new Reply(200, o);
    }

    /** True when the app's appVersion header is older than the last published version. */
    private Reply lastAppVersion(Request r) {
        String appVersion = r.headers.getFirst("appVersion");
        long last = state.seed.get("lastAppVersion").getAsLong();
        boolean newer = appVersion != null && appVersion.matches("[0-9]+") && Long.parseLong(appVersion) < last;
        return new Reply(200, new JsonPrimitive(newer));
    }

    private Reply catalogAdd(Request r) {
        User u = r.user != null ? r.user : state.user(str(r.body, "msisdn"), false);
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        u.catalogIds.clear();
        for (String id : strings(r.body.getAsJsonArray("catalogsIds"))) {
            if (state.catalogs.containsKey(id)) {
                u.catalogIds.add(id);
            }
        }
        return new Reply(200, r.body);
    }

    // ---- catalog calls ----

    private Reply editorial() {
        JsonArray tabs = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("tabs")) {
            JsonObject t = e.getAsJsonObject();
            tabs.add(tab(t, page(strings(t.getAsJsonArray("tones")), 1, 20)));
        }
        JsonObject o = new JsonObject();
        o.add("catalogs", tabs);
        return new Reply(200, o);
    }

    /** A PERSONAL tab holds the tones of the catalogs the user chose, when there are some. */
    private Reply editorialTab(Request r, String alias, int start, int end) {
        JsonObject t = state.tab(alias);
        if (t == null) {
            return error(404, "NOT_FOUND");
        }
        List<String> ids = strings(t.getAsJsonArray("tones"));
        if ("PERSONAL".equals(str(t, "behavior")) && r.user != null && !r.user.catalogIds.isEmpty()) {
            ids = state.tonesOfCatalogs(r.user.catalogIds);
        }
        return new Reply(200, tab(t, page(ids, start, end)));
    }

    private Reply personal(Request r) {
        JsonObject t = null;
        for (JsonElement e : state.seed.getAsJsonArray("tabs")) {
            if ("PERSONAL".equals(str(e.getAsJsonObject(), "behavior"))) {
                t = e.getAsJsonObject();
            }
        }
        return new Reply(200, tab(t, state.tonesOfCatalogs(strings(r.body.getAsJsonArray("catalogIds")))));
    }

    private Reply catalogList() {
        JsonArray catalogs = new JsonArray();
        for (JsonObject c : state.catalogs.values()) {
            catalogs.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("catalogs", catalogs);
        return new Reply(200, o);
    }

    private Reply catalogDetail(String id, int start, int end) {
        if (!state.catalogs.containsKey(id)) {
            return error(404, "NOT_FOUND");
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);
        List<String> toneIds = state.tonesOfCatalogs(ids);
        JsonObject o = new JsonObject();
        o.add("tones", tones(page(toneIds, start, end)));
        o.add("highlights", tones(page(toneIds, 1, 2)));
        return new Reply(200, o);
    }

    private JsonObject promoChild(String id) {
        for (JsonElement e : state.seed.getAsJsonObject("promo").getAsJsonArray("children")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply promo() {
        JsonObject seed = state.seed.getAsJsonObject("promo");
        JsonObject catalog = new JsonObject();
        for (String key : new String[]{"id", "alias", "name", "behavior", "color"}) {
            catalog.addProperty(key, str(seed, key));
        }
        JsonArray children = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("children")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject child = new JsonObject();
            for (String key : new String[]{"id", "alias", "name", "color", "start_date", "end_date"}) {
                child.addProperty(key, str(c, key));
            }
            child.addProperty("behavior", "PROMO");
            child.add("tones", tones(strings(c.getAsJsonArray("tones"))));
            JsonArray banners = new JsonArray();
            for (JsonElement b : c.getAsJsonArray("banners")) {
                JsonObject banner = new JsonObject();
                banner.addProperty("type", str(b.getAsJsonObject(), "type"));
                banner.addProperty("url", imageUrl(str(b.getAsJsonObject(), "color")));
                banners.add(banner);
            }
            child.add("banners", banners);
            JsonArray editorials = new JsonArray();
            JsonObject rules = new JsonObject();
            rules.addProperty("content", url("/api/promo/rules/" + str(c, "id")));
            editorials.add(rules);
            child.add("editorials", editorials);
            children.add(child);
        }
        catalog.add("children", children);
        JsonArray catalogs = new JsonArray();
        catalogs.add(catalog);
        JsonObject o = new JsonObject();
        o.add("catalogs", catalogs);
        return new Reply(200, o);
    }

    // ---- search ----

    private static int num(JsonObject body, String key, int otherwise) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsInt() : otherwise;
    }

    /** Tones whose name or singer holds the term, and, when a singer is given, whose singer holds it. */
    private List<String> findTones(String term, String singer) {
        List<String> ids = new ArrayList<>();
        for (JsonObject t : state.tones.values()) {
            boolean byTerm = fold(str(t, "name")).contains(fold(term)) || fold(str(t, "singer")).contains(fold(term));
            if (byTerm && fold(str(t, "singer")).contains(fold(singer))) {
                ids.add(str(t, "id"));
            }
        }
        return ids;
    }

    private JsonArray singers(List<String> names) {
        JsonArray array = new JsonArray();
        for (String name : names) {
            JsonObject s = new JsonObject();
            s.addProperty("name", name);
            array.add(s);
        }
        return array;
    }

    private Reply singleSearch(Request r) {
        String term = str(r.body, "term");
        int start = num(r.body, "startRecordNum", 1);
        int end = num(r.body, "endRecordNum", Integer.MAX_VALUE);
        JsonObject o = new JsonObject();
        o.add("tones", tones(page(findTones(term, null), start, end)));
        o.add("singers", singers(page(state.singers(term), start, end)));
        return new Reply(200, o);
    }

    private Reply toneSearch(Request r) {
        JsonObject tone = r.body.has("tone") ? r.body.getAsJsonObject("tone") : new JsonObject();
        JsonObject singer = tone.has("singer") ? tone.getAsJsonObject("singer") : null;
        List<String> ids = findTones(str(tone, "name"), str(singer, "name"));
        JsonObject o = new JsonObject();
        o.add("tones", tones(page(ids, num(r.body, "startRecordNum", 1), num(r.body, "endRecordNum", Integer.MAX_VALUE))));
        return new Reply(200, o);
    }

    private Reply singerSearch(Request r) {
        JsonObject singer = r.body.has("singer") ? r.body.getAsJsonObject("singer") : null;
        List<String> names = state.singers(str(singer, "name"));
        JsonObject o = new JsonObject();
        o.add("singers", singers(page(names, num(r.body, "startRecordNum", 1), num(r.body, "endRecordNum", Integer.MAX_VALUE))));
        return new Reply(200, o);
    }

    // ---- tone and ringtone boxes ----

    /** Ids of the known tones in the request's tones list; null if one is unknown. */
    private List<String> requestedTones(JsonObject body) {
        List<String> ids = new ArrayList<>();
        if (body.has("tones") && body.get("tones").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("tones")) {
                String id = str(e.getAsJsonObject(), "id");
                if (!state.tones.containsKey(id)) {
                    return null;
                }
                ids.add(id);
            }
        }
        return ids;
    }

    private static String callerNumber(JsonObject caller) {
        String msisdn = digits(str(caller, "msisdn"));
        return msisdn.isEmpty() ? digits(str(caller, "phoneNumber")) : msisdn;
    }

    private static Box findBox(List<Box> boxes, String type, String callerNumber) {
        for (Box b : boxes) {
            if (type.equals(b.type) && ("DEFAULT".equals(type) || callerNumber.equals(callerNumber(b.caller)))) {
                return b;
            }
        }
        return null;
    }

    /** Checks the token and the subscription; null when the user may change boxes. */
    private static Reply checkActive(Request r) {
        if (r.user == null) {
            return error(401, "INVALID_TOKEN");
        }
        return r.user.isActive() ? null : error(412, "SUBSCRIPTION_NOT_ACTIVE");
    }

    private Reply toneAdd(Request r) {
        Reply refused = checkActive(r);
        if (refused != null) {
            return refused;
        }
        User u = r.user;
        List<String> ids = requestedTones(r.body);
        if (ids == null || ids.isEmpty()) {
            return error(400, "INVALID_TONE");
        }
        String type = "DEFAULT".equals(str(r.body, "toneBoxType")) ? "DEFAULT" : "PERSONAL";
        JsonObject caller = r.body.has("caller") && r.body.get("caller").isJsonObject() ? r.body.getAsJsonObject("caller") : null;
        String number = callerNumber(caller);
        if ("PERSONAL".equals(type) && number.isEmpty()) {
            return error(400, "INVALID_MSISDN");
        }
        Box box = findBox(u.toneBoxes, type, number);
        if (box == null) {
            int personal = 0;
            for (Box b : u.toneBoxes) {
                personal += "PERSONAL".equals(b.type) ? 1 : 0;
            }
            if ("PERSONAL".equals(type) && personal >= state.seed.get("callersLimit").getAsInt()) {
                return providerError(400, "303015");
            }
            box = new Box();
            box.id = state.newBoxId("tb");
            box.type = type;
            box.caller = caller;
            u.toneBoxes.add(box);
        }
        for (String id : ids) {
            if (!box.toneIds.contains(id)) {
                box.toneIds.add(id);
            }
        }
        u.version++;
        return new Reply(200, box(box, u, "toneBoxType", ids));
    }

    private Reply toneDel(Request r) {
        Reply refused = checkActive(r);
        if (refused != null) {
            return refused;
        }
        User u = r.user;
        List<String> ids = requestedTones(r.body);
        if (ids == null || ids.isEmpty()) {
            return error(400, "INVALID_TONE");
        }
        String type = "DEFAULT".equals(str(r.body, "toneBoxType")) ? "DEFAULT" : "PERSONAL";
        Box box = findBox(u.toneBoxes, type, callerNumber(r.body.has("caller") ? r.body.getAsJsonObject("caller") : null));
        if (box == null || !box.toneIds.containsAll(ids)) {
            return error(404, "TONE_NOT_IN_BOX");
        }
        box.toneIds.removeAll(ids);
        if (box.toneIds.isEmpty()) {
            u.toneBoxes.remove(box);
        }
        u.version++;
        return new Reply(200, box(box, u, "toneBoxType", ids));
    }

    /**
     * A ringtone for the callers of callerGroup, or for every caller when the group is empty; one
     * ringtone per caller. Removing takes the tone off those callers and off "every caller".
     */
    private Reply ringtoneEdit(Request r, boolean add) {
        Reply refused = checkActive(r);
        if (refused != null) {
            return refused;
        }
        User u = r.user;
        // The app sends the tone's id under this name.
        String toneId = str(r.body, "idPhonogram");
        if (toneId == null || !state.tones.containsKey(toneId)) {
            return error(404, "TONE_NOT_FOUND");
        }
        List<JsonObject> callers = new ArrayList<>();
        JsonObject group = r.body.has("callerGroup") ? r.body.getAsJsonObject("callerGroup") : null;
        if (group != null && group.has("callers")) {
            for (JsonElement e : group.getAsJsonArray("callers")) {
                callers.add(e.getAsJsonObject());
            }
        }
        if (add) {
            if (callers.isEmpty()) {
                setRingtone(u, "DEFAULT", null, toneId);
            }
            for (JsonObject caller : callers) {
                if (callerNumber(caller).isEmpty()) {
                    return error(400, "INVALID_MSISDN");
                }
                setRingtone(u, "PERSONAL", caller, toneId);
            }
        } else {
            for (Iterator<Box> it = u.ringtoneBoxes.iterator(); it.hasNext(); ) {
                Box b = it.next();
                boolean listed = false;
                for (JsonObject caller : callers) {
                    listed |= b.caller != null && callerNumber(caller).equals(callerNumber(b.caller));
                }
                if (("DEFAULT".equals(b.type) || listed) && b.toneIds.contains(toneId)) {
                    it.remove();
                }
            }
        }
        u.version++;
        return new Reply(200, r.body);
    }

    private void setRingtone(User u, String type, JsonObject caller, String toneId) {
        Box box = findBox(u.ringtoneBoxes, type, callerNumber(caller));
        if (box == null) {
            box = new Box();
            box.id = state.newBoxId("rb");
            box.type = type;
            box.caller = caller;
            u.ringtoneBoxes.add(box);
        }
        box.toneIds.clear();
        box.toneIds.add(toneId);
    }

    // ---- downloads ----

    private Reply toneBytes(Request r, String toneId) throws IOException {
        Reply refused = checkActive(r);
        if (refused != null) {
            return refused;
        }
        JsonObject t = toneId == null ? null : state.tones.get(toneId);
        if (t == null || t.has("noTrueTone")) {
            return error(404, "TONE_NOT_FOUND");
        }
        return new Reply(200, RbtState.loadFile(str(t, "media")), "audio/mpeg");
    }

    private Reply download(Request r, String toneId) throws IOException {
        return toneBytes(r, toneId);
    }

    private Reply downloadV2(Request r) throws IOException {
        String toneId = str(r.body, "toneId");
        String phonogramId = str(r.body, "phonogramId");
        if (toneId == null && phonogramId != null && phonogramId.startsWith("P")) {
            toneId = phonogramId.substring(1);
        }
        return toneBytes(r, toneId);
    }

    /** A 16x16 PNG of one colour, for album art and banners. */
    private byte[] image(String hex) throws IOException {
        byte[] bytes = images.get(hex);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Integer.parseInt(hex, 16)).getRGB();
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            images.put(hex, bytes);
        }
        return bytes;
    }

    // ---- quiz ----

    private Reply getQuestion(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        if (state.remainingQuestions(u) == 0) {
            return error(404, "NO_MORE_QUESTIONS");
        }
        JsonObject quiz = state.seed.getAsJsonObject("quiz");
        // Each day starts at another question, and none comes twice in a day.
        JsonArray questions = quiz.getAsJsonArray("questions");
        JsonObject q = null;
        for (int i = 0; i < questions.size() && q == null; i++) {
            JsonObject candidate = questions.get((u.quizDay.getDayOfYear() + i) % questions.size()).getAsJsonObject();
            if (!u.answeredToday.contains(str(candidate, "id"))) {
                q = candidate;
            }
        }
        u.pendingQuestion = str(q, "id");
        u.pendingToken = UUID.randomUUID().toString();
        u.pendingSince = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("questionId", u.pendingQuestion);
        o.addProperty("text", str(q, "text"));
        o.addProperty("replyLimit", quiz.get("replyLimit").getAsInt());
        o.addProperty("replyToken", u.pendingToken);
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject option = new JsonObject();
            option.addProperty("optionId", str(e.getAsJsonObject(), "id"));
            option.addProperty("text", str(e.getAsJsonObject(), "text"));
            options.add(option);
        }
        o.add("options", options);
        return new Reply(200, o);
    }

    /** Points only for the right option, answered with the question's token within its limit. */
    private Reply answerQuestion(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        String questionId = str(r.body, "questionId");
        if (u.pendingToken == null || !u.pendingToken.equals(str(r.body, "replyToken")) || !u.pendingQuestion.equals(questionId)) {
            return error(400, "INVALID_REPLY_TOKEN");
        }
        JsonObject quiz = state.seed.getAsJsonObject("quiz");
        JsonObject q = state.question(questionId);
        boolean inTime = System.currentTimeMillis() - u.pendingSince <= quiz.get("replyLimit").getAsInt() * 1000L;
        boolean right = str(q, "correct").equals(str(r.body, "optionId"));
        int points = right && inTime ? quiz.get("points").getAsInt() : 0;
        state.quizDay(u);
        u.answeredToday.add(questionId);
        u.pointsToday += points;
        u.score += points;
        u.pendingToken = null;
        u.pendingQuestion = null;
        JsonObject o = new JsonObject();
        o.addProperty("earnedPoints", points);
        o.addProperty("correctOption", str(q, "correct"));
        return new Reply(200, o);
    }

    private Reply ranking(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        List<User> scored = new ArrayList<>();
        for (User other : state.users.values()) {
            if (other.score > 0) {
                scored.add(other);
            }
        }
        scored.sort(new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Integer.compare(b.score, a.score);
            }
        });
        JsonArray ranking = new JsonArray();
        for (int i = 0; i < scored.size() && i < 10; i++) {
            JsonObject position = new JsonObject();
            position.addProperty("position", i + 1);
            position.addProperty("score", scored.get(i).score);
            position.addProperty("name", scored.get(i).name);
            ranking.add(position);
        }
        int yourPosition = 1;
        for (User other : scored) {
            yourPosition += other.score > u.score ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.add("ranking", ranking);
        o.addProperty("yourScore", u.score);
        o.addProperty("yourPosition", yourPosition);
        return new Reply(200, o);
    }

    private Reply todaysStatus(Request r) {
        User u = r.user;
        if (u == null) {
            return error(401, "INVALID_TOKEN");
        }
        JsonObject o = new JsonObject();
        o.addProperty("remainingQuestions", state.remainingQuestions(u));
        o.addProperty("todaysTotalPoints", u.pointsToday);
        return new Reply(200, o);
    }
}
