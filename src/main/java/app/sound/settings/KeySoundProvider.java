package app.sound.settings;

import keysound.repository.remote.SoundListResponse;

import n.b;
import n.x.e_2;

public interface KeySoundProvider {

    /**
     * Interface fields are implicitly static and final, so initialize() runs once, when the
     * interface itself is initialized.
     */
    boolean initialized = initialize();

    // Touches the holder so it is loaded together with the interface
    static boolean initialize() {
        SingletonHolder holder = SingletonHolder.INSTANCE;
        return true;
    }

    final class SingletonHolder {
        static final KeySoundProvider.SingletonHolder INSTANCE = new KeySoundProvider.SingletonHolder();

        private SingletonHolder() {}
    }

    @e_2("keySound")
    b<SoundListResponse> keySounds();
}
