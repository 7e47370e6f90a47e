package com.galbeto.threefan.websocket;

import android.os.Handler;
import android.os.Looper;

import com.galbeto.threefan.bean.MessageBaseBean;
import com.galbeto.threefan.bean.MessageResponseBean;
import com.galbeto.threefan.config.HttpConstant;
import com.galbeto.threefan.http.RestClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The app's single socket connection, shared by every live page. Socket events are moved to the
 * main thread, run through the dispatcher there and handed to all pages that are registered.
 */
public class WebSocketConnectManager extends WebSocketListener implements ResponseDelivery {

    private static final WebSocketConnectManager INSTANCE = new WebSocketConnectManager();

    private final IResponseDispatcher dispatcher = new AppResponseDispatcher();
    private final List<IWebSocketPage> pages = new ArrayList<>();
    private OkHttpClient client;
    // The socket that is open or opening; null after it closed or failed. Main thread only.
    private WebSocket webSocket;
    private boolean connected;

    private WebSocketConnectManager() {
    }

    public static WebSocketConnectManager getInstance() {
        return INSTANCE;
    }

    public void addPage(IWebSocketPage page) {
        pages.add(page);
    }

    /**
     * When the last page goes (e.g. on log-out) the connection is closed; the next page opens a new one with the
     * token then stored.
     */
    public void removePage(IWebSocketPage page) {
        pages.remove(page);
        if (pages.isEmpty() && webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
            connected = false;
            client = null;
        }
    }

    /**
     * Sets up the connection and tells the pages it is ready; the socket opens asynchronously.
     */
    public void onCreate() {
        if (client == null) {
            client = new OkHttpClient();
        }
        reconnect();
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onServiceBindSuccess();
        }
    }

    public boolean isWebSocketServiceBindSuccess() {
        return client != null;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Opens a new socket with the signed-in user's token, unless one is already open or opening.
     */
    public void reconnect() {
        if (webSocket != null) {
            return;
        }
        Request request = new Request.Builder().url(HttpConstant.SOCKET_URL)
                .header("TOKEN", RestClient.getToken()).build();
        webSocket = client.newWebSocket(request, this);
    }

    /**
     * A frame that cannot go out reaches the sender's onSendMessageError with code 1.
     */
    public void sendText(String text, ResponseDelivery sender) {
        if (connected && webSocket.send(text)) {
            return;
        }
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setResponseText(text);
        errorResponse.setErrorCode(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatcher.onSendMessageError(errorResponse, sender);
            }
        });
    }

    // Runs on the main thread, and only while ws is still the current socket.
    private void post(WebSocket ws, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ws == webSocket) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void onOpen(WebSocket ws, okhttp3.Response response) {
        post(ws, new Runnable() {
            @Override
            public void run() {
                connected = true;
                dispatcher.onConnected(WebSocketConnectManager.this);
            }
        });
    }

    @Override
    public void onMessage(WebSocket ws, String text) {
        post(ws, new Runnable() {
            @Override
            public void run() {
                dispatcher.onMessageResponse(new MessageResponseBean(text, null), WebSocketConnectManager.this);
            }
        });
    }

    // The server closed: its close is answered and it counts as a dropped connection.
    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        ws.close(1000, null);
        onFailure(ws, null, null);
    }

    /**
     * Before the socket opened this is a connect error, afterwards a disconnect.
     */
    @Override
    public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
        post(ws, new Runnable() {
            @Override
            public void run() {
                webSocket = null;
                if (connected) {
                    connected = false;
                    dispatcher.onDisconnected(WebSocketConnectManager.this);
                } else {
                    dispatcher.onConnectError(t, WebSocketConnectManager.this);
                }
            }
        });
    }

    @Override
    public void onConnected() {
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onConnected();
        }
    }

    @Override
    public void onConnectError(Throwable cause) {
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onConnectError(cause);
        }
    }

    @Override
    public void onDisconnected() {
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onDisconnected();
        }
    }

    /**
     * The server's keep-alive ping is answered here; everything else goes to the pages.
     */
    @Override
    public void onMessageResponse(Response msg) {
        if ("ping".equals(((MessageBaseBean) msg.getResponseEntity()).getType())) {
            webSocket.send("{\"type\":\"pong\"}");
            return;
        }
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onMessageResponse(msg);
        }
    }

    @Override
    public void onSendMessageError(ErrorResponse error) {
        for (IWebSocketPage page : new ArrayList<>(pages)) {
            page.onSendMessageError(error);
        }
    }
}
