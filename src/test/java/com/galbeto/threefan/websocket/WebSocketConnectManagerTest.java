/*
 * Checks the app's socket manager end to end against a local MockWebServer that upgrades every
 * request to a WebSocket. setUp starts the server and hands the manager an OkHttpClient that
 * redirects its connection there, and tearDown undoes both. The single test must run its steps in
 * order: connect, exchange frames both ways, parse a chat frame and a malformed one, drop the
 * link, then reconnect. Each step is asynchronous, so the test polls with waitFor on the lists and
 * counters that the server listener and the recording Page fill in.
 */
package com.galbeto.threefan.websocket;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.MessageReceiveBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.http.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Issue 5: the app's socket connection against a raw okhttp WebSocket server on localhost (MockWebServer with a
 * websocket upgrade, since the stand-in backend never sends a malformed frame). The manager's address is fixed by
 * HttpConstant, so its client is pointed at this server by an interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketConnectManagerTest {

    private final WebSocketConnectManager manager = WebSocketConnectManager.getInstance();
    /**
     * Thread-safe lists, because the server listener appends from MockWebServer's threads while
     * the test thread polls them through waitFor.
     */
    private final List<String> serverGot = new CopyOnWriteArrayList<>();
    /**
     * Holds one entry per accepted upgrade: index 0 is the first connection, and the reconnect at
     * the end adds a second.
     */
    private final List<WebSocket> serverSockets = new CopyOnWriteArrayList<>();
    private final Page page = new Page();
    private MockWebServer server;

    /** A page that records its callbacks. */
    static class Page implements IWebSocketPage, ResponseDelivery {
        final List<Response> responses = new CopyOnWriteArrayList<>();
        final List<ErrorResponse> errors = new CopyOnWriteArrayList<>();
        /**
         * Plain counters that waitFor compares with exact values (1 after the first connect, 2
         * after reconnect), so one extra callback would make a wait time out.
         */
        int connected, disconnected;

        /**
         * Passes this Page as the delivery target, so a failed send comes back to
         * onSendMessageError and is recorded in errors.
         */
        public void sendText(String text) { WebSocketConnectManager.getInstance().sendText(text, this); }
        public void reconnect() { WebSocketConnectManager.getInstance().reconnect(); }
        public void onServiceBindSuccess() { }
        public void onConnected() { connected++; }
        public void onConnectError(Throwable cause) { }
        public void onDisconnected() { disconnected++; }
        public void onMessageResponse(Response msg) { responses.add(msg); }
        public void onSendMessageError(ErrorResponse error) { errors.add(error); }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Ignores the request path and upgrades every request, so whatever URL the interceptor
        // produces is accepted.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, okhttp3.Response response) { serverSockets.add(ws); }

                    @Override
                    public void onMessage(WebSocket ws, String text) { serverGot.add(text); }
                });
            }
        });
        server.start();
        // Replaces only the URL of each request with the server's /socket, so the manager's fixed
        // address is bypassed while headers such as TOKEN are kept.
        TestUsers.dropSocket(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(server.url("/socket")).build())).build());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the redirecting client before detaching the page and stopping the server.
        TestUsers.dropSocket(null);
        manager.removePage(page);
        server.shutdown();
        TestUsers.signOut();
    }

    @Test
    public void framesBothWaysParseErrorAndReconnect() throws Exception {
        UserDetailBean me = TestUsers.signUp(TestUsers.uniqueName("sockme"), "secret1");
        manager.addPage(page);
        manager.onCreate();
        waitFor(() -> page.connected == 1);
        // takeRequest returns the first recorded upgrade, whose TOKEN header must equal the token
        // held after signUp.
        assertEquals(RestClient.getToken(), server.takeRequest().getHeader("TOKEN"));

        // A frame sent with sendText arrives at the server; a ping is answered.
        String frame = "{\"type\":\"send\",\"messageType\":\"1\",\"to\":\"5\",\"message\":\"hi\",\"local_id\":\"1\"}";
        page.sendText(frame);
        // A ping from the server must be answered with a pong, so after this the server should
        // hold two frames: the sent frame, then the pong.
        serverSockets.get(0).send("{\"type\":\"ping\"}");
        waitFor(() -> serverGot.size() == 2);
        assertEquals(frame, serverGot.get(0));
        assertEquals("{\"type\":\"pong\"}", serverGot.get(1));

        // A "send" frame reaches the page as a MessageReceiveBean and is saved for the signed-in user.
        serverSockets.get(0).send("{\"type\":\"send\",\"from\":\"5\",\"to\":\"" + me.getData().getUserId()
                + "\",\"messageType\":1,\"messageId\":\"90001\",\"historyId\":\"90001\",\"roomId\":\"r5\","
                + "\"message\":\"hello back\",\"created\":1700000000}");
        waitFor(() -> page.responses.size() == 1);
        assertEquals("hello back", ((MessageReceiveBean) page.responses.get(0).getResponseEntity()).getMessage());
        // Looks the message up by the messageId "90001" carried in the frame above.
        List<MessageHistoryBean> saved = MessageDbHelper.getMessageListHistoryByMessageId("90001");
        assertEquals("hello back", saved.get(0).getMessage());

        // A malformed frame reaches onSendMessageError with code 11.
        serverSockets.get(0).send("{not json");
        waitFor(() -> page.errors.size() == 1);
        assertEquals(11, page.errors.get(0).getErrorCode());

        // A dropped connection: onDisconnected, a send fails with code 1, reconnect() connects again.
        serverSockets.get(0).close(1001, "going away");
        // Waits for the close with code 1001 to reach the page before checking state.
        waitFor(() -> page.disconnected == 1);
        assertFalse(manager.isConnected());
        page.sendText(frame);
        // The failed send is the second recorded error, so it sits at index 1 behind the code 11
        // parse error.
        waitFor(() -> page.errors.size() == 2);
        assertEquals(1, page.errors.get(1).getErrorCode());
        page.reconnect();
        waitFor(() -> page.connected == 2 && manager.isConnected());
        // Counts every request the server received, including the one already taken above: the
        // first upgrade plus the reconnect gives 2.
        assertEquals(2, server.getRequestCount());
    }
}
