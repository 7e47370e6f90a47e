package com.galbeto.threefan;

/**
 * The app as Robolectric hosts it. Robolectric calls onTerminate after every test, which no device does, and
 * ThreeFanApp.onTerminate ends the process (and with it the test run); everything else is the app's own.
 */
public class TestThreeFanApp extends ThreeFanApp {

    @Override
    public void onTerminate() {
    }
}
