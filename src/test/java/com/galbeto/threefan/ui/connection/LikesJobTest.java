/*
 * Drives the like-me and I-like screens end to end under Robolectric. Each test signs up fresh
 * users through TestUsers, has them like each other, opens a screen and waits for its RecyclerView
 * to fill from the backend. Rows are read with name() and removed with removeRow(). The outcome is
 * then checked four ways: on screen, in the new-like counter kept in ThreeFanApp, in the requests
 * the backend recorded, and by asking the server again through RestClient. The @After hook closes
 * the opened activities and signs out, because the signed-in user outlives a test.
 */
package com.galbeto.threefan.ui.connection;

import static com.galbeto.threefan.MainActivityJobTest.row;
import static com.galbeto.threefan.TestUsers.like;
import static com.galbeto.threefan.TestUsers.shownTab;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.ConnectionBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.connection.activity.ILikeActivity;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.ui.connection.adapter.ConnectionAdapter;
import com.galbeto.threefan.ui.search.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

/** J16 (like me, for a subscriber) and J17 (I like) against users of the stand-in who liked each other's ads. */
@RunWith(RobolectricTestRunner.class)
public class LikesJobTest {

    /**
     * Signs up a new account under a name made unique from prefix, with one fixed password, and
     * returns its details for like() and for the id and name checks.
     */
    private static UserDetailBean user(String prefix) throws IOException {
        return TestUsers.signUp(TestUsers.uniqueName(prefix), "secret123");
    }

    /**
     * Reads the row's tvName text; a row with details reads as the username followed by ", 30" in
     * these tests, while a row without gender shows the bare name.
     */
    private static String name(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString();
    }

