/*
 * One Robolectric test of the path a blocked account takes to support. It signs up, blocks the
 * account on the backend, and tries to sign in, which brings up ContactUsAlterDialog. The dialog's
 * link is triggered by calling the first ClickableSpan's onClick, because a text span cannot be
 * tapped through performClick. That starts ContactUsToSupportActivity, where the form is filled,
 * one photo is picked and the message is posted. The check reads the newest entry in the backend's
 * feedback list, and signOut runs after the test.
 */
package com.galbeto.threefan.ui.sign;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.dialog.AlterContentDialog;
import com.galbeto.threefan.dialog.ContactUsAlterDialog;
import com.galbeto.threefan.ui.setting.activity.ContactUsToSupportActivity;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J6: a blocked account's sign-in leads to the support form, which sends a message with a photo. */
@RunWith(RobolectricTestRunner.class)
public class ContactSupportJobTest {

    /** Leaves no signed-in user behind for later tests. */
    @After
    public void signOut() {
        TestUsers.signOut();
    }

    @Test
    public void blockedSignInReachesSupportAndSends() throws Exception {
        String name = TestUsers.uniqueName("blocked");
        TestUsers.signUp(name, "secret12");
        // Blocked after sign-up, so the account exists and only its sign-in is refused.
        TestThreeFanApp.backend.blockUser(name);

        SignInActivity signIn = SignInJobTest.openSignIn(name, "secret12");
        signIn.findViewById(R.id.ivNext).performClick();
        // Sign-in answers asynchronously, so the test polls until the dialog is the latest one
        // shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContactUsAlterDialog);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvTip);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        // The span's click starts the support screen's intent from the sign-in activity.
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ContactUsToSupportActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the support screen gets whatever extras the link put
        // on it.
        ContactUsToSupportActivity support = Robolectric.buildActivity(ContactUsToSupportActivity.class, intent).setup().get();
        ((EditText) support.findViewById(R.id.etUserName)).setText(name);
        ((EditText) support.findViewById(R.id.etEmail)).setText(name + "@example.com");
        ((EditText) support.findViewById(R.id.etContent)).setText("My account was blocked by mistake.");
        TestUsers.pick(support, 1);
        // Idling applies the picked photo before the post, so the message carries it.
        shadowOf(Looper.getMainLooper()).idle();
        support.findViewById(R.id.ivPost).performClick();
        // The confirmation dialog shows once the send has completed, so feedback can be read after
        // this.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlterContentDialog);

        List<JSONObject> feedback = TestThreeFanApp.backend.feedback();
        // The newest entry is this test's message; earlier tests' feedback sits before it.
        JSONObject sent = feedback.get(feedback.size() - 1);
        assertEquals(name, sent.getString("username"));
        assertEquals("My account was blocked by mistake.", sent.getString("content"));
        assertEquals(1, sent.getJSONArray("photos").size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
