package com.galbeto.threefan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galbeto.threefan.bean.DataItemBean;
import com.galbeto.threefan.bean.ProfileLocationBean;
import com.galbeto.threefan.bean.RegisterInfoBean;
import com.galbeto.threefan.bean.TokenInfoBean;
import com.galbeto.threefan.bean.UserDetailBean;
import com.galbeto.threefan.http.RestClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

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

    /** Takes a fresh token, as the sign-in and sign-up screens do first, and keeps it in the stored user. */
    public static TokenInfoBean auth() throws IOException {
        TokenInfoBean token = RestClient.auth().execute().body();
        assertTrue("token", token != null && token.getAccess_token() != null);
        UserDetailBean user = new UserDetailBean();
        user.setToken(token);
        ThreeFanApp.saveUserInfo(user);
        return token;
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
