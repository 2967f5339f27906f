package app.keyboard.controller;

import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;

import java.util.HashMap;

/**
 * Supplies the keyboards shown by {@link KeyboardSwitcher}.
 */
public final class KeyboardHost {

  static {
    new HashMap<>();
    // Runs once, when this class is first initialized, before any instance exists.
    KeyboardLayoutSet.clearCache();
    new HashMap<>();
  }

  public Keyboard getKeyboardById(int keyboardId) {
    throw null;
  }

  public int getCurrentKeyboardId() {
    throw null;
  }
}
