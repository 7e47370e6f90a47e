// Stand-in for the app's backend: the REST calls under v1/ (http/ApiService) and the chat websocket at
// /socket, served by okhttp's MockWebServer, with all state in memory. Not the real service.
// A purchase (v1/validate/googleplay) is valid only if the billing stand-in, which runs in the same process, handed out
// its token (BillingClient.issued): run alone, with the app elsewhere, it accepts none.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

import standin.backend.Store.Ad;
import standin.backend.Store.Like;
import standin.backend.Store.Msg;
import standin.backend.Store.Upload;
import standin.backend.Store.User;

import static standin.backend.Store.obj;

public class BackendServer {
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final String TOKEN_ROUTE = "POST oauth/token";
    private static final List<String> SUBSCRIPTIONS = List.of("sub_1_month", "sub_3_months", "sub_6_months");
    private static final List<Integer> COIN_PACKS = List.of(100, 500, 1500, 3500, 8500);
    private static final Set<String> ANONYMOUS = Set.of("POST user/register", "POST upload/attachment",
            "POST forget/password", "POST reset/password", "GET check/account", "GET check/device", "POST signin",
            "POST signout", "POST contact/us");
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList(TOKEN_ROUTE, "POST user/register",
            "GET signature/key", "POST upload/attachment", "POST upload/avatar", "POST upload/picture",
            "POST forget/password", "POST reset/password", "GET check/account", "GET check/device",
            "POST delete/account", "POST signin", "POST signout", "GET search", "GET contacts", "GET chat/history",
            "GET new/messages", "GET likedme/users", "GET liked/users", "GET video/chat/token", "GET notifications",
            "POST report/user/*", "POST validate/googleplay", "DELETE conversation/*", "PUT block/user/*",
            "DELETE like/user/*", "DELETE delete/like/user/*", "PUT invite/user/*", "DELETE new/likedme/*",
            "PUT notification/all/*", "POST post/ad", "POST contact/us", "GET get/ads", "POST like/ad",
            "POST unlike/ad", "POST delete/ad", "GET profile/*", "GET attendance/status", "PUT attendance"));

    final Store store = new Store();
    private final Chat chat = new Chat(store);
    private final String appId, appSecret;
    private final Map<String, RecordedRequest> lastRequests = new ConcurrentHashMap<>();
    private MockWebServer server;

    /** An error reply: the app's envelope with a non-empty message. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Req {
        String key, arg, host;
        HttpUrl url;
        RecordedRequest raw;
        Store.Token token;
        User user;
        final Map<String, String> form = new HashMap<>();
        final List<Part> files = new ArrayList<>();

        String q(String name) {
            String v = url.queryParameter(name);
            return v == null ? "" : v.trim();
        }

        String f(String name) {
            return form.getOrDefault(name, "").trim();
        }

        String h(String name) {
            String v = raw.getHeader(name);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    public BackendServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void start(int port) throws IOException {
        MWS_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return BackendServer.this.dispatch(request);
            }
        });
        server.start(port);
        chat.startPings();
    }

    public int port() {
        return server.getPort();
    }

    public void shutdown() throws IOException {
        chat.stop();
        server.shutdown();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String id = args.length > 2 ? args[1] : System.getProperty("threefan.appId");
        String secret = args.length > 2 ? args[2] : System.getProperty("threefan.appSecret");
        if (id == null || secret == null) {
            // Same values as the app build: read by name so that no app class is linked in.
            Class<?> c = Class.forName("com.galbeto.threefan.config.HttpConstant");
            id = (String) c.getField("APP_ID").get(null);
            secret = (String) c.getField("APP_SECRET").get(null);
        }
        BackendServer backend = new BackendServer(id, secret);
        backend.start(port);
        System.out.println("Stand-in backend: http://localhost:" + backend.port() + "/v1/ and ws://localhost:" + backend.port() + "/socket");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    backend.shutdown();
                } catch (IOException ignored) {
                }
            }
        }));
        new CountDownLatch(1).await();
    }

    // ---- test hooks ----

    /** Test hook: bans an account; its sign-in and calls then get code 30001038. */
    public void blockUser(String username) {
        synchronized (store) {
            User u = store.byName.get(username.toLowerCase());
            if (u == null) {
                throw new IllegalArgumentException("no user " + username);
            }
            u.banned = true;
            chat.disconnect(u.id);
        }
    }

    /** Test hook: bans a device (the uuid or deviceid header the app sends); its calls get code 30001039. */
    public void blockDevice(String deviceId) {
        synchronized (store) {
            store.blockedDevices.add(deviceId);
        }
    }

    /** Test hook: the verify code v1/forget/password last "mailed" to this address, or null. */
    public String verifyCode(String email) {
        synchronized (store) {
            return store.verifyCodes.get(email.toLowerCase());
        }
    }

    /** Test hook: the account as the server holds it (userId, coins, subscribe, notice, verified, avatar ...). */
    public JSONObject user(String username) {
        synchronized (store) {
            User u = store.byName.get(username.toLowerCase());
            return u == null ? null : store.detail(u, true);
        }
    }

    /** Test hook: messages received by v1/contact/us (content, email, username, userId, photos, created). */
    public List<JSONObject> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** Test hook: reports received by v1/report/user/{id} (from, userId, typeId, typeName, content). */
    public List<JSONObject> reports() {
        synchronized (store) {
            return new ArrayList<>(store.reports);
        }
    }

    /** Test hook: the last request to a path such as "v1/signin" (body unread), or null. */
    public RecordedRequest lastRequest(String path) {
        return lastRequests.get(path.startsWith("/") ? path.substring(1) : path);
    }

    // ---- HTTP ----

    private MockResponse dispatch(RecordedRequest raw) throws InterruptedException {
        while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
            // MockWebServer queues every request; the stand-in keeps its own record instead.
        }
        HttpUrl url = raw.getRequestUrl();
        List<String> segs = url.pathSegments();
        int v = segs.indexOf("v1");
        lastRequests.put(String.join("/", v < 0 ? segs : segs.subList(v, segs.size())), raw);
        if (segs.size() == 1 && "socket".equals(segs.get(0))) {
            return chat.upgrade(raw);
        }
        if (segs.size() == 2 && "files".equals(segs.get(0))) {
            return file(segs.get(1));
        }
        Req r = new Req();
        r.raw = raw;
        r.url = url;
        r.host = raw.getHeader("Host") != null ? raw.getHeader("Host") : url.host() + ":" + url.port();
        String path = v < 0 ? "" : String.join("/", segs.subList(v + 1, segs.size()));
        r.key = raw.getMethod() + " " + path;
        if (!ROUTES.contains(r.key) && path.indexOf('/') > 0) {
            r.arg = segs.get(segs.size() - 1);
            r.key = raw.getMethod() + " " + path.substring(0, path.lastIndexOf('/')) + "/*";
        }
        JSONObject reply = obj("code", "0", "message", "");
        try {
            if (!ROUTES.contains(r.key)) {
                throw new Fail("404", "Not found: " + raw.getMethod() + " " + url.encodedPath());
            }
            parseBody(r);
            synchronized (store) {
                Object data = handle(r);
                if (TOKEN_ROUTE.equals(r.key)) {
                    reply.putAll((JSONObject) data);
                } else if (data != null) {
                    reply.put("data", data);
                }
            }
        } catch (Fail f) {
            reply = obj("code", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = obj("code", "500", "message", "Server error: " + e);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.toJSONString());
    }

    private MockResponse file(String id) {
        Upload up;
        synchronized (store) {
            up = store.uploads.get(parseInt(id, -1));
        }
        if (up == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", up.contentType).setBody(new Buffer().write(up.bytes));
    }

    private static void parseBody(Req r) {
        String type = r.raw.getHeader("Content-Type");
        if (type == null) {
            return;
        }
        byte[] body = r.raw.getBody().clone().readByteArray();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                r.form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!m.find()) {
                throw new Fail("400", "Malformed multipart body");
            }
            for (Part p : multipart(body, m.group(1))) {
                if (p.filename == null) {
                    r.form.put(p.name, new String(p.bytes, StandardCharsets.UTF_8));
                } else {
                    r.files.add(p);
                }
            }
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        Buffer buf = new Buffer().write(body);
        ByteString delim = ByteString.encodeUtf8("--" + boundary), next = ByteString.encodeUtf8("\r\n--" + boundary);
        ByteString blank = ByteString.encodeUtf8("\r\n\r\n");
        try {
            long pos = buf.indexOf(delim);
            while (pos >= 0) {
                long start = pos + delim.size();
                if (start + 2 > body.length || (body[(int) start] == '-' && body[(int) start + 1] == '-')) {
                    break;
                }
                long headEnd = buf.indexOf(blank, start);
                long end = buf.indexOf(next, headEnd);
                if (headEnd < 0 || end < 0) {
                    break;
                }
                Part p = new Part();
                for (String line : new String(body, (int) start, (int) (headEnd - start), StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attribute(line, "name");
                        p.filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                p.bytes = Arrays.copyOfRange(body, (int) headEnd + 4, (int) end);
                if (p.name != null) {
                    parts.add(p);
                }
                pos = end + 2;
            }
        } catch (IOException e) {
            throw new Fail("400", "Malformed multipart body");
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- REST (called holding the store lock) ----

    private Object handle(Req r) {
        if (!TOKEN_ROUTE.equals(r.key)) {
            authorize(r);
        }
        User me = r.user;
        switch (r.key) {
            case TOKEN_ROUTE: return token(r);
            case "POST user/register": return register(r);
            case "GET check/account":
                checkAccount(r.q("username"), r.q("password"), r.q("email"));
                return null;
            case "GET check/device":
                return null;
            case "POST signout":
                r.token.userId = null;
                return null;
            case "POST signin": {
                User u = store.byName.get(r.f("username").toLowerCase());
                if (u == null || !u.password.equals(r.f("password"))) {
                    throw new Fail("400", "Incorrect username or password");
                }
                if (u.banned) {
                    throw new Fail("30001038", "This account has been blocked");
                }
                r.token.userId = u.id;
                u.lastSeen = Store.now();
                return store.detail(u, true);
            }
            case "GET signature/key":
                me.deleteKey = Store.hex(16);
                return obj("key", me.deleteKey);
            case "POST delete/account":
                if (me.deleteKey == null || !me.deleteKey.equals(r.f("key"))) {
                    throw new Fail("400", "Invalid signature key");
                }
                deleteUser(me);
                return null;
            case "POST upload/attachment": {
                Upload up = upload(r);
                return obj("attachId", "" + up.id, "url", up.url);
            }
            case "POST upload/avatar":
                me.avatar = upload(r).url;
                return obj("avatar", me.avatar);
            case "POST upload/picture": {
                Upload up = upload(r);
                if (me.verified != 1) {
                    me.verified = 2;
                }
                return obj("attachId", "" + up.id, "url", up.url);
            }
            case "POST forget/password": return forgotPassword(r);
            case "POST reset/password": return resetPassword(r);
            case "GET search": return search(r);
            case "GET contacts": return contacts(r);
            case "GET chat/history": return history(r);
            case "GET new/messages": {
                JSONArray out = new JSONArray();
                for (Msg m : store.msgs.values()) {
                    User from = store.users.get(m.from);
                    if (m.to == me.id && !m.delivered && m.id > me.clearedChats.getOrDefault(m.from, 0L) && !me.blocked.contains(m.from) && !from.deleted) {
                        m.delivered = true;
                        out.add(0, store.history(m));
                    }
                }
                return out;
            }
            case "GET likedme/users": return likes(r, false);
            case "GET liked/users": return likes(r, true);
            case "GET video/chat/token": return obj("token", Store.hex(16));
            case "GET notifications": {
                int newLikedMe = 0, newMutual = 0;
                for (Like l : store.likes) {
                    if (l.to == me.id && l.isNew && !l.hiddenForTarget && store.visible(me, store.users.get(l.from))) {
                        newLikedMe++;
                        if (store.like(me.id, l.from) != null) {
                            newMutual++;
                        }
                    }
                }
                return obj("newGift", 0, "newLikedme", newLikedMe, "newMutualLiked", newMutual);
            }
            case "POST report/user/*":
                store.reports.add(obj("from", "" + me.id, "userId", "" + other(r).id, "typeId", r.f("typeId"),
                        "typeName", r.f("typeName"), "content", r.f("content"), "created", Store.now()));
                return null;
            case "POST validate/googleplay": return purchase(r);
            case "DELETE conversation/*": {
                User other = other(r);
                me.clearedChats.put(other.id, store.nextMsg - 1);
                return null;
            }
            case "PUT block/user/*":
                me.blocked.add(other(r).id);
                return null;
            case "DELETE like/user/*":
                store.likes.remove(likeOf(me.id, other(r).id));
                return null;
            case "DELETE delete/like/user/*": {
                Like l = likeOf(other(r).id, me.id);
                l.hiddenForTarget = true;
                l.isNew = false;
                return null;
            }
            case "DELETE new/likedme/*":
                likeOf(other(r).id, me.id).isNew = false;
                return null;
            case "PUT invite/user/*":
                other(r).invitedBy.add(me.id);
                return null;
            case "PUT notification/all/*":
                if (!"0".equals(r.arg) && !"1".equals(r.arg)) {
                    throw new Fail("400", "Status must be 0 or 1");
                }
                me.notice = Integer.parseInt(r.arg);
                return null;
            case "POST post/ad": return postAd(r);
            case "POST contact/us": {
                if (r.f("content").isEmpty()) {
                    throw new Fail("400", "Please enter your message");
                }
                JSONArray photos = new JSONArray();
                for (Part p : r.files) {
                    photos.add(store.store(p.bytes, p.contentType, r.host).url);
                }
                store.feedback.add(obj("userId", me == null ? "" : "" + me.id,
                        "username", me == null ? r.f("username") : me.username, "email", r.f("email"),
                        "content", r.f("content"), "photos", photos, "created", Store.now()));
                return null;
            }
            case "GET get/ads": return ads(r);
            case "POST like/ad":
            case "POST unlike/ad": {
                Ad ad = store.ads.get(parseInt(r.f("id"), -1));
                if (ad == null) {
                    throw new Fail("404", "Ad not found");
                }
                if (ad.userId == me.id) {
                    throw new Fail("400", "This is your own ad");
                }
                me.swipedAds.add(ad.id);
                Like l = store.like(me.id, ad.userId);
                if (r.key.equals("POST unlike/ad")) {
                    store.likes.remove(l);
                } else if (l == null) {
                    l = new Like();
                    l.id = store.nextLike++;
                    l.from = me.id;
                    l.to = ad.userId;
                    l.created = Store.now();
                    store.likes.add(l);
                }
                return null;
            }
            case "POST delete/ad": {
                Ad ad = store.ads.get(parseInt(r.f("id"), -1));
                if (ad == null || ad.userId != me.id) {
                    throw new Fail("404", "Ad not found");
                }
                store.ads.remove(ad.id);
                return null;
            }
            case "GET profile/*": {
                User u = store.user(r.arg);
                if (u == null) {
                    throw new Fail("404", "User not found");
                }
                return store.detail(u, u.id == me.id);
            }
            case "GET attendance/status": {
                JSONArray out = new JSONArray();
                for (long t : me.attendance) {
                    out.add(obj("created", t));
                }
                return out;
            }
            case "PUT attendance": {
                LocalDate today = LocalDate.now();
                for (long t : me.attendance) {
                    if (Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
                        throw new Fail("400", "You have already signed in today");
                    }
                }
                me.attendance.add(Store.now());
                me.coins += 10;
                return null;
            }
            default:
                throw new Fail("404", "Not found");
        }
    }

    private void authorize(Req r) {
        r.token = store.tokens.get(r.h("TOKEN"));
        if (r.token == null) {
            throw new Fail("10011", "Invalid or missing token");
        }
        String uuid = r.h("uuid"), deviceId = r.h("deviceid");
        if (!uuid.isEmpty() || !deviceId.isEmpty()) {
            r.token.device = uuid.isEmpty() ? deviceId : uuid;
        }
        boolean support = "POST contact/us".equals(r.key);
        if (!support && (store.blockedDevices.contains(r.token.device) || store.blockedDevices.contains(deviceId))) {
            throw new Fail("30001039", "This device has been blocked");
        }
        r.user = r.token.userId == null ? null : store.user("" + r.token.userId);
        if (r.user != null && r.user.banned && !support) {
            throw new Fail("30001038", "This account has been blocked");
        }
        if (r.user == null && !ANONYMOUS.contains(r.key)) {
            throw new Fail("10011", "Please sign in first");
        }
        if (r.user != null) {
            r.user.lastSeen = Store.now();
        }
    }

    private JSONObject token(Req r) {
        String ts = r.h("Timestamp");
        if (!appId.equals(r.h("ClientId")) || !md5(ts + appId + r.h("Nonce") + appSecret + ts).equalsIgnoreCase(r.h("Signature"))) {
            throw new Fail("10001", "Invalid client signature");
        }
        if (Math.abs(Store.now() - parseInt(ts, 0)) > 600) {
            throw new Fail("10002", "Request timestamp out of range");
        }
        Store.Token t = new Store.Token();
        if ("exchange_token".equals(r.f("grant_type"))) {
            Store.Token old = null;
            for (Store.Token o : store.tokens.values()) {
                if (o.exchange.equals(r.f("exchange_token"))) {
                    old = o;
                }
            }
            if (old == null) {
                throw new Fail("10011", "Invalid exchange token");
            }
            store.tokens.remove(old.access);
            t.userId = old.userId;
            t.device = old.device;
        }
        t.access = Store.hex(16);
        t.exchange = Store.hex(16);
        store.tokens.put(t.access, t);
        return obj("access_token", t.access, "exchange_token", t.exchange);
    }

    private void checkAccount(String username, String password, String email) {
        if (!username.matches("\\S{6,16}")) {
            throw new Fail("400", "The username must be 6 to 16 characters without spaces");
        }
        if (store.byName.containsKey(username.toLowerCase())) {
            throw new Fail("400", "This username is already taken");
        }
        if (password.length() < 6 || password.length() > 30) {
            throw new Fail("400", "The password must be 6 to 30 characters");
        }
        if (!email.isEmpty() && userByEmail(email) != null) {
            throw new Fail("400", "This e-mail address is already registered");
        }
    }

    private User userByEmail(String email) {
        for (User u : store.users.values()) {
            if (!u.deleted && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject register(Req r) {
        checkAccount(r.f("username"), r.f("password"), r.f("email"));
        User u = store.newUser(r.f("username"), r.f("password"));
        u.email = r.f("email");
        u.gender = parseInt(r.f("gender"), 0);
        u.age = parseInt(r.f("age"), 0);
        u.partnerAge = parseInt(r.f("partnerAge"), 0);
        u.lookingFor = r.f("lookingFor");
        u.couId = parseInt(r.f("couId"), 0);
        u.sttId = parseInt(r.f("sttId"), 0);
        u.citId = parseInt(r.f("citId"), 0);
        Upload avatar = store.uploads.get(parseInt(r.f("avatar"), -1));
        if (avatar != null) {
            u.avatar = avatar.url;
        }
        r.token.userId = u.id;
        r.user = u;
        if (!r.f("title").isEmpty() && !r.f("content").isEmpty()) {
            postAd(r);
        }
        return store.detail(u, true);
    }

    private User other(Req r) {
        User u = store.user(r.arg);
        if (u == null) {
            throw new Fail("404", "User not found");
        }
        if (u.id == r.user.id) {
            throw new Fail("400", "This is your own account");
        }
        return u;
    }

    private Like likeOf(int from, int to) {
        Like l = store.like(from, to);
        if (l == null) {
            throw new Fail("404", "Like not found");
        }
        return l;
    }

    private Upload upload(Req r) {
        for (Part p : r.files) {
            if ("file".equals(p.name)) {
                return store.store(p.bytes, p.contentType, r.host);
            }
        }
        throw new Fail("400", "No file uploaded");
    }

    private void deleteUser(User u) {
        u.deleted = true;
        store.byName.remove(u.username.toLowerCase());
        store.ads.values().removeIf(ad -> ad.userId == u.id);
        for (Store.Token t : store.tokens.values()) {
            if (t.userId != null && t.userId == u.id) {
                t.userId = null;
            }
        }
        chat.disconnect(u.id);
    }

    private JSONObject forgotPassword(Req r) {
        User u = userByEmail(r.f("email"));
        if (u == null) {
            throw new Fail("400", "No account uses this e-mail address");
        }
        String code = "" + Store.code6(), signature = Store.hex(16);
        store.resets.put(signature, new String[]{u.email, code});
        store.verifyCodes.put(u.email.toLowerCase(), code);
        return obj("signature", signature);
    }

    private Object resetPassword(Req r) {
        String[] reset = store.resets.get(r.f("signature"));
        if (reset == null) {
            throw new Fail("400", "The reset request is invalid or has expired");
        }
        if (!reset[1].equals(r.f("number"))) {
            throw new Fail("400", "Wrong verification code");
        }
        String password = r.f("password");
        if (password.length() < 6 || password.length() > 30) {
            throw new Fail("400", "The password must be 6 to 30 characters");
        }
        User u = userByEmail(reset[0]);
        if (u == null) {
            throw new Fail("404", "User not found");
        }
        u.password = password;
        store.resets.remove(r.f("signature"));
        return null;
    }

    private Object purchase(Req r) {
        String product = r.f("productId"), token = r.f("purchaseToken");
        if (token.isEmpty()) {
            throw new Fail("400", "Missing purchase token");
        }
        if (!BillingClient.issued(token)) {
            throw new Fail("400", "Unknown purchase token");
        }
        if (store.usedPurchases.contains(token)) {
            throw new Fail("400", "This purchase has already been processed");
        }
        int coins = product.startsWith("coins_") ? parseInt(product.substring(6), -1) : -1;
        if (SUBSCRIPTIONS.contains(product)) {
            r.user.subscribe = 1;
        } else if (COIN_PACKS.contains(coins)) {
            r.user.coins += coins;
        } else {
            throw new Fail("400", "Unknown product " + product);
        }
        store.usedPurchases.add(token);
        return null;
    }

    private Object postAd(Req r) {
        Ad ad;
        if (!r.f("id").isEmpty()) {
            ad = store.ads.get(parseInt(r.f("id"), -1));
            if (ad == null || ad.userId != r.user.id) {
                throw new Fail("404", "Ad not found");
            }
            if (r.form.containsKey("attachIds")) {
                List<String> keep = Arrays.asList(r.f("attachIds").split(","));
                ad.photos.removeIf(p -> !keep.contains("" + p.id));
            }
        } else {
            if (r.f("title").isEmpty() || r.f("content").isEmpty()) {
                throw new Fail("400", "Please enter a title and a description");
            }
            ad = new Ad();
            ad.id = store.nextAd++;
            ad.userId = r.user.id;
            ad.created = Store.now();
            store.ads.put(ad.id, ad);
        }
        if (!r.f("title").isEmpty()) {
            ad.title = r.f("title");
        }
        if (!r.f("content").isEmpty()) {
            ad.content = r.f("content");
        }
        if (r.form.containsKey("couId")) {
            ad.couId = parseInt(r.f("couId"), 0);
        }
        if (r.form.containsKey("sttId")) {
            ad.sttId = parseInt(r.f("sttId"), 0);
        }
        if (r.form.containsKey("citId")) {
            ad.citId = parseInt(r.f("citId"), 0);
        }
        for (Part p : r.files) {
            ad.photos.add(store.store(p.bytes, p.contentType, r.host));
        }
        return null;
    }

    private static int limit(Req r) {
        return Math.max(1, Math.min(100, parseInt(r.q("limit"), 20)));
    }

    private static final String[] FEED_FILTER = {"couId", "sttId", "citId", "gender", "minAge", "maxAge"};
    private static final String[] SEARCH_FILTER = {"find[countryId]", "find[stateId]", "find[cityId]", "find[gender]", "find[minAge]", "find[maxAge]"};

    /** Whether u passes the filter: place ids, gender bitmask and age range (parameters the app leaves out pass). */
    private static boolean matches(Req r, String[] keys, User u, int couId, int sttId, int citId) {
        int[] v = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            v[i] = parseInt(r.q(keys[i]), 0);
        }
        return (v[0] <= 0 || v[0] == couId) && (v[1] <= 0 || v[1] == sttId) && (v[2] <= 0 || v[2] == citId)
                && (v[3] <= 0 || (v[3] & u.gender) != 0) && (v[4] <= 0 || u.age >= v[4]) && (v[5] <= 0 || u.age <= v[5]);
    }

    /** Sort key for orderBy online / verified (those first); ties keep the newest-first order. */
    private Comparator<User> order(String orderBy, Set<Integer> online) {
        if ("online".equals(orderBy)) {
            return Comparator.comparing(u -> store.online(u, online) ? 0 : 1);
        }
        if ("verified".equals(orderBy)) {
            return Comparator.comparing(u -> u.verified == 1 ? 0 : 1);
        }
        return Comparator.comparing(u -> 0);
    }

    private Object ads(Req r) {
        User me = r.user;
        String lastId = r.q("lastId");
        boolean first = lastId.isEmpty() || "0".equals(lastId);
        Set<Integer> online = chat.online();
        List<Ad> list = new ArrayList<>();
        if (!r.q("profId").isEmpty()) {
            User owner = store.user(r.q("profId"));
            if (owner == null || owner.banned) {
                throw new Fail("404", "User not found");
            }
            for (Ad ad : store.ads.values()) {
                if (ad.userId == owner.id) {
                    list.add(0, ad);
                }
            }
            if (list.isEmpty()) {
                // No ads: one entry with an empty id, which also reads as {invited} (AdListEmptyDataBean).
                return first ? obj("id", "", "userId", "" + owner.id, "invited", owner.invitedBy.contains(me.id) ? 1 : 0) : new JSONArray();
            }
        } else {
            for (Ad ad : store.ads.values()) {
                User owner = store.users.get(ad.userId);
                if (store.visible(me, owner) && !me.swipedAds.contains(ad.id) && matches(r, FEED_FILTER, owner, ad.couId, ad.sttId, ad.citId)) {
                    list.add(0, ad);
                }
            }
            Comparator<User> by = order(r.q("orderBy"), online);
            list.sort((a, b) -> by.compare(store.users.get(a.userId), store.users.get(b.userId)));
        }
        int start = 0;
        if (!first) {
            int last = parseInt(lastId, 0);
            start = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == last) {
                    start = i + 1;
                    break;
                }
                if (list.get(i).id < last && start == list.size()) {
                    start = i;
                }
            }
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < list.size() && out.size() < limit(r); i++) {
            out.add(store.ad(list.get(i), me, online));
        }
        return out;
    }

    private Object search(Req r) {
        User me = r.user;
        Set<Integer> online = chat.online();
        String lastId = r.q("lastId");
        if (lastId.isEmpty() || "0".equals(lastId) || "1".equals(r.q("refresh"))) {
            List<User> found = new ArrayList<>();
            for (User u : store.users.values()) {
                if (store.visible(me, u) && matches(r, SEARCH_FILTER, u, u.couId, u.sttId, u.citId)) {
                    found.add(0, u);
                }
            }
            found.sort(order(r.q("orderBy"), online));
            List<int[]> rows = new ArrayList<>();
            for (User u : found) {
                rows.add(new int[]{store.nextResult++, u.id});
            }
            store.searches.put(me.id, rows);
            lastId = "0";
        }
        List<int[]> rows = store.searches.getOrDefault(me.id, Collections.emptyList());
        int start = "0".equals(lastId) ? 0 : rows.size();
        for (int i = 0; i < rows.size(); i++) {
            if (("" + rows.get(i)[0]).equals(lastId)) {
                start = i + 1;
            }
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < rows.size() && out.size() < limit(r); i++) {
            User u = store.users.get(rows.get(i)[1]);
            if (!store.visible(me, u)) {
                continue;
            }
            out.add(obj("resultId", "" + rows.get(i)[0], "userId", "" + u.id, "username", u.username, "age", u.age,
                    "avatar", u.avatar, "gender", Store.gender(u.gender), "member", u.subscribe, "subscribe", u.subscribe,
                    "verified", u.verified, "online", store.online(u, online) ? 1 : 0,
                    "chatId", "" + store.chatId(me.id, u.id), "iLiked", store.like(me.id, u.id) != null ? 1 : 0));
        }
        return out;
    }

    private Object likes(Req r, boolean mine) {
        User me = r.user;
        Set<Integer> online = chat.online();
        int last = parseInt(r.q("lastId"), 0);
        JSONArray out = new JSONArray();
        for (int i = store.likes.size() - 1; i >= 0 && out.size() < limit(r); i--) {
            Like l = store.likes.get(i);
            User other = store.users.get(mine ? l.to : l.from);
            if ((mine ? l.from : l.to) != me.id || (!mine && l.hiddenForTarget) || (last > 0 && l.id >= last)
                    || !store.visible(me, other)) {
                continue;
            }
            out.add(store.connection(l, me, other, online));
        }
        return out;
    }

    private Object history(Req r) {
        User me = r.user;
        int chatId = parseInt(r.q("chatId"), -1);
        int[] pair = store.chatPairs.get(chatId);
        if (pair == null || (pair[0] != me.id && pair[1] != me.id)) {
            User other = store.user(r.q("profileId"));
            if (other == null || other.id == me.id) {
                throw new Fail("404", "Chat not found");
            }
            chatId = store.chatId(me.id, other.id);
        }
        List<Msg> all = store.chat(me, chatId), page = new ArrayList<>();
        long cursor = parseInt(r.q("messageId"), 0);
        int limit = limit(r);
        if ("1".equals(r.q("new"))) {
            for (Msg m : all) {
                if (m.id > cursor && page.size() < limit) {
                    page.add(0, m);
                }
            }
        } else {
            for (int i = all.size() - 1; i >= 0 && page.size() < limit; i--) {
                if (cursor <= 0 || all.get(i).id < cursor) {
                    page.add(all.get(i));
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Msg m : all) {
            if (m.to == me.id) {
                m.read = m.delivered = true;
            }
        }
        for (Msg m : page) {
            out.add(store.history(m));
        }
        return out;
    }

    private Object contacts(Req r) {
        User me = r.user;
        Set<Integer> online = chat.online();
        TreeMap<Long, JSONObject> byLast = new TreeMap<>(Comparator.reverseOrder());
        for (Map.Entry<Integer, int[]> e : store.chatPairs.entrySet()) {
            int[] pair = e.getValue();
            if (pair[0] != me.id && pair[1] != me.id) {
                continue;
            }
            User other = store.users.get(pair[0] == me.id ? pair[1] : pair[0]);
            List<Msg> msgs = store.chat(me, e.getKey());
            if (msgs.isEmpty() || other.deleted || me.blocked.contains(other.id)) {
                continue;
            }
            Msg last = msgs.get(msgs.size() - 1);
            int unread = 0;
            for (Msg m : msgs) {
                if (m.to == me.id && !m.read) {
                    unread++;
                }
            }
            byLast.put(last.id, obj("contactId", "" + e.getKey(), "chatId", "" + e.getKey(), "userId", "" + other.id,
                    "username", other.username, "age", other.age, "avatar", other.avatar, "avatarApproved", 1,
                    "gender", Store.gender(other.gender), "partnerAge", other.partnerAge, "created", last.created,
                    "lastMsg", last.text, "newMsg", unread, "online", store.online(other, online) ? 1 : 0,
                    "subscribe", other.subscribe, "verified", other.verified,
                    "iLiked", store.like(me.id, other.id) != null ? 1 : 0, "likedMe", store.like(other.id, me.id) != null ? 1 : 0));
        }
        List<JSONObject> rows = new ArrayList<>(byLast.values());
        // "page" is a 1-based page number ("0" is the first page too), or the contactId of the last row seen.
        String page = r.q("page");
        int limit = limit(r), start = Math.max(0, parseInt(page, 1) - 1) * limit;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getString("contactId").equals(page)) {
                start = i + 1;
            }
        }
        return new JSONArray(new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size()))));
    }
}
