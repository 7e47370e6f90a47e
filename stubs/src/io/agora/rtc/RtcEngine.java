/* Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk), whose engine needs Android-only native libraries.
 * It sends and renders nothing. Engines of one process that join the same channel name see each other: joining calls
 * back onJoinChannelSuccess, and onUserJoined on both sides; leaving calls back onUserOffline on those who stay.
 * Callbacks are posted to the main thread, as the SDK calls them from a thread of its own. */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static int lastUid;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngine engine = new RtcEngine(handler);
        synchronized (CHANNELS) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Releases every engine of the process; one still in a channel leaves it first. */
    public static void destroy() {
        synchronized (CHANNELS) {
            for (RtcEngine engine : ENGINES) {
                engine.leaveChannel();
            }
            ENGINES.clear();
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Nothing is captured or sent, so there is nothing to switch on. */
    public int enableVideo() {
        return 0;
    }

    /** Nothing is encoded, so the configuration changes nothing. */
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    /** Nothing is rendered into the canvas's view. */
    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    /** Nothing is rendered into the canvas's view. */
    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    /** uid 0 lets the engine give one; the token is not checked. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        long start = SystemClock.elapsedRealtime();
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_JOIN_CHANNEL_REJECTED;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : ++lastUid;
            joinedAt = start;
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            final int myUid = uid;
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onJoinChannelSuccess(channelName, myUid, (int) (SystemClock.elapsedRealtime() - start));
                }
            });
            for (RtcEngine other : members) {
                final int otherUid = other.uid;
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onUserJoined(otherUid, elapsed());
                    }
                });
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onUserJoined(myUid, other.elapsed());
                    }
                });
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            final int myUid = uid;
            for (RtcEngine other : members) {
                other.post(new Runnable() {
                    @Override
                    public void run() {
                        other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT);
                    }
                });
            }
            channel = null;
        }
        return 0;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }
}
