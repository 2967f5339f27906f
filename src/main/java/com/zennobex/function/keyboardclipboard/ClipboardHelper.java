/*
 * Reads the system clipboard's text through the application context, so callers need no context of
 * their own. One eagerly made instance serves every caller, and each call reads the clipboard
 * afresh with nothing cached.
 */
package com.zennobex.function.keyboardclipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.android.inputmethod.LEDKeyboardApplication;

/**
 * The system clipboard's text, as the keyboard's panels read it.
 */
public final class ClipboardHelper {
    private static final ClipboardHelper INSTANCE = new ClipboardHelper();

    private ClipboardHelper() {
    }

    public static ClipboardHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the clipboard holds text to paste. */
    public boolean hasText() {
        return !getText().isEmpty();
    }

    /** The text of the clipboard's first item, "" when it holds none. */
    public String getText() {
        Context context = LEDKeyboardApplication.getInstance();
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // coerceToText turns an item that is not plain text, such as a URI, into text where it
        // can; a missing clip or one with no items gives null instead.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
