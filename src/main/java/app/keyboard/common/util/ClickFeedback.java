/*
 * Plays tap feedback for a view and reads the current settings on every call, so a changed vibrate
 * or sound setting applies to the next tap.
 */
package app.keyboard.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;

/**
 * The keys' feedback for a tap on a panel's item: a vibration and a click, as the settings say.
 */
public final class ClickFeedback {

    private ClickFeedback() {
    }

    public static void play(View view) {
        Settings settings = PreferenceUtils.getInstance().getSettings();
        if (settings.vibrateOn) {
            // FLAG_IGNORE_GLOBAL_SETTING vibrates even when the system's touch feedback is off,
            // leaving the app setting to decide.
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (settings.soundOn) {
            ((AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE))
                    .playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
