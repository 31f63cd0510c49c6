package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the club's backend server: the New-Year reward (GET /users/getFestivalRecord,
 * GET /users/getFestival/{user_id}). The "festival" section of data.json gives the period
 * (start and end dates) and the prizes with their weights. A user may draw one prize a day
 * during the period; the draws are kept in memory and the record call lists a user's draws of
 * a day. errCode: 0 ok, 1 no user (not logged in), 2 outside the period, 3 already drawn today.
 */
final class FestivalApi {
    private final ClubData data;
    private final List<JsonObject> draws = new ArrayList<>();
    private final Random random = new Random();

    FestivalApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/users/getFestivalRecord", r -> {
            LocalDate day = today();
            if (r.query("getTime") != null) {
                try {
                    day = LocalDate.parse(r.query("getTime").trim());
                } catch (DateTimeParseException e) {
                    return ClubData.envelope(4, "日期格式错误", null);
                }
            }
            if (!inPeriod(day)) return ClubData.envelope(2, "不在活动时间内", null);
            String userId = r.query("user_id");
            if (userId == null) return ClubData.envelope(1, "请先登录", null);
            JsonArray tag = new JsonArray();
            for (JsonObject d : drawsOf(userId, day)) tag.add(d);
            return ClubData.ok(tag);
        });
        router.get(host, "/users/getFestival/{userId}", r -> {
            String userId = r.param("userId").trim();
            LocalDate day = today();
            if (userId.isEmpty()) return ClubData.envelope(1, "请先登录", null);
            if (!inPeriod(day)) return ClubData.envelope(2, "不在活动时间内", null);
            if (!drawsOf(userId, day).isEmpty()) return ClubData.envelope(3, "今日已领取", null);
            JsonObject prize = drawPrize();
            long now = System.currentTimeMillis();
            JsonObject d = new JsonObject();
            d.addProperty("id", draws.size() + 1);
            d.addProperty("type", ClubData.integer(prize, "type", 0));
            d.addProperty("userId", userId);
            d.addProperty("score", ClubData.integer(prize, "score", 0));
            d.addProperty("count", ClubData.integer(prize, "count", 0));
            d.addProperty("experience", ClubData.integer(prize, "experience", 0));
            d.addProperty("createdAt", now);
            d.addProperty("updatedAt", now);
            draws.add(d);
            return ClubData.envelope(0, "恭喜获得" + ClubData.string(prize, "name"), d);
        });
    }

    private static LocalDate today() {
        return LocalDate.now(ClubData.ZONE);
    }

    private boolean inPeriod(LocalDate day) {
        JsonObject festival = data.object("festival");
        String start = ClubData.string(festival, "start");
        String end = ClubData.string(festival, "end");
        return start != null && end != null && !day.isBefore(LocalDate.parse(start)) && !day.isAfter(LocalDate.parse(end));
    }

    private List<JsonObject> drawsOf(String userId, LocalDate day) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject d : draws) {
            LocalDate drawn = Instant.ofEpochMilli(d.get("createdAt").getAsLong()).atZone(ClubData.ZONE).toLocalDate();
            if (userId.equals(ClubData.string(d, "userId")) && drawn.equals(day)) mine.add(d);
        }
        return mine;
    }

    /** A prize picked at random by weight. */
    private JsonObject drawPrize() {
        JsonArray prizes = data.object("festival").getAsJsonArray("prizes");
        int total = 0;
        for (JsonElement p : prizes) total += ClubData.integer(p.getAsJsonObject(), "weight", 1);
        int pick = random.nextInt(total);
        for (JsonElement p : prizes) {
            pick -= ClubData.integer(p.getAsJsonObject(), "weight", 1);
            if (pick < 0) return p.getAsJsonObject();
        }
        return prizes.get(prizes.size() - 1).getAsJsonObject();
    }
}