    /** Long press on row i, then "Yes" in the remove-like dialog. */
    private static void removeRow(RecyclerView list, int i) {
        // A long press on lnlContent, not a click, brings up the remove dialog; a plain click
        // opens the user's ads instead. getLatestDialog picks up that dialog, and rlOption is its
        // Yes.
        row(list, i).findViewById(R.id.lnlContent).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rlOption).performClick();
    }

    /** Waits, without handling them, for the answers to the requests under way: they queue on the main thread. */
    private static void answersQueued() throws InterruptedException {
        // Clients built from the same builder share its Dispatcher, so this one sees the calls
        // RestClient started; the loop polls every 10 ms and returns at once when none are
        // running.
        Dispatcher calls = RestClient.httpClient.build().dispatcher();
        while (calls.runningCallsCount() > 0) {
            Thread.sleep(10);
        }
    }

    /** Removes rows 0 and 1 of three, each before the earlier answers are handled; holds row 2 and says Yes after
     * them. */
    private static void removeThreeRowsQuickly(RecyclerView list) throws InterruptedException {
        // Row 0's answer stays unhandled while row 1 is removed, so the list still holds three
        // rows and indexes 1 and 2 still point at the original rows. Row 2 is long-pressed before
        // either answer is handled. The looper is then idled to deliver both answers, and only
        // after that is Yes tapped on the dialog opened for the old row 2. That removal must still
        // reach the right user, even though the list has shrunk to one row by then.
        removeRow(list, 0);
        answersQueued();
        removeRow(list, 1);
        row(list, 2).findViewById(R.id.lnlContent).performLongClick();
        Dialog third = ShadowDialog.getLatestDialog();
        answersQueued();
        shadowOf(Looper.getMainLooper()).idle();
        third.findViewById(R.id.rlOption).performClick();
    }

    /**
     * Runs after every test, pass or fail, so the next test starts with no opened screens and no
     * user.
     */
    @After
    public void signOut() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    @Test
    public void likeMeOfSubscriberOpensClearsAndRemoves() throws Exception {
        // The two fans like me, then me is stored as the signed-in user and subscribed, so the
        // list shows without the flUpgrade overlay. The counter is seeded from the server's
        // getNewPoint answer, which must count both likers.
        UserDetailBean first = user("fana"), second = user("fanb"), me = user("liked");
        like(first, me);
        like(second, me);
        ThreeFanApp.saveUserInfo(me);
        TestUsers.subscribe();
        ThreeFanApp.setNumberDataBean(RestClient.getNewPoint().execute().body().getData());
        assertEquals(2, ThreeFanApp.getNumberPointBean().getNewLikedme());

        Activity likeMe = TestUsers.open(LikeMeActivity.class, null);
        RecyclerView list = likeMe.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("a subscriber sees no overlay", View.GONE, likeMe.findViewById(R.id.flUpgrade).getVisibility());

        // Row 0 is second, the later liker, so the list puts the newest like first.
        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals("new mark", View.VISIBLE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        // One click must clear the red mark at once, open UserAdActivity for that user, and drop
        // the local new-like count from 2 to 1. It also sends v1/new/likedme/<id> to mark the like
        // seen; that request finishes off the main thread, hence waitFor.
        row(list, 0).findViewById(R.id.lnlContent).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        Intent ads = shadowOf(likeMe).getNextStartedActivity();
        assertEquals(UserAdActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals(second.getData().getUserId(), ads.getStringExtra("INTENT_CHAT_USER_ID"));
        assertEquals(1, ThreeFanApp.getNumberPointBean().getNewLikedme());
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/new/likedme/" + second.getData().getUserId()) != null);

        // Row 1 is first's like, still unseen. Once the list is down to one row, the delete
        // request must have gone out, and the new-like count falls from 1 to 0 both locally and on
        // the server.
        removeRow(list, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/delete/like/user/" + first.getData().getUserId()));
        assertEquals(0, ThreeFanApp.getNumberPointBean().getNewLikedme());
        assertEquals(0, RestClient.getNewPoint().execute().body().getData().getNewLikedme());
        assertEquals(1, RestClient.getLikeMeList("0").execute().body().getData().size());
    }

    @Test
    public void iLikeListShowsAndRemoves() throws Exception {
        // Me likes first, then second, and the list shows second on top.
        UserDetailBean first = user("stara"), second = user("starb"), me = user("liker");
        like(me, first);
        like(me, second);

        RecyclerView list = TestUsers.open(ILikeActivity.class, null).findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals(first.getData().getUsername() + ", 30", name(list, 1));

        // Removing a row here goes to v1/like/user/<id>, and afterwards the server's I-like list
        // keeps only first.
        removeRow(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/like/user/" + second.getData().getUserId()));
        assertEquals(first.getData().getUserId(), RestClient.getILikeList("0").execute().body().getData().get(0).getUserId());
    }

    @Test
    public void emptyLikeListShowsEmptyStateWhoseLinkSwitchesMainToSearch() throws Exception {
        // A lone user with no likes. MainActivity is opened first so that the empty state's link
        // has a main screen to switch; the list is hidden until the tvSearch link shows.
        user("alone");
        MainActivity main = TestUsers.open(MainActivity.class, null);
        Activity likes = TestUsers.open(ILikeActivity.class, null);
        RecyclerView list = likes.findViewById(R.id.mRecyclerView);
        View search = likes.findViewById(R.id.tvSearch);
        waitFor(() -> search.isShown());
        assertEquals(View.GONE, list.getVisibility());

        // The link must finish the likes screen and leave SearchFragment as main's shown tab.
        search.performClick();
        assertTrue(likes.isFinishing());
        assertTrue(shownTab(main) instanceof SearchFragment);
    }

    @Test
    public void likeMeRowsRemovedInQuickSuccessionAllLeave() throws Exception {
        // Three likers give removeThreeRowsQuickly its rows 0 to 2; every like must leave both the
        // list and the server even though the removals overlap.
        UserDetailBean first = user("fanc"), second = user("fand"), third = user("fane"), me = user("liked");
        like(first, me);
        like(second, me);
        like(third, me);
        ThreeFanApp.saveUserInfo(me);
        TestUsers.subscribe();
        RecyclerView list = TestUsers.open(LikeMeActivity.class, null).findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        removeThreeRowsQuickly(list);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, RestClient.getLikeMeList("0").execute().body().getData().size());
    }

    @Test
    public void iLikeRowsRemovedInQuickSuccessionAllLeave() throws Exception {
        // The same overlapping removals as the like-me case, on the I-like list with three liked
        // users.
        UserDetailBean first = user("starc"), second = user("stard"), third = user("starf"), me = user("liker");
        like(me, first);
        like(me, second);
        like(me, third);
        RecyclerView list = TestUsers.open(ILikeActivity.class, null).findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        removeThreeRowsQuickly(list);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, RestClient.getILikeList("0").execute().body().getData().size());
    }

    @Test
    public void heldRowOffersRemovalWithoutOpeningTheAds() throws Exception {
        UserDetailBean liked = user("stare"), me = user("liker");
        like(me, liked);
        Activity likes = TestUsers.open(ILikeActivity.class, null);
        RecyclerView list = likes.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Raw touch events are sent instead of performLongClick. After the down, the main looper
        // is advanced one second so the long-press callback fires, and then the up is sent. The
        // dialog must show, and the up must not also count as a click that starts the ads screen.
        View content = row(list, 0).findViewById(R.id.lnlContent);
        long down = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held past the long-press time
        content.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(likes).getNextStartedActivity());
    }

    @Test
    public void rowWithoutGenderShowsItsName() {
        // Needs no network: a ConnectionBean with only a username is handed straight to
        // ConnectionAdapter in a bare RecyclerView. With no gender, the name shows without an age
        // and tvInfo is hidden.
        ConnectionBean noGender = new ConnectionBean();
        noGender.setUsername("nogender");
        RecyclerView list = new RecyclerView(ThreeFanApp.getContext());
        list.setLayoutManager(new LinearLayoutManager(ThreeFanApp.getContext()));
        list.setAdapter(new ConnectionAdapter(ThreeFanApp.getContext(), Collections.singletonList(noGender)));
        assertEquals("nogender", name(list, 0));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvInfo).getVisibility());
    }
}
