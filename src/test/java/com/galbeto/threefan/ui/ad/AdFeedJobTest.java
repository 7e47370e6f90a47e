/*
 * Drives the ads tab of the main screen under Robolectric against the app's test backend. setUp
 * signs up four users, the viewer last, before each test. Each test opens the tab, waits until the
 * card stack holds at least three cards, then acts through buttons and dialogs. It checks the
 * stack's top position and the requests the backend recorded. The static helpers read back a
 * recorded form body (form), the card drawn on top (topCard) and a dialog's message text (textOf).
 * Other tests in the package can reuse them, and the waitFor conditions here poll form and textOf.
 */
package com.galbeto.threefan.ui.ad;

import static com.galbeto.threefan.TestUsers.choose;
import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.cache.LikeUserAdCountStore;
import com.galbeto.threefan.dialog.CheckLikeDialog;
import com.galbeto.threefan.event.AdRefreshEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.ad.adapter.AdAdapter;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.view.CardStackLayoutManager;
import com.galbeto.threefan.view.CardStackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J8: the ads tab of the main screen shows, pages, likes, dislikes, rewinds, reports and blocks. */
@RunWith(RobolectricTestRunner.class)
public class AdFeedJobTest {

    /**
     * owner2 signs up after owner1, so the feed test expects owner2's ad above owner1's. viewer is
     * the user whose ad the like-count test has liked.
     */
    private UserDetailBean owner1, owner2, viewer;

    @Before
    public void setUp() throws Exception {
        // A third, older card keeps the stack from running out (and showing the empty state) before the rewind.
        TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        // Signed up before owner2, so its ad is older and the test expects it as the second card.
        owner1 = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        owner2 = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1");
        viewer = TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");
        // Drops any filter a previous test saved, so the feed request this test triggers is not
        // narrowed by it.
        FilterUtils.getInstance().clearFilterBean();
    }

    @After
    public void signOut() {
        // Screens opened during the test are closed while the session still exists, and only then
        // is the user signed out.
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    /**
     * Decodes the form-encoded body of the last request recorded for path, so checks like
     * contains("id=...") see plain text. clone() reads a copy of the okio buffer, which leaves the
     * recorded body readable for the next poll. Callers check lastRequest for null first, as each
     * waitFor condition here does.
     */
    static String form(String path) {
        return URLDecoder.decode(TestThreeFanApp.backend.lastRequest(path).getBody().clone().readUtf8(), StandardCharsets.UTF_8);
    }

    @Test
    public void feedLikeDislikeRewindReportBlock() throws Exception {
        View host = TestUsers.tab(R.id.ivNavAd).getView();
        CardStackView cards = host.findViewById(R.id.cardView);
        CardStackLayoutManager manager = (CardStackLayoutManager) cards.getLayoutManager();
        // Three cards means the two checked owners' ads plus the extra older one, so a card stays
        // under the top after both swipes.
        waitFor(() -> cards.getAdapter().getItemCount() >= 3);
        settle();
        // The ids of cards 0 and 1 are read from this list later to match the like and unlike
        // request bodies.
        List<AdDataBean> ads = ((AdAdapter) cards.getAdapter()).getDataList();
        // Newest first: the second owner's ad on top, then the first owner's.
        assertEquals(owner2.getData().getUserId(), ads.get(0).getUserId());
        assertEquals(owner1.getData().getUserId(), ads.get(1).getUserId());
        // The like/dislike controls must be visible while cards are shown.
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlOption).getVisibility());

