/*
 * Covers a user's ads page opened with INTENT_CHAT_* extras. For another user it checks the ads,
 * paging by lastId, pull to refresh, inviting a user with no ads, and the quick message, which is
 * gated behind the payment page. For oneself it checks edit and delete. The helpers open and list
 * open the page and wait for its list. openOnSocket and appOf also connect the app's socket and a
 * separate peer socket per user, so messages can be observed as the other side receives them.
 * Every peer created is kept in a static list, and the After step cancels each peer socket, drops
 * the app's socket and closes opened screens before signing out.
 */
package com.galbeto.threefan.ui.ad;

import static com.galbeto.threefan.TestUsers.choose;
import static com.galbeto.threefan.TestUsers.find;
import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.AdDetailActivity;
import com.galbeto.threefan.ui.ad.activity.EditAdActivity;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.ad.adapter.AdUserAdapter;
import com.galbeto.threefan.ui.message.MessageJobTest;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.websocket.WebSocketConnectManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Dispatcher;

/** J10: a user's ads page, for another user (ads, paging, invite, quick message and its gate) and for oneself (edit, delete);
 * a quick double tap on invite leaves no loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class UserAdJobTest {

    /**
     * Static so the helper appOf can add to it; cleared in the After step after each peer socket
     * is cancelled.
     */
    private static final List<MessageJobTest.Peer> peers = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        // Destroyed as leaving the page destroys it: its pending requests are cancelled, not answered in a later test.
        TestUsers.closeOpened();
        for (MessageJobTest.Peer peer : peers) peer.socket.cancel();
        peers.clear();
        // The app's own socket is dropped too, so the next test connects afresh.
        TestUsers.dropSocket(null);
        TestUsers.signOut();
    }

    /** Opens the page as a Like-Me row or "My ads" does, with the INTENT_CHAT_* extras. */
    private static UserAdActivity open(UserDetailBean.UserDetailDataBean user) throws Exception {
        Intent intent = new Intent(ThreeFanApp.getContext(), UserAdActivity.class)
                .putExtra("INTENT_CHAT_USER_ID", user.getUserId())
                .putExtra("INTENT_CHAT_CHAT_USER_NAME", user.getUsername())
                .putExtra("INTENT_CHAT_ROOM_ID", "0");
        // TestUsers.open records the page, so the After step's closeOpened destroys it.
        UserAdActivity activity = TestUsers.open(UserAdActivity.class, intent);
        settle();
        return activity;
    }

    private static RecyclerView list(UserAdActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Waits for an adapter holding at least one row, since rows arrive after the page's
        // request returns.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        settle();
        return list;
    }

    @Test
    public void otherUsersAdsAndInviteWhenNone() throws Exception {
        UserDetailBean owner = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        UserDetailBean noAds = TestUsers.signUp(TestUsers.uniqueName("none"), "secret1");
        // The user's one ad from sign-up is deleted, leaving this user with no ads for the invite
        // case.
        String adId = RestClient.getUserAdList("0", noAds.getData().getUserId()).execute().body().getData().get(0).getId();
        RestClient.deleteAdId(adId).execute();
        // A new viewer signs up last and is the one browsing both pages.
        TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");

        UserAdActivity page = open(owner.getData());
        assertEquals(owner.getData().getUsername(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The more button is shown on another user's page, where report and block are offered.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivMore).getVisibility());
        RecyclerView list = list(page);
        // One ad: the owner's ad from sign-up.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.cardContent).performClick();
        // Tapping an ad's card opens AdDetailActivity.
        assertEquals(AdDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Not subscribed and no chat yet: the quick message leads to the upgrade page.
        ((EditText) page.findViewById(R.id.etContent)).setText("Hi there");
        page.findViewById(R.id.ivSend).performClick();
        // Without a subscription or an existing chat, send opens PaymentActivity instead of
        // sending.
        assertEquals(PaymentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        UserAdActivity empty = open(noAds.getData());
        TextView invite = empty.findViewById(R.id.tvInvite);
        // The empty state is ready when its view is visible and the invite text is on screen.
        waitFor(() -> empty.findViewById(R.id.mProgressCombineView).getVisibility() == View.VISIBLE && invite.isShown());
        invite.performClick();
        // Invite is disabled after success and shows the invited text, so it cannot be sent twice.
        waitFor(() -> !invite.isEnabled());
        assertEquals(empty.getString(R.string.label_Invited_successfully), invite.getText().toString());
        // The backend recorded an invite for the user with no ads.
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/invite/user/" + noAds.getData().getUserId()));
    }

    @Test
    public void doubleTapOnInviteLeavesNoLoadingDialog() throws Exception {
        UserDetailBean noAds = TestUsers.signUp(TestUsers.uniqueName("none"), "secret1");
        String adId = RestClient.getUserAdList("0", noAds.getData().getUserId()).execute().body().getData().get(0).getId();
        RestClient.deleteAdId(adId).execute();
        TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");

        UserAdActivity empty = open(noAds.getData());
        TextView invite = empty.findViewById(R.id.tvInvite);
        waitFor(() -> empty.findViewById(R.id.mProgressCombineView).getVisibility() == View.VISIBLE && invite.isShown());
        invite.performClick();
        // Both taps land before any network result, so two invites may be in flight.
        invite.performClick(); // a quick second tap, before the loading dialog covers the screen
        Dispatcher calls = RestClient.httpClient.build().dispatcher();
        // Waits for invite to be disabled and no call still running, so every request's outcome
        // has been handled.
        waitFor(() -> !invite.isEnabled() && calls.runningCallsCount() == 0);
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog that was shown, including each loading dialog, must have been
            // dismissed.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void otherUsersPageOpensWithoutSignedInUser() throws Exception {
        UserDetailBean owner = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        ThreeFanApp.saveUserInfo(null); // no user, as signing out leaves it
        UserAdActivity page = open(owner.getData());
        assertEquals(owner.getData().getUsername(), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // The page still shows the owner's name and the more button with no user saved.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivMore).getVisibility());
        ((EditText) page.findViewById(R.id.etContent)).setText("Hi there");
        page.findViewById(R.id.ivSend).performClick();
        // The quick message is still gated: without a user, send leads to the payment page.
        assertEquals(PaymentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownAdsEditAndDeleteOnlyWhileMoreThanOne() throws Exception {
        UserDetailBean me = TestUsers.signUp(TestUsers.uniqueName("mine"), "secret1");
        com.galbeto.threefan.bean.ProfileLocationBean place = new com.galbeto.threefan.bean.ProfileLocationBean();
        // A second ad on top of the one from sign-up gives two ads, so delete is offered.
        RestClient.postAd(Collections.emptyList(), place, "Second ad title", "Second ad text, long enough.").execute();

        UserAdActivity page = open(me.getData());
        // On one's own page the title is the my-ads label, and the message button is shown.
        assertEquals(page.getString(R.string.label_my_ads), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivMessage).getVisibility());
        RecyclerView list = list(page);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        choose(page.getString(R.string.label_edit));
        // Edit starts EditAdActivity with the ad attached as a serializable extra.
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditAdActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(edit.getSerializableExtra("INTENT_AD_DETAIL_INFO"));

        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        choose(page.getString(R.string.label_delete));
        // The list drops the deleted row once the request succeeds; the backend is then checked to
        // hold one ad too.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, RestClient.getUserAdList("0", me.getData().getUserId()).execute().body().getData().size());

        // With one ad left, the chooser offers Edit only.
        settle();
        list.getChildAt(0).findViewById(R.id.ivMore).performClick();
        // The chooser's decor view is searched for its option texts.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        settle();
        assertNotNull(find(dialog, page.getString(R.string.label_edit)));
        assertNull(find(dialog, page.getString(R.string.label_delete)));
        // Opening the chooser with one ad left does not close the page.
        assertFalse(page.isFinishing());
    }

    /** Opens the page with the app's socket opened afresh for the signed-in user, and waits for it to connect. */
    private static UserAdActivity openOnSocket(UserDetailBean.UserDetailDataBean user) throws Exception {
        // Dropped before opening, so the page connects the socket for the user saved at this
        // moment.
        TestUsers.dropSocket(null);
        UserAdActivity page = open(user);
        waitFor(() -> WebSocketConnectManager.getInstance().isConnected());
        return page;
    }

    private static MessageJobTest.Peer appOf(UserDetailBean user) throws Exception {
        // A separate socket signed in with the user's access token, used to see the frames that
        // user receives.
        MessageJobTest.Peer peer = new MessageJobTest.Peer(user.getToken().getAccess_token());
        peers.add(peer);
        return peer;
    }

    @Test
    public void quickMessageFromSubscriberThenReplyThroughChatHistory() throws Exception {
        UserDetailBean owner = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        MessageJobTest.Peer ownersApp = appOf(owner);
        UserDetailBean viewer = TestUsers.signUp(TestUsers.uniqueName("subs"), "secret1");
        // The subscription applies to the viewer, the user signed up last.
        TestUsers.subscribe();
        MessageJobTest.Peer viewersApp = appOf(viewer);

        UserAdActivity page = openOnSocket(owner.getData());
        EditText box = page.findViewById(R.id.etContent);
        box.setText("Hi from your ads page");
        page.findViewById(R.id.ivSend).performClick();
        waitFor(() -> ownersApp.frame("message", "Hi from your ads page") != null);
        // A sent message clears the input box and shows a toast whose prompt reads
        // message-has-been-sent.
        assertEquals("", box.getText().toString());
        assertEquals(page.getString(R.string.label_message_has_been_send),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvPrompt)).getText().toString());

        // The owner is no subscriber, but now has a chat with the viewer: the quick reply is let through.
        ThreeFanApp.saveUserInfo(owner);
        UserAdActivity back = openOnSocket(viewer.getData());
        okhttp3.Dispatcher calls = RestClient.httpClient.build().dispatcher();
        // Waits until all of the page's requests have returned, including the chat history with
        // the viewer.
        waitFor(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0);
        settle(); // the history has been handed over
        ((EditText) back.findViewById(R.id.etContent)).setText("Hello back");
        back.findViewById(R.id.ivSend).performClick();
        waitFor(() -> viewersApp.frame("message", "Hello back") != null);
        // No activity was started, so the reply was not sent to the payment page.
        assertNull(shadowOf(back).getNextStartedActivity());
        // Two messages in the chat history: the viewer's quick message and the owner's reply.
        assertEquals(2, RestClient.getMessageHistory("0", "0", 0, viewer.getData().getUserId()).execute().body().getData().size());
    }

    @Test
    public void loadMoreByLastIdAndPullToRefresh() throws Exception {
        UserDetailBean owner = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        // i runs from 2 to 21: twenty posts plus the sign-up ad make 21.
        for (int i = 2; i <= 21; i++) {
            RestClient.postAd(Collections.emptyList(), new ProfileLocationBean(), "Ad number " + i, "Ad text number " + i + ", long enough.").execute();
        }
        UserDetailBean viewer = TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");
        UserAdActivity page = open(owner.getData());
        RecyclerView list = list(page);
        List<AdDataBean> ads = ((AdUserAdapter) list.getAdapter()).getDataList();
        // The first page holds 20 ads, leaving the oldest for the next page.
        assertEquals(20, ads.size());
        String twentieth = ads.get(19).getId();

        // The list pulled up past its end.
        SmartRefreshLayout refresh = page.findViewById(R.id.mSmartRefreshLayout);
        // Loading more appends the next page after the twentieth ad.
        refresh.autoLoadMore();
        settle();
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(twentieth, TestThreeFanApp.backend.lastRequest("v1/get/ads").getRequestUrl().queryParameter("lastId"));
        // ads was fetched before loading more; reading index 20 from it relies on it being the
        // list the adapter keeps filling. The oldest ad is the one from sign-up.
        assertEquals("Hello from " + owner.getData().getUsername(), ads.get(20).getTitle());

        // The owner posts another ad; pulling down shows the first page again, the new ad on top.
        ThreeFanApp.saveUserInfo(owner);
        RestClient.postAd(Collections.emptyList(), new ProfileLocationBean(), "The newest ad", "Posted while the page was open.").execute();
        ThreeFanApp.saveUserInfo(viewer);
        settle();
        refresh.autoRefresh();
        settle();
        // Refresh replaces the list with the first page: 20 ads, with the newest at index 0.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && "The newest ad".equals(ads.get(0).getTitle()));
        // A refresh asks for the first page with lastId "0", not the last seen id.
        assertEquals("0", TestThreeFanApp.backend.lastRequest("v1/get/ads").getRequestUrl().queryParameter("lastId"));
    }
}
