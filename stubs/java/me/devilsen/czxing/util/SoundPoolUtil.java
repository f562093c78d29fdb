// Stand-in for the czxing camera scanner library (a camera device, not servable here): the scan
// "beep". The library's sound file is not here, so a ToneGenerator beep is played instead.
package me.devilsen.czxing.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

public class SoundPoolUtil {
    private ToneGenerator toneGenerator;

    public void loadDefault(Context context) {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        } catch (RuntimeException e) {
            Log.e("SoundPoolUtil", "no tone generator", e);
            toneGenerator = null;
        }
    }

    public void play() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
