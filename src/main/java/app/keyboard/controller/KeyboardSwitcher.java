package app.keyboard.controller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.inputmethod.latin.logic.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.KeyboardPrefs;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.Keyboard2;
import com.zennobex.keyboardview.keyboard.KeyboardId;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardViewHost;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.keyboard.emoji.EmojiViewContainer;
import com.zennobex.keyboardview.keyboard.internal.InputDispatcher;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBackgroundLayout;
import com.zennobex.keyboardview.keyboard.internal.KeyboardLayoutState;

import app.keyboard.util.log.AppLog;
import app.keyboard.core.setup.KeyboardInitializer;
import app.keyboard.core.gesture.GestureEvent;
import app.keyboard.settings.Settings;

import app.callback.CancelableProgressListener;
import app.keyboard.resource.theme.KeyboardThemeManager;
import app.keyboard.resource.theme.ThemeHolderType;

/**
 * Switches between the main keyboard view and the emoji view of the input method.
 */
public final class KeyboardSwitcher implements Keyboard, InputDispatcher.Callback {
  private static final String TAG = "b";
  /**
   * The only instance; the constructor is private, so install() rewires this object rather than
   * creating another.
   */
  private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

  private InputMethodService inputService;
  private KeyboardInputListener actionListener;
  private KeyboardViewHost keyboardState;

  // Zengine-based keyboards hosting
  private KeyboardHost keyboardHost;
  private ThemeHolderType themeHolder;

  private MainKeyboardView keyboardView;
  private EmojiViewContainer emojiContainer;
  private View keyboardFrame;

  private final KeyboardLayoutState layoutState = new KeyboardLayoutState();
  private Settings settings = Settings.getInstance();
  private InputDispatcher eventDispatcher = new InputDispatcher(this); // Touch event dispatcher
  private Context context;

  private KeyboardSwitcher() {
  }
  
  /**
   * Installation procedure.
   *
   * @param inputService  The IME service.
   * @param actionListener  The listener of keyboard actions.
   * @param keyboardState The holder of keyboard state.
   */
  public static void install(
    InputMethodService inputService,
    KeyboardInputListener actionListener,
    KeyboardViewHost keyboardState) {
    // Each call replaces the service, listener, state and dispatcher held by the single instance.
    INSTANCE.attach(inputService, actionListener, keyboardState);
  }

  private void attach(
    InputMethodService inputService,
    KeyboardInputListener actionListener,
    KeyboardViewHost keyboardState) {

    this.inputService = inputService;
    this.actionListener = actionListener;
    this.keyboardState = keyboardState;

    this.settings = Settings.getInstance();

    // A dispatcher fetched from getInputDispatcher() before this call is no longer the one the
    // touch callbacks below feed.
    this.eventDispatcher = new InputDispatcher(this);

    KeyboardInitializer.init(inputService);
  }

  @Override
  public InputDispatcher getInputDispatcher() {
    return eventDispatcher;
  }

  /**
   * Requires createKeyboardView() to have run. The main view and its frame always share one
   * visibility, while the emoji view is always hidden and its resources cleared.
   */
  private void updateVisibility(KeyboardPrefs prefs, Type keyboardType) {
    int visibility = View.VISIBLE;
    if (shouldHide(prefs, keyboardType)) {
      visibility = View.GONE;
    }
    keyboardView.setVisibility(visibility);
    keyboardFrame.setVisibility(visibility);

    emojiContainer.setVisibility(View.GONE);
    emojiContainer.clearResources();
  }

  private void switchKeyboard(int keyboardId, Type keyboardType) {
    updateVisibility(PreferenceUtils.getInstance().getKeyboardPrefs(), keyboardType);

    keyboardView.getKeyboard();
    keyboardHost.getKeyboardById(keyboardId);
  }

  @Override
  public boolean shouldHide(KeyboardPrefs prefs, Type keyboardType) {
    // Hides only when the preference is on and the type is HIDDEN together.
    return prefs.hideKeyboard && keyboardType == Type.HIDDEN;
  }

  @Override
  public int adjustKeyboardCode(int code) {
    return code;
  }

  @Override
  public int translateKeyCode(int code) {
    return code;
  }

  @Override
  public int getHostKeyboardId() {
    // -1 when no host is set.
    return keyboardHost != null ? keyboardHost.getCurrentKeyboardId() : -1;
  }

