/* Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk), whose engine needs Android-only native libraries: the event
 * handler RtcEngine calls back on the main thread. Only the events the app overrides; each does nothing by default. */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    /** reason 0: the user left the channel. */
    public void onUserOffline(int uid, int reason) {
    }

    /** Never called here: there is no audio device that could fail. */
    public void onError(int err) {
    }

    /** Never called here: there is no audio device whose state could change. */
    public void onLocalAudioStateChanged(int state, int error) {
    }
}
