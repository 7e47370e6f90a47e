// Stand-in for the app's backend: the chat websocket at /socket. A connection authenticates with the
// header "TOKEN: <access_token>" (or ?token=); "send" frames are stored, relayed to the recipient and
// echoed to the sender; video "report" frames are relayed to the peer; {"type":"ping"} goes out every
// 30 s. Not the real service.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import standin.backend.Store.Msg;
import standin.backend.Store.User;

import static standin.backend.Store.obj;

final class Chat {
    private final Store store;
    private final Map<Integer, Set<WebSocket>> sockets = new HashMap<>();
    private ScheduledExecutorService pinger;

    Chat(Store store) {
        this.store = store;
    }

    void startPings() {
        pinger = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-backend-ping");
                t.setDaemon(true);
                return t;
            }
        });
        pinger.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (store) {
                    for (Set<WebSocket> set : sockets.values()) {
                        for (WebSocket ws : set) {
                            ws.send("{\"type\":\"ping\"}");
                        }
                    }
                }
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    void stop() {
        if (pinger != null) {
            pinger.shutdownNow();
        }
        synchronized (store) {
            for (int id : new HashSet<>(sockets.keySet())) {
                disconnect(id);
            }
        }
    }

    /** Users with an open socket (held under the store lock). */
    Set<Integer> online() {
        return sockets.keySet();
    }

    void disconnect(int userId) {
        Set<WebSocket> set = sockets.remove(userId);
        if (set != null) {
            for (WebSocket ws : set) {
                ws.close(1008, "signed out");
            }
        }
    }

    MockResponse upgrade(RecordedRequest request) {
        String token = request.getHeader("TOKEN");
        if (token == null || token.isEmpty()) {
            token = request.getRequestUrl().queryParameter("token");
        }
        Integer userId = null;
        synchronized (store) {
            Store.Token t = store.tokens.get(token);
            User u = t == null || t.userId == null ? null : store.user("" + t.userId);
            if (u != null && !u.banned) {
                userId = u.id;
            }
        }
        return new MockResponse().withWebSocketUpgrade(new Listener(userId));
    }

    private final class Listener extends WebSocketListener {
        private final Integer userId;

        Listener(Integer userId) {
            this.userId = userId;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            if (userId == null) {
                ws.close(1008, "unauthorized");
                return;
            }
            synchronized (store) {
                sockets.computeIfAbsent(userId, k -> new HashSet<>()).add(ws);
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if (userId == null) {
                return;
            }
            synchronized (store) {
                User me = store.user("" + userId);
                JSONObject frame;
                try {
                    frame = JSON.parseObject(text);
                } catch (RuntimeException e) {
                    frame = null;
                }
                if (me == null || frame == null) {
                    return;
                }
                me.lastSeen = Store.now();
                if ("send".equals(frame.getString("type"))) {
                    send(me, frame, ws);
                } else if ("report".equals(frame.getString("type"))) {
                    report(me, frame);
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            closed(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            closed(ws);
        }

        private void closed(WebSocket ws) {
            if (userId == null) {
                return;
            }
            synchronized (store) {
                Set<WebSocket> set = sockets.get(userId);
                if (set != null && set.remove(ws) && set.isEmpty()) {
                    sockets.remove(userId);
                }
            }
        }
    }

    private boolean deliver(int userId, String text) {
        Set<WebSocket> set = sockets.get(userId);
        if (set == null) {
            return false;
        }
        for (WebSocket ws : set) {
            ws.send(text);
        }
        return !set.isEmpty();
    }

    private void send(User me, JSONObject f, WebSocket ws) {
        User to = store.user(str(f, "to"));
        int[] pair = store.chatPairs.get(BackendServer.parseInt(str(f, "roomId"), -1));
        if (to == null && pair != null && (pair[0] == me.id || pair[1] == me.id)) {
            to = store.user("" + (pair[0] == me.id ? pair[1] : pair[0]));
        }
        if (to == null || to.id == me.id) {
            ws.send(obj("type", "error", "message", "Unknown recipient").toJSONString());
            return;
        }
        Msg m = new Msg();
        m.id = store.nextMsg++;
        m.chatId = store.chatId(me.id, to.id);
        m.from = me.id;
        m.to = to.id;
        m.type = BackendServer.parseInt(str(f, "messageType"), 1);
        m.text = str(f, "message");
        m.localId = f.containsKey("local_id") ? str(f, "local_id") : str(f, "localId");
        m.token = str(f, "token");
        m.url = str(f, "attachUrl");
        Store.Upload up = store.uploads.get(BackendServer.parseInt(str(f, "attachId"), -1));
        if (m.url.isEmpty() && up != null) {
            m.url = up.url;
        }
        m.created = Store.now();
        store.msgs.put(m.id, m);
        String frame = store.receive(m).toJSONString();
        if (!to.banned && !to.blocked.contains(me.id)) {
            m.delivered = deliver(to.id, frame);
        }
        deliver(me.id, frame);
    }

    /** Video call state: rewrites the call's history row like the app does, charges a finished call, relays. */
    private void report(User me, JSONObject f) {
        String action = str(f, "action");
        if (!action.matches("(start|stop|reject|cancel)_video_chat")) {
            return;
        }
        Msg m = store.msgs.get((long) BackendServer.parseInt(str(f, "messageId"), -1));
        if (m != null && m.from != me.id && m.to != me.id) {
            m = null;
        }
        User peer = store.user(str(f, "to"));
        if (peer == null && m != null) {
            peer = store.users.get(m.from == me.id ? m.to : m.from);
        }
        if (peer == null) {
            return;
        }
        if (m != null && m.type >= 7) {
            switch (action) {
                case "start_video_chat":
                case "stop_video_chat":
                    m.type = 8;
                    m.text = "[Ended video call]";
                    break;
                case "reject_video_chat":
                    m.type = 8;
                    m.text = "[Call declined by user]";
                    break;
                case "cancel_video_chat":
                    m.type = 9;
                    m.text = "[Call canceled by caller]";
                    break;
            }
            if ("stop_video_chat".equals(action) && !m.charged) {
                // The caller pays the cost when the callee joins and again each full minute, as the app counts locally.
                m.duration = BackendServer.parseInt(str(f, "duration"), 0);
                User caller = store.users.get(m.from);
                caller.coins = Math.max(0, caller.coins - Store.VIDEO_COST * (1 + m.duration / 60));
                m.charged = true;
            }
        }
        deliver(peer.id, obj("type", "report", "action", action, "from", "" + me.id, "to", "" + peer.id,
                "messageId", str(f, "messageId"), "channel", str(f, "channel"), "duration", str(f, "duration")).toJSONString());
    }

    private static String str(JSONObject f, String key) {
        String v = f.getString(key);
        return v == null ? "" : v.trim();
    }
}
