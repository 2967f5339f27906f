/*
 * Wraps the service's current input connection. Every edit fetches it first and does nothing when
 * it is null, and every read falls back to an empty string, 0 or {-1, -1}. Because the connection
 * is fetched on every call, it follows whatever the service's getCurrentInputConnection returns at
 * that moment. Word detection, grapheme-aware backward delete and batched replacement are built on
 * these calls.
 */
package com.android.inputmethod.latin;

import android.icu.text.BreakIterator;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

/**
 * The keyboard's way to the editor: its InputConnection, and the edits the keyboard makes through
 * it. Without a connected editor every edit does nothing and every read is empty.
 */
public final class InputHelper {
    /** The longest emoji sequence deleted whole, in chars. */
    private static final int MAX_EMOJI_LENGTH = 32;
    /**
     * The owning service; the connection is looked up through it on each call rather than kept.
     */
    private final InputMethodService service;

    InputHelper(InputMethodService service) {
        this.service = service;
    }

    /** null while no editor is connected. */
    public InputConnection getInputConnection() {
        return service.getCurrentInputConnection();
    }

    CharSequence getTextBeforeCursor(int length) {
        InputConnection ic = getInputConnection();
        // Flags 0 asks for plain text without styling. A null answer from the editor becomes an
        // empty string.
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(length, 0);
        return text == null ? "" : text;
    }

    /** The letters right before the cursor: the word being typed, "" after a space or a sign. */
    String getWordBeforeCursor() {
        // Looks back at most 48 characters, so a longer word gives only its last letters. Example:
        // "hello wor" yields "wor", and "hi, " yields "".
        CharSequence text = getTextBeforeCursor(48);
        int start = text.length();
        while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
            start--;
        }
        return text.subSequence(start, text.length()).toString();
    }

    public void commitText(CharSequence text) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    /**
     * Deletes the selection, or else the emoji sequence before the cursor (the longest tail the
     * emoji panel knows as one emoji), or else the character (one grapheme cluster).
     */
    void deleteBackward() {
        InputConnection ic = getInputConnection();
        if (ic == null) {
            return;
        }
        if (!TextUtils.isEmpty(ic.getSelectedText(0))) {
            // Committing empty text over the selection removes it in one step.
            ic.commitText("", 1);
        } else {
            String text = getTextBeforeCursor(MAX_EMOJI_LENGTH).toString();
            BreakIterator characters = BreakIterator.getCharacterInstance();
            characters.setText(text);
            // start is the start of the last grapheme cluster. preceding returns DONE (-1) on
            // empty text, which is clamped to 0, so nothing is deleted.
            int start = Math.max(characters.preceding(text.length()), 0);
            // Scans from the left for the longest tail the emoji panel recognises, skipping starts
            // on a low surrogate so a surrogate pair is never split. The first hit is the longest,
            // and it can only widen the deletion beyond the last cluster.
            for (int i = 0; i < start; i++) {
                if (!Character.isLowSurrogate(text.charAt(i))
                        && KeyboardSwitcher.getInstance().isEmojiSequence(text.substring(i))) {
                    start = i;
                    break;
                }
            }
            // Deletes from start to the end of the text read. Example: 32 chars read, a last
            // cluster starting at 30 and no emoji match removes 2 chars.
            ic.deleteSurroundingText(text.length() - start, 0);
        }
    }

    /** Replaces the length characters before the cursor with the text, in one edit. */
    void replaceTextBeforeCursor(int length, CharSequence text) {
        InputConnection ic = getInputConnection();
        if (ic == null) {
            return;
        }
        // The batch makes the delete and the commit reach the editor as one change.
        ic.beginBatchEdit();
        ic.deleteSurroundingText(length, 0);
        ic.commitText(text, 1);
        ic.endBatchEdit();
    }

    void performEditorAction(int action) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.performEditorAction(action);
        }
    }

    void finishComposingText() {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** The editor's caps mode at the cursor for the input type; 0 without an editor. */
    int getCursorCapsMode(int inputType) {
        InputConnection ic = getInputConnection();
        return ic == null ? 0 : ic.getCursorCapsMode(inputType);
    }

    /** The editor's selection {start, end} (equal for a caret); {-1, -1} without an editor. */
    public int[] getSelection() {
        InputConnection ic = getInputConnection();
        ExtractedText text = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        // Extracted offsets are relative to the extracted text, so startOffset is added to get
        // editor positions. Example: startOffset 100 and selection 3..5 give {103, 105}.
        return text == null ? new int[]{-1, -1}
                : new int[]{text.startOffset + text.selectionStart, text.startOffset + text.selectionEnd};
    }

    public void setSelection(int start, int end) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.setSelection(start, end);
        }
    }

    /** Presses and releases the key in the editor (arrows, delete). */
    public void sendDownUpKeyEvent(int keyCode) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            // These key events carry no meta state; down and up are sent back to back.
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    /** The text is about to be deleted by a key: the word being typed ends. */
    public void onTextDeleted(String text) {
        // Finishing composition commits any composing span as it is.
        finishComposingText();
    }

    /** The text is about to be pasted: the word being typed ends. */
    public void onTextPasted(String text) {
        finishComposingText();
    }
}
