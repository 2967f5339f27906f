/*
 * Retrofit service interface that fetches the key sound list, with an interface constant whose
 * initializer loads SingletonHolder.
 */
package app.sound.settings;

import keysound.repository.remote.SoundListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface KeySoundProvider {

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

    /**
     * Relative path, resolved against the Retrofit base URL the caller configures.
     */
    @GET("keySound")
    Call<SoundListResponse> keySounds();
}
