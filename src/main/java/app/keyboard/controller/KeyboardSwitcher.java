/*
 * A single process-wide instance connects an input method service to its keyboard views and
 * answers the keyboard library's switcher and dispatcher callbacks. install() stores the service,
 * action listener and view host, builds a themed context and creates a fresh KeyboardState, which
 * receives every touch and gesture callback. setKeyboardContainer() inflates the layout holding
 * the main keyboard view, its frame and the emoji container. loadKeyboard() builds a KeyboardHost
 * for the editor, and the show methods pass numeric ids through switchKeyboard() to pick a
 * keyboard from that host and to set which views are visible. The expected order is install, then
 * setKeyboardContainer and loadKeyboard, then switching, because several methods read the views
 * and host without null checks.
 */
package app.keyboard.controller;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardId;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardMode;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcherInterface;
import com.zennobex.keyboardview.keyboard.KeyboardViewHost;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.keyboard.emoji.EmojiViewContainer;
import com.zennobex.keyboardview.keyboard.internal.KeyboardState;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBackgroundLayout;
import com.zennobex.keyboardview.keyboard.internal.KeyboardStrings;

import app.util.AppLog;
import app.keyboard.core.setup.KeyboardInitializer;
import app.keyboard.input.event.KeyboardEvent;

import app.callback.CancelableProgressListener;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Switches between the main keyboard view and the emoji view of the input method.
 */
public final class KeyboardSwitcher implements KeyboardSwitcherInterface, KeyboardState.Listener {
  private static final String TAG = "b";
  /**
   * Created eagerly and never replaced, so all state lives in the fields below and is overwritten
   * by each install().
   */
  private static final KeyboardSwitcher INSTANCE = new KeyboardSwitcher();

  private InputMethodService inputService;
  private KeyboardInputListener actionListener;
  private KeyboardViewHost keyboardViewHost;

  // Zengine-based keyboards hosting
  private KeyboardHost keyboardHost;
  private BaseThemeTask themeHolder;

  private MainKeyboardView keyboardView;
  private EmojiViewContainer emojiContainer;
  private View keyboardFrame;

  /**
   * Supplies the label text for the emoji view's return-to-letters key in showEmojiKeyboard().
   */
  private final KeyboardStrings keyboardStrings = new KeyboardStrings();
  /**
   * Overwritten in attach(). switchKeyboard() reads PreferenceUtils.getInstance() directly rather
   * than this field.
   */
  private PreferenceUtils settings = PreferenceUtils.getInstance();
  /**
   * Gives the class a dispatcher before install() runs; attach() replaces it.
   */
  private KeyboardState eventDispatcher = new KeyboardState(this); // Touch event dispatcher
  private Context context;

  private KeyboardSwitcher() {
  }
  
  /**
   * Installation procedure.
   *
   * @param inputService  The IME service.
   * @param actionListener  The listener of keyboard actions.
   * @param keyboardViewHost The host of the keyboard views.
   */
  public static void install(
    InputMethodService inputService,
    KeyboardInputListener actionListener,
    KeyboardViewHost keyboardViewHost) {
    // Each call replaces the service, listener, host and dispatcher held by the single instance.
    INSTANCE.attach(inputService, actionListener, keyboardViewHost);
  }

  /**
   * The theme must be fetched before the context is built, because the context wraps the service
   * with the theme's style. loadKeyboard() and setKeyboardContainer() both use that context, so
   * this must run before either.
   */
  private void attach(
    InputMethodService inputService,
    KeyboardInputListener actionListener,
    KeyboardViewHost keyboardViewHost) {

    this.inputService = inputService;
    this.actionListener = actionListener;
    this.keyboardViewHost = keyboardViewHost;

    this.settings = PreferenceUtils.getInstance();
    this.themeHolder = KeyboardThemeManager.getInstance().getCurrentTheme(inputService);
    this.context = new ContextThemeWrapper(inputService, themeHolder.getStyleResId());

    // A dispatcher fetched from getKeyboardState() before this call is no longer the one the
    // touch callbacks below feed.
    this.eventDispatcher = new KeyboardState(this);

    KeyboardInitializer.init(inputService);
  }

  @Override
  public KeyboardState getKeyboardState() {
    return eventDispatcher;
  }

