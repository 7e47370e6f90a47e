package com.galbeto.threefan.ui.connection;

import static com.galbeto.threefan.MainActivityJobTest.row;
import static com.galbeto.threefan.MainActivityJobTest.shownTab;
import static com.galbeto.threefan.MainActivityJobTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.MainActivityJobTest;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.UserAdActivity;
import com.galbeto.threefan.ui.connection.activity.ILikeActivity;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.ui.search.SearchFragment;
import com.galbeto.threefan.utils.EventUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** J16 (like me) and J17 (I like) against users of the stand-in who liked each other's ads. */
@RunWith(RobolectricTestRunner.class)
public class LikesJobTest {

    private static UserDetailBean user(String prefix) throws IOException {
        return TestUsers.signUp(TestUsers.uniqueName(prefix), "secret123");
    }

    /** from likes the first ad of to, through the app's own call; the stored user is from afterwards. */
    private static void like(UserDetailBean from, UserDetailBean to) throws IOException {
        ThreeFanApp.saveUserInfo(from);
        String adId = RestClient.getUserAdList("0", to.getData().getUserId()).execute().body().getData().get(0).getId();
        BaseBean result = RestClient.likeAd(adId).execute().body();
        assertTrue("liked", result != null && TextUtils.isEmpty(result.getMessage()));
    }

    private static Activity start(Class<? extends Activity> screen) {
        return MainActivityJobTest.start(Robolectric.buildActivity(screen));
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

    /** The stored user would outlive the test in static state. */
    @After
    public void signOut() {
        ThreeFanApp.saveUserInfo(null);
    }

    @Test
    public void likeMeShowsOverlayUntilSubscribedThenOpensClearsAndRemoves() throws Exception {
        UserDetailBean first = user("fana"), second = user("fanb"), me = user("liked");
        like(first, me);
        like(second, me);
        ThreeFanApp.saveUserInfo(me);
        ThreeFanApp.setNumberDataBean(RestClient.getNewPoint().execute().body().getData());
        assertEquals(2, ThreeFanApp.getNumberPointBean().getNewLikedme());

        Activity likeMe = start(LikeMeActivity.class);
        RecyclerView list = likeMe.findViewById(R.id.mRecyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);
        View overlay = likeMe.findViewById(R.id.flUpgrade);
        assertEquals("non-subscriber sees the overlay", View.VISIBLE, overlay.getVisibility());

        // Subscribed through the backend's purchase check, stored as the purchase screen does.
        BaseBean verified = RestClient.verifyPurchase("sub_1_month", TestUsers.uniqueName("purchase"), "com.galbeto.threefan").execute().body();
        assertTrue("verified", verified != null && TextUtils.isEmpty(verified.getMessage()));
        me.getData().setSubscribe(1);
        ThreeFanApp.saveUserInfo(me);
        EventUtils.post(new UpgradeSuccessEvent());
        assertEquals(View.GONE, overlay.getVisibility());

        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals("new mark", View.VISIBLE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        row(list, 0).findViewById(R.id.lnlContent).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.redPoint).getVisibility());
        Intent ads = shadowOf(likeMe).getNextStartedActivity();
        assertEquals(UserAdActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals(second.getData().getUserId(), ads.getStringExtra("INTENT_CHAT_USER_ID"));
        assertEquals(1, ThreeFanApp.getNumberPointBean().getNewLikedme());
        until(() -> TestThreeFanApp.backend.lastRequest("v1/new/likedme/" + second.getData().getUserId()) != null);

        removeRow(list, 1);
        until(() -> list.getAdapter().getItemCount() == 1);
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

        RecyclerView list = start(ILikeActivity.class).findViewById(R.id.mRecyclerView);
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(second.getData().getUsername() + ", 30", name(list, 0));
        assertEquals(first.getData().getUsername() + ", 30", name(list, 1));

        removeRow(list, 0);
        until(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(TestThreeFanApp.backend.lastRequest("v1/like/user/" + second.getData().getUserId()));
        assertEquals(first.getData().getUserId(), RestClient.getILikeList("0").execute().body().getData().get(0).getUserId());
    }

    @Test
    public void emptyLikeListShowsEmptyStateWhoseLinkSwitchesMainToSearch() throws Exception {
        user("alone");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        MainActivityJobTest.start(main);
        Activity likes = start(ILikeActivity.class);
        RecyclerView list = likes.findViewById(R.id.mRecyclerView);
        View search = likes.findViewById(R.id.tvSearch);
        until(() -> search.isShown());
        assertEquals(View.GONE, list.getVisibility());

        search.performClick();
        assertTrue(likes.isFinishing());
        assertTrue(shownTab(main.get()) instanceof SearchFragment);
        main.pause().stop().destroy();
    }
}
