/*
 * Runs the input method service and links the framework callbacks to the keyboard switcher, the
 * suggestion strip, the dictionary facilitator and tracing. onPressKey gives sound, vibration and
 * a touch-down. onCodeInput and onTextInput then change the text through InputHelper, inform the
 * switcher and recompute suggestions. getCurrentInputConnection is overridden so that, while a
 * keyboard-owned field is set, every InputHelper edit goes to that field instead of the app's
 * editor. The host editor info is kept aside so it can be restored afterwards. A static instance
 * exposes the running service to other code.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodSubtype;

import com.zennobex.function.langdetect.LangDetector;
import com.zennobex.function.languagesetting.langswitch.SubtypeSwitchPanel;
import com.zennobex.inputmethod.latin.DictionaryFacilitator;
import com.zennobex.inputmethod.latin.compose.ComposedData;
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.inputmethod.latin.utils.InputTypeUtils;
import com.zennobex.inputmethod.latin.utils.StringUtils;
import com.zennobex.keyboardtrace.KeyboardTrace;
import com.zennobex.keyboardtrace.PerformanceTracer;
import com.zennobex.keyboardtrace.trace.TraceSuggestedWords;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardMode;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcherInterface;
import com.zennobex.keyboardview.keyboard.KeyboardViewHost;
import com.zennobex.keyboardview.keyboard.composing.ComposingTextBase;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;
import com.zennobex.keyboardview.suggestions.SuggestionStripView;
import com.zennobex.ui.VtImeEditText;

import app.dictionary.DictionaryListener;
import app.dictionary.DictionaryManager;
import app.download.KeySoundRepository;
import app.ime.language.LanguageManager;
import app.ime.language.LocaleCharsetResolver;
import app.ime.language.subtype.SubtypeUtil;
import app.keyboard.input.event.KeyboardEvent;
import app.sound.SoundPlayer;
import keyboard.strip.StripController;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The keyboard service: shows the keyboard in a focused field, types the keys' codes into it with
 * key sound and vibration, offers word suggestions, and follows the current language.
 */