  /**
   * Requires setKeyboardContainer() to have run. The main view and its frame always share one
   * visibility, while the emoji view is always hidden and its resources cleared.
   */
  private void updateVisibility(Settings prefs, KeyboardMode keyboardType) {
    int visibility = View.VISIBLE;
    if (shouldHideKeyboardViews(prefs, keyboardType)) {
      visibility = View.GONE;
    }
    keyboardView.setVisibility(visibility);
    keyboardFrame.setVisibility(visibility);

    emojiContainer.setVisibility(View.GONE);
    emojiContainer.clearResources();
  }

  /**
   * Requires both setKeyboardContainer() (for the views) and loadKeyboard() (for keyboardHost) to
   * have run. Visibility is set before the keyboard is swapped, so a HIDDEN type with the hide
   * preference on still gets the keyboard, only with its views gone.
   */
  private void switchKeyboard(int keyboardId, KeyboardMode keyboardType) {
    updateVisibility(PreferenceUtils.getInstance().getSettings(), keyboardType);

    keyboardView.getKeyboard();
    keyboardView.setKeyboard(keyboardHost.getKeyboardById(keyboardId));
  }

  @Override
  public boolean shouldHideKeyboardViews(Settings prefs, KeyboardMode keyboardType) {
    return prefs.hideAllowed && keyboardType == KeyboardMode.HIDDEN;
  }

  @Override
  public int translateX(int x) {
    return x;
  }

  @Override
  public int translateY(int y) {
    return y;
  }

  @Override
  public int getKeyboardLayoutSetId() {
    // Returns -1 until loadKeyboard() has built a host.
    return keyboardHost != null ? keyboardHost.getCurrentKeyboardId() : -1;
  }

  @Override
  public void reloadKeyboardIfNeeded() {
    // getCurrentKeyboard() requires setKeyboardContainer() to have run, since it reads
    // emojiContainer without a null check.
    if (getCurrentKeyboard() != null || isEmojiKeyboardShown()) {
      // Skipped when no keyboard is set on the visible view and the emoji view is not shown, which
      // is the case before any switch.
      eventDispatcher.refresh();
    }
  }

  @Override
  public KeyboardMode getCurrentKeyboardMode() {
    boolean isHidden = false;

    // Before loadKeyboard(), keyboardHost is null, so the result is HIDDEN unless the emoji view
    // is showing.
    isHidden = !isEmojiKeyboardShown() && (keyboardHost == null || keyboardView == null
      || !keyboardView.isShown());

    // Order matters: emoji wins over symbols-shifted. Id 6 is the id showSymbolsShiftedKeyboard() switches
    // to.
    if (isHidden) {
      return KeyboardMode.HIDDEN;
    } else if (isEmojiKeyboardShown()) {
      return KeyboardMode.EMOJI;
    } else if (isKeyboardOneOf(6)) {
      return KeyboardMode.SYMBOLS_SHIFTED;
    }
    return KeyboardMode.OTHER;
  }

