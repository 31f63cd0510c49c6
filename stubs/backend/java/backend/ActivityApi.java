package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the club's backend server: the club's activities (campaigns with sign-up and
 * voting, /activity/...). data/activities.json holds the activities ("activities": id, name,
 * abstract, picture, dates, activityStateType and its title) and their contestants
 * ("contestants": one sign-up each, by activityId and userId, with its number, votes (showPoll)
 * and checkStatus). activityStateType: 2 sign-up open, 5 voting, 6 voting ended, 7 results out
 * (others closed). checkStatus: 1 waiting, 2 approved, 3 rejected (with a reason; the entry may
 * be amended, which sends it back to 1), 4 chosen, 5 not chosen. Approved, chosen and not chosen
 * entries are the ones voted for; the results list the chosen. A user has one vote a day in an
 * activity (the club's day); sign-ups, amendments and votes are kept in memory.
 * errCode: 0 ok, 1 no user, 2 activity not open for this, 3 already signed up / already voted
 * today, 4 no such entry, 5 form incomplete (or its birthday no date). A birthday is kept as
 * year-month-day, the way the seed has it and the app reads it back.
 */
final class ActivityApi {
    private static final int PAGE_ROWS = 10;

    private final ClubData data;
    private final List<JsonObject> votes = new ArrayList<>();

    ActivityApi(ClubData data) {
        this.data = data;
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.get(host, "/activity/all_activity", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement a : data.array("activities")) rows.add(activityRow(a.getAsJsonObject(), r.query("user_id")));
            return list(rows, r.queryInt("page-num", 1));
        });
        router.get(host, "/activity/my_activity", r -> {
            String userId = r.query("user_id");
            if (userId == null) return ClubData.envelope(1, "请先登录", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement a : data.array("activities")) {
                if (entry(ClubData.integer(a.getAsJsonObject(), "id", 0), userId) != null) {
                    rows.add(activityRow(a.getAsJsonObject(), userId));
                }
            }
            return list(rows, r.queryInt("page-num", 1));
        });
        router.get(host, "/activity/{id}/contestants", r -> {
            int id = Integer.parseInt(r.param("id"));
            String voter = r.query("user_id");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : entries(id)) {
                if (voteable(c)) rows.add(publicRow(c, voter));
            }
            rows.sort(Comparator.comparingInt(c -> Integer.parseInt(ClubData.string(c, "number"))));
            int page = Math.max(1, r.queryInt("page-num", 1));
            JsonArray dataList = new JsonArray();
            for (int i = (page - 1) * PAGE_ROWS; i < Math.min(rows.size(), page * PAGE_ROWS); i++) dataList.add(rows.get(i));
            JsonObject tag = new JsonObject();
            tag.add("dataList", dataList);
            // "true" when this user has already used today's vote in the activity.
            tag.addProperty("json", String.valueOf(votedToday(id, voter)));
            return ClubData.ok(tag);
        });
        router.get(host, "/activity/{id}/get_contestant_detail", r -> {
            JsonObject c = entry(Integer.parseInt(r.param("id")), r.query("contestant_id"));
            if (c == null) return ClubData.envelope(4, "选手不存在", null);
            return ClubData.ok(publicRow(c, r.query("user_id")));
        });
        router.get(host, "/activity/{id}/get_contestants", r -> {
            JsonArray tag = new JsonArray();
            for (JsonObject c : sorted(entries(Integer.parseInt(r.param("id"))))) {
                if (status(c) == 4) tag.add(publicRow(c, null));
            }
            return ClubData.ok(tag);
        });
        // The search: by number or by a part of the name.
        router.get(host, "/activity/{id}/get_contestant", r -> {
            String number = r.query("number");
            String name = r.query("name");
            JsonArray tag = new JsonArray();
            for (JsonObject c : sorted(entries(Integer.parseInt(r.param("id"))))) {
                if (!voteable(c)) continue;
                if (number != null ? number.equals(ClubData.string(c, "number"))
                        : name != null && ClubData.string(c, "name").contains(name)) {
                    tag.add(publicRow(c, null));
                }
            }
            return ClubData.ok(tag);
        });
        // The user's own entry, with the fields only its owner sees; tag null when none.
        router.get(host, "/activity/{id}/get_contestant/{userId}", r -> {
            JsonObject c = entry(Integer.parseInt(r.param("id")), r.param("userId"));
            return ClubData.ok(c == null ? null : ClubData.copy(c));
        });
        router.post(host, "/activity/{id}/contestant/{userId}", r -> {
            int id = Integer.parseInt(r.param("id"));
            String userId = user(r.param("userId"));
            JsonObject activity = activity(id);
            if (userId == null) return ClubData.envelope(1, "请先登录", null);
            if (activity == null || state(activity) != 2) return ClubData.envelope(2, "活动不在报名阶段", null);
            if (entry(id, userId) != null) return ClubData.envelope(3, "已报名", null);
            if (!complete(r.body)) return ClubData.envelope(5, "报名信息不完整", null);
            if (birthday(r.bodyString("birthday")) == null) return ClubData.envelope(5, "生日格式有误", null);
            int number = 0;
            for (JsonObject c : entries(id)) number = Math.max(number, Integer.parseInt(ClubData.string(c, "number")));
            JsonObject c = new JsonObject();
            c.addProperty("activityId", String.valueOf(id));
            c.addProperty("userId", userId);
            c.addProperty("number", String.valueOf(number + 1));
            c.addProperty("showPoll", "0");
            c.addProperty("checkStatus", "1");
            c.addProperty("shareLink", "https://club-backend.example/h5/activity/" + id + ".html");
            fill(c, r.body.getAsJsonObject());
            if (!data.root.has("contestants")) data.root.add("contestants", new JsonArray());
            data.array("contestants").add(c);
            return ClubData.ok(new JsonObject());
        });
        router.put(host, "/activity/{id}/contestant/{userId}", r -> {
            JsonObject c = entry(Integer.parseInt(r.param("id")), r.param("userId"));
            if (c == null) return ClubData.envelope(4, "未报名", null);
            if (status(c) != 3) return ClubData.envelope(2, "报名信息不可修改", null);
            if (!complete(r.body)) return ClubData.envelope(5, "报名信息不完整", null);
            if (birthday(r.bodyString("birthday")) == null) return ClubData.envelope(5, "生日格式有误", null);
            fill(c, r.body.getAsJsonObject());
            c.addProperty("checkStatus", "1");
            c.remove("reason");
            return ClubData.ok(new JsonObject());
        });
        router.put(host, "/activity/{id}/user/{userId}", r -> {
            int id = Integer.parseInt(r.param("id"));
            String voter = user(r.param("userId"));
            JsonObject activity = activity(id);
            JsonObject c = entry(id, r.query("contestant_id"));
            if (voter == null) return ClubData.envelope(1, "请先登录", null);
            if (activity == null || state(activity) != 5) return ClubData.envelope(2, "不在投票时间内", null);
            if (c == null || !voteable(c)) return ClubData.envelope(4, "选手不存在", null);
            if (votedToday(id, voter)) return ClubData.envelope(3, "今日已投票", null);
            JsonObject vote = new JsonObject();
            vote.addProperty("activityId", id);
            vote.addProperty("voter", voter);
            vote.addProperty("contestantId", ClubData.string(c, "userId"));
            vote.addProperty("day", today().toString());
            votes.add(vote);
            int polls = Integer.parseInt(ClubData.string(c, "showPoll")) + 1;
            c.addProperty("showPoll", String.valueOf(polls));
            JsonObject tag = new JsonObject();
            tag.addProperty("showPoll", String.valueOf(polls));
            return ClubData.ok(tag);
        });
        // The activity's page (its activityContent address).
        router.get(host, "/h5/activity/{id}.html", r -> {
            JsonObject activity = activity(Integer.parseInt(r.param("id")));
            if (activity == null) return null;
            return Reply.html(Pages.page(ClubData.string(activity, "activityName"), ClubData.string(activity, "activityAbstract")));
        });
    }

    private JsonObject list(List<JsonObject> rows, int page) {
        page = Math.max(1, page);
        JsonArray dataList = new JsonArray();
        for (int i = (page - 1) * PAGE_ROWS; i < Math.min(rows.size(), page * PAGE_ROWS); i++) dataList.add(rows.get(i));
        JsonObject tag = new JsonObject();
        tag.add("dataList", dataList);
        return ClubData.ok(tag);
    }

    /** An activity as a list row: with the user's own sign-up state (join, checkStatus). */
    private JsonObject activityRow(JsonObject activity, String userId) {
        JsonObject row = ClubData.copy(activity);
        JsonObject mine = userId == null ? null : entry(ClubData.integer(activity, "id", 0), userId);
        row.addProperty("join", mine != null);
        row.addProperty("checkStatus", mine == null ? 0 : status(mine));
        return row;
    }

    /** A contestant as others see it; join: the given user voted for them today. */
    private JsonObject publicRow(JsonObject c, String voter) {
        JsonObject row = ClubData.copy(c);
        row.remove("phoneNumber");
        row.remove("idCard");
        row.remove("reason");
        boolean join = false;
        for (JsonObject v : votes) {
            join |= voter != null && voter.equals(ClubData.string(v, "voter")) && today().toString().equals(ClubData.string(v, "day"))
                    && ClubData.string(c, "activityId").equals(ClubData.string(v, "activityId"))
                    && ClubData.string(c, "userId").equals(ClubData.string(v, "contestantId"));
        }
        row.addProperty("join", join);
        return row;
    }

    private boolean votedToday(int activityId, String voter) {
        for (JsonObject v : votes) {
            if (ClubData.integer(v, "activityId", 0) == activityId && ClubData.string(v, "voter").equals(voter)
                    && today().toString().equals(ClubData.string(v, "day"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject activity(int id) {
        for (JsonElement a : data.array("activities")) {
            if (ClubData.integer(a.getAsJsonObject(), "id", 0) == id) return a.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> entries(int activityId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : data.array("contestants")) {
            if (String.valueOf(activityId).equals(ClubData.string(c.getAsJsonObject(), "activityId"))) list.add(c.getAsJsonObject());
        }
        return list;
    }

    private JsonObject entry(int activityId, String userId) {
        for (JsonObject c : entries(activityId)) {
            if (ClubData.string(c, "userId").equals(userId)) return c;
        }
        return null;
    }

    private static List<JsonObject> sorted(List<JsonObject> list) {
        list.sort(Comparator.comparingInt(c -> Integer.parseInt(ClubData.string(c, "number"))));
        return list;
    }

    private static boolean voteable(JsonObject c) {
        int s = status(c);
        return s == 2 || s == 4 || s == 5;
    }

    private static int status(JsonObject c) {
        return Integer.parseInt(ClubData.string(c, "checkStatus"));
    }

    private static int state(JsonObject activity) {
        return ClubData.integer(activity, "activityStateType", 0);
    }

    /** The app sends "-11" (or nothing) for a visitor. */
    private static String user(String userId) {
        return userId == null || userId.trim().isEmpty() || userId.equals("-11") || userId.equals("null") ? null : userId;
    }

    private static final String[] FORM = {"name", "sex", "idCard", "birthday", "content", "phoneNumber", "lifePhoto"};

    private static boolean complete(JsonElement body) {
        if (body == null || !body.isJsonObject()) return false;
        for (String field : FORM) {
            JsonElement v = body.getAsJsonObject().get(field);
            if (v == null || v.isJsonNull() || v.getAsString().trim().isEmpty()) return false;
        }
        return true;
    }

    private static void fill(JsonObject c, JsonObject form) {
        for (String field : FORM) c.add(field, form.get(field));
        c.addProperty("birthday", birthday(form.get("birthday").getAsString()));
    }

    /**
     * The birthday as the seed data keeps it and the app reads it back (year-month-day, zero-padded):
     * the form sends a picked date as "1993-08-17" or "1993-8-17", an unchanged one as it shows it,
     * "1993年08月17日"; null when it is no date.
     */
    private static String birthday(String sent) {
        String[] parts = sent.trim().replace("年", "-").replace("月", "-").replace("日", "").split("-");
        try {
            return LocalDate.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())).toString();
        } catch (RuntimeException notADate) {
            return null;
        }
    }

    private static LocalDate today() {
        return LocalDate.now(ClubData.ZONE);
    }
}
