package app.keyboard.preview;

import android.text.TextUtils;

import app.keyboard.input.event.KeyboardEvent;

import com.zennobex.inputmethod.latin.common.InputPointers;
import com.zennobex.inputmethod.latin.utils.StringUtils;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;

/**
 * Forwards input to KeyboardSwitcher.getInstance() only while it is a KeyboardPreviewSwitcher. Under any other switcher,
 * each callback returns without effect.
 */
public class TextInputListener implements KeyboardInputListener {

    private String recentText = "";

    // -1 is kept only when the current keyboard allows it, otherwise it becomes -13
    private int resolveCode(int candidate) {
        if (-1 == candidate) {
            Keyboard kb = KeyboardSwitcher.getInstance().getCurrentKeyboard();
            // -13 is also used when there is no current keyboard.
            if (kb == null || !kb.mId.isAlphabetKeyboard()) {
                candidate = -13;
            }
        }
        return candidate;
    }

    /**
     * Codes of 0 or below move into the second argument, the key code, and the code point becomes
     * -1. Example: -5 becomes (-1, -5), while 97 becomes (97, 0).
     */
    private KeyboardEvent createKeyEvent(int code, int x, int y, boolean isKeyRepeat) {
        int keyCode = 0;
        if (code <= 0) {
            keyCode = code;
            code = -1;
        }
        return KeyboardEvent.createSoftwareKeypressEvent(code, keyCode, x, y, isKeyRepeat);
    }

    private void dispatchEvent(KeyboardEvent event) {
        // Recent text is recorded before the switcher check, so it grows even under another
        // switcher.
        appendRecentText(event);
        if (isForeignSwitcher()) {
            return;
        }
        // Uses the same fixed flags, 0x00001000 and 1, as the press and release paths.
        KeyboardSwitcher.getInstance().onGestureEvent(event, 0x00001000, 1);
    }

    private boolean isForeignSwitcher() {
        return !(KeyboardSwitcher.getInstance() instanceof KeyboardPreviewSwitcher);
    }

    // Keeps only the last three characters typed
    private void appendRecentText(KeyboardEvent event) {
        String typed = StringUtils.newSingleCodePointString(event.codePoint);
        if (!TextUtils.isEmpty(typed)) {
            recentText += typed;
            // Length counts UTF-16 units. Example: "ab" + "cd" gives "abcd", which is trimmed to
            // "bcd".
            if (recentText.length() > 3) {
                recentText = recentText.substring(recentText.length() - 3);
            }
        }
    }

    private void commitEvent(KeyboardEvent event) {
        if (isForeignSwitcher()) {
            return;
        }
        // reloadCurrentKeyboard() is skipped for key code -17; the recent text is passed either way.
        if (event.keyCode != -17) {
            KeyboardSwitcher.getInstance().reloadCurrentKeyboard();
        }
        KeyboardSwitcher.getInstance().onTextInput(recentText);
    }

    @Override
    public void onCancelBatchInput() {
        isForeignSwitcher();
    }

    @Override
    public void onCancelInput() {
        isForeignSwitcher();
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        if (isForeignSwitcher()) {
            return;
        }
        MainKeyboardView keyboardView = KeyboardSwitcher.getInstance().getMainKeyboardView();
        if (keyboardView == null) {
            return;
        }
        // Coordinates are converted through the view's getKeyX and getKeyY before the event is built. The
        // event is then dispatched before it is committed.
        int keyX = keyboardView.getKeyX(x);
        int keyY = keyboardView.getKeyY(y);
        KeyboardEvent event = createKeyEvent(resolveCode(primaryCode), keyX, keyY, isKeyRepeat);
        dispatchEvent(event);
        commitEvent(event);
    }

    @Override
    public boolean onCustomRequest(int requestCode) {
        return false;
    }

    @Override
    public void onEndBatchInput(InputPointers batchPointers) {
        isForeignSwitcher();
    }

    @Override
    public void onFinishSlidingInput() {
        isForeignSwitcher();
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        if (isForeignSwitcher()) {
            return;
        }
        KeyboardSwitcher.getInstance().onTouchDown(primaryCode, isSinglePointer, 0x00001000, 1);
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        if (isForeignSwitcher()) {
            return;
        }
        KeyboardSwitcher.getInstance().onTouchCancel(primaryCode, withSliding, 0x00001000, 1);
    }

    @Override
    public void onStartBatchInput() {
        isForeignSwitcher();
    }

    @Override
    public void onTextInput(String text) {
        if (isForeignSwitcher()) {
            return;
        }
        KeyboardSwitcher.getInstance().onGestureEvent(KeyboardEvent.createSoftwareTextEvent(text, KeyCodes.CODE_OUTPUT_TEXT), 0x00001000, 1);
    }

    @Override
    public void onUpdateBatchInput(InputPointers batchPointers) {
        isForeignSwitcher();
    }
}
