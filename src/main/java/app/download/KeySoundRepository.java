/*
 * Loads the list of key sounds from a remote service through Retrofit and caches each entry in key
 * sound preferences. Each entry is stored as a comma-joined record keyed by its id, alongside a
 * comma-joined list of all ids. It also starts downloads for sound files that are not yet on disk.
 * A usable response goes through processServerResponse, which saves the records, notifies the
 * listener and then downloads. Otherwise fallbackToLocal rebuilds items from the cached records.
 * Every list handed to a listener starts with a built-in default entry, and an item is marked
 * selected when its id equals the stored selected id.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.inputmethod.LEDKeyboardApplication;
import com.zennobex.function.gifsending.dataclass.RequestManagerInternal;

import prefs.FileUtils;
import prefs.KeySoundPrefs;
import app.sound.settings.KeySoundProvider;
import keysound.repository.model.KeySoundItem;
import keysound.repository.remote.SoundListResponse;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class KeySoundRepository {

    /**
     * Created when the class loads; getInstance and Companion.getInstance both return this one
     * object.
     */
    private static final KeySoundRepository instance = new KeySoundRepository();

    public static final Companion companion = new Companion();

    private final String defaultSoundId = "sound00";
    private final String defaultSoundName = "Default";

    /**
     * A null response or a null sound list does nothing at all, and the listener is not called.
     * Records are saved before the listener is notified, and downloads are started only after
     * that.
     */
    private void processServerResponse(SoundListResponse response, KeySoundListener listener) {
        if(response != null && response.getSounds() != null) {
            StringBuilder savedSoundIds = new StringBuilder();
            Iterable<SoundListResponse.SoundInfo> dataList = response.getSounds();
            ArrayList<KeySoundItem> keySoundItemList = new ArrayList();

            // The folder must exist before local paths under it are built and checked.
            String downloadPath = FileUtils.getFilePath(LEDKeyboardApplication.getInstance(), "/key_sounds");
            if(!FileUtils.fileExists(downloadPath)) {
                FileUtils.makeDirectory(downloadPath);
            }
            if(dataList != null) {
                for(SoundListResponse.SoundInfo item : dataList) {
                    String soundUrl = item.getDownloadUrl();
                    // A URL shorter than four characters cannot supply an extension and is
                    // skipped.
                    if (soundUrl == null || soundUrl.length() < 4) continue;
                    // The file extension is taken from the last four characters of the URL
                    int extLength = item.getDownloadUrl() != null ? item.getDownloadUrl().length() : null;
                    String ext = TextUtils.substring(soundUrl, extLength - 4, item.getDownloadUrl() != null ? item.getDownloadUrl().length() : null);
                    // Example: id "s1" with a URL ending in "a.mp3" gives "s1.mp3", so localFile
                    // is downloadPath + "/s1.mp3".
                    String soundName = new StringBuilder(item.getId()).append(ext).toString();
                    String localFile = new StringBuilder(downloadPath).append("/").append(soundName).toString();
                    // Canonical resolution means an id such as "../x" points outside the sound
                    // folder, and that entry is skipped without being saved or listed.
                    if(!isInsideFolder(downloadPath, localFile)) {
                        Log.w("KeySoundRepository", "skipping sound with invalid path: " + item.getId());
                        continue;
                    }

                    // Boolean.parseBoolean yields true only for "true" in any letter case; null or
                    // any other text gives false.
                    keySoundItemList.add((new KeySoundItem(item.getId(), item.getName(), item.getDownloadUrl(), Boolean.parseBoolean(item.isPremium()), localFile, false)));
                    // The field order must match the indexes read in getSoundItem. Premium is
                    // stored as the raw server string and parsed again on load.
                    StringBuilder savedKeySoundItem = new StringBuilder(item.getId())
                            .append(",")
                            .append(item.getName())
                            .append(",")
                            .append(item.getDownloadUrl())
                            .append(",")
                            .append(item.isPremium())
                            .append(",")
                            .append(localFile)
                            .append(",")
                            .append(String.valueOf(false));
                    saveSoundItem(item.getId(), savedKeySoundItem.toString());
                    // Each id is followed by a comma, so the saved list ends with one.
                    // loadLocalSounds drops the empty piece this leaves.
                    savedSoundIds.append(item.getId()).append(",");
                }
            }
            // Replaces the previous id list, even with an empty string when every entry was
            // skipped. Records saved earlier under other ids stay in preferences.
            saveSoundIds(savedSoundIds.toString());
            notifyListener(keySoundItemList, listener);
            downloadMissingSounds(keySoundItemList);
        }
    }

    /**
     * Resolves both paths with getCanonicalPath, which folds ".." and links, then does a prefix
     * test. The separator is added so that "/base/key_sounds2/x" does not count as inside
     * "/base/key_sounds". An IOException makes the path count as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only the presence of the file is checked, so a file already on disk is kept even if the
     * server URL for it changes.
     */
    private void downloadMissingSounds(List<KeySoundItem> soundItems) {
        for(KeySoundItem item : soundItems) {
            if(FileUtils.fileExists(item.getFilePath())) {
                Log.d("KeySoundRepository", "exist path: " + item.getFilePath());
            } else {
                DownloadTask task = new DownloadTask(LEDKeyboardApplication.getInstance(), item.getFilePath());
                task.execute(item.getDownloadUrl());
            }
        }
    }

    /**
     * Every list is rebuilt with fresh selection flags. An empty stored selection selects the
     * default entry.
     */
    private void notifyListener(List<KeySoundItem> keySoundItems, KeySoundListener listener) {
        String selectedSoundId = getSelectedSoundId(LEDKeyboardApplication.getInstance());
        if (Intrinsics.areEqual("", selectedSoundId)) {
            selectedSoundId = this.defaultSoundId;
        }

        ArrayList<KeySoundItem> result = new ArrayList<>();
        // The default entry has an empty URL and path, so isDisabled is false for it and it is
        // never downloaded.
        result.add(new KeySoundItem(this.defaultSoundId, this.defaultSoundName, "", false, "", Intrinsics.areEqual(selectedSoundId, this.defaultSoundId)));
        for (KeySoundItem item : keySoundItems) {
            result.add(new KeySoundItem(item.getId(), item.getName(), item.getDownloadUrl(), item.isPremium(), item.getFilePath(), Intrinsics.areEqual(selectedSoundId, item.getId())));
        }
        listener.onSoundsLoaded(result);
    }

    public static KeySoundRepository getInstance() {
        return KeySoundRepository.instance;
    }

    /**
     * The listener gets exactly one callback: the cached list, or onLoadFailed when no ids are
     * cached.
     */
    private void fallbackToLocal(KeySoundListener listener) {
        if (!this.loadLocalSounds(listener)) listener.onLoadFailed();
    }

    /**
     * Expects at least six comma-separated fields. A shorter record throws
     * ArrayIndexOutOfBoundsException.
     */
    public final KeySoundItem getSoundItem(String key) {
        // Stored as "id,name,downloadUrl,isPremium,filePath,isSelected"
        String keySound = KeySoundPrefs.getString(LEDKeyboardApplication.getInstance(), key);
        String[] items = TextUtils.split(keySound, ",");

        String id = items[0];
        String name = items[1];
        String downloadUrl = items[2];
        String isPremium = items[3];
        String filePath = items[4];
        String isSelected = items[5];
        return new KeySoundItem(id, name, downloadUrl, Boolean.parseBoolean(isPremium), filePath, Boolean.parseBoolean(isSelected));
    }

    public final String getSelectedSoundId(Context context) {
        return KeySoundPrefs.getString(context, "pref_selected_key_sound_id");
    }

    public final void setSelectedSoundId(Context context, String id) {
        KeySoundPrefs.putValue(context, "pref_selected_key_sound_id", id);
    }

    public static interface KeySoundListener {
        void onSoundsLoaded(List<KeySoundItem> soundItems);
        void onLoadFailed();
    }

    /**
     * The call is asynchronous, and the listener is called from the Retrofit callback. A null body
     * or a failure falls back to cached sounds. If nothing is cached, the listener gets
     * onLoadFailed.
     */
    public final void fetchRemoteSounds(KeySoundListener listener) {
        // The request manager is initialised before getInstance is used to build the Retrofit
        // service for sounds.
        RequestManagerInternal.init(LEDKeyboardApplication.getInstance());
        KeySoundProvider provider = RequestManagerInternal.getInstance().obtainRetrofit(RequestManagerInternal.RetrofitType.SOUND).create(KeySoundProvider.class);
        Call<SoundListResponse> soundListCall = provider.keySounds();
        soundListCall.enqueue(new Callback<SoundListResponse>() {
            @Override
            public void onResponse(Call<SoundListResponse> call, Response<SoundListResponse> response) {
                SoundListResponse res = response.body();
                if (res != null) {
                    res.setLoadedFlag(false);
                }
                // The same checks as processServerResponse are made here, so an empty body or list
                // goes to the cache instead of being dropped silently.
                if(response.body() != null && response.body().getSounds() != null) {
                    processServerResponse(response.body(), listener);
                } else {
                    fallbackToLocal(listener);
                }
            }

            @Override
            public void onFailure(Call<SoundListResponse> call, Throwable t) {
                fallbackToLocal(listener);
            }
        });
    }

    public final void saveSoundItem(String key, String keyItem) {
        KeySoundPrefs.putValue(LEDKeyboardApplication.getInstance(), key, keyItem);
    }

    /**
     * The list keeps the empty last piece left by the trailing comma.
     */
    public final String[] getSavedSoundIds() {
        String idsStr = KeySoundPrefs.getString(LEDKeyboardApplication.getInstance(), "pref_key_sound_ids");
        return TextUtils.split(idsStr, ",");
    }

    public final void saveSoundIds(String idsStr) {
        KeySoundPrefs.putValue(LEDKeyboardApplication.getInstance(), "pref_key_sound_ids", idsStr);
    }

    /**
     * Returns true and notifies the listener only when at least one non-empty cached id exists.
     */
    public final boolean loadLocalSounds(KeySoundListener listener) {
        String[] cachedIds = getSavedSoundIds();
        ArrayList<KeySoundItem> localSoundItems = new ArrayList<>();
        for (String id : cachedIds) {
            // Skips the empty piece after the trailing comma.
            if( id.length() > 0 ) {
                localSoundItems.add(getSoundItem(id));
            }
        }
        if(localSoundItems.size() > 0) {
            notifyListener(localSoundItems, listener);
            return true;
        }
        return false;

    }

    /**
     * Static accessor that forwards to the shared instance.
     */
    public static final class Companion {
        private Companion() {
        }
        public final KeySoundRepository getInstance() {
            return KeySoundRepository.getInstance();
        }
    }
}
