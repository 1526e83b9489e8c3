/*
 * Gives a short beep, a vibration, both or neither on each call to playBeepSoundAndVibrate, each
 * gated by its own flag. Both flags start false, so nothing plays until a setter turns one on.
 */
package com.ba.camera.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 拍照成功的提示音和振动
 */
public class BeepManager {
    private static final int BEEP_MILLISECONDS = 150;
    private static final long VIBRATE_MILLISECONDS = 200L;

    private Context mContext;
    private boolean playBeep;
    private boolean vibrate;
    private ToneGenerator toneGenerator;

    public BeepManager(Context context) {
        this.mContext = context;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            // The ToneGenerator is made on the first beep and kept for later calls, so a manager
            // that never beeps opens no audio stream.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLISECONDS);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MILLISECONDS);
        }
    }
}
