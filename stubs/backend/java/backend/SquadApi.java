package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the club's backend server: players and coaches (/unionclub/player-history,
 * /unionclub/coach, /unionclub/coach-history). data.json holds each person once with a list of
 * seasons (year, club, number or role, that season's figures); a reply row is the person merged
 * with one season and that season's club.
 */
final class SquadApi {
    private final ClubData data;

    SquadApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/unionclub/player-history", r -> {
            int year = r.queryInt("year", data.season());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement p : data.array("players")) {
                for (JsonElement s : seasons(p.getAsJsonObject())) {
                    JsonObject season = s.getAsJsonObject();
                    if (ClubData.integer(season, "year", 0) == year && ClubData.integer(season, "clubId", 0) == data.teamId()) {
                        rows.add(playerRow(p.getAsJsonObject(), season));
                    }
                }
            }
            rows.sort(Comparator.comparingInt(o -> ClubData.integer(o, "playerNumber", 0)));
            return ClubData.ok(toArray(rows));
        });
        router.get(host, "/unionclub/player-history/{id}", r -> {
            JsonObject player = find("players", "playerId", r.param("id"));
            if (player == null) return ClubData.envelope(1, "球员不存在", new JsonArray());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement s : seasons(player)) rows.add(playerRow(player, s.getAsJsonObject()));
            rows.sort(Comparator.comparingInt(o -> -ClubData.integer(o, "year", 0)));
            return ClubData.ok(toArray(rows));
        });
        router.get(host, "/unionclub/coach", r -> {
            int year = r.queryInt("year", data.season());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement c : data.array("coaches")) {
                for (JsonElement s : seasons(c.getAsJsonObject())) {
                    JsonObject season = s.getAsJsonObject();
                    if (ClubData.integer(season, "year", 0) == year && ClubData.integer(season, "clubId", 0) == data.teamId()) {
                        rows.add(coachRow(c.getAsJsonObject(), season));
                    }
                }
            }
            rows.sort(Comparator.comparingInt(o -> ClubData.integer(o, "type", 0)));
            return ClubData.ok(toArray(rows));
        });
        router.get(host, "/unionclub/coach-history/{id}", r -> {
            JsonObject coach = find("coaches", "coachId", r.param("id"));
            if (coach == null) return ClubData.envelope(1, "教练不存在", new JsonArray());
            JsonArray rows = new JsonArray();
            int n = 0;
            for (JsonElement e : coach.has("career") ? coach.getAsJsonArray("career") : new JsonArray()) {
                JsonObject row = ClubData.copy(e.getAsJsonObject());
                row.addProperty("id", ClubData.integer(coach, "coachId", 0) * 100 + ++n);
                row.addProperty("coachId", ClubData.integer(coach, "coachId", 0));
                row.addProperty("coachName", ClubData.string(coach, "coachName"));
                rows.add(row);
            }
            return ClubData.ok(rows);
        });
    }

    JsonObject find(String list, String idField, String id) {
        for (JsonElement e : data.array(list)) {
            if (String.valueOf(ClubData.integer(e.getAsJsonObject(), idField, -1)).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray seasons(JsonObject person) {
        return person.has("seasons") ? person.getAsJsonArray("seasons") : new JsonArray();
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** A player season as the app's PlayerResume. */
    JsonObject playerRow(JsonObject player, JsonObject season) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : player.entrySet()) {
            if (!e.getKey().equals("seasons") && !e.getKey().equals("avatar")) row.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : season.entrySet()) row.add(e.getKey(), e.getValue());
        int playerId = ClubData.integer(player, "playerId", 0);
        int year = ClubData.integer(season, "year", 0);
        JsonObject club = data.club(ClubData.integer(season, "clubId", 0));
        row.addProperty("id", playerId * 10000 + year);
        row.addProperty("playerYear", year);
        row.addProperty("serialNumber", String.valueOf(ClubData.integer(season, "playerNumber", 0)));
        row.addProperty("leagueType", 1);
        row.addProperty("clubName", ClubData.string(club, "name"));
        row.addProperty("clubLogo", ClubData.string(club, "logo"));
        String avatar = ClubData.string(player, "avatar");
        for (String field : new String[]{"avatar", "playerAvater", "playerAvaterMini", "playerAvaterHalf", "playerAvaterPC"}) {
            row.addProperty(field, avatar);
        }
        return row;
    }

    /** A coach season as the app's Coach. */
    private JsonObject coachRow(JsonObject coach, JsonObject season) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : coach.entrySet()) {
            if (!e.getKey().equals("seasons") && !e.getKey().equals("career") && !e.getKey().equals("avatar")) row.add(e.getKey(), e.getValue());
        }
        int year = ClubData.integer(season, "year", 0);
        int type = ClubData.integer(season, "type", 0);
        JsonObject club = data.club(ClubData.integer(season, "clubId", 0));
        row.addProperty("id", ClubData.integer(coach, "coachId", 0) * 10000 + year);
        row.addProperty("type", type);
        row.addProperty("typeName", ClubData.string(data.object("coachTypes"), String.valueOf(type)));
        row.addProperty("year", year);
        row.addProperty("coachYear", year);
        row.addProperty("clubId", ClubData.integer(club, "id", 0));
        row.addProperty("clubName", ClubData.string(club, "name"));
        row.addProperty("clubLogo", ClubData.string(club, "logo"));
        row.addProperty("clubFullName", ClubData.string(club, "fullName"));
        row.addProperty("clubEnglishName", ClubData.string(club, "englishName"));
        row.addProperty("clubEnglishFullName", ClubData.string(club, "englishFullName"));
        String avatar = ClubData.string(coach, "avatar");
        for (String field : new String[]{"coachAvater", "coachAvaterHalf", "coachAvaterMini", "coachAvaterPC"}) {
            row.addProperty(field, avatar);
        }
        return row;
    }
}
