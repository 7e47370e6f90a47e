/*
 * Silences the device through AudioManager: the system and music streams are muted, while the
 * alarm, DTMF, notification and ring streams have their volume set to zero.
 */
package com.galbeto.threefan.view.camera;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {

    //静音
    public static void setAudioManage(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        // Flags of 0 set the volume without showing the volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
    }
}
