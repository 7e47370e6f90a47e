package com.galbeto.threefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.galbeto.threefan.bean.BaseBean;
import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;
import com.galbeto.threefan.ui.payment.activity.BuyCoinsActivity;
import com.galbeto.threefan.ui.payment.activity.PaymentActivity;
import com.galbeto.threefan.ui.profile.fragment.ProfileFragment;
import com.galbeto.threefan.websocket.WebSocketConnectManager;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

/**
 * Test helper: users of the stand-in backend, made through the app's own RestClient calls (token, register) and
 * stored as the app stores a signed-in user. Names are unique within a run, since the backend lives for the run.
 */
public final class TestUsers {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private TestUsers() {
    }

    /** Starts an activity as the app does; closeOpened() closes it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys what open() started, as leaving a screen does: its requests and event subscriptions end with it. */
    public static void closeOpened() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Leaves no signed-in user behind: the stored user outlives a test (ThreeFanApp's static DAO). */
    public static void signOut() {
        UserDetailBean none = new UserDetailBean();
        none.setToken(new TokenInfoBean());
        none.setData(new UserDetailBean.UserDetailDataBean());
        ThreeFanApp.saveUserInfo(none);
        ThreeFanApp.userInfo = null;
    }

    public static String uniqueName(String prefix) {
        return prefix + COUNT.incrementAndGet() + "x" + (System.nanoTime() % 1000);
    }

    /** Waits (at most 15 s) for answers from the network, which arrive through the main looper, running it meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs animations and layout passes (a card's swipe takes 600 ms, a rewind 200 ms). */
    public static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The signed-in user's main screen, on the tab whose nav view navId the user tapped; returns that tab. */
    public static Fragment tab(int navId) {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(navId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shownTab(main);
    }

    /** The me tab, as the user taps it, once it shows the signed-in user's profile. */
    public static ProfileFragment profileTab() throws InterruptedException {
        ProfileFragment profile = (ProfileFragment) tab(R.id.ivNavMe);
        TextView name = profile.getView().findViewById(R.id.tvName);
        waitFor(() -> name.getText().toString().startsWith(ThreeFanApp.getUserInfo().getData().getUsername()));
        return profile;
    }

    /** The one tab the main screen shows. */
    public static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertNull("one tab shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** Taps the row with this text in the chooser dialog (ChooseDataDialog) now showing. */
    public static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("row " + text, row);
        for (View v = row; v != null; v = (View) v.getParent()) {
            if (v.getId() == R.id.lnlContent) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no lnlContent around " + text);
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The socket manager is a singleton: drops its socket and client, so the next screen connects afresh with the
     * signed-in user's token, through client (null: the app's own). */
    public static void dropSocket(OkHttpClient client) throws Exception {
        WebSocketConnectManager manager = WebSocketConnectManager.getInstance();
        Field socket = WebSocketConnectManager.class.getDeclaredField("webSocket");
        Field connected = WebSocketConnectManager.class.getDeclaredField("connected");
        Field own = WebSocketConnectManager.class.getDeclaredField("client");
        socket.setAccessible(true);
        connected.setAccessible(true);
        own.setAccessible(true);
        if (socket.get(manager) != null) {
            ((WebSocket) socket.get(manager)).cancel();
        }
        socket.set(manager, null);
        connected.set(manager, false);
        own.set(manager, client);
    }

    /** Hands count photos to the screen's picker callback (its onResultCallbackListener), as PictureSelector returns
     * them, compressed. */
    @SuppressWarnings("unchecked")
    public static void pick(Object owner, int count) throws Exception {
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String path = photo().getPath();
            LocalMedia media = LocalMedia.generateLocalMedia(ThreeFanApp.getContext(), path);
            media.setRealPath(path);
            media.setCompressPath(path);
            media.setCompressed(true);
            result.add(media);
        }
        Field field = owner.getClass().getDeclaredField("onResultCallbackListener");
        field.setAccessible(true);
        ((OnResultCallbackListener<LocalMedia>) field.get(owner)).onResult(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the signed-in user a subscriber as a user does: pays for a month (the billing stand-in's test call) and
     * buys it on the upgrade screen, which has the backend validate the purchase and stores the result. */
    public static void subscribe() throws InterruptedException {
        BillingClient.clearTestPurchases();
        PaymentActivity payment = open(PaymentActivity.class, new Intent(ThreeFanApp.getContext(), PaymentActivity.class));
        waitFor(() -> "$0.99".equals(((TextView) payment.findViewById(R.id.tvOneMonthPrice)).getText().toString()));
        BillingClient.setTestPurchase("sub_1_month");
        payment.findViewById(R.id.ivNext).performClick();
        waitFor(payment::isFinishing);
        assertEquals(1, ThreeFanApp.getUserInfo().getData().getSubscribe());
    }

    /** The buy-coins screen with its packs shown. */
    public static BuyCoinsActivity openBuyCoins() throws InterruptedException {
        BuyCoinsActivity buy = open(BuyCoinsActivity.class, new Intent());
        RecyclerView list = buy.findViewById(R.id.rvCoinsList);
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(2) != null);
        return buy;
    }

    /** Taps the pack of 500 coins. */
    public static void tapPack500(BuyCoinsActivity buy) {
        View tile = ((RecyclerView) buy.findViewById(R.id.rvCoinsList)).findViewHolderForAdapterPosition(2).itemView;
        assertEquals("500", ((TextView) tile.findViewById(R.id.tvCoinCount)).getText().toString());
        tile.findViewById(R.id.lnlContent).performClick();
    }

    /** Buys 500 coins for the signed-in user as a user does: pays (the billing stand-in's test call) and taps the pack,
     * which has the backend validate the purchase and stores the new balance. */
    public static void buyCoins() throws InterruptedException {
        BillingClient.clearTestPurchases();
        BuyCoinsActivity buy = openBuyCoins();
        int coins = ThreeFanApp.getUserInfo().getData().getCoins();
        BillingClient.setTestPurchase("coins_500");
        tapPack500(buy);
        waitFor(() -> ThreeFanApp.getUserInfo().getData().getCoins() == coins + 500);
    }

    /** Takes a fresh token, as the sign-in and sign-up screens do first, and keeps it in the stored user. */
    public static TokenInfoBean auth() throws IOException {
        TokenInfoBean token = RestClient.auth().execute().body();
        assertTrue("token", token != null && token.getAccess_token() != null);
        UserDetailBean user = new UserDetailBean();
        user.setToken(token);
        ThreeFanApp.saveUserInfo(user);
        return token;
    }

    /** from likes the first ad of to, through the app's own call; the stored user is from afterwards. */
    public static void like(UserDetailBean from, UserDetailBean to) throws IOException {
        ThreeFanApp.saveUserInfo(from);
        String adId = RestClient.getUserAdList("0", to.getData().getUserId()).execute().body().getData().get(0).getId();
        BaseBean result = RestClient.likeAd(adId).execute().body();
        assertTrue("liked", result != null && TextUtils.isEmpty(result.getMessage()));
    }

    /** A small JPEG in the app's cache folder, as the photo picker would hand over. */
    public static File photo() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        File file = File.createTempFile("photo", ".jpg", ThreeFanApp.getContext().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Registers a new user (gender 2, looking for 1, age 30, in the US) with a first ad, and signs it in. */
    public static UserDetailBean signUp(String username, String password) throws IOException {
        TokenInfoBean token = auth();
        RegisterInfoBean info = new RegisterInfoBean();
        info.setGender(2);
        info.setSeeking("1");
        info.setAge(30);
        info.setName(username);
        info.setEmail(username + "@example.com");
        info.setPassword(password);
        info.setAttachId(RestClient.uploadAttachment(photo().getPath()).execute().body().getData().getAttachId());
        ProfileLocationBean location = new ProfileLocationBean();
        DataItemBean us = new DataItemBean();
        us.setValue(237);
        location.setCountry(us);
        info.setLocationBean(location);
        info.setTitle("Hello from " + username);
        info.setContent("Looking for someone to share walks and coffee with.");
        UserDetailBean user = RestClient.register(info).execute().body();
        assertTrue("registered", user != null && user.getData() != null);
        user.setToken(token);
        ThreeFanApp.saveUserInfo(user);
        return user;
    }
}
