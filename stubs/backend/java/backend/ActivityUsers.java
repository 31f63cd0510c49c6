package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the club's backend server: the two user calls the activity sign-up and the
 * wallpapers check before they open (POST /users/validatetoken, POST /users/getuserbytoken, by the
 * "token" header), for the users of data/activities.json ("activityUsers": unionuserid, token,
 * name, clubCard; an empty clubCard is a user without a member card). errCode 20006: no such
 * token.
 */
final class ActivityUsers {
    private final ClubData data;

    ActivityUsers(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.post(host, "/users/validatetoken", r -> caller(r) == null
                ? ClubData.envelope(20006, "登录已过期，请重新登录", null) : ClubData.ok(null));
        router.post(host, "/users/getuserbytoken", r -> {
            JsonObject user = caller(r);
            return user == null ? ClubData.envelope(20006, "登录已过期，请重新登录", null) : ClubData.ok(ClubData.copy(user));
        });
    }

    private JsonObject caller(Request r) {
        String token = r.headers.getFirst("token");
        for (JsonElement u : data.array("activityUsers")) {
            if (token != null && !token.isEmpty() && token.equals(ClubData.string(u.getAsJsonObject(), "token"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }
}
