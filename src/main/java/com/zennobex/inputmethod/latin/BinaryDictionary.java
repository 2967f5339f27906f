/*
 * Keeps only the path: the offset, length, edit-distance, locale and updatable arguments are
 * accepted and ignored. Validity is checked against the file system anew on each call.
 */
package com.zennobex.inputmethod.latin;

import java.io.File;
import java.util.Locale;

/**
 * A binary dictionary at a path. The native engine does not load here, so the dictionary is valid
 * when its path is a readable, non-empty file, or a folder (an unzipped download) holding one.
 */
public final class BinaryDictionary {

    private final File file;

    public BinaryDictionary(String path, long offset, long length, boolean useFullEditDistance, Locale locale, boolean isUpdatable) {
        file = path == null ? null : new File(path);
    }

    public boolean isValidDictionary() {
        if (file == null) {
            return false;
        }
        // For a folder, any one qualifying entry is enough, and subfolders are not searched.
        // listFiles gives null when the folder cannot be listed, which counts as invalid.
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.canRead() && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
