/*
 * Drives the chat screen end to end under Robolectric, against a backend reached over HTTP and a
 * real socket. For each test, setUp signs up a partner, bob, and a Peer that holds bob's socket.
 * The test then signs up its own user, builds chat extras from bob's ad and opens MessageActivity
 * through open. A sent message is checked twice: in the frames the Peer recorded and in the list's
 * row count. A message the Peer sends is checked in the list and in the history stored by
 * MessageDbHelper. tearDown closes the screens, then both sockets, then the session, and the
 * day-label test uses none of this.
 */
package com.galbeto.threefan.ui.message;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.MessageHistoryBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.config.HttpConstant;
import com.galbeto.threefan.database.MessageCountDbHelper;
import com.galbeto.threefan.database.MessageDbHelper;
import com.galbeto.threefan.dialog.ViewMessagePhotoDialog;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.utils.TimeUtils;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.ui.setting.activity.ContactUsActivity;
import com.galbeto.threefan.websocket.WebSocketConnectManager;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** J19: chat between a user of the app and a second user on a plain socket client (the peer), both on the stand-in;
 * the day a message's time is labelled with. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /** The other user's app, reduced to its socket: records the frames it receives. */
    public static class Peer extends WebSocketListener {
        /**
         * Written by onMessage on OkHttp's reader thread while the test thread iterates it in
         * frame and in waitFor conditions, so a copy-on-write list lets both run without a
         * ConcurrentModificationException.
         */
        public final List<JSONObject> frames = new CopyOnWriteArrayList<>();
        public final WebSocket socket;
        /**
         * Volatile so the constructor's waitFor, polling on the test thread, sees the write that
         * onOpen makes on the socket thread.
         */
        volatile boolean open;

        /**
         * Connects with the access token in a TOKEN header and returns only after onOpen has
         * fired, so the socket is already open when the test starts sending to bob.
         */
        public Peer(String token) throws InterruptedException {
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(HttpConstant.SOCKET_URL)
                    .header("TOKEN", token).build(), this);
            waitFor(() -> open);
        }

        @Override
        public void onOpen(WebSocket ws, okhttp3.Response response) { open = true; }

        @Override
        public void onMessage(WebSocket ws, String text) { frames.add(JSON.parseObject(text)); }

        /**
         * Scans frames in arrival order and returns the first whose string under key equals value,
         * or null; calling equals on value means a frame without the key simply does not match.
         */
        public JSONObject frame(String key, String value) {
            for (JSONObject f : frames) if (value.equals(f.getString(key))) return f;
            return null;
        }

        /**
         * Pairs alternating arguments into one frame, so send("type", "send", "message", "Hi")
         * sends {"type":"send","message":"Hi"}; the ordered JSONObject keeps the keys in the given
         * order, each key must be a String, and an odd count throws on the last key.
         */
        public void send(Object... keyValues) {
            JSONObject f = new JSONObject(true);
            for (int i = 0; i < keyValues.length; i += 2) f.put((String) keyValues[i], keyValues[i + 1]);
            socket.send(f.toJSONString());
        }
    }

    /**
     * A new partner account per test; peer is that account's socket, created in setUp from its
     * access token.
     */
    private UserDetailBean bob;
    private Peer peer;

    /** The chat extras as the ads card passes them, from the partner's ad seen by the signed-in user. */
    public static Intent chatIntent(UserDetailBean partner) throws Exception {
        // Takes the first ad in the partner's list, so the partner must own at least one ad; the
        // room id comes from that ad, which is why both sides reach the same chatId, as the first
        // test checks.
        AdDataBean ad = RestClient.getUserAdList("0", partner.getData().getUserId()).execute().body().getData().get(0);
        Intent intent = new Intent(ThreeFanApp.getContext(), MessageActivity.class);
        intent.putExtra("INTENT_CHAT_USER_ID", ad.getUserId());
        intent.putExtra("INTENT_CHAT_CHAT_AGE", ad.getAge());
        intent.putExtra("INTENT_CHAT_CHAT_AVATAR_URL", ad.getAvatar());
        intent.putExtra("INTENT_CHAT_ROOM_ID", ad.getChatId());
        intent.putExtra("INTENT_CHAT_CHAT_USER_NAME", ad.getUsername());
        return intent;
    }

    private MessageActivity open(Intent intent) throws Exception {
        TestUsers.dropSocket(null); // the socket is opened afresh with the signed-in user's token
        // Kept so the wait below can compare by reference and accept only a history request made
        // after this opening, not one left by an earlier chat screen such as alice's before bob
        // opens his.
        Object before = TestThreeFanApp.backend.lastRequest("v1/chat/history");
        MessageActivity chat = TestUsers.open(MessageActivity.class, intent);
        // An OkHttp builder hands the same Dispatcher to every client it builds, so a running
        // count of zero means no request of the screen is still in flight.
        Dispatcher calls = RestClient.httpClient.build().dispatcher();
        waitFor(() -> WebSocketConnectManager.getInstance().isConnected()
                && TestThreeFanApp.backend.lastRequest("v1/chat/history") != before && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the history has been shown
        return chat;
    }

    /**
     * Counts adapter items, that is the messages the list holds, which works without any layout
     * pass.
     */
    private static int rows(MessageActivity a) {
        return ((RecyclerView) a.findViewById(R.id.rvMessageList)).getAdapter().getItemCount();
    }

    /**
     * Fills the input and taps send without waiting, so callers wait for the resulting frame or
     * row themselves.
     */
    private static void send(MessageActivity a, String text) {
        ((EditText) a.findViewById(R.id.etContent)).setText(text);
        a.findViewById(R.id.tvSend).performClick();
    }

    /**
     * A RecyclerView that has never been measured and laid out has no view holders under
     * Robolectric, so findViewHolderForAdapterPosition would return null; laying it out 1000 px
     * wide and at most 2000 px high creates holders for the rows that fit.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /** Picks the row with this text in the shown ChooseDataDialog. */
    private static void choose(String label) {
        RecyclerView list = laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvDataList));
        List<String> labels = new ArrayList<>();
        for (String l : new String[]{"label_delete", "label_report", "label_block"}) labels.add(l);
        // Relies on the dialog listing delete, report and block in this order; a label outside
        // these three gives position -1, which has no view holder, so the click fails with a
        // NullPointerException.
        int position = labels.indexOf(label);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Before
    public void setUp() throws Exception {
        bob = TestUsers.signUp(TestUsers.uniqueName("bobchat"), "secret1");
        peer = new Peer(bob.getToken().getAccess_token());
    }

    @After
    public void tearDown() throws Exception {
        // Screens close before the sockets are dropped, and the session ends last.
        TestUsers.closeOpened();
        peer.socket.cancel();
        TestUsers.dropSocket(null);
        TestUsers.signOut();
    }

    @Test
    public void subscriberChatsLiveWithPhotoAndPartnerReadsHistory() throws Exception {
        UserDetailBean alice = TestUsers.signUp(TestUsers.uniqueName("alichat"), "secret1");
        // Subscribed first, because the non-subscriber test shows that a send without a
        // subscription opens the payment screen instead.
        TestUsers.subscribe();
        Intent toBob = chatIntent(bob);
        String chatId = toBob.getStringExtra("INTENT_CHAT_ROOM_ID");
        MessageActivity chat = open(toBob);

        send(chat, "Hello Bob");
        waitFor(() -> peer.frame("message", "Hello Bob") != null);
        // The frame bob receives names alice's user id under "from", and her own message is shown
        // once as the only row.
        assertEquals(alice.getData().getUserId(), peer.frame("message", "Hello Bob").getString("from"));
        assertEquals(1, rows(chat));

        // A text frame addressed to alice in the same room; bob's message then becomes the newest
        // stored entry, at index 0 of the history.
        peer.send("type", "send", "messageType", "1", "to", alice.getData().getUserId(), "roomId", chatId,
                "message", "Hi Alice", "local_id", "1" + bob.getData().getUserId());
        waitFor(() -> rows(chat) == 2);
        assertEquals("Hi Alice", MessageDbHelper.getMessageListHistory(chatId, 0).get(0).getMessage());

        // A photo: the picker hands back a file, which is uploaded and then sent over the socket.
        chat.findViewById(R.id.ivAddPhoto).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lnlOption).getVisibility());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the picker ignores a "double click" at clock start
        chat.findViewById(R.id.tvGalley).performClick();
        LocalMedia photo = new LocalMedia();
        photo.setRealPath(TestUsers.photo().getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(photo);
        // Calls the selector's result listener directly with one LocalMedia, as the picker would
        // after a file is chosen; the upload and the socket frame follow from that callback.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        waitFor(() -> peer.frame("messageType", "2") != null);
        // The attachment URL in the frame shows the upload had finished before the photo message
        // went out.
        assertTrue(peer.frame("messageType", "2").getString("attachUrl").startsWith("http"));
        waitFor(() -> MessageDbHelper.getMessageListHistory(chatId, 0).get(0).getType() == 2);
        assertEquals(3, rows(chat));

        // Bob sends a photo back; alice opens it in the photo viewer.
        peer.send("type", "send", "messageType", "2", "to", alice.getData().getUserId(), "roomId", chatId, "message",
                "[Image]", "attachUrl", peer.frame("messageType", "2").getString("attachUrl"), "local_id", "2" + bob.getData().getUserId());
        waitFor(() -> rows(chat) == 4);
        // Position 0 is taken to be the newest message, bob's photo; tapping its sdvPhoto must
        // show ViewMessagePhotoDialog.
        laidOut(chat.findViewById(R.id.rvMessageList)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.sdvPhoto).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewMessagePhotoDialog);

        // Bob opens the conversation in the app: all four come from the history.
        ThreeFanApp.saveUserInfo(bob);
        Intent toAlice = chatIntent(alice);
        assertEquals(chatId, toAlice.getStringExtra("INTENT_CHAT_ROOM_ID"));
        MessageActivity bobsChat = open(toAlice);
        waitFor(() -> rows(bobsChat) == 4);
        List<String> saved = new ArrayList<>();
        // Each entry is the type followed by the text, for example "1Hello Bob" for text and
        // "2[Image]" for bob's photo; the failure message prints the whole list.
        for (MessageHistoryBean row : MessageDbHelper.getMessageListHistory(chatId, 0)) saved.add(row.getType() + row.getMessage());
        assertTrue(saved.toString(), saved.contains("1Hello Bob") && saved.contains("1Hi Alice") && saved.contains("2[Image]"));
    }

    @Test
    public void deleteConversationAndBlock() throws Exception {
        UserDetailBean alice = TestUsers.signUp(TestUsers.uniqueName("alidel"), "secret1");
        TestUsers.subscribe();
        MessageActivity chat = open(chatIntent(bob));
        send(chat, "To be deleted");
        waitFor(() -> peer.frame("message", "To be deleted") != null);

        chat.findViewById(R.id.ivMore).performClick();
        // Deleting must finish the screen, send a request to v1/conversation/ plus bob's id, and
        // leave the server's history for the room empty.
        choose("label_delete");
        waitFor(chat::isFinishing);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/conversation/" + bob.getData().getUserId()));
        String chatId = chatIntent(bob).getStringExtra("INTENT_CHAT_ROOM_ID");
        assertTrue(RestClient.getMessageHistory(chatId, "0", 0, bob.getData().getUserId()).execute().body()
                .getData().isEmpty());

        MessageActivity again = open(chatIntent(bob));
        again.findViewById(R.id.ivMore).performClick();
        // Blocking asks for confirmation first, and the screen finishes right on the confirm tap,
        // without any waiting.
        choose("label_block");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.galbeto.threefan.dialog.AlterContentDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        assertTrue(again.isFinishing());
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/block/user/" + bob.getData().getUserId()));
    }

    @Test
    public void emptyTextSendsNothingAndNonSubscriberIsSentToUpgrade() throws Exception {
        UserDetailBean alice = TestUsers.signUp(TestUsers.uniqueName("alifree"), "secret1");
        MessageActivity chat = open(chatIntent(bob));

        send(chat, "Hello?");
        // Without a subscription the send opens PaymentActivity and adds no row.
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, rows(chat));

        TestUsers.subscribe();
        // The empty send comes first on the same socket, so a single recorded frame once "Now it
        // goes" has arrived shows that the empty text sent nothing.
        send(chat, "");
        send(chat, "Now it goes");
        waitFor(() -> peer.frame("message", "Now it goes") != null);
        assertEquals(1, peer.frames.size());
        assertEquals(1, rows(chat));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void otherSendersRaiseUnreadCountDisconnectTipReconnectsAndSupportHidesInput() throws Exception {
        UserDetailBean carol = TestUsers.signUp(TestUsers.uniqueName("carchat"), "secret1");
        // A third user with her own socket; alice signs up after her, and her chat is with bob,
        // not carol.
        Peer carolsApp = new Peer(carol.getToken().getAccess_token());
        UserDetailBean alice = TestUsers.signUp(TestUsers.uniqueName("aliunr"), "secret1");
        MessageActivity chat = open(chatIntent(bob));

        // A message from someone other than the partner counts as unread and is not shown here.
        carolsApp.send("type", "send", "messageType", "1", "to", alice.getData().getUserId(), "message", "Psst",
                "local_id", "1" + carol.getData().getUserId());
        // The message carries no roomId and comes from someone other than the chat partner, so it
        // is only counted under the pair of carol's and alice's ids, with a count of 1, and adds
        // no row.
        waitFor(() -> MessageCountDbHelper.getMessageCountById(carol.getData().getUserId(),
                alice.getData().getUserId()).size() == 1);
        assertEquals(1, MessageCountDbHelper.getMessageCountById(carol.getData().getUserId(),
                alice.getData().getUserId()).get(0).getCount());
        assertEquals(0, rows(chat));
        carolsApp.socket.cancel();

        // A dropped connection shows the tip; tapping it connects again.
        View tip = chat.findViewById(R.id.tvDisconnectTip);
        // Reads the manager's private webSocket field by reflection to cut the app's connection
        // from outside; renaming that field makes this fail with NoSuchFieldException.
        Field socket = WebSocketConnectManager.class.getDeclaredField("webSocket");
        socket.setAccessible(true);
        ((WebSocket) socket.get(WebSocketConnectManager.getInstance())).cancel();
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        tip.performClick();
        // Tapping the tip must hide it and leave the manager connected again.
        waitFor(() -> tip.getVisibility() == View.GONE && WebSocketConnectManager.getInstance().isConnected());

        // The support account: no input bar, a contact link instead.
        Intent support = new Intent(ThreeFanApp.getContext(), MessageActivity.class);
        // Only a user id and a name are given, with no room id; for this account the input bar
        // rl_bottom is gone and tvContact opens ContactUsActivity.
        support.putExtra("INTENT_CHAT_USER_ID", "1");
        support.putExtra("INTENT_CHAT_CHAT_USER_NAME", "Support");
        MessageActivity help = TestUsers.open(MessageActivity.class, support);
        assertEquals(View.GONE, help.findViewById(R.id.rl_bottom).getVisibility());
        help.findViewById(R.id.tvContact).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageFromTwoDaysAgoIsNotLabelledYesterday() {
        // 23:59 two calendar days ago: between 24 and 48 hours old at any time of today but its last minute.
        Calendar sent = Calendar.getInstance();
        sent.add(Calendar.DAY_OF_MONTH, -2);
        sent.set(Calendar.HOUR_OF_DAY, 23);
        sent.set(Calendar.MINUTE, 59);
        sent.set(Calendar.SECOND, 0);
        Date date = sent.getTime();
        // The expected label is the weekday text that getWeekOfDate gives for that date plus the
        // 12-hour time, so a message two days old must not show as yesterday.
        assertEquals(TimeUtils.getWeekOfDate(date) + " 11:59 PM", TimeUtils.transformTimeInside(date));
    }

    @Test
    public void blockThatFailsClosesItsLoadingDialog() throws Exception {
        String name = TestUsers.uniqueName("aliban");
        TestUsers.signUp(name, "secret1");
        MessageActivity chat = open(chatIntent(bob));
        TestThreeFanApp.backend.blockUser(name); // the account is banned while the chat is open: its requests fail

        chat.findViewById(R.id.ivMore).performClick();
        choose("label_block");
        // Read right after the choice, while the request is still failing, so it is the loading
        // dialog; the test then waits for it to close and checks that the screen stays open.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void photoThatFailsToUploadLeavesTheListAndIsToldOf() throws Exception {
        String name = TestUsers.uniqueName("aliup");
        TestUsers.signUp(name, "secret1");
        MessageActivity chat = open(chatIntent(bob));
        TestThreeFanApp.backend.blockUser(name);

        Object before = TestThreeFanApp.backend.lastRequest("v1/upload/attachment");
        // One photo is picked while the account is banned, so the upload request reaches the
        // backend and fails.
        TestUsers.pick(chat, 1);
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/upload/attachment") != before && rows(chat) == 0);
        // The failure is told in a custom toast whose tvPrompt holds label_photo_not_sent; the
        // list stays empty and bob receives no frame.
        assertEquals(chat.getString(R.string.label_photo_not_sent),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvPrompt)).getText().toString());
        assertTrue(peer.frames.isEmpty());
    }
}
