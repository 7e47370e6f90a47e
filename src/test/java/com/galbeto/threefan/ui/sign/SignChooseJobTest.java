/*
 * Robolectric tests of SignChooseActivity, the welcome screen. One test checks that the sign-up
 * and sign-in buttons and the service text's links start the expected screens, reading each
 * started intent with next. The other stores a device id the backend blocks and checks that
 * opening the screen sends the v1/check/device request with that id and shows the contact dialog.
 * The saved device id is put back in a finally block.
 */
package com.galbeto.threefan.ui.sign;

import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.WebViewActivity;
import com.galbeto.threefan.dialog.ContactUsAlterDialog;
import com.galbeto.threefan.ui.sign.signin.SignInActivity;
import com.galbeto.threefan.ui.sign.signup.SignUpActivity;
import com.galbeto.threefan.utils.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** J2: the welcome screen's buttons and links, and its check of a cached device id. */
@RunWith(RobolectricTestRunner.class)
public class SignChooseJobTest {


    /**
     * Consumes the next started intent, so each call checks only the screen the preceding click
     * opened.
     */
    private static String next(SignChooseActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsAndLinksOpenTheirScreens() {
        SignChooseActivity activity = Robolectric.buildActivity(SignChooseActivity.class).setup().get();
        activity.findViewById(R.id.flSignUp).performClick();
        assertEquals(SignUpActivity.class.getName(), next(activity));
        activity.findViewById(R.id.flSignIn).performClick();
        assertEquals(SignInActivity.class.getName(), next(activity));
        TextView service = activity.findViewById(R.id.tvService);
        // The service text holds two links. Only the first is clicked, and it opens the web view.
        ClickableSpan[] links = ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(service);
        assertEquals(WebViewActivity.class.getName(), next(activity));
    }

    @Test
    public void blockedDeviceOpensContactDialog() throws InterruptedException {
        // The cached id is saved so the finally block can restore it for later tests; a null is
        // restored as an empty string.
        String saved = CacheUtils.getInstance().getDeviceUUID();
        String device = TestUsers.uniqueName("device");
        CacheUtils.getInstance().putDeviceUUID(device);
        TestThreeFanApp.backend.blockDevice(device);
        try {
            // Setting up the screen runs the device check that this test waits on.
            Robolectric.buildActivity(SignChooseActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContactUsAlterDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The id goes out in the uuid header of the check request.
            assertEquals(device, TestThreeFanApp.backend.lastRequest("v1/check/device").getHeader("uuid"));
        } finally {
            CacheUtils.getInstance().putDeviceUUID(saved == null ? "" : saved);
        }
    }
}
