// Stand-in for the RBT backend's data: catalog seeded from data/rbt-server.json, users, SMS codes and tokens kept in memory.
package rbtserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Everything the server knows. Not thread-safe by itself: RbtServer runs each request while holding
 * this object's lock.
 */
class RbtState {

    private static final String TAG = "RbtServer";
    static final String DATA_FILE = "data/rbt-server.json";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject seed;
    final Map<String, JsonObject> tones = new LinkedHashMap<>();
    final Map<String, JsonObject> catalogs = new LinkedHashMap<>();
    final Map<String, JsonObject> plans = new LinkedHashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    private final Random random = new Random();
    private int boxSeq = 1;

    /** One subscriber: subscription, tone and ringtone boxes, chosen catalogs and quiz score. */
    static class User {
        String msisdn, name, dateBegin, dateEnd;
        String status = "NOT_CREATED";
        int brand;
        int version = 1;
        final List<Box> toneBoxes = new ArrayList<>();
        final List<Box> ringtoneBoxes = new ArrayList<>();
        final List<String> catalogIds = new ArrayList<>();
        int score, pointsToday;
        LocalDate quizDay;
        final Set<String> answeredToday = new HashSet<>();
        String pendingQuestion, pendingToken;
        long pendingSince;

        boolean isActive() {
            return "CREATED".equals(status) || "BEING_CREATED".equals(status);
        }
    }

    /** A tone box or ringtone box: DEFAULT (every caller) or PERSONAL (one caller). */
    static class Box {
        String id, type;
        JsonObject caller;
        final List<String> toneIds = new ArrayList<>();
    }

    RbtState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("tones")) {
            tones.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("catalogs")) {
            catalogs.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            plans.put(str(e.getAsJsonObject(), "brand"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = user(str(u, "msisdn"), true);
            user.name = str(u, "name");
            user.brand = u.get("brand").getAsInt();
            user.status = str(u, "status");
            user.dateBegin = now();
        }
    }

    static JsonObject loadSeed() throws IOException {
        try (InputStream in = RbtState.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static byte[] loadFile(String name) throws IOException {
        // Only plain file names of the data folder are served.
        if (name.contains("/") || name.contains("..")) {
            return null;
        }
        try (InputStream in = RbtState.class.getResourceAsStream("data/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** Lower case without accents, for matching search terms. */
    static String fold(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /**
     * Numbers are kept by their last ten digits, the national number: the app's number step sends
     * it without the country prefix (52, 521) that the network's numbers carry, and the app counts
     * both as the same number (MexicoPhoneMaskHandler.areEquivalent).
     */
    static String key(String msisdn) {
        String d = digits(msisdn);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    User user(String msisdn, boolean create) {
        User u = users.get(key(msisdn));
        if (u == null && create) {
            u = new User();
            u.msisdn = msisdn;
            users.put(key(msisdn), u);
        }
        return u;
    }

    /** A new 4-digit code for this number, replacing the last one; the "SMS" is this log line. */
    String newCode(String msisdn) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key(msisdn), code);
        System.out.println(TAG + ": SMS to " + msisdn + ": your code is " + code);
        return code;
    }

    boolean checkCode(String msisdn, String code) {
        return msisdn != null && code != null && code.equals(codes.get(key(msisdn)));
    }

    String newToken(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    String newBoxId(String prefix) {
        return prefix + (boxSeq++);
    }

    // ---- catalog ----

    /** Tones of the given catalogs, in seed order. */
    List<String> tonesOfCatalogs(List<String> catalogIds) {
        List<String> ids = new ArrayList<>();
        for (JsonObject t : tones.values()) {
            for (JsonElement c : t.getAsJsonArray("catalogs")) {
                if (catalogIds.contains(c.getAsString())) {
                    ids.add(str(t, "id"));
                    break;
                }
            }
        }
        return ids;
    }

    /** Singer names, sorted, that contain the term (all of them for an empty term). */
    List<String> singers(String term) {
        TreeSet<String> names = new TreeSet<>();
        for (JsonObject t : tones.values()) {
            if (fold(str(t, "singer")).contains(fold(term))) {
                names.add(str(t, "singer"));
            }
        }
        return new ArrayList<>(names);
    }

    JsonObject tab(String alias) {
        for (JsonElement e : seed.getAsJsonArray("tabs")) {
            if (alias.equals(str(e.getAsJsonObject(), "alias"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject question(String id) {
        for (JsonElement e : seed.getAsJsonObject("quiz").getAsJsonArray("questions")) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Starts a new quiz day for the user when the date has changed. */
    void quizDay(User u) {
        LocalDate today = LocalDate.now();
        if (!today.equals(u.quizDay)) {
            u.quizDay = today;
            u.answeredToday.clear();
            u.pointsToday = 0;
        }
    }

    int remainingQuestions(User u) {
        quizDay(u);
        JsonObject quiz = seed.getAsJsonObject("quiz");
        int perDay = Math.min(quiz.get("perDay").getAsInt(), quiz.getAsJsonArray("questions").size());
        return Math.max(0, perDay - u.answeredToday.size());
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsString());
            }
        }
        return list;
    }
}
