package app.keyboard.preview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import app.keyboard.AppServices;
import app.keyboard.common.prefs.Prefs;
import app.keyboard.input.event.KeyboardEvent;
import app.keyboard.resource.R;
import app.keyboard.resource.theme.BaseThemeTask;
import app.keyboard.settings.KeyboardSettings;
import app.keyboard.settings.locale.LocaleUtils;
import app.callback.CancelableProgressListener;

import com.zennobex.inputmethod.keyboard.ProximityInfo;
import com.zennobex.inputmethod.latin.utils.p;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;
import com.zennobex.keyboardview.keyboard.d_2;
import com.zennobex.keyboardview.keyboard.emoji.EmojiViewContainer;
import com.zennobex.keyboardview.keyboard.g_2;
import com.zennobex.keyboardview.keyboard.h_2;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBackgroundLayout;
import com.zennobex.keyboardview.keyboard.internal.i_2;
import com.zennobex.keyboardview.keyboard.internal.j_2;
import com.zennobex.keyboardview.keyboard.k_2;

/**
 * Singleton that hosts a keyboard preview inside a given ViewGroup, drawn with the theme passed to
 * showIn. Many interface methods here do nothing or return fixed values.
 */
final public class KeyboardPreviewSwitcher implements d_2, i_2.b {

    private static final KeyboardPreviewSwitcher INSTANCE = new KeyboardPreviewSwitcher();

    private static final String TAG = "KeyboardPreviewSwitcher";

    private Context context;
    private boolean initialized;
    private final j_2 keyboardLoader = new j_2();
    private h_2 keyboardActionListener;
    private KeyboardLayoutSet keyboard;
    private KeyboardSettings settings;
    private i_2 switcherController;
    private BaseThemeTask themeSettings;
    private Context themedContext;
    private View containerView;
    private KeyboardBackgroundLayout backgroundLayout;
    private View mainKeyboardFrame;
    private EmojiViewContainer emojiContainer;
    private MainKeyboardView keyboardView;
    private boolean sharedPrefValue;

    private KeyboardPreviewSwitcher() {
    }

    /**
     * The result is used as the keyboard height: the value from p.b, minus the vertical preview
     * margin on each side. Example: 600 minus 2 × 16 gives 568.
     */
    private int getPreviewWidth() {
        int height = p.b(themedContext, k_2.P().f());
        return height - 2 * themedContext.getResources().getDimensionPixelSize(R.dimen.theme_manage_preview_margin_vertical);
    }

    public static d_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the newly read value as a side effect. A second call returns false until the
     * preference flips again.
     */
    private boolean hasPreferenceChanged() {
        boolean hasChange = sharedPrefValue != (sharedPrefValue = com.zennobex.inputmethod.latin.z.a.b(PreferenceManager.getDefaultSharedPreferences(context)));
        return hasChange;
    }

    /**
     * Visibility is set before the new keyboard is attached. The first flag passed to kb.a is true
     * when there was no previous keyboard or when mId.a differs from the old one.
     */
    private void updateKeyboard(int mode, d_2.a type) {
        com.zennobex.inputmethod.latin.z.b settingsValues = com.zennobex.inputmethod.latin.z.a.c().a();
        updateVisibility(settingsValues, type);
        MainKeyboardView kb = keyboardView;
        g_2 oldKeyboard = kb.getKeyboard();
        g_2 newKeyboard = keyboard.getKeyboard(mode);
        kb.setKeyboard(newKeyboard);
        kb.a(settingsValues.j, settingsValues.F);
        kb.a(settingsValues.O, settingsValues.T, settingsValues.U, settingsValues.R, settingsValues.V, settingsValues.W,
                settingsValues.S);
        kb.a(settings.getKeyboardViewSettings());
        kb.a(oldKeyboard == null || !newKeyboard.mId.a.equals(oldKeyboard.mId.a),
                LocaleUtils.getSpacebarLanguageFormat(newKeyboard.mId.a), settings.hasMultipleEnabledSubtypes(true));
    }

    /**
     * Only the first context is kept; later calls are ignored.
     */
    public static void initialize(Context context) {
        INSTANCE.initializeInstance(context);
    }

    /**
     * Builds a new themed context and notifies KeyboardLayoutSet only on the first call, or when
     * the theme is not equal to the stored one. Returns whether anything changed.
     */
    private boolean setThemeIfChanged(Context context, BaseThemeTask baseThemeTask) {
        if (themedContext != null && baseThemeTask.equals(themeSettings)) {
            return false;
        }
        themeSettings = baseThemeTask;
        themedContext = new ContextThemeWrapper(context, baseThemeTask.getThemeResId());
        KeyboardLayoutSet.onKeyboardThemeChanged();
        return true;
    }

