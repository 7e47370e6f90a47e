package com.galbeto.threefan.websocket;

import android.os.Bundle;

import com.galbeto.threefan.base.BaseActivity;

/**
 * A screen on the app's socket. From onCreate to onDestroy it gets every socket callback on the
 * main thread, also while another screen is on top of it.
 */
public abstract class AbsWebSocketActivity extends BaseActivity implements IWebSocketPage, ResponseDelivery {

    protected WebSocketConnectManager mConnectManager = WebSocketConnectManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConnectManager.addPage(this);
        if (!mConnectManager.isWebSocketServiceBindSuccess()) {
            mConnectManager.onCreate();
        }
    }

    @Override
    public void sendText(String text) {
        mConnectManager.sendText(text, this);
    }

    @Override
    public void reconnect() {
        mConnectManager.reconnect();
    }

    @Override
    public void onServiceBindSuccess() {

    }

    @Override
    public void onConnected() {

    }

    /**
     * A connection that could not be opened leaves the screen as disconnected as a dropped one.
     */
    @Override
    public void onConnectError(Throwable cause) {
        onDisconnected();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    protected void onDestroy() {
        mConnectManager.removePage(this);
        super.onDestroy();
    }
}
