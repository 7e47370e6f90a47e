/*
 * Drives the main screen under Robolectric against the backend at the app's configured URLs, using
 * users created through TestUsers. Each test signs users up, opens MainActivity with startMain,
 * then checks tab switching, the message list, an incoming call or token renewal. It waits with
 * waitFor wherever a result depends on network calls. sendMessage plays another user by opening
 * its own socket, and every test relies on closeMain running afterwards.
 */
package com.galbeto.threefan;

import static com.galbeto.threefan.TestUsers.shownTab;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.config.HttpConstant;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.event.ChangeMenuEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.fragment.AdFragment;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.message.MessageListFragment;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.ui.search.SearchFragment;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.ui.videochat.activity.VideoWaitingActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.websocket.WebSocketConnectManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J7 (with J18, J33): the main screen's tabs, the messages tab and the log-out event. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobTest {

    private static MainActivity startMain() {
        MainActivity main = TestUsers.open(MainActivity.class, null);
        // Idling runs work already posted to the main thread, such as fragment transactions,
        // before any assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The main screen is closed and the stored user dropped, which would outlive the test in static state. */
    @After
    public void closeMain() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    /** Row i of a list, laid out as on a phone screen. */
    public static View row(RecyclerView list, int i) {
        // Rows exist only after measure and layout; without them findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Another user's chat client sends one message over the stand-in's socket. */
    static void sendMessage(UserDetailBean from, String toUserId, String text, int type, String token) throws InterruptedException {
        // The latch is released when the server sends back a frame containing "send". If that does
        // not happen within 5 seconds, the assertion fails.
        CountDownLatch echoed = new CountDownLatch(1);
        Request request = new Request.Builder().url(HttpConstant.SOCKET_URL)
                .header("TOKEN", from.getToken().getAccess_token()).build();
        WebSocket socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, okhttp3.Response response) {
                // Values are joined into the JSON without escaping, so text, ids and token must
                // contain no quotes or backslashes. messageType is sent as a string.
                ws.send("{\"type\":\"send\",\"to\":\"" + toUserId + "\",\"messageType\":\"" + type + "\",\"message\":\"" + text
                        + "\",\"token\":\"" + token + "\",\"local_id\":\"l1\"}");
            }

            @Override
            public void onMessage(WebSocket ws, String frame) {
                if (frame.contains("\"send\"")) echoed.countDown();
            }
        });
        assertTrue("sent", echoed.await(5, TimeUnit.SECONDS));
        // The socket is closed only after the echo, so the message has been accepted before the
        // test goes on.
        socket.close(1000, null);
    }

    @Test
    public void opensOnAdsTabAndSwitchesTabs() throws Exception {
        TestUsers.auth(); // registered as sign-up does, with no photo
        // auth() first obtains a token; the user then registered with an empty attachId (no photo)
        // is saved under that token, so the main screen runs as this photo-less user.
        RegisterInfoBean noPhoto = new RegisterInfoBean();
        noPhoto.setGender(2);
        noPhoto.setName(TestUsers.uniqueName("tabs"));
        noPhoto.setEmail(noPhoto.getName() + "@example.com");
        noPhoto.setPassword("secret123");
        noPhoto.setAttachId("");
        UserDetailBean user = RestClient.register(noPhoto).execute().body();
        user.setToken(ThreeFanApp.getUserInfo().getToken());
        ThreeFanApp.saveUserInfo(user);
        MainActivity main = startMain();
        assertTrue(shownTab(main) instanceof AdFragment);
        TextView name = main.findViewById(R.id.tvName); // the Me tab's, loading while it is hidden
        // The test waits for the hidden Me tab to show a name, so its load has finished before
        // tabs are switched.
        waitFor(() -> name.length() > 0);
        assertTrue(main.findViewById(R.id.ivNavAd).isSelected());

        main.findViewById(R.id.ivNavSearch).performClick();
        assertTrue(shownTab(main) instanceof SearchFragment);
        assertTrue(main.findViewById(R.id.ivNavSearch).isSelected());

        // The event switches tabs just as a click on the Me icon would.
        EventUtils.post(new ChangeMenuEvent(R.id.ivNavMe));
        assertTrue(shownTab(main) instanceof ProfileFragment);
        // For a user without a photo, showing the Me tab opens this dialog.
        assertEquals("Add a Profile Photo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        main.findViewById(R.id.ivNavAd).performClick();
        assertTrue(shownTab(main) instanceof AdFragment);
    }

    @Test
    public void messagesTabListsNewConversationWithUnreadBadgeAndOpensChat() throws Exception {
        String senderName = TestUsers.uniqueName("bea");
        UserDetailBean sender = TestUsers.signUp(senderName, "secret123");
        UserDetailBean me = TestUsers.signUp(TestUsers.uniqueName("ann"), "secret123");
        // The message is sent before the screen opens, so the badge and list must come from what
        // the server already holds for me.
        sendMessage(sender, me.getData().getUserId(), "Hi there", 1, "");

        MainActivity main = startMain();
        View point = main.findViewById(R.id.vMessagePoint);
        waitFor(() -> point.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.ivNavMessage).performClick();
        Fragment tab = shownTab(main);
        assertTrue(tab instanceof MessageListFragment);
        RecyclerView list = tab.getView().findViewById(R.id.mRecyclerView);
        // The list loads asynchronously and must end up with exactly one conversation.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals(senderName + ", 30", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Hi there", ((TextView) row.findViewById(R.id.tvLastMessage)).getText().toString());
        TextView unread = row.findViewById(R.id.tvNewCount);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        // Tapping the row starts MessageActivity with the sender's id and name. The message must
        // already be stored locally under the room id it passes, in the first page.
        row.findViewById(R.id.lnlContent).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sender.getData().getUserId(), chat.getStringExtra("INTENT_CHAT_USER_ID"));
        assertEquals(senderName, chat.getStringExtra("INTENT_CHAT_CHAT_USER_NAME"));
        assertEquals("Hi there", MessageDbHelper.getMessageListHistory(chat.getStringExtra("INTENT_CHAT_ROOM_ID"), 0).get(0).getMessage());
    }

    @Test
    public void incomingVideoCallOpensWaitingScreen() throws Exception {
        UserDetailBean caller = TestUsers.signUp(TestUsers.uniqueName("caller"), "secret123");
        TestUsers.dropSocket(null);
        UserDetailBean me = TestUsers.signUp(TestUsers.uniqueName("callee"), "secret123");
        MainActivity main = startMain();
        // The call comes over the app's socket, so the test waits until the app is connected
        // before sending it.
        waitFor(() -> WebSocketConnectManager.getInstance().isConnected());

        // Message type 7 carries the video token in its token field; the text itself is not
        // checked.
        sendMessage(caller, me.getData().getUserId(), "[Missed video call]", 7, "agora-token");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoWaitingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(caller.getData().getUserId(), call.getStringExtra("INTENT_CHAT_USER_ID"));
        assertEquals("agora-token", call.getStringExtra("INTENT_CHAT_VIDEO_TOKEN"));
        // Local message id and room id come from the app, so they are only checked to be present.
        assertNotNull(call.getStringExtra("INTENT_CHAT_LOCAL_MESSAGE_ID"));
        assertNotNull(call.getStringExtra("INTENT_CHAT_ROOM_ID"));
    }

    @Test
    public void refusedTokenIsRenewedAndARefusedRenewalLogsOut() throws Exception {
        TestUsers.signUp(TestUsers.uniqueName("renew"), "secret123");
        MainActivity main = startMain();
        // Only the in-memory token is changed, so the next request is refused and must trigger a
        // renewal.
        ThreeFanApp.getUserInfo().getToken().setAccess_token("expired");

        main.findViewById(R.id.ivNavMessage).performClick();
        // The renewal replaced the refused token.
        waitFor(() -> !"expired".equals(RestClient.getToken()));
        // Clearing the cache makes the request below use the stored token, which shows the renewed
        // token was saved. No started activity means there was no log-out.
        ThreeFanApp.userInfo = null; // read back from storage
        assertTrue(RestClient.getMessageList("1").execute().body().getData().isEmpty());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        ThreeFanApp.getUserInfo().getToken().setAccess_token("expired");
        // With a used exchange token the renewal is refused as well.
        ThreeFanApp.getUserInfo().getToken().setExchange_token("used");
        main.findViewById(R.id.ivNavSearch).performClick();
        // A refused renewal finishes the main screen and opens sign-in.
        waitFor(main::isFinishing);
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ThreeFanApp.userInfo = null;
        // After log-out the stored user keeps neither a token nor data.
        assertNull(ThreeFanApp.getUserInfo().getToken());
        assertNull(ThreeFanApp.getUserInfo().getData());
    }
}
