package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the social service's HTTP side on the club host: the user search (/toktv/usersearch,
 * the URL the chat server's login message gives) and the avatars the chat server uploads
 * (/toktv/avatars). The search answers an Elasticsearch match_phrase_prefix query from the club's
 * accounts ("users"): a hit is an account whose nickname or name, or a word of it, starts with the
 * query (3 characters at least, case ignored); its _id is the account's chat address, the one the
 * chat server (stubs/prosody) gives the club user, and its _source has the nickname as "given" and
 * the portrait as "imageUrl". Avatars are kept in memory and served under the URL the upload answers.
 */
final class SocialApi {
    /** The chat server's domain: club user u1001 chats as club-u1001@localhost. */
    static final String CHAT_DOMAIN = "localhost";

    private final ClubData data;
    private final Map<String, byte[]> avatars = new HashMap<>();

    SocialApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.post(host, "/toktv/usersearch", r -> {
            String query = query(r.body);
            JsonArray hits = new JsonArray();
            if (query != null && query.trim().length() >= 3) {
                String prefix = query.trim().toLowerCase(Locale.ROOT);
                for (JsonElement e : data.array("users")) {
                    JsonObject user = e.getAsJsonObject();
                    if (!matches(ClubData.string(user, "nickName"), prefix) && !matches(ClubData.string(user, "name"), prefix)) continue;
                    JsonObject source = new JsonObject();
                    source.addProperty("given", ClubData.string(user, "nickName"));
                    String portrait = ClubData.string(user, "portrait");
                    if (portrait != null && !portrait.isEmpty()) source.addProperty("imageUrl", portrait);
                    JsonObject hit = new JsonObject();
                    hit.addProperty("_id", "club-" + ClubData.string(user, "unionuserid") + "@" + CHAT_DOMAIN);
                    hit.add("_source", source);
                    hits.add(hit);
                }
            }
            JsonObject inner = new JsonObject();
            inner.addProperty("total", hits.size());
            inner.add("hits", hits);
            JsonObject reply = new JsonObject();
            reply.add("hits", inner);
            return reply;
        });
        router.post(host, "/toktv/avatars/{user}", r -> {
            if (r.raw.length == 0) return Reply.error(400, "no picture");
            String name = r.param("user") + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
            avatars.put(name, r.raw);
            JsonObject o = new JsonObject();
            o.addProperty("url", "https://" + host + "/toktv/avatars/" + name);
            return o;
        });
        router.get(host, "/toktv/avatars/{name}", r -> avatars.containsKey(r.param("name"))
                ? new Reply(200, "image/jpeg", avatars.get(r.param("name"))) : null);
    }

    /** The text of {query:{match_phrase_prefix:{_all:"..."}}}, or null. */
    private static String query(JsonElement body) {
        try {
            return body.getAsJsonObject().getAsJsonObject("query").getAsJsonObject("match_phrase_prefix")
                    .get("_all").getAsString();
        } catch (RuntimeException notThatQuery) {
            return null;
        }
    }

    private static boolean matches(String value, String prefix) {
        if (value == null) return false;
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.startsWith(prefix) || lower.contains(" " + prefix);
    }
}
