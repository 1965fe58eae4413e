/*
 * Stands in for the app's back end: every endpoint of the app's ServiceApi, on the JDK's HTTP
 * server, with its state (users, their apps, friends, profile, feedback, uploads) in memory.
 * Start it with `java backend.BackendServer [port]` and point the app at the printed base URL with
 * the system property "wootap.api"; tests call BackendServer.start(0) in-process.
 * There is no SMS gateway: the login code is printed to the console and readable by codeFor(phone).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    /** Where the app's own links point (the host CustomScanCodeActivity accepts in release builds). */
    static final String LINK_BASE = "https://app.example/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer running;

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back end listening at " + url);
        System.out.println("Run the app with -Dwootap.api=" + url);
    }

    /** Starts the server once per JVM (port 0: a free one) and returns its base URL, ending in "/". */
    public static synchronized String start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        return running.base;
    }

    // ---- readers and helpers for tests (all act on the running server) ----

    /** The SMS code sent last to this phone and not used yet, or null. */
    public static String codeFor(String phone) {
        synchronized (running) {
            String[] sent = running.sms.get(phone);
            return sent == null ? null : sent[0];
        }
    }

    public static int userIdOf(String phone) {
        synchronized (running) {
            User u = running.byPhone.get(phone);
            return u == null ? 0 : u.id;
        }
    }

    /** The encrypted id of a user, as QR codes and links carry it (isEncryption 1). */
    public static String eidOf(int userId) {
        return running.eid(userId);
    }

    /** The user's apps in their order: name to content. */
    public static Map<String, String> appsOf(String phone) {
        synchronized (running) {
            Map<String, String> apps = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> e : running.byPhone.get(phone).apps.entrySet()) {
                apps.put(running.catalogue.get(e.getKey()).name, e.getValue());
            }
            return apps;
        }
    }

    /** The stored profile, in the shape login answers it, plus duration, macNfc, regId and edited. */
    public static Map<String, Object> profileOf(String phone) {
        synchronized (running) {
            User u = running.byPhone.get(phone);
            Map<String, Object> info = u.info();
            info.put("duration", u.duration);
            info.put("macNfc", u.macNfc);
            info.put("regId", u.regId);
            info.put("edited", u.edited);
            return info;
        }
    }

    public static List<Integer> friendsOf(String phone) {
        synchronized (running) {
            return new ArrayList<>(running.byPhone.get(phone).friends);
        }
    }

    /** How many tokens of this user are live (logout ends one). */
    public static int tokenCount(String phone) {
        synchronized (running) {
            return Collections.frequency(running.tokens.values(), userIdOf(phone));
        }
    }

    public static List<Feedback> feedback() {
        synchronized (running) {
            return new ArrayList<>(running.feedback);
        }
    }

    /** Creates a user whose profile is already saved (logs in with "2000"); returns the id. */
    public static int addUser(String phone, String username) {
        synchronized (running) {
            User u = running.user(phone);
            u.username = username;
            u.edited = true;
            return u.id;
        }
    }

    public static void addApp(String phone, int appId, String content) {
        synchronized (running) {
            running.byPhone.get(phone).apps.put(appId, content);
        }
    }

    public static void addFriend(String phone, int friendId) {
        synchronized (running) {
            running.byPhone.get(phone).friends.add(friendId);
        }
    }

    /** Publishes another newest version (default: resources/backend/version.json); a null isForceUpdate is left out. */
    public static void setNewestVersion(String version, Integer isForceUpdate, String updateInfo) {
        synchronized (running) {
            running.publish(version, isForceUpdate, updateInfo);
        }
    }

    /** One users/saveUserFeedback: the text, the phone and the attached pictures. */
    public static class Feedback {
        public int userId;
        public String content;
        public String cellphone;
        public List<String> pictureNames = new ArrayList<>();
        public List<byte[]> pictures = new ArrayList<>();
    }

    // ---- state ----

    static class App {
        int id;
        String name, hint, remark;
    }

    class User {
        int id;
        String phone, username = "", avatar = "", content = "", birthday = "", macNfc = "", regId = "", ip = "", modal = "";
        int gender, type = 1, isPublic = 1, duration, status, visited;
        boolean edited;
        Map<Integer, String> apps = new LinkedHashMap<>();
        Set<Integer> friends = new LinkedHashSet<>();

        Map<String, Object> info() {
            return obj("userId", id, "avatar", avatar, "username", username, "gender", gender, "content", content,
                    "age", age(birthday), "birthday", birthday, "type", type, "isPublic", isPublic,
                    "constellationStr", constellation(birthday), "status", status);
        }
    }

    final String base;
    private final String secret = UUID.randomUUID().toString();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<Integer, User> byId = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, App> catalogue = new LinkedHashMap<>();
    private Map<String, Object> newest;
    private String newestVersion;

    private BackendServer(int port) throws IOException {
        for (App app : GSON.fromJson(resource("apps.json"), App[].class)) {
            catalogue.put(app.id, app);
            files.put("icon-" + app.id + ".png", icon(app.name));
        }
        JsonObject v = JsonParser.parseString(resource("version.json")).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        publish(v.get("version").getAsString(), v.get("isForceUpdate").getAsInt(), v.get("updateInfo").getAsString());
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return new String(read(in), StandardCharsets.UTF_8);
        }
    }

    /** A round icon in a colour taken from the app's name. */
    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        int rgb = 0xFF000000 | (name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                if ((x - 48) * (x - 48) + (y - 48) * (y - 48) < 48 * 48) {
                    image.setRGB(x, y, rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The newest version and its installer (a package holding the version, served for download). */
    private void publish(String version, Integer isForceUpdate, String updateInfo) {
        String apk = "wootap-" + version + ".apk";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive holds nothing but version.txt, with no manifest, code or signature. Android
        // would therefore refuse to install it, even though it is served as an .apk with the
        // package-archive content type. A download can only be checked against the version it
        // carries.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put(apk, bytes.toByteArray());
        newestVersion = version;
        newest = obj("version", version, "isForceUpdate", isForceUpdate, "updateInfo", updateInfo, "packageUrl", base + "files/" + apk);
    }

    // ---- HTTP ----

    private static class Part {
        String name, filename;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(6));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(path));
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            List<Part> parts = new ArrayList<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = read(ex.getRequestBody());
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
                for (Part part : parts) {
                    if (part.filename == null) {
                        p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Object answer;
            int status = 200;
            synchronized (this) {
                User u = null;
                if (path.startsWith("users/")) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
                    u = id == null ? null : byId.get(id);
                }
                if (path.startsWith("users/") && u == null) {
                    status = 401;
                    answer = obj("code", 401, "msg", "未登录或登录已过期");
                } else {
                    answer = route(path, p, parts, u, ex.getRequestHeaders().getFirst("Authorization"));
                }
            }
            if (answer == null) {
                send(ex, 404, GSON.toJson(obj("code", 404, "msg", "没有这个接口")).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            } else {
                send(ex, status, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(obj("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        }
    }

    private static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        try {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, dash, 0);
        // each part: delimiter, CRLF, headers, blank line, data, CRLF; "--" after the last one
        while (at >= 0 && at + dash.length + 2 <= body.length && body[at + dash.length] != '-') {
            int head = at + dash.length + 2;
            int headEnd = indexOf(body, blank, head);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attribute(headers, "name");
            part.filename = attribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headEnd + 4, end);
            parts.add(part);
            at = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        at += key.length() + 4;
        return headers.substring(at, headers.indexOf('"', at));
    }

    // ---- endpoints ----

    private Object route(String path, Map<String, String> p, List<Part> parts, User u, String auth) {
        switch (path) {
            case "login/sendSms": return sendSms(p.getOrDefault("zone", ""), p.getOrDefault("phoneNumber", ""));
            case "login/checkSmsCode": return checkSmsCode(p);
            case "oauth/token": return token(p);
            case "system/logout":
                if (auth != null && auth.startsWith("Bearer ")) {
                    tokens.remove(auth.substring(7));
                }
                return obj("code", 2000, "msg", "已退出登录");
            case "users/getApps": return getApps(u);
            case "users/getUserApps": return obj("code", 2000, "msg", "", "data", userApps(u, false));
            case "users/saveUserApps": return saveUserApp(u, num(p, "appId", 0), p.getOrDefault("content", "").trim());
            case "users/removeUserApps":
                int appId = num(p, "appId", 0);
                return u.apps.remove(appId) != null ? obj("code", 2000, "msg", "删除成功", "data", appId)
                        : obj("code", 2001, "msg", "没有添加这个应用");
            case "users/changeUserAppsOrderNum": return reorder(u, p.getOrDefault("appIds", ""));
            case "users/saveUserInfo": return saveUserInfo(u, p);
            case "users/saveUserAvatar": return saveAvatar(u, parts);
            case "users/saveUserFeedback": return saveFeedback(u, p, parts);
            case "users/getQrCode": return obj("code", 2000, "msg", "", "qrCodeUrl", LINK_BASE + "user/sqc?eid=" + eid(u.id));
            case "users/getUserAppsByFriendUserId": return friendPage(u, friend(p));
            case "users/saveUserFriends":
                User f = friend(p);
                if (f == null || f == u) {
                    return obj("code", 2001, "msg", f == null ? "用户不存在" : "不能添加自己为碰友");
                }
                u.friends.add(f.id);
                return obj("code", 2000, "msg", "已添加为碰友");
            case "users/removeFriend":
                User gone = friend(p);
                return gone != null && u.friends.remove(gone.id) ? obj("code", 2000, "msg", "已删除碰友")
                        : obj("code", 2001, "msg", "对方不是你的碰友");
            case "users/getUserFriendList": return friendList(u, Math.max(1, num(p, "pageNum", 1)), Math.max(1, num(p, "pageSize", 12)));
            case "users/common": return common(u, p);
            default: return null;
        }
    }

    private Object sendSms(String zone, String phone) {
        if (!phone.matches("\\d{11}")) {
            return obj("code", 2001, "msg", "请输入正确的11位手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String bizId = UUID.randomUUID().toString().replace("-", "");
        sms.put(phone, new String[]{code, bizId});
        System.out.println("[backend] SMS code for +" + zone + " " + phone + ": " + code);
        return obj("code", 2000, "msg", "验证码已发送", "data", bizId);
    }

    private Object checkSmsCode(Map<String, String> p) {
        String phone = p.getOrDefault("phoneNumber", "");
        String bizId = p.getOrDefault("bizId", "");
        String[] sent = sms.get(phone);
        if (sent == null || !sent[0].equals(p.get("code")) || !bizId.isEmpty() && !bizId.equals(sent[1])) {
            return obj("code", "2001", "msg", "验证码错误，请重新输入");
        }
        sms.remove(phone);
        User u = user(phone);
        return obj("code", u.edited ? "2000" : "2002", "msg", "登录成功", "data", u.info(),
                "nfcUrl", LINK_BASE + "user/nfc?uid=" + eid(u.id));
    }

    private User user(String phone) {
        User u = byPhone.get(phone);
        if (u == null) {
            u = new User();
            u.id = 10001 + byPhone.size();
            u.phone = phone;
            byPhone.put(phone, u);
            byId.put(u.id, u);
        }
        return u;
    }

    private Object token(Map<String, String> p) {
        User u = byId.get(num(p, "username", 0));
        if (u == null || !md5(u.phone).equals(p.get("password")) || !"password".equals(p.get("grant_type"))) {
            return obj("code", 4001, "msg", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return obj("code", 2000, "msg", "", "data", obj("access_token", token));
    }

    private Object getApps(User u) {
        List<Object> list = new ArrayList<>();
        for (App app : catalogue.values()) {
            String own = u.apps.get(app.id);
            list.add(obj("appId", app.id, "name", app.name, "picture", base + "files/icon-" + app.id + ".png",
                    "hint", app.hint, "remark", app.remark, "content", own == null ? "" : own, "isOwn", own == null ? 0 : 1));
        }
        return obj("code", 2000, "msg", "", "data", list);
    }

    /** The user's apps in order; for someone else's view the display mode applies. */
    private List<Object> userApps(User u, boolean asSeen) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : u.apps.entrySet()) {
            // mode 2 shows only the first app, modes 3 (hidden) and 4 (card only) none
            if (asSeen && (u.type == 3 || u.type == 4 || u.type == 2 && !list.isEmpty())) {
                break;
            }
            App app = catalogue.get(e.getKey());
            list.add(obj("appId", app.id, "name", app.name, "picture", base + "files/icon-" + app.id + ".png", "content", e.getValue()));
        }
        return list;
    }

    private Object saveUserApp(User u, int appId, String content) {
        if (!catalogue.containsKey(appId)) {
            return obj("code", 2001, "msg", "没有这个应用");
        }
        if (content.isEmpty()) {
            return obj("code", 2001, "msg", "请输入内容");
        }
        u.apps.put(appId, content);
        return obj("code", 2000, "msg", "添加成功");
    }

    /** appIds is "5,9,2" in the new order; ids not given keep their place after those. */
    private Object reorder(User u, String appIds) {
        Map<Integer, String> ordered = new LinkedHashMap<>();
        for (String id : appIds.split(",")) {
            Integer key = id.trim().matches("\\d+") ? Integer.valueOf(id.trim()) : null;
            if (key != null && u.apps.containsKey(key)) {
                ordered.put(key, u.apps.get(key));
            }
        }
        for (Map.Entry<Integer, String> e : u.apps.entrySet()) {
            ordered.putIfAbsent(e.getKey(), e.getValue());
        }
        u.apps = ordered;
        return obj("code", 2000, "msg", "排序成功");
    }

    /** Stores whichever fields came; the answer suits every caller's bean (code as a string). */
    private Object saveUserInfo(User u, Map<String, String> p) {
        LocalDate birthday = null;
        if (p.containsKey("birthday")) {
            try {
                birthday = LocalDate.parse(p.get("birthday"));
            } catch (DateTimeParseException e) {
                return obj("code", "2001", "msg", "生日格式应为yyyy-MM-dd");
            }
            if (birthday.isAfter(LocalDate.now())) {
                return obj("code", "2001", "msg", "生日不能晚于今天");
            }
        }
        if (p.containsKey("username") && p.get("username").trim().isEmpty()) {
            return obj("code", "2001", "msg", "昵称不能为空");
        }
        if (!inRange(p, "gender", 0, 2) || !inRange(p, "type", 1, 4) || !inRange(p, "isPublic", 0, 1)
                || !inRange(p, "duration", 0, 2) || !inRange(p, "status", 0, 1) || !inRange(p, "edited", 0, 1)) {
            return obj("code", "2001", "msg", "参数错误");
        }
        JsonArray apps = null;
        if (p.containsKey("userApps")) {
            try {
                apps = JsonParser.parseString(p.get("userApps")).getAsJsonArray();
            } catch (RuntimeException e) {
                return obj("code", "2001", "msg", "应用信息格式错误");
            }
        }
        if (p.containsKey("status")) {
            String mac = p.getOrDefault("macNfc", "").toLowerCase();
            if (!mac.matches("([0-9a-f]{2}){4,10}")) {
                return obj("code", "2001", "msg", "此芯片非官方互碰芯片");
            }
            // the owner may send the chip again (its write failed): only someone else's chip is refused
            for (User other : byId.values()) {
                if (other != u && other.macNfc.equals(mac)) {
                    return obj("code", "2002", "msg", "该芯片已激活，请勿重新操作");
                }
            }
            u.macNfc = mac;
            u.status = num(p, "status", 0);
        }
        if (p.containsKey("username")) {
            u.username = p.get("username").trim();
        }
        if (birthday != null) {
            u.birthday = birthday.toString();
        }
        if (p.containsKey("content")) {
            u.content = p.get("content");
        }
        if (apps != null) {
            for (JsonElement e : apps) {
                int appId = e.getAsJsonObject().get("appId").getAsInt();
                JsonElement content = e.getAsJsonObject().get("content");
                String text = content == null || content.isJsonNull() ? "" : content.getAsString().trim();
                if (!catalogue.containsKey(appId)) {
                    continue;
                }
                if (text.isEmpty()) {
                    u.apps.remove(appId);
                } else {
                    u.apps.put(appId, text);
                }
            }
        }
        u.gender = num(p, "gender", u.gender);
        u.type = num(p, "type", u.type);
        u.isPublic = num(p, "isPublic", u.isPublic);
        u.duration = num(p, "duration", u.duration);
        // the profile counts as filled once any of its fields was saved or "done" was sent
        for (String key : new String[]{"username", "gender", "birthday", "content", "userApps", "isPublic", "edited"}) {
            u.edited |= p.containsKey(key);
        }
        Map<String, Object> answer = obj("code", "2000", "msg", "保存成功");
        if (!u.birthday.isEmpty()) {
            answer.put("birthday", u.birthday);
            answer.put("age", age(u.birthday));
            answer.put("constellation", constellation(u.birthday));
        }
        return answer;
    }

    private static boolean inRange(Map<String, String> p, String key, int min, int max) {
        if (!p.containsKey(key)) {
            return true;
        }
        int v = num(p, key, min - 1);
        return v >= min && v <= max;
    }

    private Object saveAvatar(User u, List<Part> parts) {
        for (Part part : parts) {
            if (part.filename != null && part.data.length > 0) {
                String name = part.filename.toLowerCase();
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                String file = "avatar-" + u.id + "-" + files.size() + ext;
                files.put(file, part.data);
                u.avatar = base + "files/" + file;
                u.edited = true;
                return obj("code", 2000, "msg", "头像已上传", "data", u.avatar);
            }
        }
        return obj("code", 2001, "msg", "请选择头像图片");
    }

    private Object saveFeedback(User u, Map<String, String> p, List<Part> parts) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return obj("code", 2001, "msg", "请先输入您的意见或建议");
        }
        Feedback f = new Feedback();
        f.userId = u.id;
        f.content = content;
        f.cellphone = p.getOrDefault("cellphone", "").trim();
        for (Part part : parts) {
            if (part.filename != null) {
                f.pictureNames.add(part.filename);
                f.pictures.add(part.data);
            }
        }
        feedback.add(f);
        return obj("code", 2000, "msg", "感谢您的反馈");
    }

    private User friend(Map<String, String> p) {
        String id = p.getOrDefault("friendUserId", "");
        Integer userId = "1".equals(p.get("isEncryption")) ? idOf(id) : id.matches("\\d{1,9}") ? Integer.valueOf(id) : null;
        return userId == null ? null : byId.get(userId);
    }

    private Object friendPage(User u, User t) {
        if (t == null) {
            return obj("code", "2001", "msg", "用户不存在");
        }
        if (t != u) {
            t.visited++;
        }
        Map<String, Object> info = obj("avatar", t.avatar, "username", t.username, "gender", t.gender, "age", age(t.birthday),
                "birthday", t.birthday, "content", t.content, "constellationStr", constellation(t.birthday),
                "status", t.status, "type", t.type, "visited", t.visited);
        return obj("code", "2000", "msg", "", "friendCount", t.friends.size(), "friendInfo", info, "data", userApps(t, t != u));
    }

    /** Newest friends first, pageSize a page. */
    private Object friendList(User u, int pageNum, int pageSize) {
        List<Integer> ids = new ArrayList<>(u.friends);
        Collections.reverse(ids);
        List<Object> list = new ArrayList<>();
        for (int i = (pageNum - 1) * pageSize; i < Math.min(ids.size(), pageNum * pageSize); i++) {
            User f = byId.get(ids.get(i));
            list.add(obj("userId", f.id, "username", f.username, "avatar", f.avatar, "gender", f.gender));
        }
        return obj("code", 2000, "msg", "", "data",
                obj("total", ids.size(), "hasNextPage", pageNum * pageSize < ids.size(), "list", list));
    }

    /** dataFlag 0 also records the device (ip, brand, push regId); both report a newer version. */
    private Object common(User u, Map<String, String> p) {
        if (!"1".equals(p.get("dataFlag"))) {
            u.ip = p.getOrDefault("ip", "");
            u.modal = p.getOrDefault("modal", "");
            if (!p.getOrDefault("regId", "").isEmpty()) {
                u.regId = p.get("regId");
            }
        }
        Map<String, Object> answer = obj("code", "2000", "msg", "", "visited", u.visited, "friendCount", u.friends.size(),
                "shareUrl", LINK_BASE + "user/sqc?eid=" + eid(u.id), "users", obj("username", u.username, "status", u.status));
        if (compareVersions(newestVersion, p.getOrDefault("version", "")) > 0) {
            answer.put("data", newest);
        }
        return answer;
    }

    // ---- values ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        String v = p.get(key);
        return v != null && v.trim().matches("-?\\d{1,9}") ? Integer.parseInt(v.trim()) : otherwise;
    }

    /** Dotted versions compared part by part: "1.3.1" > "1.3.0" > "1.2.9"; missing parts count 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0,
                    i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int age(String birthday) {
        return birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    static String constellation(String birthday) {
        if (birthday.isEmpty()) {
            return "";
        }
        LocalDate d = LocalDate.parse(birthday);
        // day of each month on which the next sign begins (Jan 20 Aquarius ... Dec 22 Capricorn)
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int m = d.getMonthValue();
        return signs[d.getDayOfMonth() < starts[m - 1] ? m - 1 : m];
    }

    static String md5(String s) {
        return hex(digest("MD5", s));
    }

    /** The id in hex followed by 8 hex of a keyed hash, so ids can't be guessed from links. */
    String eid(int id) {
        return Integer.toHexString(id) + hex(digest("SHA-256", secret + ":" + id)).substring(0, 8);
    }

    Integer idOf(String eid) {
        if (!eid.matches("[0-9a-f]{9,16}")) {
            return null;
        }
        int id = Integer.parseInt(eid.substring(0, eid.length() - 8), 16);
        return eid(id).equals(eid) ? id : null;
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
