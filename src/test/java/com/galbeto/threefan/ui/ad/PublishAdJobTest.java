/*
 * Exercises the ad publishing screen end to end: text, two picked photos, a place chosen after the
 * location prompt is declined, then Post. A PublishAdEvent on the event bus is counted, and the
 * saved ad is reread through RestClient to check every field. Two static helpers are shared with
 * other tests: postAdWithPhoto, which publishes a one-photo ad directly through RestClient, and
 * choosePlace, which walks the location prompt and feeds back a chosen country. The event
 * subscriber is registered after sign-up and unregistered before sign-out.
 */
package com.galbeto.threefan.ui.ad;

import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.event.PublishAdEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.PublishAdActivity;
import com.galbeto.threefan.ui.filter.ChooseLocationActivity;
import com.galbeto.threefan.utils.EventUtils;
import com.luck.picture.lib.entity.LocalMedia;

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

/** J11: publishing an ad with title, text, a photo and a chosen place. */
@RunWith(RobolectricTestRunner.class)
public class PublishAdJobTest {

    /**
     * Each PublishAdEvent received while registered is added; the test expects exactly one after a
     * single post.
     */
    private final List<Object> events = new ArrayList<>();
    private String userId;

    @Subscribe
    public void on(PublishAdEvent e) { events.add(e); }

    @Before
    public void setUp() throws Exception {
        userId = TestUsers.signUp(TestUsers.uniqueName("pub"), "secret1").getData().getUserId();
        EventUtils.registerEventBus(this);
    }

    @After
    public void tearDown() {
        EventUtils.unregisterEventBus(this);
        TestUsers.signOut();
    }

    /** Publishes an ad with one photo for the signed-in user straight through RestClient.postAd. */
    static void postAdWithPhoto(String title) throws Exception {
        // TestUsers.photo supplies a file whose path becomes both the media's path and its real
        // path.
        String path = TestUsers.photo().getPath();
        LocalMedia media = LocalMedia.generateLocalMedia(ThreeFanApp.getContext(), path);
        media.setRealPath(path);
        List<LocalMedia> photos = new ArrayList<>();
        photos.add(media);
        // The post is sent synchronously with execute(), and the assertion fails unless the
        // response is successful.
        assertTrue(RestClient.postAd(photos, new ProfileLocationBean(), title, "A text that is long enough.").execute().isSuccessful());
    }

    /** With location off, tvLocation → "Not allow" → ChooseLocationActivity, whose result comes back. */
    static void choosePlace(Activity activity, int countryId, String country) {
        // Permissions are granted so tapping the location field does not stop at a permission
        // request.
        shadowOf(ThreeFanApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ThreeFanApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // All three providers are turned off, so the screen finds location unavailable and shows
        // its dialog.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"}) {
            shadowOf(lm).setProviderEnabled(provider, false);
        }
        activity.findViewById(R.id.tvLocation).performClick();
        // Cancelling the dialog is the route that starts ChooseLocationActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseLocationActivity.class.getName(), chooser.getComponent().getClassName());
        // The chosen place carries only a country, with the given id and name.
        ProfileLocationBean place = new ProfileLocationBean();
        DataItemBean item = new DataItemBean();
        item.setValue(countryId);
        item.setText(country);
        place.setCountry(item);
        // The result is delivered to the same intent that was started, with
        // EXTRA_PROFILE_IS_ANYWHERE set to 0.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_PROFILE_LOCATION", place).putExtra("EXTRA_PROFILE_IS_ANYWHERE", 0));
    }

    @Test
    public void publishWithPhotoAndChosenPlace() throws Exception {
        PublishAdActivity activity = Robolectric.buildActivity(PublishAdActivity.class).setup().get();
        TextView post = activity.findViewById(R.id.ivPost);
        ((EditText) activity.findViewById(R.id.etContent)).setText("Long walks by the river on Sundays.");
        // Two photos from the picker; the saved ad is later expected to hold two attachments.
        TestUsers.pick(activity, 2);
        settle();
        choosePlace(activity, 42, "Canada");
        // The location field shows the country name from the returned place.
        assertEquals("Canada", ((TextView) activity.findViewById(R.id.tvLocation)).getText().toString());

        // Harmless mistake: a title under five characters keeps Post disabled, so it cannot be sent.
        ((EditText) activity.findViewById(R.id.etTitle)).setText("Hey");
        // "Hey" has three characters, one of them short of five.
        assertFalse(post.isEnabled());

        ((EditText) activity.findViewById(R.id.etTitle)).setText("Sunday walks");
        // "Sunday walks" is long enough, so Post is enabled again.
        assertTrue(post.isEnabled());
        post.performClick();
        // Waits until the screen finishes after a successful post.
        waitFor(activity::isFinishing);
        // Exactly one event, so a single tap published once.
        assertEquals(1, events.size());
        AdDataBean ad = RestClient.getUserAdList("0", userId).execute().body().getData().get(0);
        assertEquals("Sunday walks", ad.getTitle());
        assertEquals("Long walks by the river on Sundays.", ad.getContent());
        assertEquals(2, ad.getAttachments().size());
        // 42 is the country id passed to choosePlace, so the chosen place was sent with the ad.
        assertEquals(42, ad.getCouId());
    }
}
