package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the club's backend server: the data seeded from stubs/backend/data.json, held in
 * memory, with the look-ups the endpoint classes share and the reply envelope the app's entities
 * read (errCode, error_code, message, oper_code, success, tag).
 */
final class ClubData {
    /** The host the app's RestClient.BASE_URL names. */
    static final String CLUB_HOST = "club-backend.example";
    /** The club's time zone, for kick-off times and "today". */
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    final JsonObject root;
    private final Map<Integer, JsonObject> clubs = new HashMap<>();

    private ClubData(JsonObject root) {
        this.root = root;
        for (JsonElement club : array("clubs")) {
            clubs.put(integer(club.getAsJsonObject(), "id", 0), club.getAsJsonObject());
        }
    }

    /**
     * Reads data.json of the folder, then each file of its data/ folder (one an area), whose
     * top-level members are added to the same root.
     */
    static ClubData load(Path dir) throws IOException {
        JsonObject root = read(dir.resolve("data.json"));
        Path more = dir.resolve("data");
        if (Files.isDirectory(more)) {
            try (java.util.stream.Stream<Path> files = Files.list(more)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                    for (Map.Entry<String, JsonElement> member : read(file).entrySet()) {
                        root.add(member.getKey(), member.getValue());
                    }
                }
            }
        }
        return new ClubData(root);
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    /** A top-level array of data.json (empty when missing). */
    JsonArray array(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A top-level object of data.json (empty when missing). */
    JsonObject object(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The value of a config entry (the list GET /club/config answers), or null. */
    String config(String key) {
        for (JsonElement e : array("config")) {
            if (key.equals(string(e.getAsJsonObject(), "key"))) return string(e.getAsJsonObject(), "value");
        }
        return null;
    }

    /** The club's own team id (config TeamId). */
    int teamId() {
        return Integer.parseInt(config("TeamId"));
    }

    /** The current season (config CurrentYear). */
    int season() {
        return Integer.parseInt(config("CurrentYear"));
    }

    /** A club by id, or an empty object for an unknown id. */
    JsonObject club(int id) {
        JsonObject club = clubs.get(id);
        return club != null ? club : new JsonObject();
    }

    static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String name, int fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    /** A shallow copy, for adding members to a reply row without touching the seeded data. */
    static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    /** The reply envelope; success is errCode 0. */
    static JsonObject envelope(int errCode, String message, JsonElement tag) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", errCode);
        o.addProperty("error_code", errCode);
        o.addProperty("message", message);
        o.addProperty("oper_code", errCode);
        o.addProperty("success", errCode == 0);
        o.add("tag", tag == null ? JsonNull.INSTANCE : tag);
        return o;
    }

    static JsonObject ok(JsonElement tag) {
        return envelope(0, "成功", tag);
    }
}
