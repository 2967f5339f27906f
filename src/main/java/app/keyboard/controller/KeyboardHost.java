package app.keyboard.controller;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;

/**
 * Supplies the keyboards shown by {@link KeyboardSwitcher}.
 */
public final class KeyboardHost {

  static {
    // Runs once, when this class is first initialized, before any instance exists.
    KeyboardLayoutSet.clearCache();
  }

  private final KeyboardLayoutSet layoutSet;

  /** The keyboards of the editor, as wide as the screen. */
  public KeyboardHost(Context context, EditorInfo editorInfo) {
    KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, editorInfo);
    builder.setKeyboardSize(KeyboardHeightUtils.getKeyboardWidth(context, false), 0);
    layoutSet = builder.build();
  }

  /** The keyboard of a mode (KeyboardId): 0 to 4 the letters or the editor's pad, 5 and up the symbols. */
  public Keyboard getKeyboardById(int keyboardId) {
    return layoutSet.getKeyboard(keyboardId);
  }

  /** The layout's resource id. */
  public int getCurrentKeyboardId() {
    return layoutSet.getId();
  }
}
