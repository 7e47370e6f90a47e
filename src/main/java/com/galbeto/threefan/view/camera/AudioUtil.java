package com.galbeto.threefan.view.camera;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {

    //静音
    public static void setAudioManage(Context context) {
        // Nothing here saves or restores the earlier state, and flags of 0 show no volume UI.
        AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        localAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        localAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        localAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        localAudioManager.setStreamVolume(AudioManager.STREAM_DTMF, 0, 0);
        localAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        localAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }
}
