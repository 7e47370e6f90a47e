/*
 * Opens the sign-in calendar from the profile tab's earn-coins entry and checks, through
 * todayMarked, whether today's cell carries a SignInSpan. The coin counts in the app, on the
 * backend and in the profile text are checked alongside. The second test taps sign-in twice in a
 * row and checks that every dialog it showed has closed once the requests end.
 */
package com.galbeto.threefan.ui.profile;

import static com.galbeto.threefan.TestUsers.waitFor;
import static com.galbeto.threefan.ui.profile.ProfileJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.profile.activity.CoinsSignInActivity;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.view.calendar.CalendarDay;
import com.galbeto.threefan.view.calendar.spans.SignInSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import okhttp3.Dispatcher;

/** J24: signing in today marks the calendar and adds the day's coins; a quick double tap leaves no loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class CoinsSignInJobTest {

    /** Whether the calendar's cell for today carries the signed-in mark. */
    private static boolean todayMarked(View view) {
        // Walks the view tree depth first: a group counts as marked if any child is, and a leaf
        // counts only if its tag is today's CalendarDay and a SignInSpan covers the first two
        // characters of its text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (todayMarked(((ViewGroup) view).getChildAt(i))) return true;
            }
            return false;
        }
        return CalendarDay.from(LocalDate.now()).equals(view.getTag()) && ((TextView) view).getText() instanceof Spanned
                && ((Spanned) ((TextView) view).getText()).getSpans(0, 2, SignInSpan.class).length > 0;
    }

    /**
     * Robolectric records the intent but does not start the activity, so it is built from that
     * intent and taken through create, start and resume by setup.
     */
    private static CoinsSignInActivity open(ProfileFragment profile) {
        View entry = profile.getView().findViewById(R.id.lnlEarnFreeCoins);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Intent intent = shadowOf(profile.getActivity()).getNextStartedActivity();
        CoinsSignInActivity signIn = Robolectric.buildActivity(CoinsSignInActivity.class, intent).setup().get();
        return signIn;
    }

    @After
    public void signOut() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    @Test
    public void signingInTodayMarksCalendarAndAddsCoins() throws Exception {
        String name = TestUsers.uniqueName("coin");
        TestUsers.signUp(name, "secret1");
        ProfileFragment profile = TestUsers.profileTab();
        int coins = ThreeFanApp.getUserInfo().getData().getCoins();
        CoinsSignInActivity signIn = open(profile);
        View calendar = signIn.findViewById(R.id.calendarView);
        // Waits for the status request and then runs its posted answer, so the unmarked check sees
        // the server's state and not an empty calendar.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/attendance/status") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!todayMarked(calendar));

        signIn.findViewById(R.id.ivSignIn).performClick();
        waitFor(() -> todayMarked(calendar));
        // A sign-in is expected to add 10 coins, and the same total must show in the cached user,
        // in the backend record and in the profile's coin text.
        assertEquals(coins + 10, ThreeFanApp.getUserInfo().getData().getCoins());
        assertEquals(coins + 10, TestThreeFanApp.backend.user(name).getIntValue("coins"));
        assertEquals("" + (coins + 10), text(profile.getView(), R.id.tvCoins));

        // Opened again, the calendar shows today from the server; a second sign-in the same day adds nothing.
        CoinsSignInActivity again = open(profile);
        waitFor(() -> todayMarked(again.findViewById(R.id.calendarView)));
        again.findViewById(R.id.ivSignIn).performClick();
        // Success here means that nothing changes, so there is no condition to wait for; a fixed
        // pause followed by idling lets any request finish first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(coins + 10, ThreeFanApp.getUserInfo().getData().getCoins());
        assertEquals(coins + 10, TestThreeFanApp.backend.user(name).getIntValue("coins"));
    }

    @Test
    public void doubleTapOnSignInLeavesNoLoadingDialog() throws Exception {
        TestUsers.signUp(TestUsers.uniqueName("coin"), "secret1");
        CoinsSignInActivity signIn = open(TestUsers.profileTab());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the calendar's status has come
        View button = signIn.findViewById(R.id.ivSignIn);
        button.performClick();
        button.performClick(); // a quick second tap, before the loading dialog covers the screen
        // An OkHttp builder gives all its clients one dispatcher, so the wait ends only when both
        // taps' requests have finished.
        Dispatcher calls = RestClient.httpClient.build().dispatcher();
        waitFor(() -> todayMarked(signIn.findViewById(R.id.calendarView)) && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown during the test is checked, not only the latest, so a loading dialog
        // left over from the second tap fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
