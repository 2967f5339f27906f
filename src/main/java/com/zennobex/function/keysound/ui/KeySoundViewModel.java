/*
 * Holds the key-sound list and a loading flag as LiveData for the activity, and receives the
 * repository's load callbacks. loadSounds fetches remotely when the network is connected and
 * otherwise loads locally. The callbacks post the list and clear the flag. selectSound stores the
 * chosen id in the repository, marks only the matching item selected and posts the list again.
 */
package com.zennobex.function.keysound.ui;

import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.inputmethod.LEDKeyboardApplication;
import app.core.common.util.NetworkUtils;
import app.download.KeySoundRepository;
import keysound.repository.model.KeySoundItem;

import io.megaapp.keyboard.ledrgb.pro.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class KeySoundViewModel extends AndroidViewModel implements KeySoundRepository.KeySoundListener {
    private MutableLiveData<List<KeySoundItem>> sounds = new MutableLiveData<>();
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public final void selectSound(KeySoundItem keySoundItem) {
        KeySoundRepository repo = KeySoundRepository.companion.getInstance();
        LEDKeyboardApplication application = LEDKeyboardApplication.getInstance();
        // The chosen id is persisted before the in-memory flags are updated.
        repo.setSelectedSoundId(application, keySoundItem.getId());
        // only the chosen sound stays selected
        List<KeySoundItem> items = this.sounds.getValue();
        if (items != null) {
            for (KeySoundItem item : items) {
                // Items are matched by id with null-tolerant equality. With ids a, b, c, choosing
                // b sets the flags to false, true, false.
                item.setSelected(Intrinsics.areEqual(item.getId(), keySoundItem.getId()));
            }
        }

        // re-emit the same list so observers refresh
        this.sounds.postValue(this.sounds.getValue());
    }

    @Override
    public void onSoundsLoaded(List<KeySoundItem> items) {
        // postValue lets these callbacks arrive on any thread; the list and the flag reach
        // observers on the main thread.
        this.sounds.postValue(items);
        this.loading.postValue(false);
    }

    @Override
    public void onLoadFailed() {
        this.loading.postValue(false);
    }

    public final MutableLiveData<List<KeySoundItem>> loadSounds() {
        // setValue is only valid on the main thread, which holds when loadSounds is called from
        // onResume.
        this.loading.setValue(true);
        if (NetworkUtils.isConnected(getApplication())) {
            KeySoundRepository.companion.getInstance().fetchRemoteSounds(this);
        } else {
            // Offline, the flag is cleared before the local load starts. A false return from
            // loadLocalSounds shows a network-unavailable toast.
            this.loading.setValue(false);
            KeySoundRepository repo = KeySoundRepository.companion.getInstance();
            if (!repo.loadLocalSounds(this)) {
                Toast.makeText(LEDKeyboardApplication.getInstance(), R.string.all_network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }

        return this.sounds;
    }

    public final MutableLiveData<List<KeySoundItem>> getSounds() {
        return this.sounds;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }

    public KeySoundViewModel(Application application) {
        super(application);
        // Starts true, so the loading overlay is visible until the first result or failure
        // arrives.
        this.loading.setValue(true);
    }
}
