/*
 * Checks where the splash screen sends the user after its delay, and the app's font scale. Each
 * routing test first sets or clears the stored user. startedAfterSplash then builds
 * SplashActivity, advances the main looper by two seconds so the delayed step runs, and returns
 * the class name of the activity it started. storeUser saves a user through
 * ThreeFanApp.saveUserInfo and clears the in-memory copy, so the splash has to read storage.
 */
package com.galbeto.threefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.ui.sign.SignChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J1: the splash screen routes by the stored login state after its delay; the app's resources keep the default font scale. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String startedAfterSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds must cover the splash delay: before it ends no activity has been started, so
        // next is null and getComponent throws.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The splash has to finish itself as it hands over, not only start the next screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static void storeUser(String accessToken) {
        UserDetailBean user = new UserDetailBean();
        TokenInfoBean token = new TokenInfoBean();
        token.setAccess_token(accessToken);
        user.setToken(token);
        // An empty data object sits beside the token, so the stored user's data reads back as an
        // object rather than null.
        user.setData(new UserDetailBean.UserDetailDataBean());
        ThreeFanApp.saveUserInfo(user);
        ThreeFanApp.userInfo = null; // read back from storage, as after a restart
    }

    @Test
    public void withoutStoredUserOpensSignChoose() {
        ThreeFanApp.userInfo = null;
        assertEquals(SignChooseActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void storedUserWithTokenOpensMain() {
        storeUser("token-1");
        assertEquals(MainActivity.class.getName(), startedAfterSplash());
    }

    @Test
    public void appResourcesKeepDefaultFontScale() {
        RuntimeEnvironment.setFontScale(1.5f); // the device's font size, set larger
        // A delta of 0 demands exactly 1, so the app's configuration must override the larger
        // device scale, not follow it.
        assertEquals(1f, ThreeFanApp.getInstance().getResources().getConfiguration().fontScale, 0f);
    }
}
