/*
 * Robolectric tests of ForgotPasswordActivity, a two-page pager: step one takes the email and step
 * two takes the code and the new password. The first test signs up, stores an empty
 * UserDetailBean, and opens sign-in. It taps forgot password, submits the email, and fills the
 * code from the backend's verifyCode. Once the screen finishes, it signs in with the new password.
 * page finds a step's view by fragment type. The second test checks that a swipe alone cannot move
 * to the code page.
 */
package com.galbeto.threefan.ui.sign;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.ui.sign.signin.ForgotPasswordActivity;
import com.galbeto.threefan.ui.sign.signin.ForgotPasswordStepOneFragment;
import com.galbeto.threefan.ui.sign.signin.ForgotPasswordStepTwoFragment;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.view.WidgetsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5: reset a forgotten password from the sign-in screen, then sign in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordJobTest {

    /** Leaves no signed-in user behind for later tests. */
    @After
    public void signOut() {
        TestUsers.signOut();
    }

    /**
     * Searches the activity's fragments by type and throws AssertionError when no such page is
     * attached.
     */
    private static View page(ForgotPasswordActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void resetPasswordAndSignInWithTheNewOne() throws Exception {
        String name = TestUsers.uniqueName("forgot");
        String email = name + "@example.com";
        TestUsers.signUp(name, "oldpass1");
        // Stores an empty bean over the user that signUp left behind.
        ThreeFanApp.saveUserInfo(new UserDetailBean());

        SignInActivity signIn = SignInJobTest.openSignIn(name, "oldpass1");
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_content);

        View one = page(activity, ForgotPasswordStepOneFragment.class);
        ((EditText) one.findViewById(R.id.etEmail)).setText(email);
        one.findViewById(R.id.ivNext).performClick();
        // The pager moves to page 1 only after the email request succeeds, so the test waits for
        // that.
        waitFor(() -> pager.getCurrentItem() == 1);

        View two = page(activity, ForgotPasswordStepTwoFragment.class);
        ((EditText) two.findViewById(R.id.etCode)).setText(TestThreeFanApp.backend.verifyCode(email));
        ((EditText) two.findViewById(R.id.etPassword)).setText("newpass2");
        ((EditText) two.findViewById(R.id.etConfirmPassword)).setText("newpass2");
        // Submitting the code and matching passwords finishes the screen once the reset is
        // accepted.
        two.findViewById(R.id.ivNext).performClick();
        waitFor(activity::isFinishing);

        // Signing in with the new password proves the reset took effect.
        SignInActivity again = SignInJobTest.openSignIn(name, "newpass2");
        SignInJobTest.signInAndWaitForMain(again);
        assertEquals(name, ThreeFanApp.getUserInfo().getData().getUsername());
    }

    /** A swipe by hand keeps the email page: the code page comes only after a code is sent, with its signature. */
    @Test
    public void swipeDoesNotSkipTheEmailPage() {
        // Built without an intent: a swipe by hand must not advance the pager, whatever the screen
        // was opened with.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        WidgetsTest.swipeLeft(pager);
        // The pager is still on the email page after the swipe.
        assertEquals(0, pager.getCurrentItem());
    }
}
