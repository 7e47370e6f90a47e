/*
 * Tests video calls between alice, who uses the app's screens, and bob, who is played by a `Peer`
 * socket client and a second `RtcEngine`. `setUp` signs bob up first and binds the peer's socket
 * to his token. It then signs alice up, grants camera and microphone, and drops the app's socket
 * so it reconnects as her. The screens a test sends socket frames to are opened through `start`,
 * which also waits for the app's socket to connect. The peer engine's join and leave events go
 * into `peerSaw`, which the tests wait on. `tearDown` closes the screens, destroys the engine,
 * cancels the peer socket, drops the app socket and signs out.
 */
package com.galbeto.threefan.ui.videochat;

import static com.galbeto.threefan.ui.message.MessageJobTest.chatIntent;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.dialog.AlterGetCoinsDialog;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.message.MessageActivity;
import com.galbeto.threefan.ui.message.MessageJobTest.Peer;
import com.galbeto.threefan.ui.videochat.activity.VideoChatActivity;
import com.galbeto.threefan.ui.videochat.activity.VideoWaitingActivity;
import com.galbeto.threefan.utils.Md5Utils;
import com.galbeto.threefan.websocket.WebSocketConnectManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** J20 and J21: video calls between a user of the app and a peer (a socket client plus its own Agora engine). */
@RunWith(RobolectricTestRunner.class)
public class VideoCallJobTest {

    private UserDetailBean bob, alice;
    private Peer peer;
    private RtcEngine peerEngine;
    /**
     * A copy-on-write list, so the engine's callbacks can add to it while the test's wait
     * conditions read it.
     */
    private final List<String> peerSaw = new CopyOnWriteArrayList<>();

