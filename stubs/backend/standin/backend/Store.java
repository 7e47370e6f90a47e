// Stand-in for the app's backend: the in-memory state (users, tokens, ads, likes, chats, uploads)
// and the JSON shapes the app's beans read. Not the real service.
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final int SUPPORT_ID = 1, VIDEO_COST = 20;
    private static final String[] GENDER_LABELS = {"Female", "Male", "TS", "MM", "FF", "MF"};
    private static final Map<String, String> PLACES = places();
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        int id, gender, age, partnerAge, couId, sttId, citId, subscribe, coins, verified, notice = 1;
        String username, password, email = "", lookingFor = "", avatar = "", deleteKey;
        long created, lastSeen;
        boolean deleted, banned;
        final Set<Integer> blocked = new HashSet<>(), invitedBy = new HashSet<>(), swipedAds = new HashSet<>();
        final Map<Integer, Long> clearedChats = new HashMap<>();
        final List<Long> attendance = new ArrayList<>();
    }

    static final class Ad {
        int id, userId, couId, sttId, citId;
        String title = "", content = "";
        long created;
        final List<Upload> photos = new ArrayList<>();
    }

    static final class Upload {
        int id;
        String url, contentType;
        byte[] bytes;
    }

    static final class Like {
        int id, from, to;
        long created;
        boolean isNew = true, hiddenForTarget;
    }

    static final class Msg {
        long id, created;
        int chatId, from, to, type, duration;
        String text = "", url = "", token = "", localId = "";
        boolean delivered, read, charged;
    }

    static final class Token {
        String access, exchange, device = "";
        Integer userId;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byName = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<Integer, Ad> ads = new LinkedHashMap<>();
    final Map<Integer, Upload> uploads = new HashMap<>();
    final List<Like> likes = new ArrayList<>();
    final Map<Long, Msg> msgs = new LinkedHashMap<>();
    final Map<String, Integer> chatIds = new HashMap<>();
    final Map<Integer, int[]> chatPairs = new HashMap<>();
    final Set<String> usedPurchases = new HashSet<>(), blockedDevices = new HashSet<>();
    final Map<String, String[]> resets = new HashMap<>();       // signature -> {email, code}
    final Map<String, String> verifyCodes = new HashMap<>();    // email -> last code sent
    final Map<Integer, List<int[]>> searches = new HashMap<>(); // user -> {resultId, userId} rows
    final List<JSONObject> feedback = new ArrayList<>(), reports = new ArrayList<>();
    int nextUser = 1, nextAd = 1, nextUpload = 1, nextLike = 1, nextChat = 10001, nextResult = 1;
    long nextMsg = 1;

    Store() {
        newUser("support", hex(16));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static int code6() {
        return 100000 + RANDOM.nextInt(900000);
    }

    User newUser(String username, String password) {
        User u = new User();
        u.id = nextUser++;
        u.username = username;
        u.password = password;
        u.created = u.lastSeen = now();
        users.put(u.id, u);
        byName.put(username.toLowerCase(), u);
        return u;
    }

    User user(String id) {
        try {
            User u = users.get(Integer.parseInt(id));
            return u == null || u.deleted ? null : u;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether viewer may see other in lists: not deleted, banned, blocked by viewer, support or self. */
    boolean visible(User viewer, User other) {
        return other != null && !other.deleted && !other.banned && other.id != SUPPORT_ID
                && other.id != viewer.id && !viewer.blocked.contains(other.id);
    }

    Upload store(byte[] bytes, String contentType, String host) {
        Upload up = new Upload();
        up.id = nextUpload++;
        up.bytes = bytes;
        up.contentType = contentType == null ? "application/octet-stream" : contentType;
        up.url = "http://" + host + "/files/" + up.id;
        uploads.put(up.id, up);
        return up;
    }

    int chatId(int a, int b) {
        String key = Math.min(a, b) + "-" + Math.max(a, b);
        Integer id = chatIds.get(key);
        if (id == null) {
            id = nextChat++;
            chatIds.put(key, id);
            chatPairs.put(id, new int[]{a, b});
        }
        return id;
    }

    Like like(int from, int to) {
        for (Like l : likes) {
            if (l.from == from && l.to == to) {
                return l;
            }
        }
        return null;
    }

    /** Messages of chat visible to user, oldest first. */
    List<Msg> chat(User u, int chatId) {
        int[] pair = chatPairs.get(chatId);
        List<Msg> out = new ArrayList<>();
        if (pair == null) {
            return out;
        }
        long cleared = u.clearedChats.getOrDefault(pair[0] == u.id ? pair[1] : pair[0], 0L);
        for (Msg m : msgs.values()) {
            if (m.chatId == chatId && m.id > cleared) {
                out.add(m);
            }
        }
        return out;
    }

    boolean online(User u, Set<Integer> connected) {
        return connected.contains(u.id) || now() - u.lastSeen < 300;
    }

    // ---- JSON views ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static JSONObject gender(int value) {
        String label = "";
        for (int i = 0; i < GENDER_LABELS.length; i++) {
            if (value == 1 << i) {
                label = GENDER_LABELS[i];
            }
        }
        return obj("id", value, "value", value, "text", label, "label", label);
    }

    /**
     * Place names by "kind,id" from the place data the app ships (src/main/assets/geonames.csv, which the pom puts on
     * the test class path), whose lines are "country,id,code,name", "state,id,countryId,name" or "city,id,stateId,name".
     */
    private static Map<String, String> places() {
        Map<String, String> names = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Store.class.getResourceAsStream("/geonames.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(",", 4);
                if (parts.length == 4) {
                    names.put(parts[0] + "," + parts[1], parts[3]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    static String placeName(String kind, int id) {
        return PLACES.getOrDefault(kind + "," + id, "");
    }

    static JSONObject item(int value, String text) {
        return value > 0 ? obj("value", value, "text", text) : null;
    }

    JSONObject detail(User u, boolean self) {
        JSONObject o = obj("userId", "" + u.id, "username", u.username, "age", u.age, "partnerAge", u.partnerAge,
                "avatar", u.avatar, "gender", gender(u.gender), "subscribe", u.subscribe, "verified", u.verified,
                "location", obj("country", item(u.couId, placeName("country", u.couId)),
                        "state", item(u.sttId, placeName("state", u.sttId)), "city", item(u.citId, placeName("city", u.citId))));
        if (self) {
            o.put("email", u.email);
            o.put("coins", u.coins);
            o.put("notice", u.notice);
            o.put("videoChatCfg", obj("cost", VIDEO_COST));
        }
        return o;
    }

    JSONObject ad(Ad ad, User viewer, Set<Integer> connected) {
        User owner = users.get(ad.userId);
        JSONArray photos = new JSONArray();
        for (Upload p : ad.photos) {
            photos.add(obj("id", "" + p.id, "url", p.url));
        }
        return obj("id", "" + ad.id, "userId", "" + owner.id, "username", owner.username, "age", owner.age,
                "gender", owner.gender, "avatar", owner.avatar, "title", ad.title, "content", ad.content,
                "created", ad.created, "online", online(owner, connected) ? 1 : 0, "verified", owner.verified,
                "subscribe", owner.subscribe, "chatId", owner.id == viewer.id ? "" : "" + chatId(viewer.id, owner.id),
                "couId", ad.couId, "couName", placeName("country", ad.couId), "sttId", ad.sttId,
                "sttName", placeName("state", ad.sttId), "citId", ad.citId, "citName", placeName("city", ad.citId),
                "attachments", photos);
    }

    /** A row of the like lists (ConnectionBean) about other. */
    JSONObject connection(Like l, User viewer, User other, Set<Integer> connected) {
        return obj("likedId", "" + l.id, "userId", "" + other.id, "username", other.username, "age", other.age,
                "avatar", other.avatar, "gender", gender(other.gender),
                "location", obj("country", placeName("country", other.couId), "state", placeName("state", other.sttId),
                        "city", placeName("city", other.citId)),
                "chatId", "" + chatId(viewer.id, other.id), "subscribe", other.subscribe, "verified", other.verified,
                "online", online(other, connected) ? 1 : 0, "isNew", l.to == viewer.id && l.isNew ? 1 : 0,
                "created", l.created);
    }

    JSONObject history(Msg m) {
        User s = users.get(m.from);
        return obj("historyId", "" + m.id, "messageId", "" + m.id, "chatroomId", "" + m.chatId, "created", m.created,
                "message", m.text, "type", m.type, "url", m.url, "duration", m.duration, "local_id", m.localId,
                "sender", obj("userId", "" + s.id, "name", s.username, "avatar", s.avatar, "gender", s.gender));
    }

    /** The socket's "send" frame (MessageReceiveBean) for m. */
    JSONObject receive(Msg m) {
        User s = users.get(m.from);
        return obj("type", "send", "from", "" + s.id, "fromUsername", s.username, "avatar", s.avatar,
                "gender", s.gender, "to", "" + m.to, "messageType", m.type, "messageId", "" + m.id,
                "historyId", "" + m.id, "localId", m.localId, "message", m.text, "roomId", "" + m.chatId,
                "created", m.created, "attachUrl", m.url, "token", m.token, "duration", m.duration);
    }
}
