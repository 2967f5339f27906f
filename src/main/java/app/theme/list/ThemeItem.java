/*
 * Holds one theme entry for the list: its name, position and category, plus download info and a
 * selection flag that can change later. The category decides which badge a card shows through four
 * visibility getters. Each getter returns View.VISIBLE for one category value and View.GONE for
 * every other value.
 */
package app.theme.list;

import android.view.View;

import com.zennobex.keyboardview.theme.download.ThemeDownloadInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeItem {
    static {
        new Companion(null);
    }

    private final String themeName;
    private final int position;
    private final int category;
    /**
     * Unlike the name, position and category, this field and selected can change after
     * construction, so the same item can gain download info or change its selection later.
     */
    private ThemeDownloadInfo downloadInfo;
    private boolean selected;


    @Nullable
    public final ThemeDownloadInfo getDownloadInfo() {
        return this.downloadInfo;
    }

    public final void setDownloadInfo(@Nullable ThemeDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * downloadInfo starts null and selected starts false until their setters are called.
     */
    public ThemeItem(@NotNull String imageUrl, @NotNull String themeName, int position, int category) {
        Intrinsics.checkParameterIsNotNull(imageUrl, "imageUrl");
        Intrinsics.checkParameterIsNotNull(themeName, "themeName");
        this.themeName = themeName;
        this.position = position;
        this.category = category;
    }

    /**
     * Example: category 1 gives VISIBLE here and GONE from the paid, default and premium getters.
     */
    public final int getFreeVisibility() {
        // Categories 0 to 3 each show exactly one of the four badges. Any other category shows
        // none.
        return this.category == 1 ? View.VISIBLE : View.GONE;
    }

    public final int getPaidVisibility() {
        return this.category == 2 ? View.VISIBLE : View.GONE;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * Category 0 is the only value that shows the default badge.
     */
    public final int getDefaultVisibility() {
        return this.category == 0 ? View.VISIBLE : View.GONE;
    }

    public final int getCategory() {
        return this.category;
    }

    @NotNull
    public final String getName() {
        return this.themeName;
    }

    /**
     * Category 3 is the only value that shows the premium badge.
     */
    public final int getPremiumVisibility() {
        return this.category == 3 ? View.VISIBLE : View.GONE;
    }

    public final boolean isSelected() {
        return selected;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
