package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the club's backend server: a match's detail (/unionclub/league-match-data,
 * -history, data-match-stat, -line, -event, match-video and the video pages), the AFC group
 * tables (/unionclub/data-score), the scorers and assists ranks, dataWordConfig, the app's
 * config answers (/users/config/{key}, e.g. HideToktv), the players a user follows
 * (/unionclub/attentionplayer, cancelattentionplayer, getuserplayerrelation) and the APK the
 * version check names (/download/{file}). data/matchdetail.json holds each finished match's
 * events, both clubs' figures, the lineup and the videos, keyed by match id; a match without an
 * entry has none. Follows are kept in memory per user id as the app sends it (the user id is not
 * checked against the accounts, which another area keeps).
 */
final class ContentApi {
    private final ClubData data;
    private final MatchApi matches;
    private final SquadApi squad;
    /** user id -> followed player ids, in the order followed. */
    private final Map<String, Set<Integer>> follows = new TreeMap<>();

    ContentApi(ClubData data, MatchApi matches) {
        this.data = data;
        this.matches = matches;
        this.squad = new SquadApi(data);
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/unionclub/league-match-data/{id}", r -> {
            JsonObject m = match(r.param("id"));
            return m == null ? ClubData.envelope(1, "比赛不存在", null) : ClubData.ok(matches.calendar(m));
        });
        router.get(host, "/unionclub/league-match-history/{id}", r -> {
            JsonObject m = match(r.param("id"));
            if (m == null) return ClubData.envelope(1, "比赛不存在", null);
            return ClubData.ok(history(m));
        });
        router.get(host, "/unionclub/data-match-stat/{id}", r -> {
            JsonArray stats = detail(r.param("id"), "stats");
            return ClubData.ok(stats.size() == 0 ? null : stats); // a match without statistics has no tag
        });
        router.get(host, "/unionclub/data-match-event/{id}", r -> ClubData.ok(detail(r.param("id"), "events")));
        router.get(host, "/unionclub/data-match-line/{id}", r -> {
            JsonObject d = data.object("matchDetails").getAsJsonObject(r.param("id"));
            return d == null || !d.has("line") ? ClubData.envelope(1, "暂无阵容", null) : ClubData.ok(d.get("line"));
        });
        router.get(host, "/unionclub/match-video/{id}", r -> {
            JsonArray videos = detail(r.param("id"), "videos");
            JsonArray out = new JsonArray();
            int n = 0;
            for (JsonElement e : videos) {
                JsonObject v = ClubData.copy(e.getAsJsonObject());
                v.addProperty("id", Integer.parseInt(r.param("id")) * 10 + ++n);
                v.addProperty("matchId", Integer.parseInt(r.param("id")));
                v.addProperty("clubId", data.teamId());
                JsonObject m = match(r.param("id"));
                if (m != null && !v.has("publicTime")) v.addProperty("publicTime", ClubData.string(m, "kickAt"));
                out.add(v);
            }
            return ClubData.ok(out);
        });
        router.get(host, "/video/{id}.html", r -> {
            for (JsonElement e : detail(r.param("id"), "videos")) {
                return Reply.html(Pages.page(ClubData.string(e.getAsJsonObject(), "title")));
            }
            return null;
        });
        router.get(host, "/unionclub/data-score/{sub}", r -> {
            int sub = Integer.parseInt(r.param("sub"));
            int year = r.queryInt("year", data.season());
            JsonArray tag = new JsonArray();
            for (JsonElement e : data.array("matches")) {
                JsonObject m = e.getAsJsonObject();
                if (ClubData.integer(m, "subType", 0) == sub && ClubData.string(m, "kickAt").startsWith(year + "-")) {
                    tag.add(matches.calendar(m));
                }
            }
            return ClubData.ok(tag);
        });
        router.get(host, "/unionclub/shoot-rank", r -> ClubData.ok(rank(r.query("league-type"), r.queryInt("year", data.season()), "goals")));
        router.get(host, "/unionclub/assist-rank", r -> ClubData.ok(rank(r.query("league-type"), r.queryInt("year", data.season()), "assistTimes")));
        router.get(host, "/unionclub/dataWordConfig", r ->
                ClubData.ok(data.object("dataWordConfig").get(String.valueOf(r.queryInt("year", data.season())))));
        router.get(host, "/users/config/{key}", r -> {
            String value = ClubData.string(data.object("userConfig"), r.param("key"));
            return value == null ? ClubData.envelope(1, "没有该配置", null) : ClubData.ok(new com.google.gson.JsonPrimitive(value));
        });
        router.post(host, "/unionclub/attentionplayer/{userId}/{playerId}", r -> {
            if (squad.find("players", "playerId", r.param("playerId")) == null) return ClubData.envelope(1, "球员不存在", null);
            follows.computeIfAbsent(r.param("userId"), k -> new LinkedHashSet<>()).add(Integer.parseInt(r.param("playerId")));
            return ClubData.ok(null);
        });
        router.post(host, "/unionclub/cancelattentionplayer/{userId}/{playerId}", r -> {
            Set<Integer> mine = follows.get(r.param("userId"));
            if (mine == null || !mine.remove(Integer.parseInt(r.param("playerId")))) return ClubData.envelope(1, "未关注该球员", null);
            return ClubData.ok(null);
        });
        router.get(host, "/unionclub/getuserplayerrelation/{userId}", r -> {
            int year = r.queryInt("year", data.season());
            JsonArray tag = new JsonArray();
            for (int id : follows.getOrDefault(r.param("userId"), new LinkedHashSet<>())) {
                JsonObject player = squad.find("players", "playerId", String.valueOf(id));
                for (JsonElement s : player.getAsJsonArray("seasons")) {
                    if (ClubData.integer(s.getAsJsonObject(), "year", 0) == year) tag.add(squad.playerRow(player, s.getAsJsonObject()));
                }
            }
            return ClubData.ok(tag);
        });
        router.post(host, "/club/news/times/{id}", r -> {
            JsonObject news = news(r.param("id"));
            if (news == null) return ClubData.envelope(1, "新闻不存在", null);
            news.addProperty("readTimes", String.valueOf(ClubData.integer(news, "readTimes", 0) + 1));
            return ClubData.ok(null);
        });
        router.get(host, "/club/newsbyid/{id}", r -> {
            JsonObject news = news(r.param("id"));
            return news == null ? Reply.error(404, "新闻不存在") : ClubData.copy(news);
        });
        router.get(host, "/download/{file}", r -> {
            JsonObject app = data.object("app");
            String url = ClubData.string(app, "url");
            if (url == null || !url.endsWith("/" + r.param("file"))) return null;
            return new Reply(200, "application/vnd.android.package-archive", apk(ClubData.string(app, "version")));
        });
    }

    /** A match of the season data by id, or null. */
    private JsonObject match(String id) {
        for (JsonElement e : data.array("matches")) {
            if (String.valueOf(ClubData.integer(e.getAsJsonObject(), "id", 0)).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A seeded news item by id (the stored one: a read count written to it stays), or null. */
    private JsonObject news(String id) {
        for (JsonElement e : data.array("news")) {
            if (String.valueOf(ClubData.integer(e.getAsJsonObject(), "id", 0)).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** One list of a match's seeded detail; empty when the match has none. */
    private JsonArray detail(String id, String part) {
        JsonObject d = data.object("matchDetails").getAsJsonObject(id);
        return d != null && d.has(part) ? d.getAsJsonArray(part) : new JsonArray();
    }

    /**
     * The last five finished meetings of the match's two clubs before it, newest first, with
     * the wins, draws and losses of the match's home club.
     */
    private JsonObject history(JsonObject match) {
        int home = ClubData.integer(match, "home", 0);
        int guest = ClubData.integer(match, "guest", 0);
        String before = ClubData.string(match, "kickAt");
        List<JsonObject> meetings = new ArrayList<>();
        for (JsonElement e : data.array("matches")) {
            JsonObject m = e.getAsJsonObject();
            int h = ClubData.integer(m, "home", 0);
            int g = ClubData.integer(m, "guest", 0);
            if (((h == home && g == guest) || (h == guest && g == home)) && ClubData.integer(m, "matchStatus", 3) == 1
                    && ClubData.string(m, "kickAt").compareTo(before) < 0) meetings.add(m);
        }
        meetings.sort(Comparator.comparing((JsonObject m) -> ClubData.string(m, "kickAt")).reversed());
        JsonArray array = new JsonArray();
        int win = 0, draw = 0, lost = 0;
        for (JsonObject m : meetings.subList(0, Math.min(5, meetings.size()))) {
            boolean atHome = ClubData.integer(m, "home", 0) == home;
            int own = ClubData.integer(m, atHome ? "homeScore" : "guestScore", 0);
            int other = ClubData.integer(m, atHome ? "guestScore" : "homeScore", 0);
            if (own > other) win++;
            else if (own == other) draw++;
            else lost++;
            array.add(matches.calendar(m));
        }
        JsonObject tag = new JsonObject();
        tag.addProperty("count", array.size());
        tag.addProperty("win", win);
        tag.addProperty("draw", draw);
        tag.addProperty("lost", lost);
        tag.add("array", array);
        return tag;
    }

    /**
     * The players of a season ordered by a figure (goals or assistTimes), those with none left
     * out. The seeded seasons are league (type 1) figures, so other competitions have no rank.
     */
    private JsonArray rank(String leagueType, int year, String figure) {
        List<JsonObject> rows = new ArrayList<>();
        if (!"1".equals(leagueType)) return new JsonArray();
        boolean goals = figure.equals("goals");
        for (JsonElement p : data.array("players")) {
            JsonObject player = p.getAsJsonObject();
            for (JsonElement s : player.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                if (ClubData.integer(season, "year", 0) != year || ClubData.integer(season, figure, 0) <= 0) continue;
                JsonObject club = data.club(ClubData.integer(season, "clubId", 0));
                JsonObject row = new JsonObject();
                row.addProperty("id", ClubData.integer(player, "playerId", 0) * 10000 + year);
                row.addProperty("playerId", ClubData.integer(player, "playerId", 0));
                row.addProperty("playerName", ClubData.string(player, "playerName"));
                row.addProperty("clubId", ClubData.integer(club, "id", 0));
                row.addProperty("clubName", ClubData.string(club, "name"));
                row.addProperty("clubFullName", ClubData.string(club, "fullName"));
                row.addProperty("clubEnglishName", ClubData.string(club, "englishName"));
                row.addProperty("clubEnglishFullName", ClubData.string(club, "englishFullName"));
                row.addProperty("clubLogo", ClubData.string(club, "logo"));
                row.addProperty("year", year);
                row.addProperty("endYear", year);
                // each rank answers its own figure (the app shows assists where a row has no goals)
                row.addProperty("goals", goals ? ClubData.integer(season, "goals", 0) : 0);
                row.addProperty("assistants", goals ? 0 : ClubData.integer(season, "assistTimes", 0));
                row.addProperty("country", ClubData.string(player, "country"));
                row.addProperty("birth", ClubData.string(player, "birth"));
                rows.add(row);
            }
        }
        String key = goals ? "goals" : "assistants";
        rows.sort(Comparator.comparingInt((JsonObject o) -> -ClubData.integer(o, key, 0))
                .thenComparingInt(o -> ClubData.integer(o, "playerId", 0)));
        JsonArray out = new JsonArray();
        int ranking = 0, last = -1, shown = 0;
        for (JsonObject row : rows) {
            shown++;
            if (ClubData.integer(row, key, 0) != last) ranking = shown;
            last = ClubData.integer(row, key, 0);
            row.addProperty("ranking", ranking);
            row.addProperty("preRanking", ranking);
            out.add(row);
        }
        return out;
    }

    /** The offered app version as a small package (a zip with its manifest entry). */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.cymevio.taida\" android:versionName=\"" + version + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[64 * 1024]);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
