/*
 * Stand-in for the app's own server, which cannot be reached from here. A small working
 * replacement written from the request and response classes in model/: every call is a JSON POST
 * answered as {"Result":{"code":0,"msg":""},"Param":{...}}; session calls check
 * session_key == md5(access_key + random_key) for their user. State lives in memory. It listens on
 * 127.0.0.1 only; tests and the start point Definition.SERVER_URL at it.
 */
package com.pelrivik.stopsmoking.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class StubServer {
    public static final int PAGE_SIZE = 20;
    public static final int ERR_SESSION = 1002;

    // The server's own settings, changeable while it runs.
    public volatile String latestVersion = "1.0.0";
    public volatile String updateMessage = "새 버전이 나왔습니다.";
    public volatile String updateUrl = "http://127.0.0.1/update";
    public volatile String noticeMessage = "";
    public volatile int noticeEnable = 0;
    public volatile String goodWord = "오늘 참은 한 개비가 내일의 건강을 만듭니다.";
    /** While true every call is answered 503, as an unreachable server would be. */
    public volatile boolean down = false;
    public final List<String> bannedWords = new ArrayList<>(Arrays.asList("바보", "멍청이", "fuck"));

    private static StubServer shared;

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();   // oldest first
    private final Set<String> reports = new HashSet<>();        // "reporter:comment"
    private long nextUserId = 1;
    private int nextCommentId = 1;

    static class User {
        long user_id;
        String nickname;
        String access_key;
        String fcm;
    }

    static class Comment {
        long user_id;
        int comment_id;
        int menu;
        String nickname;
        String date;
        String comment;
        String smokeTime;
    }

    /** One server for the whole run, started on first use. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer(0);
            shared.start();
        }
        return shared;
    }

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("register_new", this::register);
        route("app_info", this::appInfo);
        route("get_comment_new", this::getComment);
        route("get_comment_profile", this::getCommentProfile);
        route("add_comment_new", this::addComment);
        route("del_comment", this::delComment);
        route("report", this::report);
        route("fcm_register", this::fcmRegister);
        route("change_nickname", this::changeNickname);
    }

    public void start() {
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Forgets every user, comment and report. */
    public synchronized void reset() {
        users.clear();
        comments.clear();
        reports.clear();
        noticeEnable = 0;
        latestVersion = "1.0.0";
        down = false;
    }

    private void route(String name, Function<JsonObject, Object> handler) {
        http.createContext("/sk_timer/" + name, exchange -> {
            if (down) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            Map<String, Object> result = new LinkedHashMap<>();
            try {
                JsonObject request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                Object param;
                synchronized (this) {
                    param = handler.apply(request == null ? new JsonObject() : request);
                }
                if (param instanceof Failure) {
                    result.put("code", ((Failure) param).code);
                    result.put("msg", ((Failure) param).msg);
                    param = new HashMap<>();
                } else {
                    result.put("code", 0);
                    result.put("msg", "");
                }
                reply.put("Result", result);
                reply.put("Param", param);
            } catch (RuntimeException e) {
                result.put("code", 9900);
                result.put("msg", "bad request: " + e.getMessage());
                reply.put("Result", result);
                reply.put("Param", new HashMap<>());
            }
            send(exchange, gson.toJson(reply));
        });
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Failure {
        final int code;
        final String msg;

        Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static Map<String, Object> flag(int completeFlag) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("complete_flag", completeFlag);
        return param;
    }

    static String md5(String source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user whose access key signed this request, or null. */
    private User session(JsonObject request, String idKey) {
        User user = users.get(num(request, idKey));
        if (user == null)
            return null;
        return md5(user.access_key + str(request, "random_key")).equals(str(request, "session_key")) ? user : null;
    }

    private boolean banned(String text) {
        for (String word : bannedWords)
            if (text.contains(word))
                return true;
        return false;
    }

    private User byNickname(String nickname) {
        for (User user : users.values())
            if (user.nickname.equals(nickname))
                return user;
        return null;
    }

    private Object register(JsonObject request) {
        String nickname = str(request, "nickname");
        if (banned(nickname))
            return flag(5);
        if (byNickname(nickname) != null)
            return flag(4);
        User user = new User();
        user.user_id = nextUserId++;
        user.nickname = nickname;
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        user.access_key = String.format("%032x", new BigInteger(1, key));
        users.put(user.user_id, user);
        Map<String, Object> param = flag(1);
        param.put("user_id", user.user_id);
        param.put("access_key", user.access_key);
        param.put("nickname", user.nickname);
        return param;
    }

    /** Dotted versions compared part by part as numbers: 1.10.0 is newer than 1.9.0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    private Object appInfo(JsonObject request) {
        Map<String, Object> param = new LinkedHashMap<>();
        boolean older = compareVersions(str(request, "app_version"), latestVersion) < 0;
        param.put("latest_version", older ? latestVersion : "");
        param.put("update_msg", updateMessage);
        param.put("update_url", updateUrl);
        param.put("notice_msg", noticeMessage);
        param.put("notice_enable", noticeEnable);
        return param;
    }

    private Map<String, Object> page(List<Comment> newestFirst, int offset) {
        int from = Math.max(0, Math.min(offset, newestFirst.size()));
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("comment_list", newestFirst.subList(from, Math.min(from + PAGE_SIZE, newestFirst.size())));
        param.put("good_word", goodWord);
        param.put("ad_enable", 1);
        return param;
    }

    private List<Comment> newestFirst(int menu, long userId) {
        List<Comment> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if ((menu < 0 || c.menu == menu) && (userId <= 0 || c.user_id == userId))
                list.add(c);
        }
        return list;
    }

    private Object getComment(JsonObject request) {
        if (session(request, "user_id") == null)
            return new Failure(ERR_SESSION, "invalid session");
        return page(newestFirst((int) num(request, "menu"), 0), (int) num(request, "offset"));
    }

    private Object getCommentProfile(JsonObject request) {
        if (session(request, "user_id") == null)
            return new Failure(ERR_SESSION, "invalid session");
        return page(newestFirst((int) num(request, "menu"), num(request, "profile_id")), (int) num(request, "offset"));
    }

    private Object addComment(JsonObject request) {
        User user = session(request, "user_id");
        if (user == null)
            return new Failure(ERR_SESSION, "invalid session");
        String text = str(request, "comment");
        if (banned(text))
            return flag(5);
        Comment c = new Comment();
        c.user_id = user.user_id;
        c.comment_id = nextCommentId++;
        c.menu = (int) num(request, "menu");
        c.nickname = user.nickname;
        c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
        c.comment = text;
        c.smokeTime = str(request, "smokeTime");
        comments.add(c);
        return flag(1);
    }

    private Object delComment(JsonObject request) {
        User asker = session(request, "a_user_id");
        if (asker == null)
            return new Failure(ERR_SESSION, "invalid session");
        long commentId = num(request, "comment_id");
        for (Comment c : comments) {
            if (c.comment_id == commentId) {
                if (c.user_id != asker.user_id || c.user_id != num(request, "user_id"))
                    return flag(0);
                comments.remove(c);
                return flag(1);
            }
        }
        return flag(0);
    }

    private Object report(JsonObject request) {
        User reporter = session(request, "user_id");
        if (reporter == null)
            return new Failure(ERR_SESSION, "invalid session");
        return flag(reports.add(reporter.user_id + ":" + num(request, "comment_id")) ? 1 : 0);
    }

    private Object fcmRegister(JsonObject request) {
        User user = session(request, "user_id");
        if (user == null)
            return new Failure(ERR_SESSION, "invalid session");
        user.fcm = str(request, "fcm");
        return flag(1);
    }

    /** The push token the user last sent, or null. */
    public synchronized String tokenOf(long userId) {
        User user = users.get(userId);
        return user == null ? null : user.fcm;
    }

    private Object changeNickname(JsonObject request) {
        User user = session(request, "user_id");
        if (user == null)
            return new Failure(ERR_SESSION, "invalid session");
        String nickname = str(request, "new_nickname");
        if (nickname.equals(user.nickname))
            return flag(2);
        if (banned(nickname))
            return flag(3);
        if (byNickname(nickname) != null)
            return flag(0);
        user.nickname = nickname;
        Map<String, Object> param = flag(1);
        param.put("changed_nickname", nickname);
        return param;
    }
}
