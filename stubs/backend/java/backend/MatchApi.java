package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the club's backend server: fixtures and standings (/unionclub/league-match*,
 * /unionclub/data-league-rank-club). data.json holds every match of the season in short form
 * (type, round, kickAt, home and guest club ids, scores, matchStatus 1 finished / 2 playing /
 * 3 not started / 4 postponed); replies expand them with the league's and clubs' names, logos
 * and stadium. Calendars list the club's own matches; the table is worked out from the finished
 * matches.
 */
final class MatchApi {
    private static final DateTimeFormatter KICK_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final ClubData data;

    MatchApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/unionclub/league-match-current", r -> single(current()));
        router.get(host, "/unionclub/league-match-next", r -> single(next()));
        router.get(host, "/unionclub/league-match/", r -> {
            int year = r.queryInt("year", data.season());
            int month = r.queryInt("month", 0);
            JsonArray tag = new JsonArray();
            for (JsonObject m : clubMatches()) {
                LocalDateTime kick = kickAt(m);
                if (kick.getYear() == year && (month == 0 || kick.getMonthValue() == month)) tag.add(calendar(m));
            }
            return ClubData.ok(tag);
        });
        router.get(host, "/unionclub/league-match/{type}", r -> {
            int type = Integer.parseInt(r.param("type"));
            int year = r.queryInt("year", data.season());
            JsonArray tag = new JsonArray();
            for (JsonObject m : clubMatches()) {
                if (type(m) == type && kickAt(m).getYear() == year) tag.add(calendar(m));
            }
            return ClubData.ok(tag);
        });
        router.get(host, "/unionclub/data-league-rank-club/{type}",
                r -> ClubData.ok(table(Integer.parseInt(r.param("type")), r.queryInt("year", data.season()))));
    }

    private static JsonObject single(JsonObject match) {
        return match == null ? ClubData.envelope(1, "暂无比赛", null) : ClubData.ok(match);
    }

    /** The club's match being played, else its next one, else its last one; null when none. */
    JsonObject current() {
        List<JsonObject> mine = clubMatches();
        for (JsonObject m : mine) {
            if (status(m) == 2) return calendar(m);
        }
        JsonObject upcoming = next();
        if (upcoming != null) return upcoming;
        return mine.isEmpty() ? null : calendar(mine.get(mine.size() - 1));
    }

    /** The club's first match not started yet, or null. */
    JsonObject next() {
        for (JsonObject m : clubMatches()) {
            if (status(m) == 3) return calendar(m);
        }
        return null;
    }

    /** The club's matches, in kick-off order. */
    List<JsonObject> clubMatches() {
        int team = data.teamId();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : data.array("matches")) {
            JsonObject m = e.getAsJsonObject();
            if (ClubData.integer(m, "home", 0) == team || ClubData.integer(m, "guest", 0) == team) mine.add(m);
        }
        mine.sort(Comparator.comparing(MatchApi::kickAt));
        return mine;
    }

    private static LocalDateTime kickAt(JsonObject m) {
        return LocalDateTime.parse(ClubData.string(m, "kickAt"), KICK_AT);
    }

    private static int type(JsonObject m) {
        return ClubData.integer(m, "type", 0);
    }

    private static int status(JsonObject m) {
        return ClubData.integer(m, "matchStatus", 3);
    }

    /** A match as the app's LeagueCalendar. */
    JsonObject calendar(JsonObject m) {
        int homeId = ClubData.integer(m, "home", 0);
        int guestId = ClubData.integer(m, "guest", 0);
        JsonObject home = data.club(homeId);
        JsonObject guest = data.club(guestId);
        JsonObject league = data.object("leagues").getAsJsonObject(String.valueOf(type(m)));
        if (league == null) league = new JsonObject();
        LocalDateTime kick = kickAt(m);
        int round = ClubData.integer(m, "round", 0);
        int homeScore = ClubData.integer(m, "homeScore", 0);
        int guestScore = ClubData.integer(m, "guestScore", 0);
        String roundName = ClubData.string(m, "roundName");

        JsonObject c = new JsonObject();
        c.addProperty("id", ClubData.integer(m, "id", 0));
        c.addProperty("leagueId", type(m));
        c.addProperty("leagueSubId", ClubData.integer(m, "subType", 0));
        c.addProperty("homeClubId", homeId);
        c.addProperty("guestClubId", guestId);
        c.addProperty("homeScore", homeScore);
        c.addProperty("guestScore", guestScore);
        c.addProperty("type", String.valueOf(type(m)));
        c.addProperty("typeName", ClubData.string(league, "name"));
        c.addProperty("typeEnglishName", ClubData.string(league, "englishName"));
        c.addProperty("typeFullName", ClubData.string(league, "fullName"));
        c.addProperty("typeEnglishFullName", ClubData.string(league, "englishFullName"));
        c.addProperty("typeRegionName", ClubData.string(league, "regionName"));
        c.addProperty("round", round);
        c.addProperty("roundName", roundName != null ? roundName : "第" + round + "轮");
        c.addProperty("kickAt", kick.format(KICK_AT));
        c.addProperty("year", String.format("%04d", kick.getYear()));
        c.addProperty("month", String.format("%02d", kick.getMonthValue()));
        c.addProperty("date", String.format("%02d", kick.getDayOfMonth()));
        c.addProperty("hours", String.format("%02d", kick.getHour()));
        c.addProperty("minutes", String.format("%02d", kick.getMinute()));
        c.addProperty("seconds", String.format("%02d", kick.getSecond()));
        c.addProperty("weekday", WEEKDAYS[kick.getDayOfWeek().getValue() - 1]);
        c.addProperty("leagueTime", kick.atZone(ClubData.ZONE).toInstant().toEpochMilli());
        c.addProperty("matchStatus", status(m));
        c.addProperty("homeClubName", ClubData.string(home, "name"));
        c.addProperty("guestClubName", ClubData.string(guest, "name"));
        c.addProperty("homeClubFullName", ClubData.string(home, "fullName"));
        c.addProperty("guestClubFullName", ClubData.string(guest, "fullName"));
        c.addProperty("homeClubEnglishName", ClubData.string(home, "englishName"));
        c.addProperty("guestClubEnglishName", ClubData.string(guest, "englishName"));
        c.addProperty("homeClubEnglishFullName", ClubData.string(home, "englishFullName"));
        c.addProperty("guestClubEnglishFullName", ClubData.string(guest, "englishFullName"));
        c.addProperty("homeClubLogo", ClubData.string(home, "logo"));
        c.addProperty("guestClubLogo", ClubData.string(guest, "logo"));
        String stadium = ClubData.string(m, "stadium");
        c.addProperty("stadium", stadium != null ? stadium : ClubData.string(home, "stadium"));
        c.addProperty("result", result(m, homeId, homeScore, guestScore));
        return c;
    }

    /** 胜/平/负 from the club's side once the match is finished, else empty. */
    private String result(JsonObject m, int homeId, int homeScore, int guestScore) {
        if (status(m) != 1) return "";
        int own = homeId == data.teamId() ? homeScore : guestScore;
        int other = homeId == data.teamId() ? guestScore : homeScore;
        return own > other ? "胜" : own == other ? "平" : "负";
    }

    /**
     * The standings of a competition and season from its finished matches: 3 points a win, 1 a
     * draw; ordered by points, goal difference, goals scored. Every club with a match that
     * season is listed. Competitions without a table (cups) give an empty list.
     */
    JsonArray table(int type, int year) {
        JsonArray rows = new JsonArray();
        JsonObject league = data.object("leagues").getAsJsonObject(String.valueOf(type));
        if (league == null || league.get("table") == null || !league.get("table").getAsBoolean()) return rows;
        // per club: played, wins, ties, loses, goals, goals against
        Map<Integer, int[]> stats = new LinkedHashMap<>();
        for (JsonElement e : data.array("matches")) {
            JsonObject m = e.getAsJsonObject();
            if (type(m) != type || kickAt(m).getYear() != year) continue;
            int home = ClubData.integer(m, "home", 0);
            int guest = ClubData.integer(m, "guest", 0);
            int[] h = stats.computeIfAbsent(home, k -> new int[6]);
            int[] g = stats.computeIfAbsent(guest, k -> new int[6]);
            if (status(m) != 1) continue;
            int hs = ClubData.integer(m, "homeScore", 0);
            int gs = ClubData.integer(m, "guestScore", 0);
            count(h, hs, gs);
            count(g, gs, hs);
        }
        List<Map.Entry<Integer, int[]>> order = new ArrayList<>(stats.entrySet());
        order.sort(Comparator.<Map.Entry<Integer, int[]>>comparingInt(en -> -points(en.getValue()))
                .thenComparingInt(en -> -(en.getValue()[4] - en.getValue()[5]))
                .thenComparingInt(en -> -en.getValue()[4])
                .thenComparingInt(Map.Entry::getKey));
        int ranking = 0;
        for (Map.Entry<Integer, int[]> en : order) {
            int[] s = en.getValue();
            JsonObject club = data.club(en.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("id", en.getKey());
            row.addProperty("leagueId", type);
            row.addProperty("clubId", en.getKey());
            row.addProperty("year", year);
            row.addProperty("round", s[0]);
            row.addProperty("wins", s[1]);
            row.addProperty("ties", s[2]);
            row.addProperty("loses", s[3]);
            row.addProperty("goals", s[4]);
            row.addProperty("goalsA", s[5]);
            row.addProperty("goalsD", s[4] - s[5]);
            row.addProperty("points", points(s));
            row.addProperty("ranking", ++ranking);
            row.addProperty("name", ClubData.string(club, "name"));
            row.addProperty("full_name", ClubData.string(club, "fullName"));
            row.addProperty("en_name", ClubData.string(club, "englishName"));
            row.addProperty("en_full_name", ClubData.string(club, "englishFullName"));
            row.addProperty("logo", ClubData.string(club, "logo"));
            rows.add(row);
        }
        return rows;
    }

    private static void count(int[] s, int own, int other) {
        s[0]++;
        s[own > other ? 1 : own == other ? 2 : 3]++;
        s[4] += own;
        s[5] += other;
    }

    private static int points(int[] s) {
        return s[1] * 3 + s[2];
    }
}
