package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the club's backend server: the account calls under /users (register, log in, reset
 * the password, verification codes, phone binding, tokens, log out, profile, levels, daily
 * sign-in, feedback, member card, points and their tasks), following of the group gateway and
 * the image host's upload. The
 * "users" section of data/users.json seeds the accounts (password as the app sends it, MD5);
 * what a call writes, later calls read. A verification code goes to target/backend/sms.txt, one
 * "phone code" line a code, as an SMS gateway would deliver it. The caller is the user whose
 * token the "token" header carries; errCode 1001 says the token is unknown or logged out.
 */
final class UserApi {
    static final Path SMS = Paths.get("target/backend/sms.txt");
    private static final String GATEWAY = "/v1/group/gateway";
    private static final String IMAGE_HOST = "image-upload.example";
    private static final int SIGNIN_SCORE = 10;

    private final ClubData data;
    private final Map<String, JsonObject> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Sign-in days ("yyyy-MM-dd") by union user id. */
    private final Map<String, List<String>> signins = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray feedback = new JsonArray();
    private final Random random = new Random();

    /** Claimed task rewards: {union user id, task id, day claimed, task name, coins}. */
    private final List<String[]> rewards = new ArrayList<>();

    UserApi(ClubData data) {
        this.data = data;
        // The outbox starts empty with each run of the server: codes of an earlier run are void.
        try {
            Files.deleteIfExists(SMS);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Users seeded already signed in, with their tokens (data/activities.json).
        for (JsonElement user : data.array("activityUsers")) {
            byToken.put(ClubData.string(user.getAsJsonObject(), "token"), user.getAsJsonObject());
        }
        // The pages of this area (card intro, points rule) join the ones Pages serves under /h5/.
        for (Map.Entry<String, JsonElement> page : data.object("userPages").entrySet()) {
            data.object("pages").add(page.getKey(), page.getValue());
        }
    }

    void register(Router router) {
        String host = ClubData.CLUB_HOST;
        router.post(host, "/users/sendcode/{phone}", r -> {
            String phone = r.param("phone");
            if (!phone.matches("1\\d{10}")) return ClubData.envelope(20001, "手机号格式错误", null);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            Files.createDirectories(SMS.getParent());
            Files.write(SMS, (phone + " " + code + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return ok("验证码已发送", null);
        });
        // errCode 0: the number has no account yet.
        router.post(host, "/users/validatemobile/{phone}", r -> byPhone(r.param("phone")) == null
                ? ok("该手机号可以注册", null) : ClubData.envelope(20002, "该手机号已注册", null));
        router.post(host, "/users/validatecode/{phone}/{code}", r -> codeOk(r.param("phone"), r.param("code"))
                ? ok("验证成功", null) : ClubData.envelope(20003, "验证码错误", null));
        router.post(host, "/users/register/{phone}/{password}/{code}", r -> {
            String phone = r.param("phone");
            if (!codeOk(phone, r.param("code"))) return ClubData.envelope(20003, "验证码错误", null);
            if (byPhone(phone) != null) return ClubData.envelope(20002, "该手机号已注册", null);
            JsonArray users = data.array("users");
            int id = 1001;
            for (JsonElement u : users) id = Math.max(id, ClubData.integer(u.getAsJsonObject(), "id", 0) + 1);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("unionuserid", "u" + id);
            user.addProperty("phoneNumber", phone);
            user.addProperty("password", r.param("password"));
            user.addProperty("nickName", "球迷" + phone.substring(phone.length() - 4));
            user.addProperty("sex", 0);
            user.addProperty("experience", 0);
            data.root.getAsJsonArray("users").add(user);
            codes.remove(phone);
            return ok("注册成功", session(user));
        });
        router.post(host, "/users/resetpassword/{phone}/{password}/{code}", r -> {
            JsonObject user = byPhone(r.param("phone"));
            if (user == null) return ClubData.envelope(20004, "该手机号尚未注册", null);
            if (!codeOk(r.param("phone"), r.param("code"))) return ClubData.envelope(20003, "验证码错误", null);
            user.addProperty("password", r.param("password"));
            codes.remove(r.param("phone"));
            return ok("密码重置成功", null);
        });
        router.post(host, "/users/login/{phone}/{password}", r -> {
            JsonObject user = byPhone(r.param("phone"));
            if (user == null) return ClubData.envelope(20004, "该手机号尚未注册", null);
            if (!r.param("password").equalsIgnoreCase(ClubData.string(user, "password"))) {
                return ClubData.envelope(20005, "密码错误", null);
            }
            return ok("登录成功", session(user));
        });
        // Binding a phone to the caller's account (one signed in without a phone), with a password.
        router.post(host, "/users/binduser/{mobile}/{password}/{code}", r -> {
            JsonObject user = caller(r);
            if (user == null) return ClubData.envelope(1001, "登录已过期，请重新登录", null);
            if (!codeOk(r.param("mobile"), r.param("code"))) return ClubData.envelope(20003, "验证码错误", null);
            if (byPhone(r.param("mobile")) != null) return ClubData.envelope(20002, "该手机号已注册", null);
            user.addProperty("phoneNumber", r.param("mobile"));
            user.addProperty("password", r.param("password"));
            codes.remove(r.param("mobile"));
            return ok("绑定成功", null);
        });
        // Changing the caller's bound phone: the account's password confirms it.
        router.post(host, "/users/resetmobile/{mobile}/{password}/{code}", r -> {
            JsonObject user = caller(r);
            if (user == null) return ClubData.envelope(1001, "登录已过期，请重新登录", null);
            if (!r.param("password").equalsIgnoreCase(ClubData.string(user, "password"))) {
                return ClubData.envelope(20005, "密码错误", null);
            }
            if (!codeOk(r.param("mobile"), r.param("code"))) return ClubData.envelope(20003, "验证码错误", null);
            if (byPhone(r.param("mobile")) != null) return ClubData.envelope(20002, "该手机号已注册", null);
            user.addProperty("phoneNumber", r.param("mobile"));
            codes.remove(r.param("mobile"));
            return ok("更换绑定成功", null);
        });
        router.post(host, "/users/validatetoken", r -> caller(r) == null
                ? ClubData.envelope(1001, "登录已过期，请重新登录", null) : ok("登录有效", null));
        router.post(host, "/users/logout", r -> {
            if (caller(r) == null) return ClubData.envelope(1001, "登录已过期，请重新登录", null);
            byToken.remove(r.headers.getFirst("token"));
            return ok("注销成功", null);
        });
        router.get(host, "/users/user-swap-id/{uid}", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", r.param("uid"));
            return ok("成功", o);
        });
        router.post(host, "/users/getuserbytoken", r -> {
            JsonObject user = caller(r);
            return user == null ? ClubData.envelope(1001, "登录已过期，请重新登录", null) : ok("成功", profile(user));
        });
        router.put(host, "/users/completeinfo", r -> {
            JsonObject user = caller(r);
            if (user == null) return ClubData.envelope(1001, "登录已过期，请重新登录", null);
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet()) {
                if (e.getKey().equals("id") || e.getValue().isJsonNull()) continue;
                user.add(e.getKey(), e.getKey().equals("birthday") ? birthday(e.getValue()) : e.getValue());
            }
            return ok("修改成功", profile(user));
        });
        // The user's counts with their place in the sign-in ranking.
        router.get(host, "/users/statistics/{uid}", r -> {
            List<JsonObject> rows = ranking();
            for (int i = 0; i < rows.size(); i++) {
                if (!r.param("uid").equals(ClubData.string(rows.get(i), "userId"))) continue;
                rows.get(i).addProperty("rank", i + 1);
                return ok("成功", rows.get(i));
            }
            return ClubData.envelope(20007, "用户不存在", null);
        });
        router.post(host, "/users/getuserbyid/{uid}", r -> {
            JsonObject user = byUnionId(r.param("uid"));
            return user == null ? ClubData.envelope(20007, "用户不存在", null) : ok("成功", statistics(user));
        });
        router.get(host, "/users/statisticslist/{count}", r -> {
            List<JsonObject> rows = ranking();
            JsonArray tag = new JsonArray();
            for (int i = 0; i < rows.size() && i < Integer.parseInt(r.param("count")); i++) {
                rows.get(i).addProperty("rank", i + 1);
                tag.add(rows.get(i));
            }
            return ok("成功", tag);
        });
        router.get(host, "/users/levels", r -> ok("成功", data.array("userLevels")));
        // Today's sign-in: errCode 0 with the day's record when signed, 20107 when not yet.
        router.get(host, "/users/getsignins/{uid}", r -> days(r.param("uid")).contains(today())
                ? ok("成功", signin(r.param("uid"), today())) : ClubData.envelope(20107, "今日未签到", null));
        router.get(host, "/users/getsignins/{uid}/{year}/{month}", r -> {
            String prefix = String.format("%s-%02d-", r.param("year"), Integer.parseInt(r.param("month")));
            JsonArray tag = new JsonArray();
            for (String day : days(r.param("uid"))) if (day.startsWith(prefix)) tag.add(signin(r.param("uid"), day));
            return ok("成功", tag);
        });
        // Signing in: 10 experience; the reply says how many fans signed in today before and with this one.
        router.post(host, "/users/signin/{uid}", r -> {
            JsonObject user = byUnionId(r.param("uid"));
            if (user == null) return ClubData.envelope(20007, "用户不存在", null);
            List<String> days = days(r.param("uid"));
            if (days.contains(today())) return ClubData.envelope(20101, "今日已签到", null);
            days.add(today());
            user.addProperty("experience", ClubData.integer(user, "experience", 0) + SIGNIN_SCORE);
            int count = 0;
            for (List<String> d : signins.values()) if (d.contains(today())) count++;
            JsonObject tag = new JsonObject();
            tag.addProperty("count", count);
            tag.addProperty("score", SIGNIN_SCORE);
            return ok("签到成功", tag);
        });
        router.get(host, "/users/integral/get", r -> {
            JsonObject user = byUnionId(r.query("userId"));
            if (user == null) return ClubData.envelope(20007, "用户不存在", null);
            JsonObject tag = new JsonObject();
            tag.addProperty("AppId", Integer.parseInt(r.headers.getFirst("appId")));
            tag.addProperty("UnionUserId", ClubData.string(user, "unionuserid"));
            tag.addProperty("TotalCoins", ClubData.integer(user, "coins", 0));
            JsonArray tasks = new JsonArray();
            for (JsonElement t : data.array("integralTasks")) tasks.add(task(user, t.getAsJsonObject()));
            tag.add("Tasks", tasks);
            return ok("成功", tag);
        });
        // The dot: how many achieved tasks wait for their reward.
        router.get(host, "/users/integral/notice", r -> {
            JsonObject user = byUnionId(r.query("userId"));
            int count = 0;
            if (user != null) {
                for (JsonElement t : data.array("integralTasks")) {
                    JsonObject task = task(user, t.getAsJsonObject());
                    if (ClubData.integer(task, "AchieveStatus", 0) == 1 && ClubData.integer(task, "GetStatus", 0) == 0) count++;
                }
            }
            JsonObject tag = new JsonObject();
            tag.addProperty("count", count);
            return ok("成功", tag);
        });
        router.get(host, "/users/integral/getReward", r -> {
            JsonObject user = byUnionId(r.query("userId"));
            if (user == null) return ClubData.envelope(20007, "用户不存在", null);
            for (JsonElement t : data.array("integralTasks")) {
                if (ClubData.integer(t.getAsJsonObject(), "TaskId", 0) != r.queryInt("TaskId", -1)) continue;
                JsonObject task = task(user, t.getAsJsonObject());
                if (ClubData.integer(task, "AchieveStatus", 0) == 0) return ClubData.envelope(20010, "任务未完成", null);
                if (ClubData.integer(task, "GetStatus", 0) == 1) return ClubData.envelope(20011, "已领取", null);
                int coins = ClubData.integer(task, "Coins", 0);
                user.addProperty("coins", ClubData.integer(user, "coins", 0) + coins);
                rewards.add(new String[]{ClubData.string(user, "unionuserid"), String.valueOf(r.queryInt("TaskId", -1)),
                        today(), ClubData.string(task, "TaskName"), String.valueOf(coins)});
                return ok("领取成功", null);
            }
            return ClubData.envelope(20012, "任务不存在", null);
        });
        router.get(host, "/users/integral/getDetail", r -> {
            int index = Math.max(1, r.queryInt("pageIndex", 1));
            int size = Math.max(1, r.queryInt("pageSize", 10));
            List<JsonObject> rows = new ArrayList<>();
            for (int i = rewards.size() - 1; i >= 0; i--) {
                String[] w = rewards.get(i);
                if (!w[0].equals(r.query("userId"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("taskName", w[3]);
                row.addProperty("createTime", w[2]);
                row.addProperty("coins", w[4]);
                rows.add(row);
            }
            JsonArray tag = new JsonArray();
            for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) tag.add(rows.get(i));
            return ok("成功", tag);
        });
        router.get(host, "/users/integral/rule", r -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("integralRuleUrl", "https://" + host + "/h5/user/integral-rule.html");
            return ok("成功", tag);
        });
        router.get(host, "/users/club_card", r -> {
            JsonObject tag = new JsonObject();
            tag.addProperty("clubCardH5", "https://" + host + "/h5/user/club-card.html");
            return ok("成功", tag);
        });
        // Claiming the card: the user's own bound phone gets one card number, kept with the user.
        router.get(host, "/users/club_card/{uid}/{mobile}", r -> {
            JsonObject user = byUnionId(r.param("uid"));
            if (user == null) return ClubData.envelope(20007, "用户不存在", null);
            if (!r.param("mobile").equals(ClubData.string(user, "phoneNumber"))) {
                return ClubData.envelope(20009, "手机号与绑定的不符", null);
            }
            String card = ClubData.string(user, "clubCard");
            if (card == null || card.isEmpty()) {
                user.addProperty("clubCard", String.format("TD%08d", ClubData.integer(user, "id", 0)));
            }
            return ok("领取成功", profile(user));
        });
        router.get("api.signclub.example", "/users/config/SignRuleText", r ->
                ClubData.envelope(0, "成功", new JsonPrimitive(data.root.get("signRuleText").getAsString())));
        router.post(host, "/users/sendfeedback/", r -> {
            if (r.bodyString("content") == null || r.bodyString("content").trim().isEmpty()) {
                return ClubData.envelope(20008, "反馈内容不能为空", null);
            }
            feedback.add(r.body);
            return ok("感谢您的反馈", null);
        });
        // Following (the group gateway's envelope, oper_code 1 success): path uid is the followed
        // user, body fansId the follower. The pairs live in the circle's "follows" list, which the
        // circle's calls list.
        router.post(host, GATEWAY + "/user-follows/{uid}", r -> {
            String fans = r.bodyString("fansId");
            if (fans == null && caller(r) != null) fans = ClubData.string(caller(r), "unionuserid");
            if (fans == null) return group(0, "请先登录", null);
            JsonObject row = follow(fans, r.param("uid"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", follows().size() + 1);
                row.addProperty("userId", r.param("uid"));
                row.addProperty("fansId", fans);
                row.addProperty("isBlock", 0);
                row.addProperty("isFriend", follow(r.param("uid"), fans) != null ? 1 : 0);
                row.addProperty("createdAt", java.time.Instant.now().toString());
                follows().add(row);
            }
            JsonObject back = follow(r.param("uid"), fans);
            if (back != null) back.addProperty("isFriend", 1);
            return group(1, "关注成功", row);
        });
        router.delete(host, GATEWAY + "/user-follows/{fans}/{uid}", r -> {
            JsonObject row = follow(r.param("fans"), r.param("uid"));
            if (row == null) return group(0, "未关注", null);
            follows().remove(row);
            JsonObject back = follow(r.param("uid"), r.param("fans"));
            if (back != null) back.addProperty("isFriend", 0);
            return group(1, "取消关注成功", new JsonPrimitive("取消关注成功"));
        });
        // The image host keeps the upload and answers the URL it serves it under.
        router.post(IMAGE_HOST, "/filebase/upload", r -> {
            byte[] file = multipartFile(r);
            JsonObject o = new JsonObject();
            if (file == null) {
                o.addProperty("oper_code", "1");
                return o;
            }
            String name = UUID.randomUUID() + ".jpg";
            uploads.put(name, file);
            // The app stores the key as the image's address (a portrait, a post's picture), so it is the URL.
            String url = "http://" + IMAGE_HOST + ":31860/filebase/files/" + name;
            o.addProperty("oper_code", "0");
            o.addProperty("key", url);
            o.addProperty("avatarUrl", url);
            return o;
        });
        router.get(IMAGE_HOST, "/filebase/files/{name}", r -> uploads.containsKey(r.param("name"))
                ? new Reply(200, "image/jpeg", uploads.get(r.param("name"))) : Reply.error(404, "not found"));
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] multipartFile(Request r) {
        String type = r.headers.getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(r.raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) return null;
        return text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * A task of the points list as the user stands: achieved, and its reward claimed (today, for a
     * daily one). Sign-in and profile tasks are judged here; the circle's tasks (posts, likes,
     * shares, replies) count as not done, their calls being another area's.
     */
    private JsonObject task(JsonObject user, JsonObject seed) {
        String uid = ClubData.string(user, "unionuserid");
        String achieve = ClubData.string(seed, "achieve");
        boolean daily = seed.has("daily") && seed.get("daily").getAsBoolean();
        boolean achieved = "signin".equals(achieve) ? days(uid).contains(today())
                : "profile".equals(achieve) && notEmpty(ClubData.string(user, "signature")) && user.has("birthday");
        boolean claimed = false;
        for (String[] w : rewards) {
            if (w[0].equals(uid) && w[1].equals(ClubData.string(seed, "TaskId")) && (!daily || w[2].equals(today()))) claimed = true;
        }
        JsonObject o = ClubData.copy(seed);
        o.remove("achieve");
        o.remove("daily");
        o.addProperty("TotalTimes", 1);
        o.addProperty("CompletedTimes", achieved ? 1 : 0);
        o.addProperty("AchieveStatus", achieved ? 1 : 0);
        o.addProperty("GetStatus", claimed ? 1 : 0);
        return o;
    }

    /** Success (errCode 0) with the words the app's user reads when the app shows the message. */
    private static JsonObject ok(String message, JsonElement tag) {
        return ClubData.envelope(0, message, tag);
    }

    /**
     * A birthday as the app reads it back: the time of its day's midnight (the app sends "1993-8-17"
     * and reads a long, as the seeded users have it).
     */
    private static JsonElement birthday(JsonElement value) {
        String day = value.getAsString();
        if (!day.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return value;
        String[] ymd = day.split("-");
        return new JsonPrimitive(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
                Integer.parseInt(ymd[2])).atStartOfDay(ClubData.ZONE).toInstant().toEpochMilli());
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private boolean codeOk(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private JsonObject byPhone(String phone) {
        for (JsonElement u : data.array("users")) {
            if (phone.equals(ClubData.string(u.getAsJsonObject(), "phoneNumber"))) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject byUnionId(String unionId) {
        for (JsonElement u : data.array("users")) {
            if (String.valueOf(unionId).equals(ClubData.string(u.getAsJsonObject(), "unionuserid"))) return u.getAsJsonObject();
        }
        return null;
    }

    /** The user of the request's token, or null (no token, or one logged out). */
    private JsonObject caller(Request r) {
        String token = r.headers.getFirst("token");
        return token == null ? null : byToken.get(token);
    }

    /** A new token for the user: the User the app keeps (with token and unionuserid). */
    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, user);
        JsonObject o = ClubData.copy(user);
        o.remove("password");
        o.remove("birthday");
        o.addProperty("token", token);
        return o;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject o = ClubData.copy(user);
        o.remove("password");
        o.addProperty("id", ClubData.string(user, "unionuserid"));
        return o;
    }

    private JsonObject statistics(JsonObject user) {
        String uid = ClubData.string(user, "unionuserid");
        int experience = ClubData.integer(user, "experience", 0);
        int level = 1;
        String title = null;
        for (JsonElement l : data.array("userLevels")) {
            if (experience >= ClubData.integer(l.getAsJsonObject(), "experience", 0)) {
                level = ClubData.integer(l.getAsJsonObject(), "id", 1);
                title = ClubData.string(l.getAsJsonObject(), "title");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", uid);
        o.addProperty("nickName", ClubData.string(user, "nickName"));
        o.addProperty("portrait", ClubData.string(user, "portrait"));
        o.addProperty("signature", ClubData.string(user, "signature"));
        o.addProperty("sex", ClubData.integer(user, "sex", 0));
        o.addProperty("experience", experience);
        o.addProperty("score", experience);
        o.addProperty("level", level);
        o.addProperty("title", title);
        o.addProperty("maxDays", days(uid).size());
        List<String> days = days(uid);
        o.addProperty("lastTime", days.isEmpty() ? null
                : LocalDate.parse(days.get(days.size() - 1)).atStartOfDay(ClubData.ZONE).toInstant().toEpochMilli());
        int attention = 0;
        int fans = 0;
        for (JsonElement f : follows()) {
            if (uid.equals(ClubData.string(f.getAsJsonObject(), "fansId"))) attention++;
            if (uid.equals(ClubData.string(f.getAsJsonObject(), "userId"))) fans++;
        }
        o.addProperty("attentionCount", attention);
        o.addProperty("fansCount", fans);
        int topics = 0;
        JsonObject circle = data.object("circle");
        for (JsonElement t : circle.has("topics") ? circle.getAsJsonArray("topics") : new JsonArray()) {
            JsonObject topic = t.getAsJsonObject();
            if (uid.equals(ClubData.string(topic, "authorId")) && ClubData.integer(topic, "isDeleted", 0) != 1) topics++;
        }
        o.addProperty("topicCount", topics);
        o.addProperty("vipinfo", ClubData.string(user, "vipinfo"));
        o.add("tagList", new JsonArray());
        return o;
    }

    /** Every user's counts, most sign-in days first (the sign-in ranking). */
    private List<JsonObject> ranking() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement u : data.array("users")) rows.add(statistics(u.getAsJsonObject()));
        rows.sort((a, b) -> Integer.compare(ClubData.integer(b, "maxDays", 0), ClubData.integer(a, "maxDays", 0)));
        return rows;
    }

    /** A sign-in record: the day as a time (its midnight), the score it gave. */
    private static JsonObject signin(String uid, String day) {
        JsonObject o = new JsonObject();
        o.addProperty("id", uid + "-" + day);
        o.addProperty("userid", uid);
        o.addProperty("score", SIGNIN_SCORE);
        o.addProperty("type", 1);
        o.addProperty("time", LocalDate.parse(day).atStartOfDay(ClubData.ZONE).toInstant().toEpochMilli());
        return o;
    }

    private List<String> days(String uid) {
        return signins.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
    }

    private static String today() {
        return LocalDate.now(ClubData.ZONE).toString();
    }

    /** The circle's follow pairs (userId followed by fansId), made when no circle data is seeded. */
    private JsonArray follows() {
        if (!data.root.has("circle")) data.root.add("circle", new JsonObject());
        JsonObject circle = data.root.getAsJsonObject("circle");
        if (!circle.has("follows")) circle.add("follows", new JsonArray());
        return circle.getAsJsonArray("follows");
    }

    private JsonObject follow(String fans, String uid) {
        for (JsonElement f : follows()) {
            JsonObject o = f.getAsJsonObject();
            if (fans.equals(ClubData.string(o, "fansId")) && uid.equals(ClubData.string(o, "userId"))) return o;
        }
        return null;
    }

    private static JsonObject group(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("oper_code", code);
        o.addProperty("message", message);
        o.addProperty("desc", message);
        o.add("data", data);
        return o;
    }
}
