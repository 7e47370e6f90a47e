package com.galbeto.threefan;

import com.galbeto.threefan.config.HttpConstant;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

import standin.backend.BackendServer;

/**
 * The app as Robolectric hosts it: before the app starts, the stand-in backend runs on a free localhost port and
 * the app's server setting (threefan.server) points at it, and Firebase starts as the manifest's
 * FirebaseInitProvider starts it on a device (Robolectric does not start providers by itself). Robolectric calls onTerminate after every test, which
 * no device does, and ThreeFanApp.onTerminate ends the process (and with it the test run).
 */
public class TestThreeFanApp extends ThreeFanApp {

    public static BackendServer backend;

    @Override
    public void onCreate() {
        if (backend == null) {
            try {
                backend = new BackendServer(HttpConstant.APP_ID, HttpConstant.APP_SECRET);
                backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("threefan.server", "localhost:" + backend.port());
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
    }
}