    private void initializeInstance(Context context) {
        if (this.context != null) {
            return;
        }
        this.context = context;
        TextInputListener textInputListener = new TextInputListener();
        new PreviewActionListener();
        this.keyboardActionListener = textInputListener;
        settings = KeyboardSettings.getInstance();
        switcherController = new i_2(this);
        initialized = true;
    }

    /**
     * Keyboard view and frame are hidden together when a(settingsValues, state) is true. The emoji
     * container is always hidden here.
     */
    private void updateVisibility(com.zennobex.inputmethod.latin.z.b settingsValues, d_2.a state) {
        int visibility = a(settingsValues, state) ? View.GONE : View.VISIBLE;
        keyboardView.setVisibility(visibility);
        mainKeyboardFrame.setVisibility(visibility);
        emojiContainer.setVisibility(View.GONE);
        emojiContainer.c();
    }

    /**
     * Returns 0 when there is no current keyboard or it has no proximity info.
     */
    @Override
    public long A() {
        g_2 currentKeyboard = u();
        if (currentKeyboard == null) {
            return 0L;
        }
        ProximityInfo proximityInfo = currentKeyboard.getProximityInfo();
        if (proximityInfo == null) {
            return 0L;
        }
        return proximityInfo.getNativeProximityInfo();
    }

    @Override
    public void B() {
    }

    @Override
    public void C() {
    }

    /**
     * Returns -1 until a(EditorInfo, ...) has built a layout set.
     */
    @Override
    public int D() {
        if (keyboard == null) {
            return -1;
        }
        return keyboard.getKeyboardWidth();
    }

    @Override
    public void E() {
        if (u() != null || o()) {
            switcherController.b();
        }
    }

    /**
     * HIDDEN when emoji is not shown and either no layout set exists or the keyboard view is
     * missing or not on screen. Otherwise emoji takes precedence over keyboard id 6. Every other
     * keyboard is reported as OTHER.
     */
    @Override
    public d_2.a F() {
        boolean hidden = false;
        if (!o()) {
            hidden = true;
            if (keyboard != null) {
                View view = keyboardView;
                if (view != null && view.isShown()) {
                    hidden = false;
                }
            }
        }
        if (hidden) {
            return d_2.a.HIDDEN;
        }
        if (o()) {
            return d_2.a.EMOJI;
        }
        if (isShowingKeyboardId(new int[]{6})) {
            return d_2.a.SYMBOLS_SHIFTED;
        }
        return d_2.a.OTHER;
    }

    @Override
    public void G() {
    }

    @Override
    public BaseThemeTask H() {
        return themeSettings;
    }

    @Override
    public void I() {
    }

    @Override
    public void J() {
    }

    @Override
    public void K() {
    }

    /**
     * When emoji is not shown, keyboardView must already be set.
     */
    public boolean isKeyboardShown() {
        return o() ? false : keyboardView.i();
    }

    @Override
    public int a(int value) {
        return value;
    }

    @Override
    public void a() {

    }

    @Override
    public void a(int first, int second) {
    }

    @Override
    public void a(int code, boolean isSinglePointer, int capsFlags, int recapitalizeMode) {
        switcherController.a(code, isSinglePointer, capsFlags, recapitalizeMode);
    }

    @Override
    public void a(Region region) {
    }

