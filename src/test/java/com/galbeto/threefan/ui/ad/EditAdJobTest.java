/*
 * Checks the ad editing screen against the test backend. It treats an EditAdSuccessEvent arriving
 * on the event bus as the sign that a save finished. setUp signs up a user and registers this test
 * as a subscriber; tearDown closes opened screens and unregisters it before signing out.
 * editTextAndPhotos posts a photo ad, edits its text and photos through the screen, and rereads
 * the user's ads through RestClient. editOnlyPhotos is the shared path for two tests: they change
 * only the photos and check that a short stored title or content survives the save.
 */
package com.galbeto.threefan.ui.ad;

import static com.galbeto.threefan.TestUsers.settle;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.AdDataBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.event.EditAdSuccessEvent;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.ad.activity.EditAdActivity;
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
import java.util.Collections;
import java.util.List;

/** J12: editing one's ad: pre-filled, a photo swapped, new text sent with editAd. */
@RunWith(RobolectricTestRunner.class)
public class EditAdJobTest {

    /**
     * Collects every EditAdSuccessEvent received while registered; the waits expect exactly one,
     * so each test saves once.
     */
    private final List<Object> events = new ArrayList<>();
    private String userId;

    /**
     * The annotation lets EventBus find this method when the test registers itself.
     */
    @Subscribe
    public void on(EditAdSuccessEvent e) { events.add(e); }

    @Before
    public void setUp() throws Exception {
        userId = TestUsers.signUp(TestUsers.uniqueName("edit"), "secret1").getData().getUserId();
        EventUtils.registerEventBus(this);
    }

    @After
    public void tearDown() {
        TestUsers.closeOpened();
        // Unregistered before signing out, so a later test's events are not collected by this
        // instance.
        EventUtils.unregisterEventBus(this);
        TestUsers.signOut();
    }

    @Test
    public void editTextAndPhotos() throws Exception {
        PublishAdJobTest.postAdWithPhoto("Ad with a photo");
        // getUserAdList("0", ...) asks for the first page; index 0 is the ad just posted, as the
        // later get(0) checks of edited fields also expect.
        AdDataBean ad = RestClient.getUserAdList("0", userId).execute().body().getData().get(0);
        // Kept to show later that the saved photo is a new attachment rather than the old one.
        String oldPhotoId = ad.getAttachments().get(0).getId();
        Intent intent = new Intent(ThreeFanApp.getContext(), EditAdActivity.class).putExtra("INTENT_AD_DETAIL_INFO", ad);
        EditAdActivity activity = Robolectric.buildActivity(EditAdActivity.class, intent).setup().get();
        settle();
        EditText title = activity.findViewById(R.id.etTitle);
        assertEquals(ad.getTitle(), title.getText().toString());
        // Post is enabled at once because the pre-filled title and text already pass the screen's
        // checks.
        assertTrue(activity.findViewById(R.id.ivPost).isEnabled());

        // A new photo from the picker, then the old remote one deleted from the grid.
        TestUsers.pick(activity, 1);
        settle();
        RecyclerView photos = activity.findViewById(R.id.rvPhotoList);
        // Child 0 of the grid is the ad's old remote photo, so after this only the picked photo
        // remains.
        photos.getChildAt(0).findViewById(R.id.ivDeletePhoto).performClick();
        title.setText("Edited title");
        ((EditText) activity.findViewById(R.id.etContent)).setText("Edited text of the ad, long enough.");
        activity.findViewById(R.id.ivPost).performClick();
        waitFor(() -> events.size() == 1);
        // The success dialog's message must be the update-success string.
        assertEquals(activity.getString(R.string.label_update_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        // Confirming the dialog finishes the editing screen.
        assertTrue(activity.isFinishing());

        List<AdDataBean> ads = RestClient.getUserAdList("0", userId).execute().body().getData();
        // Two ads: the one the user got at sign-up plus the edited one, so the edit changed the ad
        // rather than adding another.
        assertEquals(2, ads.size());
        assertEquals("Edited title", ads.get(0).getTitle());
        assertEquals("Edited text of the ad, long enough.", ads.get(0).getContent());
        assertEquals(1, ads.get(0).getAttachments().size());
        // One attachment with a new id and a non-empty url: the old photo was removed and the
        // picked one uploaded.
        assertNotEquals(oldPhotoId, ads.get(0).getAttachments().get(0).getId());
        assertFalse(ads.get(0).getAttachments().get(0).getUrl().isEmpty());
    }

    /** Posts an ad, opens it for editing, adds a photo and posts it with its text untouched; returns the ad as saved. */
    private AdDataBean editOnlyPhotos(String title, String content) throws Exception {
        // Posted with no photos, so the edit is the only source of an attachment.
        RestClient.postAd(Collections.emptyList(), new ProfileLocationBean(), title, content).execute();
        AdDataBean ad = RestClient.getUserAdList("0", userId).execute().body().getData().get(0);
        Intent intent = new Intent(ThreeFanApp.getContext(), EditAdActivity.class).putExtra("INTENT_AD_DETAIL_INFO", ad);
        // Opened through TestUsers.open, so tearDown's closeOpened closes it.
        EditAdActivity activity = TestUsers.open(EditAdActivity.class, intent);
        TestUsers.pick(activity, 1);
        // Post must be enabled even when the stored title or content is shorter than the publish
        // screen accepts.
        assertTrue(activity.findViewById(R.id.ivPost).isEnabled());
        activity.findViewById(R.id.ivPost).performClick();
        waitFor(() -> events.size() == 1);
        // Reread from the backend, so callers check what was saved, not what the screen held.
        return RestClient.getUserAdList("0", userId).execute().body().getData().get(0);
    }

    @Test
    public void savedShortTitleIsKept() throws Exception {
        // "Hi" has two characters, below the five the publish screen requires for a title, yet it
        // is kept on save.
        assertEquals("Hi", editOnlyPhotos("Hi", "A text that is long enough.").getTitle());
    }

    @Test
    public void savedShortContentIsKept() throws Exception {
        // The short stored content is sent back unchanged when only the photos change.
        assertEquals("Hi there", editOnlyPhotos("A long title", "Hi there").getContent());
    }
}