        host.findViewById(R.id.ivLike).performClick();
        // Waiting on both the request and its id makes a like sent for any other card fail to
        // satisfy the condition.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/like/ad") != null
                && form("v1/like/ad").contains("id=" + ads.get(0).getId()));
        settle();
        // The liked top card leaves the stack, so the top position goes from 0 to 1.
        assertEquals(1, manager.getTopPosition());

        host.findViewById(R.id.ivDislike).performClick();
        // The dislike acts on the new top card, owner1's at index 1.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/unlike/ad") != null
                && form("v1/unlike/ad").contains("id=" + ads.get(1).getId()));
        settle();
        // Second swipe: the top moves from 1 to 2, and a rewind control is offered for the last
        // swiped card.
        assertEquals(2, manager.getTopPosition());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ivRewind).getVisibility());

        host.findViewById(R.id.ivRewind).performClick();
        settle();
        // Rewind brings the disliked card back without waiting for any request: 0, like → 1,
        // dislike → 2, rewind → 1. owner1's card is on top again.
        assertEquals(1, manager.getTopPosition());

        // Report the first owner from the top card's more button: the chooser, then the reason dialog.
        topCard(cards).findViewById(R.id.ivMore).performClick();
        choose(host.getContext().getString(R.string.label_report));
        // The first reason row is picked, then the done button submits the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.lnlReportContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        String ownerId = owner1.getData().getUserId();
        waitFor(() -> TestThreeFanApp.backend.reports().stream()
                .anyMatch(r -> ownerId.equals(r.getString("userId")) && "8".equals(r.getString("typeId"))));
        // After the report is sent, the latest dialog is still on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        topCard(cards).findViewById(R.id.ivMore).performClick();
        choose(host.getContext().getString(R.string.label_block));
        // The block is sent as a request whose path ends with the blocked user's id.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/block/user/" + ownerId) != null);
        // textOf returns null while the latest dialog has no tvContent, so the equals check stays
        // false until the success tip is shown.
        waitFor(() -> host.getContext().getString(R.string.label_block_success_tip).equals(textOf(ShadowDialog.getLatestDialog())));
        settle();
        // The blocked owner's card is gone from the top.
        assertTrue(manager.getTopPosition() >= 2);
    }

    /**
     * The tab's top card is owner2's. Reporting and blocking owner1 on another screen must not
     * remove that top card.
     */
    @Test
    public void reportAndBlockFromAnotherScreenLeaveOtherUsersTopCard() throws Exception {
        View host = TestUsers.tab(R.id.ivNavAd).getView();
        CardStackView cards = host.findViewById(R.id.cardView);
        waitFor(() -> cards.getAdapter().getItemCount() >= 3);
        settle();
        // The first owner, on the second card, reported and then blocked from their ads page.
        Intent intent = new Intent(ThreeFanApp.getContext(), UserAdActivity.class)
                .putExtra("INTENT_CHAT_USER_ID", owner1.getData().getUserId()).putExtra("INTENT_CHAT_ROOM_ID", "0");
        // Room id "0" is passed as other tests here open this page.
        UserAdActivity page = TestUsers.open(UserAdActivity.class, intent);
        page.findViewById(R.id.ivMore).performClick();
        choose(page.getString(R.string.label_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.lnlReportContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        // The report success tip must appear before the block starts, so the two requests do not
        // overlap.
        waitFor(() -> page.getString(R.string.label_report_success_tip).equals(textOf(ShadowDialog.getLatestDialog())));
        page.findViewById(R.id.ivMore).performClick();
        choose(page.getString(R.string.label_block));
        waitFor(() -> page.getString(R.string.label_block_success_tip).equals(textOf(ShadowDialog.getLatestDialog())));
        settle();
        // Top position 0 means owner2's card was not swiped or dropped because of owner1's block.
        assertEquals(0, ((CardStackLayoutManager) cards.getLayoutManager()).getTopPosition());
    }

    @Test
    public void refreshWhileAPageIsAskedForShowsEachAdOnce() throws Exception {
        View host = TestUsers.tab(R.id.ivNavAd).getView();
        CardStackView cards = host.findViewById(R.id.cardView);
        waitFor(() -> cards.getAdapter().getItemCount() >= 3);
        // A second refresh (as a saved filter posts it) comes while the page asked for by the first is on its way.
        EventUtils.post(new AdRefreshEvent());
        EventUtils.post(new AdRefreshEvent());
        // Waits for the stack to be refilled after the two refreshes.
        waitFor(() -> cards.getAdapter().getItemCount() >= 3);
        // The client built from RestClient.httpClient exposes its dispatcher. Zero queued plus
        // running calls means both refreshes' page requests have finished.
        okhttp3.Dispatcher calls = RestClient.httpClient.build().dispatcher();
        waitFor(() -> calls.queuedCallsCount() + calls.runningCallsCount() == 0);
        settle();
        Set<String> ids = new HashSet<>();
        for (AdDataBean ad : ((AdAdapter) cards.getAdapter()).getDataList()) {
            // HashSet.add returns false on a repeated id, so an ad added by both refreshes fails
            // with its id in the message.
            assertTrue("shown once: " + ad.getId(), ids.add(ad.getId()));
        }
    }

    @Test
    public void tenthCountedLikeOffersTheLikeMeList() throws Exception {
        TestUsers.like(owner1, viewer);
        TestUsers.like(owner2, viewer); // two new likes of the viewer's ad
        // viewer becomes the app's user again after the like calls.
        ThreeFanApp.saveUserInfo(viewer);
        Fragment tab = TestUsers.tab(R.id.ivNavAd);
        View host = tab.getView();
        // Nine likes counted before, so the next like is the tenth.
        LikeUserAdCountStore.store(tab.requireActivity(), 9); // nine likes counted before
        CardStackView cards = host.findViewById(R.id.cardView);
        // The tab must also have loaded the two new likes of the viewer's ad before the like is
        // tapped.
        waitFor(() -> cards.getAdapter().getItemCount() >= 3 && ThreeFanApp.getNumberPointBean().getNewLikedme() == 2);
        settle();

        host.findViewById(R.id.ivLike).performClick();
        // Trace: stored 9 plus this like makes 10, which shows the CheckLikeDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckLikeDialog);
        // The count is reset to 0 once the dialog is offered, so it does not show again at 11.
        assertEquals(0, LikeUserAdCountStore.fetch(tab.requireActivity()));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlOption).performClick();
        // The dialog's option row starts LikeMeActivity from the tab's activity.
        assertEquals(LikeMeActivity.class.getName(), shadowOf(tab.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextPageArrivesWhenTheLastCardIsSwiped() throws Exception {
        UserDetailBean owner = TestUsers.signUp(TestUsers.uniqueName("many"), "secret1");
        // i runs from 2 to 21: twenty posts, plus the ad this owner had at sign-up (the test later
        // expects it by its "Hello from" title), 21 in all.
        for (int i = 2; i <= 21; i++) {
            RestClient.postAd(Collections.emptyList(), new ProfileLocationBean(), "Ad number " + i, "Ad text number " + i + ", long enough.").execute();
        }
        // A fresh viewer signs up last and views the feed, so the owner's 21 ads are other users'
        // cards.
        TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");
        View host = TestUsers.tab(R.id.ivNavAd).getView();
        CardStackView cards = host.findViewById(R.id.cardView);
        // Exactly 20 cards means the first page is full and the 21st ad is left for the next page.
        waitFor(() -> cards.getAdapter().getItemCount() == 20);
        settle();
        // The last card's id on the first page is what the next page request must send as its
        // cursor.
        String twentieth = ((AdAdapter) cards.getAdapter()).getDataList().get(19).getId();

        // Twenty dislikes swipe every card of the first page, the last swipe reaching the end of
        // the stack.
        for (int i = 0; i < 20; i++) {
            host.findViewById(R.id.ivDislike).performClick();
            settle();
        }
        waitFor(() -> cards.getAdapter().getItemCount() > 20);
        settle();
        // The next page was asked for after the twentieth card's id.
        assertEquals(twentieth, TestThreeFanApp.backend.lastRequest("v1/get/ads").getRequestUrl().queryParameter("lastId"));
        AdDataBean next = ((AdAdapter) cards.getAdapter()).getDataList().get(20);
        // Newest first, so the oldest ad, the one from sign-up, is the only one on the second
        // page.
        assertEquals("Hello from " + owner.getData().getUsername(), next.getTitle());
        // The top is now index 20, the first card of the appended page, and the controls are shown
        // again.
        assertEquals(20, ((CardStackLayoutManager) cards.getLayoutManager()).getTopPosition());
        assertEquals(View.VISIBLE, host.findViewById(R.id.rlOption).getVisibility());
    }

    /** The card on top of the stack (drawn last). */
    static View topCard(CardStackView cards) {
        // The assertion fails with a message on an empty stack, instead of getChildAt(-1)
        // returning null.
        assertTrue("a card is shown", cards.getChildCount() > 0);
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    static String textOf(Dialog dialog) {
        TextView content = dialog.findViewById(R.id.tvContent);
        // Null for dialogs without a tvContent view, so callers comparing a tip string with equals
        // get false rather than an exception.
        return content == null ? null : content.getText().toString();
    }
}
