/*
 * Drives the profile tab of a newly signed-up user. It checks the name and coin lines, an avatar
 * change through the photo picker, and photo verification from VerifyActivity through
 * VerifyTakePhotoActivity and back. It also checks the gold badge after an upgrade event when the
 * profile failed to load. Screens started by an intent are built by hand from the intent
 * Robolectric recorded, and results are handed back with receiveResult. Server-side checks read
 * the backend's record of the user by the name kept in the @Before method.
 */
package com.galbeto.threefan.ui.profile;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.event.UpgradeSuccessEvent;
import com.galbeto.threefan.ui.profile.activity.VerifyActivity;
import com.galbeto.threefan.ui.profile.activity.VerifyTakePhotoActivity;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.utils.EventUtils;
import com.galbeto.threefan.view.camera.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** J22 the me tab shows the signed-in user and changes the avatar; J23 photo verification through the camera view. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private String name;

    /**
     * Package-private and static because CoinsSignInJobTest imports it to read the profile's coin
     * text.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void signUp() throws Exception {
        name = TestUsers.uniqueName("prof");
        TestUsers.signUp(name, "secret1");
    }

    @After
    public void signOut() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    @Test
    public void profileShowsOwnDataAndUploadsNewAvatar() throws Exception {
        ProfileFragment profile = TestUsers.profileTab();
        View root = profile.getView();
        JSONObject account = TestThreeFanApp.backend.user(name);
        assertEquals(name + ", 30", text(root, R.id.tvName));
        assertEquals(account.getIntValue("coins") + " Coins", text(root, R.id.tvCoins));
        // ivGold stays hidden for a user who has not upgraded.
        assertEquals(View.GONE, root.findViewById(R.id.ivGold).getVisibility());

        // ivPhotoOption offers camera or album; the picker (which needs a camera app or a media store) hands back
        // one photo to the fragment's result listener.
        root.findViewById(R.id.ivPhotoOption).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestUsers.pick(profile, 1);
        String before = account.getString("avatar");
        // String.valueOf turns a missing avatar into "null", so the comparison still works for an
        // account that had none before.
        waitFor(() -> !String.valueOf(before).equals(TestThreeFanApp.backend.user(name).getString("avatar")));
        assertEquals(View.VISIBLE, root.findViewById(R.id.sdvPhoto).getVisibility());
    }

    @Test
    public void verificationPhotoFromCameraIsUploadedAndProfileShowsPending() throws Exception {
        ProfileFragment profile = TestUsers.profileTab();
        Activity host = profile.requireActivity();
        profile.getView().findViewById(R.id.lnlVerify).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), open.getComponent().getClassName());
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, open).setup().get();
        View next = verify.findViewById(R.id.ivNext);
        // The next button stays disabled until a verification photo has been returned.
        assertFalse("next waits for a photo", next.isEnabled());

        // Granted beforehand so that tapping ivPhoto starts the camera screen for a result instead
        // of asking for permission.
        shadowOf(verify.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        verify.findViewById(R.id.ivPhoto).performClick();
        Intent take = shadowOf(verify).getNextStartedActivityForResult().intent;
        VerifyTakePhotoActivity camera = Robolectric.buildActivity(VerifyTakePhotoActivity.class, take).setup().get();
        CameraView cameraView = camera.findViewById(R.id.mCameraView);
        ArrayList<View> found = new ArrayList<>();
        // CameraView's controls are found by content description, first "capture" and then
        // "confirm".
        cameraView.findViewsWithText(found, "capture", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        found.clear();
        cameraView.findViewsWithText(found, "confirm", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The camera screen returns the saved photo's path under INTENT_VERIFY_PHOTO_URL, and the
        // file must exist.
        File shot = new File(result.getStringExtra("INTENT_VERIFY_PHOTO_URL"));
        assertTrue(shot.exists());
        // Robolectric's camera hands over 0 bytes where a device gives a JPEG: put one in the file. On SDK 35
        // Robolectric cannot decode from a file descriptor (and closing it needs --add-opens java.base/java.io), so
        // while the preview is set the file is out of place and the image view reads the photo as a stream.
        File photo = TestUsers.photo();
        shadowOf(verify.getContentResolver()).registerInputStream(Uri.fromFile(shot), new FileInputStream(photo));
        Files.delete(shot.toPath());
        // Delivers the camera result to VerifyActivity together with the request intent it
        // started, which enables the next button.
        shadowOf(verify).receiveResult(take, Activity.RESULT_OK, result);
        Files.move(photo.toPath(), shot.toPath());

        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> TestThreeFanApp.backend.user(name).getIntValue("verified") == 2);
        // (?s) lets the pattern run across line breaks, and the CRLF pair marks the end of the
        // part headers, so only a part named type whose value is exactly 3 passes.
        assertTrue(TestThreeFanApp.backend.lastRequest("v1/upload/picture").getBody().readUtf8()
                .matches("(?s).*name=\"type\".*\r\n\r\n3\r\n.*"));
        waitFor(() -> "Verification Pending".equals(text(profile.getView(), R.id.tvPhotoVerify)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pending: the verify entry now shows the in-review dialog instead of opening verification again.
        ShadowDialog.getLatestDialog().dismiss();
        while (shadowOf(host).getNextStartedActivity() != null) ; // the screens opened so far
        profile.getView().findViewById(R.id.lnlVerify).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Once verification is pending, the tap must start no screen at all.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void upgradeAfterTheProfileFailedToLoadShowsGold() throws Exception {
        TestThreeFanApp.backend.blockUser(name); // the profile request is refused
        View root = TestUsers.tab(R.id.ivNavMe).getView();
        // The error view is found by its label_network_error text inside the progress view, and
        // the test waits until it is actually shown.
        View error = TestUsers.find(root.findViewById(R.id.mProgressView), root.getContext().getString(R.string.label_network_error));
        waitFor(error::isShown);

        // Posting the event directly, with no purchase, must still make the gold badge visible
        // even though the profile never loaded.
        EventUtils.post(new UpgradeSuccessEvent());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivGold).getVisibility());
    }
}
