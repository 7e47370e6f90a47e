/*
 * Registers a new user from the choose screen through the three pager steps of the sign-up screen,
 * then checks the main screen and what the test backend stored. Each step's fragment is found by
 * type among the activity's fragments. After every tap on Next the pager's current item is
 * asserted, so a refused step shows as the pager staying on its page. The crop screen in step two
 * is built by hand from the intent the sign-up screen started. Its result is then handed back
 * through the sign-up activity's shadow as if the crop screen had closed.
 */
package com.galbeto.threefan.ui.sign;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.cache.UserNameStore;
import com.galbeto.threefan.crop.ImageCropperActivity;
import com.galbeto.threefan.ui.sign.signup.SignUpStepTwoFragment;
import com.galbeto.threefan.ui.sign.signup.SignUpActivity;
import com.galbeto.threefan.ui.sign.signup.SignUpStepOneFragment;
import com.galbeto.threefan.ui.sign.signup.SignUpStepThreeFragment;
import com.galbeto.threefan.view.rangebar.RangeSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J3: register a new user through the three sign-up steps and land on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest {

    /** Leaves no signed-in user behind for later tests. */
    @After
    public void signOut() {
        TestUsers.signOut();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T step(SignUpActivity activity, Class<T> type) {
        // Returns the first fragment of the asked type; when none matches the test fails with that
        // class's name rather than going on with null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no step " + type.getSimpleName());
    }

    @Test
    public void registerThroughThreeSteps() throws Exception {
        String name = TestUsers.uniqueName("signup");
        // An empty user info means the username checked at the end can only come from this
        // sign-up.
        ThreeFanApp.saveUserInfo(new UserDetailBean());
        SignChooseActivity choose = Robolectric.buildActivity(SignChooseActivity.class).setup().get();
        choose.findViewById(R.id.flSignUp).performClick();
        // The sign-up screen is built from the very intent the choose screen started, so any
        // extras that intent carries reach it.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewPager pager = activity.findViewById(R.id.vp_content);

        // Step one: a male couple seeking women; ages start at 18 and go no lower; the partner's age is left as shown.
        View one = step(activity, SignUpStepOneFragment.class).getView();
        one.findViewById(R.id.lnlGenderMM).performClick();
        one.findViewById(R.id.lnlLookingGenderFemale).performClick();
        ((RangeSeekBar) one.findViewById(R.id.ageSeekbar)).setProgress(5);
        // Progress 5 still shows 18, so the age shown does not go below 18; the backend later
        // holds age 31 from the next line and partner age 18.
        assertEquals("18", ((TextView) one.findViewById(R.id.tvAge)).getText().toString());
        ((RangeSeekBar) one.findViewById(R.id.ageSeekbar)).setProgress(31);
        one.findViewById(R.id.ivNext).performClick();
        // Index 1 is step two, so Next on step one moved the pager one page on.
        assertEquals(1, pager.getCurrentItem());

        // Step two: a photo through the crop screen, then a too-short name, one with a space, then a good one.
        SignUpStepTwoFragment two = step(activity, SignUpStepTwoFragment.class);
        TestUsers.pick(two, 1);
        // Idling the main looper runs the work the pick posted, so the crop intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropIntent = shadow.getNextStartedActivity();
        assertEquals(ImageCropperActivity.class.getName(), cropIntent.getComponent().getClassName());
        ImageCropperActivity crop = Robolectric.buildActivity(ImageCropperActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.tvCropDone).performClick();
        // The crop screen's result code and intent are delivered as the answer to the crop intent
        // it was started with.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        View twoView = two.getView();
        waitFor(() -> twoView.findViewById(R.id.sdvPhoto).getVisibility() == View.VISIBLE);
        ((EditText) twoView.findViewById(R.id.etPassword)).setText("secret12");
        ((EditText) twoView.findViewById(R.id.etUserName)).setText("short");
        twoView.findViewById(R.id.ivNext).performClick();
        // "short" has five letters, one fewer than the six required, so the toast shows and the
        // pager stays on index 1.
        assertEquals("Username must be at least 6 characters", SignInJobTest.toastText());
        assertEquals(1, pager.getCurrentItem());
        ((EditText) twoView.findViewById(R.id.etUserName)).setText("two words");
        twoView.findViewById(R.id.ivNext).performClick();
        // "two words" is long enough but holds a space, which is refused on its own rule.
        assertEquals("Username must not contain spaces", SignInJobTest.toastText());
        assertEquals(1, pager.getCurrentItem());
        ((EditText) twoView.findViewById(R.id.etUserName)).setText(name);
        twoView.findViewById(R.id.ivNext).performClick();
        // The good name is not asserted at once; the test waits until the pager reaches step three
        // at index 2.
        waitFor(() -> pager.getCurrentItem() == 2);

        // Step three: the first ad with a photo and a place picked as ChooseLocationActivity returns it.
        SignUpStepThreeFragment three = step(activity, SignUpStepThreeFragment.class);
        View threeView = three.getView();
        ((EditText) threeView.findViewById(R.id.etTitle)).setText("Two friends in town");
        ((EditText) threeView.findViewById(R.id.etContent)).setText("We like hiking, films and long dinners.");
        TestUsers.pick(three, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProfileLocationBean place = new ProfileLocationBean();
        DataItemBean us = new DataItemBean();
        us.setValue(237);
        us.setText("United States");
        place.setCountry(us);
        DataItemBean texas = new DataItemBean();
        texas.setValue(1003);
        texas.setText("Texas");
        place.setState(texas);
        // The picked place goes straight into the fragment with request code 1: country 237
        // "United States", state 1003 "Texas"; the state's text is read back from the backend at
        // the end.
        three.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PROFILE_LOCATION", place));
        // Title, content, photo and place are all set, so Post is enabled.
        assertTrue(threeView.findViewById(R.id.ivPost).isEnabled());
        // A title or a content cleared to nothing takes Post away again until it is typed anew.
        EditText title = threeView.findViewById(R.id.etTitle);
        EditText content = threeView.findViewById(R.id.etContent);
        title.setText("");
        // Emptying only the title is enough to disable Post.
        assertFalse(threeView.findViewById(R.id.ivPost).isEnabled());
        title.setText("Two friends in town");
        content.setText("");
        assertFalse(threeView.findViewById(R.id.ivPost).isEnabled());
        content.setText("We like hiking, films and long dinners.");
        assertTrue(threeView.findViewById(R.id.ivPost).isEnabled());
        threeView.findViewById(R.id.ivPost).performClick();

        waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(name, ThreeFanApp.getUserInfo().getData().getUsername());
        assertEquals(name, UserNameStore.fetch(activity));
        JSONObject user = TestThreeFanApp.backend.user(name);
        // These are the values from step one: 31 from the second `setProgress` and 18 for the
        // partner's age.
        assertEquals(31, user.getIntValue("age"));
        assertEquals(18, user.getIntValue("partnerAge"));
        assertEquals("Texas", user.getJSONObject("location").getJSONObject("state").getString("text"));
    }
}
