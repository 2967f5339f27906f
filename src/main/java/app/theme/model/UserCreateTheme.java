/*
 * Holds the settings of a theme a user has created: name, colour array, key and keyboard
 * backgrounds, border thickness and radius, velocity, preview image and a kind string. The
 * constructor stores each value as given, and the getters return the same values, including the
 * colour array itself rather than a copy. equals and hashCode compare every field, with the colour
 * array compared by content, so two themes built from equal values are equal and hash alike.
 */
package app.theme.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class UserCreateTheme {

    private String mThemeName;
    private int[] mColors;
    private int mKeyBg;
    private float mBorderThickness;
    private float mVelocity;
    private float mBorderRadius;
    private int mKeyboardBg;
    private int mThemePreviewImage;
    private String mKindLedKeyboard;

    /**
     * Name, colours and kind must not be null; the Kotlin parameter checks throw an exception
     * naming the bad parameter before any field is set.
     */
    public UserCreateTheme(String mThemeName, int[] mColors, int mKeyBg, float mBorderThickness, float mVelocity, float mBorderRadius, int mKeyboardBg, int mThemePreviewImage, String mKindLedKeyboard) {
        Intrinsics.checkParameterIsNotNull(mThemeName, "mThemeName");
        Intrinsics.checkParameterIsNotNull(mColors, "mColors");
        Intrinsics.checkParameterIsNotNull(mKindLedKeyboard, "mKindLedKeyboard");
        this.mThemeName = mThemeName;
        this.mColors = mColors;
        this.mKeyBg = mKeyBg;
        this.mBorderThickness = mBorderThickness;
        this.mVelocity = mVelocity;
        this.mBorderRadius = mBorderRadius;
        this.mKeyboardBg = mKeyboardBg;
        this.mThemePreviewImage = mThemePreviewImage;
        this.mKindLedKeyboard = mKindLedKeyboard;
    }

    public final float getBorderRadius() {
        return this.mBorderRadius;
    }

    public final float getBorderThickness() {
        return this.mBorderThickness;
    }

    /**
     * Returns the stored array itself, so changing its elements also changes what equals, hashCode
     * and toString see.
     */
    public final int[] getColors() {
        return this.mColors;
    }

    public final int getKeyBg() {
        return this.mKeyBg;
    }

    public final int getKeyboardBg() {
        return this.mKeyboardBg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserCreateTheme)) {
            return false;
        }
        UserCreateTheme other = (UserCreateTheme) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches
        // floatToIntBits in hashCode, so equal objects always hash alike.
        return Intrinsics.areEqual(this.mThemeName, other.mThemeName)
                && Arrays.equals(this.mColors, other.mColors)
                && this.mKeyBg == other.mKeyBg
                && Float.compare(this.mBorderThickness, other.mBorderThickness) == 0
                && Float.compare(this.mVelocity, other.mVelocity) == 0
                && Float.compare(this.mBorderRadius, other.mBorderRadius) == 0
                && this.mKeyboardBg == other.mKeyboardBg
                && this.mThemePreviewImage == other.mThemePreviewImage
                && Intrinsics.areEqual(this.mKindLedKeyboard, other.mKindLedKeyboard);
    }

    public final String getKindLedKeyboard() {
        return this.mKindLedKeyboard;
    }

    public final String getThemeName() {
        return this.mThemeName;
    }

    public final int getThemePreviewImage() {
        return this.mThemePreviewImage;
    }

    @Override
    public int hashCode() {
        int result = this.mThemeName != null ? this.mThemeName.hashCode() : 0;
        // Each field is folded in with the usual multiply-by-31 step. The array is hashed by
        // content, so two separate arrays holding the same colours give the same hash.
        result = result * 31 + (this.mColors != null ? Arrays.hashCode(this.mColors) : 0);
        result = result * 31 + this.mKeyBg;
        result = result * 31 + Float.floatToIntBits(this.mBorderThickness);
        result = result * 31 + Float.floatToIntBits(this.mVelocity);
        result = result * 31 + Float.floatToIntBits(this.mBorderRadius);
        result = result * 31 + this.mKeyboardBg;
        result = result * 31 + this.mThemePreviewImage;
        result = result * 31 + (this.mKindLedKeyboard != null ? this.mKindLedKeyboard.hashCode() : 0);
        return result;
    }

    public final float getVelocity() {
        return this.mVelocity;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the colour values rather than the array's identity, for example
        // "[1, 2]".
        return "UserCreateTheme(mThemeName=" + this.mThemeName
                + ", mColors=" + Arrays.toString(this.mColors)
                + ", mKeyBg=" + this.mKeyBg
                + ", mBorderThickness=" + this.mBorderThickness
                + ", mVelocity=" + this.mVelocity
                + ", mBorderRadius=" + this.mBorderRadius
                + ", mKeyboardBg=" + this.mKeyboardBg
                + ", mThemePreviewImage=" + this.mThemePreviewImage
                + ", mKindLedKeyboard=" + this.mKindLedKeyboard + ")";
    }

}
