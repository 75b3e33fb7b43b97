/*
 * Samples audio as a power component: each getUsage asks AudioManager whether music is playing,
 * and the calculator turns that single flag into the profile's audio draw.
 */
package com.privira.battery.util.stat;

import android.content.Context;
import android.media.AudioManager;

public class AudioComponent extends Component {

    private final AudioManager audioManager;

    public AudioComponent(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public ComponentUsage getUsage() {
        AudioUsage usage = new AudioUsage();
        usage.on = audioManager.isMusicActive();
        return usage;
    }

    public static class AudioUsage extends ComponentUsage {
        public boolean on;
    }
}
