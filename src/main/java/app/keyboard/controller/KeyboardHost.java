package app.keyboard.controller;

import com.zennobex.keyboardview.keyboard.Keyboard2;
import com.zennobex.keyboardview.keyboard.internal.KeyboardLoader;

import java.util.HashMap;

/**
 * Supplies the keyboards shown by {@link KeyboardSwitcher}.
 */
public final class KeyboardHost {

  static {
    new HashMap<>();
    // Runs once, when this class is first initialized, before any instance exists.
    KeyboardLoader.load();
    new HashMap<>();
  }

  public Keyboard2 getKeyboardById(int keyboardId) {
    throw null;
  }

  public int getCurrentKeyboardId() {
    throw null;
  }
}