    private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        T screen = TestUsers.open(type, intent);
        // Waiting for the connection here means any socket frame the test or the peer sends next
        // can reach the opened screen.
        waitFor(() -> WebSocketConnectManager.getInstance().isConnected());
        return screen;
    }

    private JSONObject peerGot(String action) {
        // Finds a frame the peer received whose "action" field is the given value; the waits rely
        // on this being null until one arrives.
        return peer.frame("action", action);
    }

    @Before
    public void setUp() throws Exception {
        bob = TestUsers.signUp(TestUsers.uniqueName("bobcall"), "secret1");
        // Bob's access token makes the peer's socket speak as bob.
        peer = new Peer(bob.getToken().getAccess_token());
        // The handler records only other users joining and leaving the channel this engine is in.
        peerEngine = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) { peerSaw.add("joined"); }

            @Override
            public void onUserOffline(int uid, int reason) { peerSaw.add("offline"); }
        });
        alice = TestUsers.signUp(TestUsers.uniqueName("alicall"), "secret1");
        // Both permissions are granted up front, so the call screens go ahead without a denied
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        TestUsers.dropSocket(null); // the app's socket opens afresh with alice's token
    }

    @After
    public void tearDown() throws Exception {
        TestUsers.closeOpened();
        RtcEngine.destroy();
        peer.socket.cancel();
        TestUsers.dropSocket(null);
        TestUsers.signOut();
    }

    @Test
    public void callFromChatIsPickedUpAndHungUpOnBothSides() throws Exception {
        // Coins are bought before the call, because without them the call button opens the
        // get-coins dialog, as the second test shows.
        TestUsers.buyCoins();
        Intent chatIntent = chatIntent(bob);
        MessageActivity chat = start(MessageActivity.class, chatIntent);

        chat.findViewById(R.id.ivVideoChat).performClick();
        // The peer waits for a frame with message type "7"; its messageId ties the later start and
        // stop reports to this call.
        waitFor(() -> peer.frame("messageType", "7") != null); // the invitation rings at bob's
        String messageId = peer.frame("messageType", "7").getString("messageId");
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent callIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), callIntent.getComponent().getClassName());
        // The caller's screen is told the call is its own, unlike the callee's screen later.
        assertTrue(callIntent.getBooleanExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", false));
        VideoChatActivity call = start(VideoChatActivity.class, callIntent);
        // While nobody has answered, the countdown is visible.
        assertEquals(View.VISIBLE, call.findViewById(R.id.tvCountDownTime).getVisibility());

        // Bob picks up: he reports the start and joins alice's channel.
        String aliceId = alice.getData().getUserId();
        // The channel in bob's report is the MD5 of alice's user id, which is also the channel his
        // engine joins next, so both sides end up in one channel.
        peer.send("type", "report", "action", "start_video_chat", "to", aliceId, "messageId", messageId,
                "channel", Md5Utils.md5(aliceId));
        peerEngine.joinChannel(null, Md5Utils.md5(aliceId), "", 0);
        // The call counts as connected once bob's engine has seen alice join and her screen shows
        // exactly one remote video view.
        waitFor(() -> peerSaw.contains("joined")
                && ((ViewGroup) call.findViewById(R.id.remoteVideoContainer)).getChildCount() == 1);
        assertEquals(View.GONE, call.findViewById(R.id.tvCountDownTime).getVisibility());
        // The balance read from the app's user info right after connecting; the backend holds the
        // same 480 after the hang-up.
        assertEquals(480, ThreeFanApp.getUserInfo().getData().getCoins()); // the first charge at connect
        // From now on the time shows the call's length (seconds, not the wait's 60 counting down).
        TextView time = call.findViewById(R.id.tvTime);
        waitFor(() -> time.getText().toString().startsWith("00:0"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two more seconds of main-looper time the text still begins "00:0", so it counts up
        // from zero: "00:02" passes, while a wait counting down from 60 would show "00:58".
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("00:0"));

        // Alice hangs up: bob's side is told over the socket and sees her leave the channel.
        call.findViewById(R.id.ivStopVideo).performClick();
        // The screen finishes at once on the click, before the socket report or the channel leave
        // reaches bob.
        assertTrue(call.isFinishing());
        waitFor(() -> peerGot("stop_video_chat") != null && peerSaw.contains("offline"));
        assertEquals(messageId, peerGot("stop_video_chat").getString("messageId"));
        MessageHistoryBean row = MessageDbHelper.getMessageListHistoryByMessageId(messageId).get(0);
        // The history row for the call's messageId has type 8 and a text that begins with
        // "Duration".
        assertEquals(8, row.getType());
        assertTrue(row.getMessage().startsWith("Duration"));
        // The backend balance also stays at 480 after the call ends.
        assertEquals(480, TestThreeFanApp.backend.user(alice.getData().getUsername()).getIntValue("coins"));
    }

    @Test
    public void tooFewCoinsOpensGetCoinsAndDeclinedCallClosesCallerScreen() throws Exception {
        MessageActivity chat = start(MessageActivity.class, chatIntent(bob));
        chat.findViewById(R.id.ivVideoChat).performClick();
        // No coins were bought in this test, so the first tap opens the get-coins dialog instead
        // of the call screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlterGetCoinsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        TestUsers.buyCoins();
        chat.findViewById(R.id.ivVideoChat).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        VideoChatActivity call = start(VideoChatActivity.class, shadowOf(chat).getNextStartedActivity());
        String messageId = peer.frame("messageType", "7").getString("messageId");
        // Bob declines with a reject report for the invitation's messageId; this alone must close
        // alice's call screen.
        peer.send("type", "report", "action", "reject_video_chat", "to", alice.getData().getUserId(),
                "messageId", messageId, "channel", Md5Utils.md5(alice.getData().getUserId()));
        waitFor(call::isFinishing);
        // The declined call's history row gets the declined text.
        assertEquals("[Call declined by user]", MessageDbHelper.getMessageListHistoryByMessageId(messageId).get(0).getMessage());
        // A dialog then shows the decline message.
        assertEquals("This user declined your video chat.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void incomingCallRingsIsPickedUpAndEndsWhenCallerHangsUp() throws Exception {
        // Bob calls: the invitation, then his own screen joins his channel.
        String bobId = bob.getData().getUserId();
        // The room id comes from the same chat intent that alice's chat screen would use with bob.
        String chatId = chatIntent(bob).getStringExtra("INTENT_CHAT_ROOM_ID");
        // Bob sends the invitation himself, with token "tok1" and a local id of "7" followed by
        // his user id; the frame of type "7" the peer then sees gives the messageId for the
        // ringing screen.
        peer.send("type", "send", "messageType", "7", "to", alice.getData().getUserId(), "roomId", chatId,
                "message", "[Missed video call]", "token", "tok1", "local_id", "7" + bobId);
        waitFor(() -> peer.frame("messageType", "7") != null);
        String messageId = peer.frame("messageType", "7").getString("messageId");
        // Bob's engine joins the MD5 of his own id, the channel that alice's call screen meets him
        // in after the pickup.
        peerEngine.joinChannel(null, Md5Utils.md5(bobId), "", 0);

        // The main screen opens the ringing screen with the invitation's sender, room, message id and token.
        Intent ring = new Intent(ThreeFanApp.getContext(), VideoWaitingActivity.class);
        ring.putExtra("INTENT_CHAT_USER_ID", bobId);
        ring.putExtra("INTENT_CHAT_ROOM_ID", chatId);
        ring.putExtra("INTENT_CHAT_LOCAL_MESSAGE_ID", messageId);
        ring.putExtra("INTENT_CHAT_VIDEO_TOKEN", "tok1");
        VideoWaitingActivity waiting = start(VideoWaitingActivity.class, ring);
        // The wait ends when the info line shows the caller's name followed by ", 30".
        waitFor(() -> ((TextView) waiting.findViewById(R.id.tvInfo)).getText().toString()
                .equals(bob.getData().getUsername() + ", 30"));

        waiting.findViewById(R.id.ivPickup).performClick();
        // Picking up finishes the ringing screen at once, and the start report reaches bob after
        // that.
        assertTrue(waiting.isFinishing());
        waitFor(() -> peerGot("start_video_chat") != null);
        Intent callIntent = shadowOf(waiting).getNextStartedActivity();
        // The default here is true, so a call intent without the extra would fail this check.
        assertFalse(callIntent.getBooleanExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", true));
        VideoChatActivity call = start(VideoChatActivity.class, callIntent);
        waitFor(() -> peerSaw.contains("joined"));

        // Bob hangs up: alice's call screen reports the stop and closes; the history row shows the ended call.
        peerEngine.leaveChannel();
        waitFor(call::isFinishing);
        waitFor(() -> peerGot("stop_video_chat") != null);
        // The newest history item fetched from the server for this room shows the ended call.
        assertEquals("[Ended video call]", RestClient.getMessageHistory(chatId, "0", 0, bobId).execute().body()
                .getData().get(0).getMessage());

        // A second call that bob cancels closes the ringing screen; a third one alice declines.
        VideoWaitingActivity second = start(VideoWaitingActivity.class, ring);
        peer.send("type", "report", "action", "cancel_video_chat", "to", alice.getData().getUserId(),
                "messageId", messageId);
        waitFor(second::isFinishing);
        VideoWaitingActivity third = start(VideoWaitingActivity.class, ring);
        third.findViewById(R.id.ivDecline).performClick();
        assertTrue(third.isFinishing());
        waitFor(() -> peerGot("reject_video_chat") != null);
    }

    @Test
    public void pickupAfterTheCallersProfileFailedStartsTheCall() throws Exception {
        Intent ring = new Intent(ThreeFanApp.getContext(), VideoWaitingActivity.class);
        ring.putExtra("INTENT_CHAT_USER_ID", bob.getData().getUserId());
        ring.putExtra("INTENT_CHAT_VIDEO_TOKEN", "tok1");
        // Alice's requests are refused, so loading the caller's profile fails and the ringing
        // screen shows its network error.
        TestThreeFanApp.backend.blockUser(alice.getData().getUsername()); // her requests are refused
        VideoWaitingActivity waiting = TestUsers.open(VideoWaitingActivity.class, ring);
        // Looks up the view that shows the network-error label inside the progress view.
        View error = TestUsers.find(waiting.findViewById(R.id.mProgressCombineView), waiting.getString(R.string.label_network_error));
        waitFor(error::isShown);

        waiting.findViewById(R.id.ivPickup).performClick();
        // Picking up still finishes the ringing screen and starts the call screen, even though the
        // profile never loaded.
        assertTrue(waiting.isFinishing());
        assertEquals(VideoChatActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callClosedForDeniedPermissionsReleasesItsRingtone() throws Exception {
        // Camera and microphone are denied, so the call screen has to ask for them when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(ThreeFanApp.getContext(), VideoChatActivity.class);
        intent.putExtra("INTENT_CHAT_USER_ID", bob.getData().getUserId());
        intent.putExtra("INTENT_VIDEO_CHAT_IS_FROM_ME", true);
        VideoChatActivity call = TestUsers.open(VideoChatActivity.class, intent);
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        // The request is answered with its own code and permissions, and both are denied, which
        // makes the screen finish.
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(call.isFinishing());

        Field pool = VideoChatActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        // The private sound pool is read before the screens are closed; its player state is
        // checked after closing.
        Object ringtone = pool.get(call);
        TestUsers.closeOpened();
        Field state = Class.forName("android.media.PlayerBase").getDeclaredField("mState");
        state.setAccessible(true);
        // A player state of 0 is the released state named in the message.
        assertEquals("released (PLAYER_STATE_RELEASED)", 0, state.getInt(ringtone));
    }
}
