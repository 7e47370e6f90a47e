/*
 * Drives the ad detail screen through its four actions against the test backend. setUp signs up an
 * owner, who posts an ad with a photo, then signs up a viewer who stays signed in. It fetches the
 * owner's first ad and registers this test on the event bus, where the @Subscribe methods collect
 * posted events in arrival order. Each action opens a fresh AdDetailActivity carrying the ad as
 * its extra. The test then checks the event at the next index and that the screen finishes.
 * tearDown unregisters from the bus before signing out.
 */
package com.galbeto.threefan.ui.ad;

import static com.galbeto.threefan.TestUsers.choose;
import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.event.BlockUserEvent;
import com.galbeto.threefan.event.LikeAdEvent;
import com.galbeto.threefan.event.ReportUserEvent;
import com.galbeto.threefan.event.UnlikeAdEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.AdDetailActivity;
import com.galbeto.threefan.utils.EventUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J9: the ad detail screen likes, dislikes, reports and blocks, each posting its event and closing. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailJobTest {

    /**
     * Assertions index into this list: 0 like, 1 dislike, 2 report, 3 block. Any extra event
     * posted by one action shifts every later check.
     */
    private final List<Object> events = new ArrayList<>();
    private AdDataBean ad;

    @Subscribe
    public void on(LikeAdEvent e) { events.add(e); }

    @Subscribe
    public void on(UnlikeAdEvent e) { events.add(e); }

    @Subscribe
    public void on(ReportUserEvent e) { events.add(e); }

    @Subscribe
    public void on(BlockUserEvent e) { events.add(e); }

    @Before
    public void setUp() throws Exception {
        // The owner's id is kept here because signing up the viewer next replaces the stored user,
        // and the ad list is fetched by this id.
        String ownerId = TestUsers.signUp(TestUsers.uniqueName("own"), "secret1").getData().getUserId();
        PublishAdJobTest.postAdWithPhoto("Ad with a photo");
        TestUsers.signUp(TestUsers.uniqueName("view"), "secret1");
        // Fetched while the viewer is signed in; this first ad of the owner's list is the one
        // every open() hands to the screen.
        ad = RestClient.getUserAdList("0", ownerId).execute().body().getData().get(0);
        EventUtils.registerEventBus(this);
    }

    @After
    public void tearDown() {
        // Unregistering first stops the bus from keeping this instance and delivering events to it
        // after the test.
        EventUtils.unregisterEventBus(this);
        TestUsers.signOut();
    }

    /** Opens the detail as UserAdFragment does: an ad tap with INTENT_AD_DETAIL_INFO. */
    private AdDetailActivity open() {
        Intent intent = new Intent(ThreeFanApp.getContext(), AdDetailActivity.class).putExtra("INTENT_AD_DETAIL_INFO", ad);
        AdDetailActivity activity = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // Settling runs layout, so the photo list has child views when openMore taps its first
        // one.
        settle();
        return activity;
    }

    /** Taps the first photo, then the photo viewer's more button. */
    private void openMore(AdDetailActivity activity) {
        RecyclerView photos = activity.findViewById(R.id.rvPhotoList);
        photos.getChildAt(0).findViewById(R.id.sdvPhoto).performClick();
        // The photo tap shows the viewer dialog, which is the latest dialog when its more button
        // is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivMore).performClick();
    }

    @Test
    public void likeDislikeReportBlockPostAndClose() throws Exception {
        AdDetailActivity activity = open();
        assertEquals(ad.getTitle(), ((android.widget.TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.ivLike).performClick();
        assertTrue(activity.isFinishing());
        // Finishing is checked right after the tap, while the like request is awaited on the
        // backend because it travels asynchronously.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/like/ad") != null);
        assertEquals(ad.getUserId(), ((LikeAdEvent) events.get(0)).userId);

        activity = open();
        activity.findViewById(R.id.ivDislike).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ad.getUserId(), ((UnlikeAdEvent) events.get(1)).userId);

        activity = open();
        openMore(activity);
        // Report flow: choose the report row, confirm with ivDone, wait for the ReportUserEvent,
        // then close the result dialog with ivConfirm, after which the screen finishes.
        choose(activity.getString(R.string.label_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivDone).performClick();
        waitFor(() -> events.size() == 3);
        assertTrue(events.get(2) instanceof ReportUserEvent);
        // The backend keeps each report as JSON, and one of them must name the ad's owner with
        // type id 7.
        assertTrue(TestThreeFanApp.backend.reports().stream()
                .anyMatch(r -> ad.getUserId().equals(r.getString("userId")) && "7".equals(r.getString("typeId"))));
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        openMore(activity);
        // Blocking has no ivDone step: choosing the row alone leads to the BlockUserEvent, and
        // ivConfirm then closes the screen.
        choose(activity.getString(R.string.label_block));
        waitFor(() -> events.size() == 4);
        assertEquals(ad.getUserId(), ((BlockUserEvent) events.get(3)).userId);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
