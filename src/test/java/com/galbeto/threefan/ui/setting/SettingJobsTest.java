/*
 * Robolectric tests of the screens reached through the me tab's settings entry: notifications,
 * contact us, a web page, log out and account deletion. signUp gives each test a fresh user, and
 * signOut closes opened screens and signs out afterwards. Tests move between screens as a user
 * would. A click starts an intent, and follow checks that intent's target and opens it, so each
 * follow consumes one started intent. Effects are checked both on TestThreeFanApp.backend (user,
 * feedback, lastRequest) and in what the app keeps, through storedUser. Toasts and dialogs are
 * read through Robolectric's ShadowToast and ShadowDialog.
 */
package com.galbeto.threefan.ui.setting;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.MainActivity;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.WebViewActivity;
import com.galbeto.threefan.bean.FilterBean;
import com.galbeto.threefan.dialog.ChooseDataDialog;
import com.galbeto.threefan.dialog.ViewLocalPhotoDialog;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.ui.setting.activity.ContactUsActivity;
import com.galbeto.threefan.ui.setting.activity.SettingActivity;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.utils.FilterUtils;
import com.galbeto.threefan.utils.ViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** J27-J31: settings, contact us, web pages, log out and delete account, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    /**
     * Shared by signUp and by the sign-in attempts in the log out and delete tests, which must
     * match the account's password.
     */
    private static final String PASSWORD = "secret123";
    /**
     * Set in signUp for each test. Used to look the user up on the backend and to sign in again.
     */
    private String name;

    @Before
    public void signUp() throws Exception {
        name = TestUsers.uniqueName("setting");
        TestUsers.signUp(name, PASSWORD);
    }


    @After
    public void signOut() {
        // Opened screens are closed before the sign-out.
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    /** As the user opens it: the settings entry of the me tab. */
    private static SettingActivity openSettings(ProfileFragment profile) {
        profile.getView().findViewById(R.id.lnlSetting).performClick();
        return follow(profile.requireActivity(), SettingActivity.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started intents in order. If nothing was started, getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestUsers.open(type, next);
    }

    /** The signed-in user as the app reads it back from storage after a restart. */
    private static UserDetailBean storedUser() {
        // Clearing the static first makes the value read back reflect what was stored, not the
        // object already held in memory.
        ThreeFanApp.userInfo = null;
        return ThreeFanApp.getUserInfo();
    }

    /** The app's toasts carry their own view: the text is in its tvPrompt. */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, so j31 can poll it in waitFor without a
        // NullPointerException.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvPrompt)).getText().toString();
    }

    /** Answers the confirm dialog with "Yes", which is its cancel button. */
    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.rlCancel).performClick();
    }

    @Test
    public void j27NotificationsOffIsRecordedByBackend() throws Exception {
        ProfileFragment profile = TestUsers.profileTab();
        SettingActivity settings = openSettings(profile);
        // The settings screen shows the version text exactly as "Version 1.0".
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        CheckBox notify = settings.findViewById(R.id.cbAnyWhere);
        assertTrue(notify.isChecked());
        notify.performClick();
        // The change reaches the backend asynchronously, so the test polls until the stored notice
        // value is 0.
        waitFor(() -> TestThreeFanApp.backend.user(name).getIntValue("notice") == 0);
        // The me tab keeps the changed profile: settings opened from it again show notifications off.
        assertFalse(((CheckBox) openSettings(profile).findViewById(R.id.cbAnyWhere)).isChecked());
        // Opens the subscription address from the string resource as an ACTION_VIEW intent, not as
        // an app screen.
        settings.findViewById(R.id.lnlManageSubscriptions).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ViewUtils.getString(R.string.label_play_store_subscription_url), store.getDataString());
    }

    private static View photoCell(ContactUsActivity contact) {
        RecyclerView list = contact.findViewById(R.id.rvPhotoList);
        // Reads the first cell of the photo list. Its view holder must already be laid out, or
        // this throws.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lnlPhoto);
    }

    @Test
    public void j28ContactUsWithPhotoAndMalformedEmailRefused() throws Exception {
        SettingActivity settings = openSettings(TestUsers.profileTab());
        settings.findViewById(R.id.lnlContactUs).performClick();
        ContactUsActivity contact = follow(settings, ContactUsActivity.class);
        TestUsers.pick(contact, 1);
        // Tap the photo to view it, delete it: the cell offers "add" again.
        photoCell(contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewLocalPhotoDialog);
        // Idling the main looper lets the list update run before photoCell looks at the cell
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the photo gone, the same cell opens the chooser dialog instead of the viewer.
        photoCell(contact).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChooseDataDialog);
        ShadowDialog.getLatestDialog().dismiss();
        TestUsers.pick(contact, 1);
        ((EditText) contact.findViewById(R.id.etContent)).setText("The chat will not load.");
        EditText email = contact.findViewById(R.id.etEmail);
        // Counted before posting so the new entry can be read at index sent, unaffected by
        // feedback from earlier tests.
        int sent = TestThreeFanApp.backend.feedback().size();

        // The malformed address is refused with a toast, and the feedback count stays at sent.
        email.setText("me@mail");
        contact.findViewById(R.id.ivPost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ViewUtils.getString(R.string.tips_email_format_invalid), toastText());
        assertEquals(sent, TestThreeFanApp.backend.feedback().size());

        email.setText(name + "@mail.example.com");
        assertTrue(contact.findViewById(R.id.ivPost).isEnabled());
        contact.findViewById(R.id.ivPost).performClick();
        waitFor(() -> TestThreeFanApp.backend.feedback().size() == sent + 1);
        JSONObject feedback = TestThreeFanApp.backend.feedback().get(sent);
        assertEquals(name, feedback.getString("username"));
        assertEquals(name + "@mail.example.com", feedback.getString("email"));
        assertEquals("The chat will not load.", feedback.getString("content"));
        assertEquals(1, feedback.getJSONArray("photos").size());
        // The confirm dialog appears after the send finishes, so the test waits for it and its
        // ivConfirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        // Confirming that dialog finishes the contact screen.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void j29TermsPageLoadsItsAddress() {
        // The extra's value names which page the web view loads.
        Intent intent = new Intent(ThreeFanApp.getContext(), WebViewActivity.class)
                .putExtra("EXTRA_TARGET_PAGE", "EXTRA_SETTINGS_TERM_OF_USE");
        WebViewActivity page = TestUsers.open(WebViewActivity.class, intent);
        WebView webView = page.findViewById(R.id.mWebView);
        assertEquals("https://www.app-portal.example/terms.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ViewUtils.getString(R.string.label_Terms_of_Service),
                ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void j30LogOutClearsUserAndFilterThenSignsInAgain() throws Exception {
        // A distance of 30 is saved first, so the later check of 120 shows log out replaced the
        // stored filter.
        FilterBean filter = new FilterBean();
        filter.setDistanceProgress(30);
        FilterUtils.getInstance().putFilterBean(filter);
        SettingActivity settings = openSettings(TestUsers.profileTab());
        settings.findViewById(R.id.tvLogOut).performClick();
        confirmLatestDialog();
        // Both must hold: the sign-out request was recorded, and the settings screen is finishing.
        waitFor(() -> TestThreeFanApp.backend.lastRequest("v1/signout") != null && settings.isFinishing());
        SignInActivity signIn = follow(settings, SignInActivity.class);
        assertNull(storedUser().getToken());
        assertNull(storedUser().getData());
        assertEquals(120, FilterUtils.getInstance().getFilterBean().getDistanceProgress());

        ((EditText) signIn.findViewById(R.id.etUserName)).setText(name);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(PASSWORD);
        signIn.findViewById(R.id.ivNext).performClick();
        // peek leaves the intent in the queue, so the getNextStartedActivity call below still
        // finds it.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        UserDetailBean stored = storedUser();
        assertEquals(name, stored.getData().getUsername());
        assertNotNull(stored.getToken().getAccess_token());
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j31DeleteAccountThenSignInIsRefused() throws Exception {
        SettingActivity settings = openSettings(TestUsers.profileTab());
        settings.findViewById(R.id.lnlDeleteAccount).performClick();
        confirmLatestDialog();
        // The backend no longer knows the user, and settings is closing.
        waitFor(() -> TestThreeFanApp.backend.user(name) == null && settings.isFinishing());
        SignInActivity signIn = follow(settings, SignInActivity.class);
        assertNull(storedUser().getToken());
        assertNull(storedUser().getData());

        ((EditText) signIn.findViewById(R.id.etUserName)).setText(name);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(PASSWORD);
        signIn.findViewById(R.id.ivNext).performClick();
        // The refusal shows only as a toast, so the test polls for its text.
        waitFor(() -> "Incorrect username or password".equals(toastText()));
        // No screen is started and sign-in stays open after the refused attempt.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }
}