  @Override
  public void refreshKeyboard() {
    // getCurrentKeyboard() requires createKeyboardView() to have run, since it reads
    // emojiContainer without a null check.
    if (getCurrentKeyboard() != null || isEmojiShowing()) {
      eventDispatcher.refresh();
    }
  }

  @Override
  public Type currentKeyboardType() {
    boolean IsShown = false;

    // HIDDEN only when the emoji view is not showing and the host, the view or its on-screen state
    // is missing.
    IsShown = !isEmojiShowing() && (keyboardHost == null || keyboardView == null
      || !keyboardView.isShown());

    // Order matters: emoji wins over symbols-shifted. Id 6 is the id showSymbolsShifted() switches
    // to.
    if (IsShown) {
      return Type.HIDDEN;
    } else if (isEmojiShowing()) {
      return Type.EMOJI;
    } else if (isKeyboardOneOf(6)) {
      return Type.SYMBOLS_SHIFTED;
    }
    return Type.OTHER;
  }

  // Refreshes if keyboard is refreshable.
  @Override
  public void handleKeyboardUpdate() {
    final Keyboard2 keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      return;
    }
    // Only refreshable keyboard types are reset, which switches back to id 0.
    if (!KeyboardId.isRefreshable(keyboard.mId.type)) {
      return;
    }
    resetKeyboard();
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public ThemeHolderType getThemeHolder() {
    return themeHolder;
  }

  @Override
  public void onRedraw(boolean isKeyboard) {
    // Redraws only while theming is enabled; isKeyboard does not affect the outcome.
    if (KeyboardThemeManager.getInstance().isEnabled() && keyboardView != null) {
      keyboardView.invalidate();
    }
  }

  @Override
  public boolean onBackspaceCheck(CharSequence title) {
    return false;
  }

