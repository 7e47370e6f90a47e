/*
 * Runs coin purchases and subscriptions through BillingClient's test hooks and checks each outcome
 * in three places: the screen, the app's cached user and the backend's record of the account.
 * setUp clears any purchase left by an earlier test and signs up a new user whose name keys the
 * backend lookups. Where success means that nothing changes, settle lets pending requests finish
 * instead of waiting on a condition.
 */
package com.galbeto.threefan.ui.payment;

import static com.galbeto.threefan.TestUsers.openBuyCoins;
import static com.galbeto.threefan.TestUsers.open;
import static com.galbeto.threefan.TestUsers.tapPack500;
import static com.galbeto.threefan.TestUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.galbeto.threefan.R;
import com.galbeto.threefan.TestThreeFanApp;
import com.galbeto.threefan.TestUsers;
import com.galbeto.threefan.ThreeFanApp;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.connection.activity.LikeMeActivity;
import com.galbeto.threefan.ui.payment.activity.BuyCoinsActivity;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

/** J25 buying coins and J26 upgrading, through the billing stand-in and the backend's validation. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    private String name;

    /** Lets requests that may be under way reach the backend and their answers arrive. */
    private static void settle() throws InterruptedException {
        // Six rounds of a 50 ms sleep followed by idling the main looper, about 300 ms in all, so
        // answers arriving on OkHttp threads get posted and then run.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int serverCoins() {
        // Reads the backend's own record of this user, not the app's cached copy, so a credit that
        // only changed the screen would not pass.
        return TestThreeFanApp.backend.user(name).getIntValue("coins");
    }

    @Before
    public void setUp() throws Exception {
        // Cleared so that a purchase set by another test cannot be credited to this user.
        BillingClient.clearTestPurchases();
        name = TestUsers.uniqueName("pay");
        TestUsers.signUp(name, "secret1");
    }

    @After
    public void signOut() {
        TestUsers.closeOpened();
        TestUsers.signOut();
    }

    @Test
    public void buyingCoinsCreditsOnlyAPaidPurchaseOnce() throws Exception {
        int coins = serverCoins();
        BuyCoinsActivity buy = openBuyCoins();
        TextView myCoins = buy.findViewById(R.id.tvMyCoins);
        assertEquals("" + coins, myCoins.getText().toString());

        tapPack500(buy); // nothing paid: the flow ends cancelled
        settle();
        // The cancelled flow must leave both the server's and the screen's coin count unchanged.
        assertEquals(coins, serverCoins());
        assertEquals("" + coins, myCoins.getText().toString());

        // The next purchase flow completes with this product and returns its token, which must
        // then appear in the validation request.
        String token = BillingClient.setTestPurchase("coins_500");
        tapPack500(buy);
        waitFor(() -> ("" + (coins + 500)).equals(myCoins.getText().toString()));
        assertEquals(coins + 500, serverCoins());
        assertEquals(coins + 500, ThreeFanApp.getUserInfo().getData().getCoins());
        // The body is cloned before reading because reading an Okio buffer consumes it.
        assertTrue(TestThreeFanApp.backend.lastRequest("v1/validate/googleplay").getBody().clone().readUtf8().contains(token));

        // Consumed: opening the screen again finds nothing left to credit.
        BuyCoinsActivity again = openBuyCoins();
        settle();
        assertEquals(coins + 500, serverCoins());
        assertEquals("" + (coins + 500), ((TextView) again.findViewById(R.id.tvMyCoins)).getText().toString());
    }

    /**
     * An owned but unconsumed purchase made under this user's id is credited as soon as the screen
     * opens, with no tap.
     */
    @Test
    public void unconsumedCoinPurchaseIsCreditedOnOpening() throws Exception {
        int coins = serverCoins();
        BillingClient.setTestOwnedPurchase("coins_100", BillingClient.ProductType.INAPP,
                ThreeFanApp.getUserInfo().getData().getUserId());
        BuyCoinsActivity buy = openBuyCoins();
        waitFor(() -> ("" + (coins + 100)).equals(((TextView) buy.findViewById(R.id.tvMyCoins)).getText().toString()));
        assertEquals(coins + 100, serverCoins());
    }

    @Test
    public void subscribingOpensTheLikeMeListAndRefusesAnotherUsersPurchase() throws Exception {
        UserDetailBean me = ThreeFanApp.getUserInfo();
        // Another user likes my ad, so the like-me list has an entry to show or to hide.
        UserDetailBean other = TestUsers.signUp(TestUsers.uniqueName("fan"), "secret1");
        String adId = RestClient.getUserAdList("0", me.getData().getUserId()).execute().body().getData().get(0).getId();
        assertTrue(RestClient.likeAd(adId).execute().isSuccessful());
        // Makes the user read at the start the app's user again, after the fan's sign-up and the
        // like.
        ThreeFanApp.saveUserInfo(me);

        LikeMeActivity likeMe = open(LikeMeActivity.class, new Intent());
        // The upgrade banner shows while the user has no subscription, and its button opens
        // PaymentActivity.
        waitFor(() -> likeMe.findViewById(R.id.flUpgrade).getVisibility() == View.VISIBLE);
        likeMe.findViewById(R.id.ivUpgrade).performClick();
        Intent upgrade = shadowOf(likeMe).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), upgrade.getComponent().getClassName());

        // A purchase made under another account is refused by the app before it reaches the backend.
        String foreign = BillingClient.setTestOwnedPurchase("sub_6_months", BillingClient.ProductType.SUBS,
                other.getData().getUserId());
        PaymentActivity payment = open(PaymentActivity.class, upgrade);
        waitFor(() -> "$0.99".equals(((TextView) payment.findViewById(R.id.tvOneMonthPrice)).getText().toString()));
        // Both price texts come from the billing products; waiting for the first shows the product
        // details have arrived.
        assertEquals("$1.00/mo", ((TextView) payment.findViewById(R.id.tvAverageSixMon)).getText().toString());
        settle();
        assertEquals(0, TestThreeFanApp.backend.user(name).getIntValue("subscribe"));
        assertEquals(0, ThreeFanApp.getUserInfo().getData().getSubscribe());
        assertFalse(payment.isFinishing());
        RecordedRequest last = TestThreeFanApp.backend.lastRequest("v1/validate/googleplay");
        assertTrue(last == null || !last.getBody().clone().readUtf8().contains(foreign));

        BillingClient.setTestPurchase("sub_1_month");
        // A purchase under this user's own account finishes the screen and sets subscribe to 1
        // both on the server and in the cached user.
        payment.findViewById(R.id.ivNext).performClick();
        waitFor(payment::isFinishing);
        assertEquals(1, TestThreeFanApp.backend.user(name).getIntValue("subscribe"));
        assertEquals(1, ThreeFanApp.getUserInfo().getData().getSubscribe());
        // The like-me screen that was already open hides its banner, and a reopened one lists the
        // single like.
        assertEquals(View.GONE, likeMe.findViewById(R.id.flUpgrade).getVisibility());

        LikeMeActivity reopened = open(LikeMeActivity.class, new Intent());
        waitFor(() -> reopened.findViewById(R.id.mRecyclerView).getVisibility() == View.VISIBLE
                && ((RecyclerView) reopened.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, reopened.findViewById(R.id.flUpgrade).getVisibility());
    }
}
