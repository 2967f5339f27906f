/*
 * Supplies one source's themes as a list, read through getTasks; the base loadTasks yields none,
 * so a source lists themes only when a subclass overrides loadTasks.
 */
package com.zennobex.keyboardview.theme;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the themes of one source (downloads, external apps) for KeyboardThemeManager.
 */
public abstract class BaseTaskManager<T extends BaseThemeTask> {

    public ArrayList<T> getTasks(Context context) {
        return loadTasks(context);
    }

    public ArrayList<T> loadTasks(Context context) {
        // A fresh list on each call, so callers may add to it without affecting later calls.
        return new ArrayList<>();
    }
}
