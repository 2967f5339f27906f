/*
 * Describes a theme built from a user photo and picks which file to show for it: the copy in the
 * theme's folder once that copy exists, otherwise the photo the user picked.
 */
package com.zennobex.keyboardview.theme.custom;

import com.zennobex.keyboardview.theme.BaseThemeTask;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.io.File;

/**
 * A theme made from the user's photo. Its folder holds the copied photo, background.png; until it
 * is copied the photo is read where the user picked it (imagePath).
 */
public class CustomTheme extends BaseThemeTask {
    private final String directoryPath;
    private final String imagePath;

    public CustomTheme(int id, String name, int colorMode, String directoryPath, String imagePath) {
        // Any colorMode other than 0 selects the dark custom style; 0 selects the light one.
        super(1, id, name, colorMode == 0 ? R.style.KeyboardTheme_Custom_Light : R.style.KeyboardTheme_Custom_Dark,
                21, colorMode);
        this.directoryPath = directoryPath;
        this.imagePath = imagePath;
    }

    /** The picture shown in the theme grid. */
    public String getPath() {
        File copied = new File(getFilePath());
        // The check runs on every call, so the grid switches to the copy as soon as it is written,
        // with no state to update.
        return copied.exists() ? copied.getAbsolutePath() : imagePath;
    }

    /** The photo as the user picked it. */
    public String getImagePath() {
        return imagePath;
    }

    /** Where the photo is copied to. */
    public String getFilePath() {
        return directoryPath + File.separator + "background.png";
    }

    public String getDirectoryPath() {
        return directoryPath;
    }
}
