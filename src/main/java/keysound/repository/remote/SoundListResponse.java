/*
 * Gson model of the sound list response: a "sounds" array whose entries carry id, name,
 * downloadUrl, isPremium and version, mapped by their serialized names.
 */
package keysound.repository.remote;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SoundListResponse {

    @SerializedName(value = "sounds")
    private List<SoundInfo> sounds;

    public List<SoundInfo> getSounds() {
        return this.sounds;
    }

    public final class SoundInfo {
        @SerializedName(value="id")
        private String id;

        @SerializedName(value="name")
        private String name;

        @SerializedName(value="downloadUrl")
        private String downloadUrl;

        /**
         * The premium flag arrives as a string, and callers parse it with Boolean.parseBoolean.
         */
        @SerializedName(value="isPremium")
        private String premium;

        /**
         * Filled from JSON; only toString reads it.
         */
        @SerializedName(value="version")
        private int version;

        public String toString() {
            return "id: " + this.id + ", name: " + this.name + ", url: " + this.downloadUrl +  ", isPremium: " + this.premium + ", version: " + this.version;
        }

        public final String getDownloadUrl() {
            return this.downloadUrl;
        }

        public final String getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String isPremium() {
            return this.premium;
        }
    }

    public final void setLoadedFlag(boolean isLoaded) {

    }
}
