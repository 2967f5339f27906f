/*
 * Plays a key-press sound when the user's sound setting is on and the ringer is in normal mode,
 * using either a custom sound loaded into a SoundPool or the platform click. updateSettings must
 * run before the first refreshSoundEnabled, since settings is lateinit and is read there.
 */
package app.sound

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.zennobex.inputmethod.latin.settings.Settings

class SoundPlayer(context: Context) {

    private lateinit var settings: Settings
    private var soundEnabled = false

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val soundPool: SoundPool

    private var soundId: Int = 0

    init {
        soundPool = SoundPool(10, AudioManager.STREAM_SYSTEM, 0)
    }

    private fun isSoundAllowed(): Boolean {

        if (!settings.soundOn) {
            return false
        }
        // Silent and vibrate ringer modes both turn sound off even when the setting is on.
        return audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    /**
     * Re-reads the ringer mode, which can change without any settings update.
     */
    fun refreshSoundEnabled() {
        soundEnabled = isSoundAllowed()
    }

    fun playSound(isTouch: Int) {
        if (soundEnabled) {
            // With no key sound loaded (the default sound), the platform's key click plays.
            if (soundId == 0) {
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD)
            } else {
                soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
            }
        }
    }

    fun updateSettings(settingsValues: Settings) {
        settings = settingsValues
        soundEnabled = isSoundAllowed()
    }

    fun loadSound(soundPath: String) {
        soundId = soundPool.load(soundPath, 1)
    }

    /** Back to the default sound (the platform's key click): the loaded key sound goes. */
    fun unloadSound() {
        soundPool.unload(soundId)
        soundId = 0
    }

    companion object
}
