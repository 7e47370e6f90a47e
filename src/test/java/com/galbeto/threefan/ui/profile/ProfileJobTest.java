package com.galbeto.threefan.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.ui.profile.activity.VerifyActivity;
import com.galbeto.threefan.ui.profile.activity.VerifyTakePhotoActivity;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.view.camera.CameraView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** J22 the me tab shows the signed-in user and changes the avatar; J23 photo verification through the camera view. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    private String name;

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The me tab as MainActivity hosts it: the fragment added to a plain activity. */
    static ProfileFragment showProfile() throws InterruptedException {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileFragment profile = new ProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        await(() -> text(profile.getView(), R.id.tvName).startsWith(ThreeFanApp.getUserInfo().getData().getUsername()));
        return profile;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void signUp() throws Exception {
        name = TestUsers.uniqueName("prof");
        TestUsers.signUp(name, "secret1");
    }

    /** Leaves no signed-in user behind for the tests that run next in this JVM. */
    @After
    public void signOut() {
        ThreeFanApp.saveUserInfo(null);
    }

    @Test
    public void profileShowsOwnDataAndUploadsNewAvatar() throws Exception {
        ProfileFragment profile = showProfile();
        View root = profile.getView();
        JSONObject account = TestThreeFanApp.backend.user(name);
        assertEquals(name + ", 30", text(root, R.id.tvName));
        assertEquals(account.getIntValue("coins") + " Coins", text(root, R.id.tvCoins));
        assertEquals(View.GONE, root.findViewById(R.id.ivGold).getVisibility());

        // ivPhotoOption offers camera or album; the picker (which needs a camera app or a media store) hands back
        // one photo to the fragment's result listener.
        root.findViewById(R.id.ivPhotoOption).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Field field = ProfileFragment.class.getDeclaredField("onResultCallbackListener");
        field.setAccessible(true);
        LocalMedia media = new LocalMedia();
        media.setRealPath(TestUsers.photo().getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        ((OnResultCallbackListener<LocalMedia>) field.get(profile)).onResult(picked);
        String before = account.getString("avatar");
        await(() -> !String.valueOf(before).equals(TestThreeFanApp.backend.user(name).getString("avatar")));
        assertEquals(View.VISIBLE, root.findViewById(R.id.sdvPhoto).getVisibility());
    }

    @Test
    public void verificationPhotoFromCameraIsUploadedAndProfileShowsPending() throws Exception {
        ProfileFragment profile = showProfile();
        FragmentActivity host = (FragmentActivity) profile.getActivity();
        profile.getView().findViewById(R.id.lnlVerify).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), open.getComponent().getClassName());
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, open).setup().get();
        View next = verify.findViewById(R.id.ivNext);
        assertFalse("next waits for a photo", next.isEnabled());

        shadowOf(verify.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        verify.findViewById(R.id.ivPhoto).performClick();
        Intent take = shadowOf(verify).getNextStartedActivityForResult().intent;
        VerifyTakePhotoActivity camera = Robolectric.buildActivity(VerifyTakePhotoActivity.class, take).setup().get();
        CameraView cameraView = camera.findViewById(R.id.mCameraView);
        ArrayList<View> found = new ArrayList<>();
        cameraView.findViewsWithText(found, "capture", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        found.clear();
        cameraView.findViewsWithText(found, "confirm", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File shot = new File(result.getStringExtra("INTENT_VERIFY_PHOTO_URL"));
        assertTrue(shot.exists());
        // Robolectric's camera hands over 0 bytes where a device gives a JPEG: put one in the file. On SDK 35
        // Robolectric cannot decode from a file descriptor (and closing it needs --add-opens java.base/java.io), so
        // while the preview is set the file is out of place and the image view reads the photo as a stream.
        File photo = TestUsers.photo();
        shadowOf(verify.getContentResolver()).registerInputStream(Uri.fromFile(shot), new FileInputStream(photo));
        Files.delete(shot.toPath());
        shadowOf(verify).receiveResult(take, Activity.RESULT_OK, result);
        Files.move(photo.toPath(), shot.toPath());

        assertTrue(next.isEnabled());
        next.performClick();
        await(() -> TestThreeFanApp.backend.user(name).getIntValue("verified") == 2);
        assertTrue(TestThreeFanApp.backend.lastRequest("v1/upload/picture").getBody().readUtf8()
                .matches("(?s).*name=\"type\".*\r\n\r\n3\r\n.*"));
        await(() -> "Verification Pending".equals(text(profile.getView(), R.id.tvPhotoVerify)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Pending: the verify entry now shows the in-review dialog instead of opening verification again.
        ShadowDialog.getLatestDialog().dismiss();
        while (shadowOf(host).getNextStartedActivity() != null) ; // the screens opened so far
        profile.getView().findViewById(R.id.lnlVerify).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