  // Refreshes if keyboard is refreshable.
  @Override
  public void reloadCurrentKeyboard() {
    final Keyboard keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      return;
    }
    // Only reloadable modes fall back to the default keyboard, id 0. Any other mode is left as it
    // is.
    if (!KeyboardId.isReloadableMode(keyboard.mId.mode)) {
      return;
    }
    showDefaultKeyboard();
  }

  @Override
  public Context getThemedContext() {
    return context;
  }

  @Override
  public BaseThemeTask getKeyboardTheme() {
    return themeHolder;
  }

  @Override
  public void onRedraw(boolean isKeyboard) {
    // Redraws only while the current theme is animated; isKeyboard does not affect the outcome.
    if (KeyboardThemeManager.getInstance().isCurrentThemeAnimated() && keyboardView != null) {
      keyboardView.invalidate();
    }
  }

  @Override
  public boolean isEmojiSequence(CharSequence sequence) {
    return false;
  }

  @Override
  public int getKeyboardModeValue() {
    // This may be the emoji container's keyboard when that container is visible, not the main
    // view's.
    Keyboard keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      return 0;
    }
    // KeyboardMode 1 gives 1, types 3 and 4 give 3, type 2 gives 5. Any other type, or no keyboard, gives
    // 0.
    switch (keyboard.mId.mode) {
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
  public void setPinyinListener(ChineseInputLogic chineseInput) {
  }

  @Override
  public void setKeyboardSwitchListener(CancelableProgressListener progressListener) {
  }

  @Override
  public void onGestureEvent(KeyboardEvent event, int autoCaps, int recapitalizeMode) {
    // Like the touch callbacks below, this goes to whichever dispatcher the latest install()
    // created.
    eventDispatcher.onGestureEvent(event, autoCaps, recapitalizeMode);
  }

  @Override
  public void onTextInput(String text) {
    eventDispatcher.onTextInput(text);
  }

  @Override
  public void onStartInputView() {
  }

  @Override
  public void loadKeyboard(EditorInfo editorInfo, Settings prefs, int autoCaps, int recapitalizeMode) {
    // The editor's keyboards: its number or phone pad, else the language's letters and the symbols.
    keyboardHost = new KeyboardHost(context, editorInfo);
    // The dispatcher was built with this switcher as its listener. If it picks a keyboard through
    // that listener, switchKeyboard() reads keyboardHost, so the host is assigned first.
    eventDispatcher.onLoadKeyboard(autoCaps, recapitalizeMode);
  }

  @Override
  public void onEditorInfoChanged(EditorInfo info, boolean restarting) {
  }
  
  @Override
  public void setTouchableRegion(Region region) {
  }

  @Override
  public void onTouchUp(int autoCaps, int recapitalizeMode) {
    eventDispatcher.onTouchUp(autoCaps, recapitalizeMode);
  }

  @Override
  public void onTouchDown(int code, boolean isSinglePointer, int autoCaps, int recapitalizeMode) {
    eventDispatcher.onTouchDown(code, isSinglePointer, autoCaps, recapitalizeMode);
  }

  @Override
  public void onTouchMove(int autoCaps, int recapitalizeMode) {
    eventDispatcher.onTouchMove(autoCaps, recapitalizeMode);
  }

  @Override
  public void onMoveUp(int autoCaps, int recapitalizeMode) {
    eventDispatcher.onMoveUp(autoCaps, recapitalizeMode);
  }

  @Override
  public void onTouchCancel(int code, boolean withSliding, int autoCaps, int recapitalizeMode) {
    eventDispatcher.onTouchCancel(code, withSliding, autoCaps, recapitalizeMode);
  }

  @Override
  public void updateDeformableKey(String keys) {
    Keyboard keyboard = getCurrentKeyboard();
    // The default keyboard is shown again only when the update call reports true. A null keyboard
    // or a false result leaves the view untouched.
    if (keyboard != null && keyboard.updateKeyboardDeformableKeyAndDeformableMoreKey(keys)) {
      showDefaultKeyboard();
    }
  }

  @Override
  public void refreshKeyboardView() {

  }

  @Override
  public void setKeyboardContainer(
    ViewGroup appLayout, View appView, boolean useHardwareAcceleration) {
    // Releases the previous main view before it is replaced. Clearing appLayout leaves only the
    // newly inflated layout in it after addView() below.
    if (keyboardView != null) {
      keyboardView.release();
    }
    appLayout.removeAllViews();
    LayoutInflater layoutInflater = LayoutInflater.from(context);

    // Inflating with the themed context means the theme's styles apply. Passing a null parent
    // defers attachment until addView().
    View inputViewLayout = layoutInflater
        .inflate(R.layout.main_keyboard_container_zengine, null);

    KeyboardBackgroundLayout backgroundLayout = inputViewLayout
        .findViewById(R.id.keyboard_background_layout);

    keyboardFrame = inputViewLayout
        .findViewById(R.id.main_keyboard_frame);
    emojiContainer = inputViewLayout
        .findViewById(R.id.emoji_palettes_view);
    keyboardView = inputViewLayout
        .findViewById(R.id.keyboard_view);
    keyboardView.setHardwareAcceleratedDrawingEnabled(
        useHardwareAcceleration);
    // Both views take the listener stored by install(), so install() must come first or they
    // receive null.
    keyboardView.setKeyboardActionListener(actionListener);

    keyboardView.setPinyinKeyboardActionListener(null);
    emojiContainer.setHardwareAcceleratedDrawingEnabled(useHardwareAcceleration);
    emojiContainer.setKeyboardActionListener(actionListener);

    appLayout.addView(inputViewLayout);
  }

  @Override
  public void deallocateMemory() {
    // The null checks let this run before setKeyboardContainer().
    if (keyboardView != null) {
      // Input is cancelled before the view's memory is released.
      keyboardView.cancelInput();
      keyboardView.deallocateMemory();
    }
    if (emojiContainer != null) {
      emojiContainer.clearResources();
    }
  }

  @Override
  public void showAlphabetManualShiftedKeyboard() {
    switchKeyboard(1, KeyboardMode.OTHER);
  }

  @Override
  public void showAlphabetAutomaticShiftedKeyboard() {
    switchKeyboard(2, KeyboardMode.OTHER);
  }

  @Override
  public void showSpecialKeyboard() {
    switchKeyboard(30, KeyboardMode.OTHER);
  }

  @Override
  public void showAlphabetShiftLockedKeyboard() {
    switchKeyboard(3, KeyboardMode.OTHER);
  }

  @Override
  public void showAlphabetShiftLockShiftedKeyboard() {
    switchKeyboard(4, KeyboardMode.OTHER);
  }

  @Override
  public void showEmojiKeyboard() {
    AppLog.log("xthkb", "KeyboardPreviewSwitcher.onDisplayEmojiKeyboard()");
    // The main views give way to the emoji view, which takes mode 0's icons.
    final Keyboard alphaKeyboard = keyboardHost.getKeyboardById(0);
    keyboardFrame.setVisibility(View.GONE);
    keyboardView.setVisibility(View.GONE);
    // The label comes from keyboardStrings and the key look from the main view, so the main view
    // must exist even though it is being hidden.
    emojiContainer.applyKeyboard(keyboardStrings.getLabel("keylabel_to_alpha"),
      keyboardView.getKeyVisualAttribute(), alphaKeyboard.mIconsSet);
    emojiContainer.setVisibility(View.VISIBLE);
  }

  @Override
  public void showSymbolsShiftedKeyboard() {
    // Must stay 6 to match the check in getCurrentKeyboardMode().
    switchKeyboard(6, KeyboardMode.SYMBOLS_SHIFTED);
  }

  @Override
  public void showSymbolsKeyboard() {
    switchKeyboard(5, KeyboardMode.OTHER);
  }

  @Override
  public void setSuggestionsEnabled(boolean enabled) {
  }

  @Override
  public void onWindowVisibilityChanged(boolean visible) {
  }

  @Override
  public void onSetEnabled(boolean enabled) {
  }

  @Override
  public void dismissEmojiKeyboard() {

  }

  @Override
  public boolean isEmojiKeyboardShown() {
    return emojiContainer != null && emojiContainer.isShown();
  }

  @Override
  public void closeKeyboardPopups() {
    MainKeyboardView kv = getMainKeyboardView();
    if (kv != null) {
      kv.closePopups();
    }
  }

  @Override
  public MainKeyboardView getMainKeyboardView() {
    return keyboardView;
  }

  @Override
  public void cancelKeyboardInput() {
    MainKeyboardView kv = getMainKeyboardView();
    if (kv != null) {
      kv.cancelInput();
    }
  }

  @Override
  public boolean isFullscreenMode() {
    return false;
  }

  @Override
  public void cycleSymbolsKeyboard() {
    // Cycles 0 → 27 → 28 → 29 → 0. Any other mode, including 30 from showSpecialKeyboard(), goes
    // to 0. With no current keyboard, currentMode is 0, so the first call selects 27.
    int currentMode;
    int keyboardId = 0;
    Keyboard keyboard = getCurrentKeyboard();
    if (keyboard != null) {
      currentMode = keyboard.mId.mode;
    } else {
      currentMode = 0;
    }
    switch (currentMode) {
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
    switchKeyboard(keyboardId, KeyboardMode.OTHER);
  }
  
  @Override
  public boolean isKeyboardBusy() {
    MainKeyboardView keyboardView = getMainKeyboardView();
    return keyboardView != null && keyboardView.isBusy();
  }

  @Override
  public void showDefaultKeyboard() {
    // Id 0 is also where cycleSymbolsKeyboard() wraps to.
    switchKeyboard(0, KeyboardMode.OTHER);
  }

  @Override
  public void updateSettingsIfChanged() {

  }

  @Override
  public void onHideKeyboard() {
    MainKeyboardView kv = getMainKeyboardView();
    if (kv != null) {
      kv.closing();
    }
  }

  @Override
  public float getFloatingKeyboardLeft() {
    return 0;
  }

  @Override
  public void updateBackgroundLayout() {
  }

  @Override
  public void onResumeKeyboard() {
  }

  @Override
  public void updateKeyboardTheme(boolean forceShow) {

  }

  @Override
  public void onToggleKeyboard(KeyboardMode keyboardType) {
    KeyboardMode currentType = getCurrentKeyboardMode();
    Log.w(TAG, "onToggleKeyboard() : Current = " + currentType + " : Toggle = " + keyboardType);
    // Asking for the mode already showing returns to keyboard 0. For example, EMOJI while the
    // emoji view is up leads to switchKeyboard(0, OTHER), whose updateVisibility() hides the emoji
    // view and shows the main one.
    if (currentType == keyboardType) {
      this.showDefaultKeyboard();
    } else {
      // The host is told about the mode change only when switching to a different type, not when
      // toggling back to the default.
      keyboardViewHost.setKeyboardMode(true);

      if (keyboardType == KeyboardMode.EMOJI) {
        this.showEmojiKeyboard();

      } else {
        // Views are forced visible first, yet switchKeyboard() can hide them again when the type
        // is HIDDEN and the hide preference is on. keyboardType.elementId serves as the keyboard id.
        emojiContainer.clearResources();
        emojiContainer.setVisibility(View.GONE);
        keyboardFrame.setVisibility(View.VISIBLE);
        keyboardView.setVisibility(View.VISIBLE);
        this.switchKeyboard(keyboardType.elementId, keyboardType);
      }

    }
  }

  /**
   * Returns false while the main view is missing or not shown. An empty argument list also gives
   * false.
   */
  public boolean isKeyboardOneOf(int... modes) {
    if (keyboardView == null || !keyboardView.isShown()) {
      return false;
    }
    // Reads the main view's keyboard only, so an emoji keyboard is never matched here.
    int currentMode = keyboardView.getKeyboard().mId.mode;
    for (int mode : modes) {
      if (currentMode == mode) {
        return true;
      }
    }
    return false;
  }

  @Override
  public long getNativeProximityInfo() {
    // A result of 0 stands for no native proximity data, whether there is no keyboard or the
    // keyboard has no proximity info.
    Keyboard keyboard = getCurrentKeyboard();
    if (keyboard == null) {
      return 0;
    }
    ProximityInfo proximityInfo = keyboard.getProximityInfo();
    if (proximityInfo == null) {
      return 0;
    }
    return proximityInfo.getNativeProximityInfo();
  }

  @Override
  public void updateFloatingKeyboardMode() {
  }

  /**
   * Reads keyboardView without a null check when the emoji view is not shown, so
   * setKeyboardContainer() must have run.
   */
  public boolean isKeyboardAboveBottom() {
    if (isEmojiKeyboardShown()) {
      return false;
    }
    return keyboardView.isKeyboardAboveBottom();
  }

  @Override
  public Keyboard getCurrentKeyboard() {
    Keyboard current = null;
    // Tests only the container's own visibility flag, while isEmojiKeyboardShown() uses isShown(), which
    // also needs visible ancestors, so the two can disagree.
    if (emojiContainer.getVisibility() == View.VISIBLE) {
      current = emojiContainer.getKeyboard();
    } else if (keyboardView != null) {
      current = keyboardView.getKeyboard();
    }
    return current;
  }

  @Override
  public View getKeyboardViewAnchor() {
    // The emoji container serves as anchor only while isShown() is true for it. Otherwise the main
    // view is used, even when hidden, and getKeyboardRect() sizes from it.
    return isEmojiKeyboardShown() ? emojiContainer : keyboardView;
  }

  @Override
  public boolean isFloatingKeyboardMode() {
    return false;
  }

  @Override
  public Rect getKeyboardRect(int yOrig) {
    // Example: yOrig 800 and an active view 300 high give Rect(0, 500, width, 900). When the
    // keyboard is above the bottom, the top becomes 0, giving Rect(0, 0, width, 900).
    int top = yOrig - getKeyboardViewAnchor().getHeight();
    int bottom = yOrig + 100;
    if (isKeyboardAboveBottom()) {
      top = 0;
    }
    int width = getKeyboardViewAnchor().getWidth();

    return new Rect(0, top, width, bottom);
  }

}
