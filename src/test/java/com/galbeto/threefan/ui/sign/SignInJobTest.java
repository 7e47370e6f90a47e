/*
 * Checks signing in on a sign-in screen whose name and password are stored before the screen is
 * created. The three static helpers are shared: `SignUpJobTest` also uses `toastText`. The test
 * signs up a fresh user, empties the app's saved user info and opens the screen. It then fails
 * once with a wrong password and succeeds on the same screen with the right one. Finally it checks
 * the saved user, the remembered name and the form body the test backend received.
 */
package com.galbeto.threefan.ui.sign;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.cache.UserNameStore;
import com.galbeto.threefan.cache.UserPasswordStore;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J4: sign in with the remembered name and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    /** Leaves no signed-in user behind for later tests. */
    @After
    public void signOut() {
        TestUsers.signOut();
    }

    /** The text of the app's custom toast, or null. */
    static String toastText() {
        // With no toast shown yet this gives null, not an exception, so the waits below can poll
        // it before anything appears.
        if (ShadowToast.getLatestToast() == null) return null;
        // The text is read through the `tvPrompt` view inside the toast, so only toasts built with
        // that layout can be read here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvPrompt)).getText().toString();
    }

    /** Opens the sign-in screen with name and password remembered as a sign-up or sign-in leaves them. */
    static SignInActivity openSignIn(String name, String password) {
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class);
        // The stores are written through the unstarted activity from `get()`, before `setup()`
        // runs, so the screen already finds both values when it is created.
        UserNameStore.store(controller.get(), name);
        UserPasswordStore.store(controller.get(), password);
        return controller.setup().get();
    }

    /** Signs in with the form as it is and waits for the main screen. */
    static void signInAndWaitForMain(SignInActivity activity) throws InterruptedException {
        activity.findViewById(R.id.ivNext).performClick();
        // Only peeking leaves the started intent in the queue, so the next line can take it and
        // check where it points.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signInWithRememberedName() throws Exception {
        String name = TestUsers.uniqueName("signin");
        TestUsers.signUp(name, "secret12");
        // An empty bean replaces whatever the sign-up saved, so the username check at the end
        // passes only if signing in saves the user again.
        ThreeFanApp.saveUserInfo(new UserDetailBean());

        SignInActivity activity = openSignIn(name, "secret12");
        EditText userName = activity.findViewById(R.id.etUserName);
        EditText password = activity.findViewById(R.id.etPassword);
        assertEquals(name, userName.getText().toString());

        password.setText("wrong-pass");
        activity.findViewById(R.id.ivNext).performClick();
        // The wrong password must bring the error toast; the same screen is then reused with the
        // right password.
        waitFor(() -> "Incorrect username or password".equals(toastText()));

        password.setText("secret12");
        signInAndWaitForMain(activity);
        assertEquals(name, ThreeFanApp.getUserInfo().getData().getUsername());
        assertEquals(name, UserNameStore.fetch(activity));
        // The last request to the sign-in path must carry the typed name as a form field in its
        // body.
        assertTrue(TestThreeFanApp.backend.lastRequest("v1/signin").getBody().readUtf8().contains("username=" + name));
    }
}