public class LatinIME extends InputMethodService implements KeyboardInputListener, KeyboardViewHost,
        SuggestionStripView.Listener, DictionaryListener {
    /** KeySoundRepository's built-in sound, played as the platform's key click. */
    private static final String DEFAULT_SOUND = "sound00";
    /**
     * Field flags that ask for capitalisation. When none of them is set, getAutoCaps skips asking
     * the editor.
     */
    private static final int CAPS_FLAGS = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    private static LatinIME instance;

    /**
     * Built with this service, so its edits go through the overridden getCurrentInputConnection
     * below.
     */
    private final InputHelper inputHelper = new InputHelper(this);
    private final DictionaryFacilitator dictionaryFacilitator = new DictionaryFacilitator();
    /**
     * Locales the facilitator was last reset for; null forces a reset on the next suggestion
     * update.
     */
    private List<String> dictionaryLocales;
    private SoundPlayer soundPlayer;
    /**
     * Path of the custom sound now loaded, or null while the default click is used. loadKeySound
     * compares against it to skip reloading.
     */
    private String soundPath;
    private View inputView;
    private SuggestionStripView suggestionStrip;
    private EditorInfo editorInfo;
    /**
     * The word before the cursor and the suggestions from the last updateSuggestions.
     * pickSuggestion uses them to replace the right span.
     */
    private String typedWord = "";
    private List<String> suggestions = Collections.emptyList();
    private final UrlHandler urlHandler = new UrlHandler(this);
    private VtImeEditText internalEditor;
    /**
     * Non-null only between setInternalEditor and clearInternalEditor.
     */
    private InputConnection internalConnection;
    /**
     * The app editor's info, saved when the first internal field takes over and restored by
     * clearInternalEditor.
     */
    private EditorInfo hostEditorInfo;

    private final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The player is told to re-check whether sound is enabled whenever the system ringer
            // mode changes.
            soundPlayer.refreshSoundEnabled();
        }
    };

    /** The running keyboard service, null while none runs. */
    public static LatinIME getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // The cold-start timer begins before super.onCreate and ends in onWindowShown, so it
        // covers creation up to the first visible window.
        PerformanceTracer.beginColdStart();
        super.onCreate();
        instance = this;
        // The switcher is initialised first because the later steps, reloadSettings included, call
        // KeyboardSwitcher.getInstance().
        KeyboardSwitcher.init(this, this, this);
        KeyboardSwitcher.getInstance().setPinyinListener(new ChineseInputLogic(inputHelper));
        // soundPlayer must exist before reloadSettings, which updates it, and before the ringer
        // receiver, which uses it.
        soundPlayer = new SoundPlayer(this);
        reloadSettings();
        registerReceiver(ringerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        DictionaryManager.getInstance().setListener(this);
        LangDetector.Companion.getInstance().setDictionaryFacilitator(dictionaryFacilitator);
    }

    @Override
    public View onCreateInputView() {
        inputView = getLayoutInflater().inflate(R.layout.input_view, null);
        KeyboardSwitcher.getInstance().setKeyboardContainer(inputView.findViewById(R.id.keyboard_container),
                inputView.findViewById(R.id.floating_keyboard), true);
        return inputView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Hot-start timing runs from here until onWindowShown.
        PerformanceTracer.beginHotStart();
        KeyboardTrace.onStartInput();
        editorInfo = info;
        // Settings and key sound are refreshed on every input start, so changes made in the app
        // apply the next time the keyboard shows.
        reloadSettings();
        loadKeySound();
        KeyboardSwitcherInterface switcher = KeyboardSwitcher.getInstance();
        // The switcher is updated in order: theme, then editor info, then the layout loaded with
        // the current caps mode.
        switcher.updateKeyboardTheme(false);
        switcher.onEditorInfoChanged(info, restarting);
        switcher.loadKeyboard(info, PreferenceUtils.getInstance().getSettings(), getAutoCaps(), -1);
        switcher.setSuggestionsEnabled(isSuggestionEnabled());
        updateSuggestions();
        StripController.getInstance().onStartInputView(inputView, restarting);
        // Language detection starts with the charset resolved from the current subtype's layout
        // name.
        LangDetector.Companion.getInstance().triggerLangDetect(LocaleCharsetResolver.getInstance().getCharset(
                SubtypeUtil.getLayoutName(LanguageManager.getInstance().getCurrentSubtype())));
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        PerformanceTracer.endColdStart();
        PerformanceTracer.endHotStart();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // a key held meanwhile types nothing, a held delete stops
        KeyboardSwitcher.getInstance().cancelKeyboardInput();
        KeyboardSwitcher.getInstance().onHideKeyboard();
        KeyboardSwitcher.getInstance().closeKeyboardPopups();
        KeyboardTrace.onFinishInput();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        // Held keys are cancelled when the window hides as well as when input finishes.
        KeyboardSwitcher.getInstance().cancelKeyboardInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Selection changes can arrive before the input view exists. Once it does, the caps state
        // is recomputed for the new cursor, for example after the caret moves to the start of a
        // sentence.
        if (inputView != null) {
            KeyboardSwitcher.getInstance().onTouchMove(getAutoCaps(), -1);
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        super.onCurrentInputMethodSubtypeChanged(subtype);
        LanguageManager.getInstance().setSubtype(subtype);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Never fullscreen, even in landscape, so the app's field stays visible above the
        // keyboard.
        return false;
    }

    /** Docked, the app sees the window down to the keyboard's top; floating, the whole window. */
    @Override
    public void onComputeInsets(Insets outInsets) {
        if (inputView == null) {
            super.onComputeInsets(outInsets);
            return;
        }
        KeyboardSwitcherInterface switcher = KeyboardSwitcher.getInstance();
        // Height of the whole window that holds the keyboard view, used as the bottom reference
        // for the insets.
        int height = inputView.getRootView().getHeight();
        if (switcher.isFloatingKeyboardMode()) {
            // Floating: content and visible insets at the full height leave the app the whole
            // window, and only the switcher's region takes touches.
            outInsets.contentTopInsets = outInsets.visibleTopInsets = height;
            switcher.setTouchableRegion(outInsets.touchableRegion);
        } else {
            // Docked: the top of the keyboard rectangle marks where the app's content ends, and
            // only that rectangle takes touches. Example: height 2000 and a rectangle from 1200
            // give insets of 1200.
            Rect rect = switcher.getKeyboardRect(height);
            outInsets.contentTopInsets = outInsets.visibleTopInsets = rect.top;
            outInsets.touchableRegion.set(rect);
        }
        // Without REGION mode the touchableRegion set above would be ignored.
        outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
    }

    @Override
    public void onDestroy() {
        KeyboardSwitcher.getInstance().deallocateMemory();
        unregisterReceiver(ringerModeReceiver);
        app.ime.language.KeyboardState.setLoadedLocale(null);
        // Cleared before super.onDestroy, so getInstance returns null once the service is gone.
        instance = null;
        super.onDestroy();
    }

    /** The locale of the main dictionary in use, sent to the language detector's server. */
    public static String getCurrentDictionaryLanguage() {
        List<String> locales = LanguageManager.getInstance().getCurrentLocales();
        // Empty string when no locales are current; otherwise the first one.
        return locales.isEmpty() ? "" : locales.get(0);
    }

    /** Takes the settings again and hands them to the key sound and the keyboard. */
    public void reloadSettings() {
        // Settings are loaded first and then passed to the sound player. The switcher applies them
        // only if they changed, then redraws.
        PreferenceUtils.getInstance().loadSettings(this);
        soundPlayer.updateSettings(PreferenceUtils.getInstance().getSettings());
        KeyboardSwitcher.getInstance().updateSettingsIfChanged();
        KeyboardSwitcher.getInstance().refreshKeyboardView();
    }

    public InputHelper getInputHelper() {
        return inputHelper;
    }

    /** Shows the list of the added languages (or groups) in the keyboard's place to switch to one. */
    public void showLanguageSwitcher() {
        StripController.getInstance().replace(SubtypeSwitchPanel.class);
    }

    /** Loads the key sound chosen in the app when it changed; the default sound is the key click. */
    private void loadKeySound() {
        KeySoundRepository repository = KeySoundRepository.getInstance();
        String id = repository.getSelectedSoundId(this);
        // A custom path is used only when a non-default sound is selected and its id is among the
        // saved ids. Otherwise the path is null, which means the default click.
        String path = DEFAULT_SOUND.equals(id) || !Arrays.asList(repository.getSavedSoundIds()).contains(id) ? null
                : repository.getSoundItem(id).getFilePath();
        boolean unchanged = path == null ? soundPath == null : path.equals(soundPath);
        // Nothing changes when the path is the same, or when a chosen file is missing, so the
        // previous sound keeps playing.
        if (unchanged || path != null && !new File(path).exists()) {
            return;
        }
        if (path == null) {
            soundPlayer.unloadSound();
        } else {
            soundPlayer.loadSound(path);
        }
        // Recorded only after a load or unload, so a missing file is tried again at the next input
        // start.
        soundPath = path;
    }

    /** The editor's caps mode at the cursor, 0 for fields that capitalize nothing. */
    private int getAutoCaps() {
        int type = inputType();
        // Example: a field with CAP_SENTENCES after "Hi. " gets the editor's caps mode, while a
        // field without any caps flag always gets 0.
        return (type & CAPS_FLAGS) == 0 ? 0 : inputHelper.getCursorCapsMode(type);
    }

    /** The field's input type, 0 without a field. */
    private int inputType() {
        return editorInfo == null ? 0 : editorInfo.inputType;
    }

    /** A password field, its text hidden or visible. */
    private boolean isPasswordField() {
        int type = inputType();
        // Hidden and visible password types both count, so neither gets suggestions or language
        // learning.
        return InputTypeUtils.isPasswordInputType(type) || InputTypeUtils.isVisiblePasswordInputType(type);
    }

    private void commit(String text) {
        inputHelper.commitText(text);
        // Every committed text is also reported to tracing.
        KeyboardTrace.onTextAppended(text);
    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        soundPlayer.playSound(primaryCode);
        // Vibration lasts 20 ms. API 26 and later use a one-shot effect at default amplitude;
        // older releases use the duration-only call.
        if (PreferenceUtils.getInstance().getSettings().vibrateOn) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(20);
            }
        }
        // Caps mode is sampled at press time so the shift state matches the cursor position.
        KeyboardSwitcher.getInstance().onTouchDown(primaryCode, isSinglePointer, getAutoCaps(), -1);
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {
        KeyboardTrace.onKeyUp();
        KeyboardSwitcher.getInstance().onTouchCancel(primaryCode, withSliding, getAutoCaps(), -1);
    }

    /**
     * Types the key's code: delete (-5), enter (10: the field's action, or a new line), or the
     * character; the emoji key (-11) opens the emoji panel, its letters key (-14) goes back to the
     * letters; function keys (shift, the page keys) acted on their press.
     */
    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        PerformanceTracer.beginKeyInput();
        // The editor action comes from the action bits of imeOptions, or NONE when there is no
        // editor.
        int action = editorInfo == null ? EditorInfo.IME_ACTION_NONE : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (primaryCode == -11) {
            PerformanceTracer.beginEmojiEnter();
            KeyboardSwitcher.getInstance().dismissEmojiKeyboard();
            KeyboardSwitcher.getInstance().onToggleKeyboard(KeyboardMode.EMOJI);
        } else if (primaryCode == -14) {
            PerformanceTracer.beginMainEnter();
            KeyboardSwitcher.getInstance().onToggleKeyboard(KeyboardMode.OTHER);
        } else if (primaryCode == -5) {
            inputHelper.deleteBackward();
        } else if (primaryCode == '\n' && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED
                && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            // Enter runs the action only when the field sets an action other than NONE or
            // UNSPECIFIED and does not set NO_ENTER_ACTION. Otherwise code 10 falls through and
            // types a new line.
            inputHelper.performEditorAction(action);
        } else if (primaryCode > 0) {
            // a sign after a word ends it
            String word = Character.isLetter(primaryCode) ? "" : inputHelper.getWordBeforeCursor();
            // A letter keeps the word open. Any other positive code, such as "." after "hello",
            // reports "hello" as finished and, outside password fields, passes it to language
            // detection.
            if (!word.isEmpty()) {
                KeyboardTrace.onFinishComposing(word);
                if (!isPasswordField()) {
                    LangDetector.Companion.getInstance().triggerLangSave(word);
                }
            }
            // The code point becomes a string, so a supplementary character is committed as a
            // surrogate pair.
            commit(StringUtils.newSingleCodePointString(primaryCode));
        }
        KeyboardSwitcherInterface switcher = KeyboardSwitcher.getInstance();
        // A positive code is sent as the character with key code 0. A negative function code is
        // sent as the key code with character -1.
        switcher.onGestureEvent(KeyboardEvent.createSoftwareKeypressEvent(primaryCode > 0 ? primaryCode : -1,
                primaryCode > 0 ? 0 : primaryCode, x, y, isKeyRepeat), getAutoCaps(), -1);
        // The up to three characters before the cursor are passed on after every key.
        switcher.onTextInput(inputHelper.getTextBeforeCursor(3).toString());
        updateSuggestions();
        PerformanceTracer.endKeyInput();
    }

    @Override
    public void onTextInput(String text) {
        commit(text);
        KeyboardSwitcher.getInstance().onGestureEvent(KeyboardEvent.createSoftwareTextEvent(text, KeyCodes.CODE_OUTPUT_TEXT), getAutoCaps(), -1);
        KeyboardSwitcher.getInstance().onTextInput(inputHelper.getTextBeforeCursor(3).toString());
        updateSuggestions();
    }

    @Override
    public void onFinishSlidingInput() {
        KeyboardSwitcher.getInstance().onTouchUp(getAutoCaps(), -1);
    }

    /**
     * Offers completions of the word before the cursor, or the next word after a space, from the
     * dictionaries of the current languages (loaded again when the languages change, and offered
     * again once loaded).
     */
    private void updateSuggestions() {
        if (suggestionStrip == null) {
            return;
        }
        // Rebuilt on every call, so suggestions always match the text now at the cursor. Fields
        // with suggestions disabled get an empty strip.
        typedWord = inputHelper.getWordBeforeCursor();
        suggestions = Collections.emptyList();
        if (isSuggestionEnabled()) {
            List<String> locales = LanguageManager.getInstance().getCurrentLocales();
            // Locale lists compare by content. A change resets the facilitator, which calls
            // updateSuggestions again once loading completes.
            if (!locales.equals(dictionaryLocales)) {
                dictionaryLocales = locales;
                dictionaryFacilitator.reset(this, locales, this::updateSuggestions);
            }
            // Up to 3 suggestions, from the typed word and the last 256 characters as context.
            suggestions = dictionaryFacilitator.getSuggestions(new ComposedData(false, typedWord),
                    inputHelper.getTextBeforeCursor(256), 3);
        }
        suggestionStrip.setSuggestions(suggestions);
    }

    /** Puts the picked word, and a space, in place of the word being typed. */
    @Override
    public void pickSuggestion(int index) {
        // An index at or past the list size is ignored.
        if (index >= suggestions.size()) {
            return;
        }
        String word = suggestions.get(index);
        List<TraceSuggestedWords.SuggestedWordInfo> infos = new ArrayList<>();
        for (String suggestion : suggestions) {
            // 8 a next word, 2 a completion of the typed word, 1 a correction of it
            infos.add(new TraceSuggestedWords.SuggestedWordInfo(suggestion,
                    typedWord.isEmpty() ? 8 : suggestion.startsWith(typedWord) ? 2 : 1));
        }
        KeyboardTrace.onSuggestionPicked(new TraceSuggestedWords(typedWord, infos), index);
        // Replaces exactly the typed word's length. Example: typing "hel" and picking "hello"
        // deletes 3 chars and commits "hello ". With no typed word, the picked next word is simply
        // appended.
        inputHelper.replaceTextBeforeCursor(typedWord.length(), word + " ");
        KeyboardTrace.onTextAppended(word + " ");
        KeyboardSwitcher.getInstance().onGestureEvent(KeyboardEvent.createSoftwareTextEvent(word, KeyCodes.CODE_OUTPUT_TEXT), getAutoCaps(), -1);
        updateSuggestions();
    }

    @Override
    public void onDictionariesChanged() {
        // Forgetting the locales makes this update reset the facilitator, so it loads the changed
        // dictionaries.
        dictionaryLocales = null;
        updateSuggestions();
    }

    /** A dictionary download failed: the dictionaries in use stay. */
    @Override
    public void onDictionaryDownloadFailed(int errorCode) {
    }

    @Override
    public void setSuggestionStripVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the strip's space in the layout.
        suggestionStrip.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** The keyboard toggles (to or from the emoji keyboard): the panels and pages close. */
    @Override
    public void setKeyboardMode(boolean keyboardMode) {
        if (keyboardMode) {
            StripController.getInstance().closeAll();
        }
    }

    /** Suggestions for text fields other than passwords and fields that want none. */
    @Override
    public boolean isSuggestionEnabled() {
        int type = inputType();
        return PreferenceUtils.getInstance().getSettings().showSuggestions
                && (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && !isPasswordField()
                && (type & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
    }

    private View inflate(int layout) {
        // Inflated with the switcher's themed context, so the views take the current keyboard
        // theme.
        return LayoutInflater.from(KeyboardSwitcher.getInstance().getThemedContext()).inflate(layout, null);
    }

    @Override
    public SuggestStripView getSuggestStripView() {
        return (SuggestStripView) inflate(R.layout.chinese_default_suggest_strip);
    }

    @Override
    public ComposingTextBase getComposingTextBase() {
        return (ComposingTextBase) inflate(R.layout.customized_chinese_composing_view);
    }

    /** A new strip in the current theme for each keyboard view built. */
    @Override
    public SuggestionStripView getSuggestionStripView() {
        // The field is replaced each time, so updateSuggestions and setSuggestionStripVisible act
        // on the newest strip.
        suggestionStrip = (SuggestionStripView) inflate(R.layout.suggestions_strip);
        suggestionStrip.setListener(this);
        return suggestionStrip;
    }

    /** The strip is built in the keyboard's theme (getSuggestionStripView), so it needs no more. */
    @Override
    public void setSuggestionView(View keyboardContainer) {
    }

    @Override
    public void onUpdateKeyboard() {
        // Any composing span is committed when the keyboard is updated or hidden.
        inputHelper.finishComposingText();
    }

    @Override
    public void onKeyboardHidden() {
        inputHelper.finishComposingText();
    }

    /** The back key closes the page over the keyboard that takes it, before the keyboard hides. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only if an open panel handles it. Otherwise the service handles the key
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && StripController.getInstance().onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public UrlHandler getUrlHandler() {
        return urlHandler;
    }

    /**
     * The keys type into the keyboard's own field (a page's search field) until it is cleared; the
     * keyboard shows as that field asks (its action key runs the field's action).
     */
    public void setInternalEditor(VtImeEditText field) {
        if (internalEditor == null) {
            // Only the first of nested internal fields saves the host info, so switching between
            // internal fields still restores the app's editor.
            hostEditorInfo = editorInfo;
        }
        EditorInfo info = new EditorInfo();
        // The field fills the new EditorInfo while it creates its connection, and that info
        // decides the keyboard layout.
        internalConnection = field.onCreateInputConnection(info);
        internalEditor = field;
        loadKeyboardFor(info);
    }

    /** Back to the app's editor, when this field is the one the keys type into. */
    public void clearInternalEditor(VtImeEditText field) {
        // A clear from a field that is no longer active is ignored, so it cannot undo a newer
        // field.
        if (field == internalEditor) {
            internalEditor = null;
            internalConnection = null;
            loadKeyboardFor(hostEditorInfo);
        }
    }

    private void loadKeyboardFor(EditorInfo info) {
        // editorInfo now describes the active field, so caps, suggestions and the enter action
        // follow that field.
        editorInfo = info;
        KeyboardSwitcher.getInstance().loadKeyboard(info, PreferenceUtils.getInstance().getSettings(), getAutoCaps(), -1);
        updateSuggestions();
    }

    /** The keyboard's own field while one is active, else the app's editor. */
    @Override
    public InputConnection getCurrentInputConnection() {
        return internalConnection != null ? internalConnection : super.getCurrentInputConnection();
    }

    /** The app's editor, also while the keys type into the keyboard's own field. */
    public InputConnection getHostInputConnection() {
        return super.getCurrentInputConnection();
    }

    public EditorInfo getHostEditorInfo() {
        // While an internal field is active, editorInfo belongs to that field, so the saved host
        // info is returned instead.
        return internalEditor == null ? editorInfo : hostEditorInfo;
    }
}
