package com.galbeto.threefan.ui.connection;

import static com.galbeto.threefan.MainActivityJobTest.row;
import static com.galbeto.threefan.TestUsers.like;
import static com.galbeto.threefan.TestUsers.shownTab;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.connection.activity.ILikeActivity;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.ui.search.SearchFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** J16 (like me, for a subscriber) and J17 (I like) against users of the stand-in who liked each other's ads. */
@RunWith(RobolectricTestRunner.class)
public class LikesJobTest {

    private static UserDetailBean user(String prefix) throws IOException {
        return TestUsers.signUp(TestUsers.uniqueName(prefix), "secret123");
    }

    private static String name(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tvName)).getText().toString();
    }

    /** Long press on row i, then "Yes" in the remove-like dialog. */
    private static void removeRow(RecyclerView list, int i) {
        row(list, i).findViewById(R.id.lnlContent).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rlOption).performClick();
    }

    @After
    public void signOut() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    @Test
    public void likeMeOfSubscriberOpensClearsAndRemoves() throws Exception {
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

        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals("new mark", View.VISIBLE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        row(list, 0).findViewById(R.id.lnlContent).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        Intent ads = shadowOf(likeMe).getNextStartedActivity();
        assertEquals(UserAdActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals(second.getData().getUserId(), ads.getStringExtra("INTENT_CHAT_USER_ID"));
        assertEquals(1, ThreeFanApp.getNumberPointBean().getNewLikedme());
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/new/likedme/" + second.getData().getUserId()) != null);

        removeRow(list, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/delete/like/user/" + first.getData().getUserId()));
        assertEquals(0, ThreeFanApp.getNumberPointBean().getNewLikedme());
        assertEquals(0, RestClient.getNewPoint().execute().body().getData().getNewLikedme());
        assertEquals(1, RestClient.getLikeMeList("0").execute().body().getData().size());
    }

    @Test
    public void iLikeListShowsAndRemoves() throws Exception {
        UserDetailBean first = user("stara"), second = user("starb"), me = user("liker");
        like(me, first);
        like(me, second);

        RecyclerView list = TestUsers.open(ILikeActivity.class, null).findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals(first.getData().getUsername() + ", 30", name(list, 1));

        removeRow(list, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/like/user/" + second.getData().getUserId()));
        assertEquals(first.getData().getUserId(), RestClient.getILikeList("0").execute().body().getData().get(0).getUserId());
    }

    @Test
    public void emptyLikeListShowsEmptyStateWhoseLinkSwitchesMainToSearch() throws Exception {
        user("alone");
        MainActivity main = TestUsers.open(MainActivity.class, null);
        Activity likes = TestUsers.open(ILikeActivity.class, null);
        RecyclerView list = likes.findViewById(R.id.mRecyclerView);
        View search = likes.findViewById(R.id.tvSearch);
        waitFor(() -> search.isShown());
        assertEquals(View.GONE, list.getVisibility());

        search.performClick();
        assertTrue(likes.isFinishing());
        assertTrue(shownTab(main) instanceof SearchFragment);
    }
}