    /**
     * The old keyboard view gets f() before the group is cleared. The preference value is re-read
     * here, so a later i() reports only changes made after this point.
     */
    @Override
    public void a(ViewGroup group, View view, boolean hardwareAccelerated) {
        View themeView;
        FrameLayout suggestionStripContainer;
        View stripView;
        MainKeyboardView kb = keyboardView;
        if (kb != null) {
            kb.f();
        }
        group.removeAllViews();
        hasPreferenceChanged();
        // With a null root, the layout's own layout_* attributes are dropped. group.addView later
        // gives the view default parameters.
        themeView = LayoutInflater.from(themedContext).inflate(R.layout.main_keyboard_container_zengine, null);
        suggestionStripContainer = themeView.findViewById(R.id.main_keyboard_strip_container);
        stripView = suggestionStripContainer.findViewById(R.id.suggestion_strip_view_zegine);
        if (stripView != null) {
            suggestionStripContainer.removeView(stripView);
        }
        // The strip is re-inflated from h(), the themed context. It gets the original id back so
        // lookups by that id find the new view.
        stripView = View.inflate(h(), R.layout.suggestions_strip, null);
        stripView.setId(R.id.suggestion_strip_view_zegine);
        suggestionStripContainer.addView(stripView);
        containerView = themeView;
        backgroundLayout = themeView.findViewById(R.id.keyboard_background_layout);
        mainKeyboardFrame = themeView.findViewById(R.id.main_keyboard_frame);
        emojiContainer = themeView.findViewById(R.id.emoji_palettes_view);
        kb = themeView.findViewById(R.id.keyboard_view);
        keyboardView = kb;
        kb.setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
        keyboardView.setKeyboardActionListener(keyboardActionListener);
        keyboardView.setPinyinKeyboardActionListener(null);
        emojiContainer.setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);
        emojiContainer.setKeyboardActionListener(keyboardActionListener);
        group.addView(themeView);
    }

    /**
     * setThemeIfChanged must run first because inflation in a(ViewGroup, ...) uses themedContext.
     * initialize must have run so that this.context is set.
     */
    public void showIn(ViewGroup container, BaseThemeTask baseThemeTask) {
        setThemeIfChanged(this.context, baseThemeTask);
        a(container, null, initialized);
    }

    @Override
    public void a(EditorInfo editorInfo, com.zennobex.inputmethod.latin.z.b settingsValues, int capsFlags, int recapitalizeMode) {
        // The preview height from getPreviewWidth is used as the keyboard height. Split layout is
        // forced off and preview mode on.
        KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(themedContext, editorInfo);
        builder.setKeyboardHeight(getPreviewWidth());
        builder.setKeyboardOptions(settingsValues.P, settingsValues.Q);
        builder.setSubtype(settings.getCurrentSubtype());
        builder.setLanguageSwitchKeyEnabled(settingsValues.k);
        builder.setIsPreview(true);
        builder.setSplitLayoutEnabled(false);
        builder.setEmojiKeyEnabled(settingsValues.A);

        keyboard = builder.build();
        Context context = themedContext;
        // The built height is stored under "pref_zengine_keyboard_height".
        Prefs.putInt(context, "pref_zengine_keyboard_height", keyboard.getKeyboardHeight());
        EmojiViewContainer emojiViewContainer = emojiContainer;
        if (emojiViewContainer != null) {
            emojiViewContainer.d();
        }
        KeyboardBackgroundLayout backgroundLayout = this.backgroundLayout;
        if (backgroundLayout != null) {
            backgroundLayout.a();
        }
        // A KeyboardLayoutSetException from either call is only logged; keyboard already refers to
        // the new set.
        try {
            switcherController.b(capsFlags, recapitalizeMode);
            keyboardLoader.a(settings.getCurrentLanguage(), themedContext);
        } catch (KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w(TAG, "loading keyboard failed: " + e.keyboardId, e.getCause());
        }
    }

    @Override
    public void a(EditorInfo editorInfo, boolean restarting) {

    }

    @Override
    public void a(com.zennobex.inputmethod.latin.y.d.b chineseInputLogic) {
    }

    @Override
    public void a(d_2.a toggle) {
        d_2.a current = F();
        Log.w(TAG, "onToggleKeyboard() : Current = " + current + " : Toggle = " + toggle);
    }

    @Override
    public void a(CancelableProgressListener cancelableProgressListener) {
    }

    @Override
    public void a(KeyboardEvent event, int capsFlags, int recapitalizeMode) {
        switcherController.a(event, capsFlags, recapitalizeMode);
    }

    @Override
    public void a(String s) {
    }

    @Override
    public void a(boolean b) {
    }

    @Override
    public boolean a(com.zennobex.inputmethod.latin.z.b settingsValues, d_2.a state) {
        return settingsValues.e_4 && state == d_2.a.HIDDEN;
    }

    @Override
    public boolean a(CharSequence charSequence) {
        return false;
    }

    /**
     * Returns false when the view is missing or not shown, or has no keyboard, or when ids is
     * empty. Otherwise it matches mId.g against each id.
     */
    public boolean isShowingKeyboardId(int... ids) {
        if (keyboardView == null || !keyboardView.isShown()) {
            return false;
        }
        g_2 kb = keyboardView.getKeyboard();
        if (kb == null) {
            return false;
        }
        int keyboardType = kb.mId.g;
        for (int id : ids) {
            if (keyboardType == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps mId.g as follows: 1 gives 1, 2 gives 5, 3 or 4 gives 3, and anything else (or no
     * keyboard) gives 0.
     */
    @Override
    public int b() {
        g_2 currentKeyboard = u();
        if (currentKeyboard == null) {
            return 0;
        }
        int type = currentKeyboard.mId.g;
        if (type != 1) {
            if (type != 2) {
                if (type != 3 && type != 4) {
                    return 0;
                }
                return 3;
            }
            return 5;
        }
        return 1;
    }

    /**
     * Spans the full width of k(). top is bottom minus the view height, or 0 while the keyboard is
     * shown; bottom is extended by 100. Example: bottom 800, height 300 gives (0, 500, w, 900).
     */
    @Override
    public Rect b(int bottom) {
        int top = bottom - k().getHeight();
        if (isKeyboardShown()) {
            top = 0;
        }
        int width = k().getWidth() + 0;
        return new Rect(0, top, width, bottom + 100);
    }

    @Override
    public void b(int capsFlags, int recapitalizeMode) {
        switcherController.c(capsFlags, recapitalizeMode);
    }

    @Override
    public void b(int code, boolean withSliding, int capsFlags, int recapitalizeMode) {
        switcherController.b(code, withSliding, capsFlags, recapitalizeMode);
    }

    @Override
    public void b(String charSequence) {
    }

    @Override
    public void b(boolean b) {
    }

    @Override
    public int c(int value) {
        return value;
    }

    @Override
    public void c() {
    }

    @Override
    public void c(int capsFlags, int recapitalizeMode) {
        switcherController.a(capsFlags, recapitalizeMode);
    }

    @Override
    public void c(boolean oldTheme) {
        // Returns early until a theme is set and a(ViewGroup, ...) has inflated the container. A
        // background id of -777 also skips applying.
        if (themedContext == null || themeSettings == null || containerView == null) {
            return;
        }
        int themeId = themeSettings.getBackgroundResId();
        if (themeId == -777) {
            return;
        }

        int themeType = themeSettings.getColorMode();

        // Nothing to apply when the theme's mode already matches the requested one
        if ((!oldTheme || themeType != 1) && (oldTheme || themeType != 0)) {
            // The background goes on the container's parent, so nothing happens while the
            // container is detached.
            ViewGroup vg = (ViewGroup)containerView.getParent();
            if (vg == null) {
                return;
            }
            AppServices.getThemeManager().applyBackground(vg, themeId);
        }
    }

    @Override
    public void d() {
        MainKeyboardView view = keyboardView;
        if (view != null) {
            view.j();
        }
    }

    @Override
    public void d(boolean b) {
    }

    @Override
    public i_2 e() {
        return switcherController;
    }

    /**
     * Applies the theme's default background to the container's parent, whatever oldTheme is.
     * Requires the container to be attached.
     */
    @Override
    public void e(boolean oldTheme) {
        if (themedContext == null || themeSettings == null || containerView == null)
            return;

        ViewGroup vg = (ViewGroup)containerView.getParent();
        if (vg == null) {
            return;
        }

        AppServices.getThemeManager().applyBackground(vg, themeSettings.getDefaultBackgroundResId());
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public void g() {
        MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.d();
            this.keyboardView.deallocateMemory();
        }
        EmojiViewContainer emojiViewContainer = emojiContainer;
        if (emojiViewContainer != null) {
            emojiViewContainer.c();
        }
    }

    @Override
    public Context h() {
        return themedContext;
    }

    /**
     * The keyboard cache is cleared only when the stored preference value flipped since the last
     * read.
     */
    @Override
    public void i() {
        if (hasPreferenceChanged()) {
            KeyboardLayoutSet.clearKeyboardCache();
        }
    }

    @Override
    public boolean isFullscreenMode() {
        return false;
    }

    @Override
    public void j() {

    }

    /**
     * Returns the emoji container while it is shown, else the keyboard view, which may be null.
     */
    @Override
    public View k() {
        View mainKeyboardView;
        View currentEmojiContainerView = emojiContainer;
        if (o()) {
            mainKeyboardView = currentEmojiContainerView;
        } else {
            mainKeyboardView = keyboardView;
        }
        return mainKeyboardView;
    }

    @Override
    public void l() {
    }

    @Override
    public void m() {
    }

    @Override
    public void n() {
        EmojiViewContainer emojiViewContainer = emojiContainer;
        if (emojiViewContainer != null && !emojiViewContainer.b()) {
            emojiContainer.a();
        }
    }

    @Override
    public boolean o() {
        EmojiViewContainer emojiViewContainer = emojiContainer;
        return emojiViewContainer != null && emojiViewContainer.isShown();
    }

    @Override
    public void p() {
    }

    @Override
    public void q() {
    }

    @Override
    public boolean r() {
        MainKeyboardView view = t();
        return view != null && view.g();
    }

    /**
     * Always shows mode 0 with state OTHER.
     */
    @Override
    public void s() {
        updateKeyboard(0, d_2.a.OTHER);
    }

    @Override
    public MainKeyboardView t() {
        return keyboardView;
    }

    /**
     * Dereferences emojiContainer without a check, so a(ViewGroup, ...) must have run first. This
     * uses getVisibility, unlike o(), which uses isShown.
     */
    @Override
    public g_2 u() {
        g_2 result;
        if (emojiContainer.getVisibility() == View.VISIBLE) {
            result = emojiContainer.getKeyboard();
        } else if (keyboardView == null) {
            result = null;
        } else {
            result = keyboardView.getKeyboard();
        }
        return result;
    }

    @Override
    public void v() {
    }

    @Override
    public void w() {
    }

    @Override
    public void x() {
    }

    @Override
    public float y() {
        return 0.0f;
    }

    @Override
    public void z() {
    }
}
