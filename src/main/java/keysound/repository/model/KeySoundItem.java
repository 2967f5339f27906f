/*
 * Holds one key sound: id, name, download URL, premium flag, local file path and selection flag.
 * Selection is the only field that can change after construction. equals and hashCode cover all
 * six fields, and isDisabled checks the disk on every call.
 */
package keysound.repository.model;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class KeySoundItem {
    private final String id;
    private final String name;
    private final String downloadUrl;
    private final boolean premium;
    private final String filePath;
    /**
     * Changing selected also changes equals and hashCode, so an item should not be changed while
     * it is a key in a hash-based collection.
     */
    private boolean selected;

    public KeySoundItem(String id, String name, String downloadUrl, boolean isPremium, String filePath, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.premium = isPremium;
        this.filePath = filePath;
        this.selected = isSelected;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }

    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public final String getFilePath() {
        return this.filePath;
    }


    public final String getId() { return this.id; }

    public final String getName() {
        return this.name;
    }

    public final boolean isPremium() {
        return this.premium;
    }

    /**
     * A sound whose file is not downloaded yet. Default has no file and is never disabled.
     */
    public final boolean isDisabled() {
        return this.filePath != null && !this.filePath.isEmpty() && !new File(this.filePath).exists();
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof KeySoundItem) {
                KeySoundItem otherItem = (KeySoundItem)other;
                // All six fields are compared; reference fields are compared null-safely and a
                // null matches only null.
                if(Intrinsics.areEqual(this.id, otherItem.id) && Intrinsics.areEqual(this.name, otherItem.name) && Intrinsics.areEqual(this.downloadUrl, otherItem.downloadUrl) && this.premium == otherItem.premium && Intrinsics.areEqual(this.filePath, otherItem.filePath) && this.selected == otherItem.selected) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public int hashCode() {
        // Each field's hash, or 0 for null, is added and the sum is multiplied by 31 before the
        // next field. Premium and selected add 1 or 0.
        int result = (this.id != null ? this.id.hashCode() : 0) * 31;
        result = (result + (this.name != null ? this.name.hashCode() : 0)) * 31;
        result = (result + (this.downloadUrl != null ? this.downloadUrl.hashCode() : 0)) * 31;
        result = (result + (this.premium ? 1 : 0)) * 31;
        result = (result + (this.filePath != null ? this.filePath.hashCode() : 0)) * 31;
        return result + (this.selected ? 1 : 0);
    }

    public String toString() {
        return "KeySoundItem(id=" + this.id + ", name=" + this.name + ", downloadUrl=" + this.downloadUrl + ", isPremium=" + this.premium + ", filePath=" + this.filePath + ", isSelected=" + this.selected + ")";
    }
}