  @Override
  public int getKeyboardIdType() {
    Keyboard2 keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      return 0;
    }
    // Type 1 gives 1, types 3 and 4 give 3, type 2 gives 5. Any other type, or no keyboard, gives
    // 0.
    switch (keyboard.mId.type) {
      case 1:
        return 1;
      case 3:
      case 4:
        return 3;
      case 2:
        return 5;
    }
    return 0;
  }

  @Override
  public void onSuggestionUpdate(ChineseInputLogic chineseInput) {
  }

  @Override
  public void onDictionaryUpdate(CancelableProgressListener progressListener) {
  }

  @Override
  public void onGestureEvent(GestureEvent gestureEvent, int action, int field) {
    eventDispatcher.dispatchGesture(gestureEvent, action, field);
  }

  @Override
  public void onTextCommit(String text) {
    eventDispatcher.dispatchTextCommit(text);
  }

  @Override
  public void onStartInput() {
  }

  @Override
  public void onStartInputView(EditorInfo editorInfo, KeyboardPrefs prefs, int selEnd, int restarting) {
  }

  @Override
  public void onFinishInputView(EditorInfo info, boolean onHardKeyboard) {
  }
  
  @Override
  public void onComputeInsets(Region region) {
  }

  @Override
  public void onTouchDown(int x, int y) {
    eventDispatcher.dispatchTouchDown(x, y);
  }

  @Override
  public void onTouchMove(int x, boolean hasDistinctMultiTouch, int x1, int y) {
    eventDispatcher.dispatchTouchMove(x, hasDistinctMultiTouch, x1, y);
  }

  @Override
  public void onTouchUp(int x, int y) {
    eventDispatcher.dispatchTouchUp(x, y);
  }

  @Override
  public void onTouchPosition(int x, int y) {
    eventDispatcher.dispatchTouchPosition(x, y);
  }

  @Override
  public void onTouchCancel(int x, boolean hasDistinctMultiTouch, int x1, int pos2) {
    eventDispatcher.dispatchTouchCancel(x, hasDistinctMultiTouch, x1, pos2);
  }

  @Override
  public void onDeformableKey(String keys) {
    Keyboard2 keyboard = getCurrentKeyboard();
    // Resets only when the update reports a change.
    if (keyboard != null && keyboard.updateKeyboardDeformableKeyAndDeformableMoreKey(keys)) {
      resetKeyboard();
    }
  }

  @Override
  public void onPostDraw() {

  }

  @Override
  public void createKeyboardView(
    ViewGroup appLayout, View appView, boolean useHardwareAcceleration) {
    // Releasing the old view and clearing the layout keeps repeated calls from stacking views.
    if (keyboardView != null) {
      keyboardView.release();
    }
    appLayout.removeAllViews();
    LayoutInflater layoutInflater = LayoutInflater.from(context);

    // Inflated without a parent, so the root's XML layout attributes are not applied; addView
    // below uses the container's default layout params.
    View inputViewLayout = layoutInflater
        .inflate(app.keyboard.resource.layout.main_keyboard_container_zengine, null);

    KeyboardBackgroundLayout backgroundLayout = (KeyboardBackgroundLayout) inputViewLayout
        .findViewById(app.keyboard.resource.id.keyboard_background_layout);

    keyboardFrame = inputViewLayout
        .findViewById(app.keyboard.resource.id.main_keyboard_frame);
    emojiContainer = (EmojiViewContainer) inputViewLayout
        .findViewById(app.keyboard.resource.id.emoji_palettes_view);
    keyboardView = (MainKeyboardView) inputViewLayout
        .findViewById(app.keyboard.resource.id.keyboard_view);
    keyboardView.setHardwareAcceleratedDrawingEnabled(
        useHardwareAcceleration);
    keyboardView.setKeyboardActionListener(actionListener);

    keyboardView.setPinyinKeyboardActionListener(null);
    emojiContainer.setHardwareAcceleratedDrawingEnabled(useHardwareAcceleration);
    emojiContainer.setKeyboardActionListener(actionListener);

    appLayout.addView(inputViewLayout);
  }

  @Override
  public void releaseKeyboard() {
    // The null checks let this run before createKeyboardView().
    if (keyboardView != null) {
      keyboardView.cancelInput();
      keyboardView.deallocateMemory();
    }
    if (emojiContainer != null) {
      emojiContainer.clearResources();
    }
  }

  @Override
  public void showNumberKeyboard() {
    switchKeyboard(1, Type.OTHER);
  }

  @Override
  public void showPhoneKeyboard() {
    switchKeyboard(2, Type.OTHER);
  }

  @Override
  public void showTabletKeyboard() {
    switchKeyboard(30, Type.OTHER);
  }

  @Override
  public void showSymbolsKeyboard() {
    switchKeyboard(3, Type.OTHER);
  }

  @Override
  public void showMoreSymbols() {
    switchKeyboard(4, Type.OTHER);
  }

  @Override
  public void showEmojiKeyboard() {
    AppLog.log("xthkb", "KeyboardPreviewSwitcher.onDisplayEmojiKeyboard()");
    // Unlike the other show methods, this skips switchKeyboard(), so view visibility is left as it
    // was.
    keyboardHost.getKeyboardById(0);
  }

  @Override
  public void showSymbolsShifted() {
    // Must stay 6 to match the check in currentKeyboardType().
    switchKeyboard(6, Type.SYMBOLS_SHIFTED);
  }

  @Override
  public void showSymbolsExtra() {
    switchKeyboard(5, Type.OTHER);
  }

  @Override
  public void onSetShift(boolean shift) {
  }

  @Override
  public void onSetCaps(boolean caps) {
  }

  @Override
  public void onSetEnabled(boolean enabled) {
  }

  @Override
  public void onNoop() {

  }

  @Override
  public boolean isEmojiShowing() {
    return emojiContainer != null && emojiContainer.isShown();
  }

  @Override
  public void onClosePopup() {
    MainKeyboardView kv = getKeyboardView();
    if (kv != null) {
      kv.dismissPopup();
    }
  }

  @Override
  public MainKeyboardView getKeyboardView() {
    return keyboardView;
  }

  @Override
  public void onCloseKeyboard() {
    MainKeyboardView kv = getKeyboardView();
    if (kv != null) {
      kv.cancelAll();
    }
  }

  @Override
  public boolean isFullscreenMode() {
    return false;
  }

  @Override
  public void toggleSymbolPage() {
    // Cycles 0 → 27 → 28 → 29 → 0. Any other type, or no keyboard, goes to 0; for example, from
    // type 3 the next page is 0.
    int keyId;
    int keyboardId = 0;
    Keyboard2 k = getCurrentKeyboard();
    if (k != null) {
      keyId = k.mId.type;
    } else {
      keyId = 0;
    }
    switch (keyId) {
      case 0:
        keyboardId = 27;
        break;
      case 27:
        keyboardId = 28;
        break;
      case 28:
        keyboardId = 29;
        break;
      default:
        keyboardId = 0;
    }
    switchKeyboard(keyboardId, Type.OTHER);
  }
  
  @Override
  public boolean isMainViewVisible() {
    MainKeyboardView keyboardView = getKeyboardView();
    return keyboardView != null && keyboardView.isShowing();
  }

  @Override
  public void resetKeyboard() {
    // Id 0 is also where toggleSymbolPage() wraps to.
    switchKeyboard(0, Type.OTHER);
  }

  @Override
  public void onUpdateState() {

  }

  @Override
  public void onHideKeyboard() {
    MainKeyboardView kv = getKeyboardView();
    if (kv != null) {
      kv.closeKeyboard();
    }
  }

  @Override
  public float getKeyHeightScale() {
    return 0;
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onShowHide(boolean forceShow) {

  }

  @Override
  public void onToggleKeyboard(Type keyboardType) {
    Type backupType = currentKeyboardType();
    Log.w(TAG, "onToggleKeyboard() : Current = " + backupType + " : Toggle = " + keyboardType);
    // Toggling to the type already shown returns to id 0.
    if (backupType == keyboardType) {
      this.resetKeyboard();
    } else {
      keyboardState.setKeyboardMode(true);

      if (keyboardType == Type.EMOJI) {
        this.showEmojiKeyboard();

      } else {
        // Views are forced visible first, yet switchKeyboard() can hide them again when the type
        // is HIDDEN and the hide preference is on. keyboardType.code serves as the keyboard id.
        emojiContainer.clearResources();
        emojiContainer.setVisibility(View.GONE);
        keyboardFrame.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.VISIBLE);
        this.switchKeyboard(keyboardType.code, keyboardType);
      }

    }
  }

  /**
   * True when the shown keyboard's type equals any argument. With no arguments, or no shown view,
   * returns false.
   */
  public boolean isKeyboardOneOf(int... excludeds) {
    if (keyboardView == null || !keyboardView.isShown()) {
      return false;
    }
    int curId = keyboardView.getKeyboard().mId.type;
    for (int e : excludeds) {
      if (curId == e) {
        return true;
      }
    }
    return false;
  }

  @Override
  public long getProximityInfoHandle() {
    Keyboard2 keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      // 0 means no native handle: either no keyboard or no proximity info.
      return 0;
    }
    ProximityInfo proximityInfo = keyboard.getProximityInfo();
    if (proximityInfo == null) {
      return 0;
    }
    return proximityInfo.getNativeProximityInfo();
  }

  @Override
  public void onNotifyHardKeyboard() {
  }

  /**
   * Requires keyboardView whenever the emoji view is not showing.
   */
  public boolean isKeyboardAboveBottom() {
    if (isEmojiShowing()) {
      return false;
    }
    return keyboardView.isAtBottom();
  }

  @Override
  public Keyboard2 getCurrentKeyboard() {
    Keyboard2 current = null;
    // Tests only the container's own visibility flag, while isEmojiShowing() uses isShown(), which
    // also needs visible ancestors, so the two can disagree.
    if (emojiContainer.getVisibility() == View.VISIBLE) {
      current = emojiContainer.getKeyboard();
    } else if (keyboardView != null) {
      current = keyboardView.getKeyboard();
    }
    return current;
  }

  @Override
  public View getActiveView() {
    boolean isEmojiShowing = isEmojiShowing();
    return isEmojiShowing ? emojiContainer : keyboardView;
  }

  @Override
  public boolean isBusy() {
    return false;
  }

  @Override
  public Rect getKeyboardRect(int yOrig) {
    Rect r;
    // Example: yOrig 800 and an active view 300 high give Rect(0, 500, w, 900). When the keyboard
    // is above the bottom, the top becomes 0, giving Rect(0, 0, w, 900).
    int y = yOrig - getActiveView().getHeight();
    int y2 = yOrig + 100;
    if (isKeyboardAboveBottom()) {
      y = 0;
    }
    int w = getActiveView().getWidth();

    r = new Rect(0, y, w, y2);
    return r;
  }

}
