/*
 * Builds the keyboard menu panel shown from the strip: it inflates the menu layout, styles each
 * row through KeyboardThemeManager, and wires rows as click targets and switches as toggles seeded
 * from stored preferences. Flipping a switch writes its preference, reports some values through
 * KeyboardTrace, and reloads LatinIME settings; two toggles also resume the keyboard so the change
 * shows at once. Row clicks either move to other panels through StripController, launch
 * MainActivity with an action string, or open the system input method picker.
 * KeyboardMenuScrollView feeds scroll offsets back so isScrolled can answer, and onOpen and onHide
 * move the strip's highlighted item between the menu and keyboard entries. onInflate must run
 * before any handler, since it looks up every view and attaches the listeners.
 */
package com.zennobex.function.keyboardmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.main.MainActivity;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.keyboardtrace.KeyboardTrace;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

import app.ime.common.util.Prefs;
import app.util.ScreenUtils;
import app.keyboard.selector.SelectorPanel;
import keyboard.strip.StripController;
import keyboard.strip.panel.KeyboardPanel;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

public class KeyboardMenuPanel extends KeyboardPanel implements View.OnClickListener, NestedScrollView.OnScrollChangeListener, CompoundButton.OnCheckedChangeListener {
   private Switch autoCorrectionSwitch;
   private ImageButton closeButton;
   private View contentView;
   private View languageItem;
   private View selectorItem;
   /**
    * True while the menu is scrolled away from the top; starts false and is changed only by
    * onScrollChange.
    */
   private boolean scrolled = false;
   private KeyboardMenuScrollView scrollView;
   private Switch slideInputSwitch;
   private View themeItem;
   private View settingsItem;
   private ImageButton accountButton;
   private View restoreItem;
   private View backupItem;
   private View adjustSizeItem;
   private Switch showSuggestionsSwitch;
   private View switchKeyboardItem;
   private Switch vibrateSwitch;
   private Switch soundSwitch;
   private Switch showNumberRowSwitch;

   @Override
   protected View createView(LayoutInflater inflater) {
      // Inflated with no parent, so the returned view is detached and its root layout params are
      // not resolved against a parent here.
      return inflater.inflate(R.layout.keyboard_menu, null);
   }

   @Override
   public boolean isInteractive() {
      return false;
   }

   @Override
   public boolean isScrolled() {
      // Reflects the last scroll event only: false until the user scrolls, and false again once
      // the view is back at the top.
      return this.scrolled;
   }

   @Override
   protected boolean keepsStripOpen(Context context) {
      // The same tablet check decides in onInflate whether the scroll view height is forced, so
      // tablets both keep the strip open and keep the layout's own height.
      return ScreenUtils.isTablet(context);
   }

   @Override
   public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // Each case writes the new value under its preference key first; where a trace event
      // follows, the value is read back through the same reader that seeded the switch, so the
      // traced value is what that reader returns rather than the raw isChecked.
      switch(button.getId()) {
      case R.id.keyboard_menu_content_item_auto_correction_switch:
         Prefs.putBoolean(this.getContext(), "pref_key_auto_correction", isChecked);
         // Read back with the resources as well as the shared preferences, matching how onInflate
         // seeds this switch.
         KeyboardTrace.onAttributeChangeEvent(7, PreferenceUtils.readAutoCorrectionEnabled(PreferenceManager.getDefaultSharedPreferences(this.getContext()), this.getResources()));
         break;
      case R.id.keyboard_menu_content_item_show_number_row_switch:
         Prefs.putBoolean(this.getContext(), "additional_number_row_shown", isChecked);
         KeyboardTrace.onAttributeChangeEvent(9, PreferenceUtils.readNumberRowShown(PreferenceManager.getDefaultSharedPreferences(this.getContext())));
         // Reloads settings and resumes the keyboard so the new value takes effect on the visible
         // keyboard, then asks the panel to lay itself out again.
         LatinIME.getInstance().reloadSettings();
         KeyboardSwitcher.getInstance().onResumeKeyboard();
         this.getPanelView().requestLayout();
         break;
      case R.id.keyboard_menu_content_item_show_suggestions_switch:
         Prefs.putBoolean(this.getContext(), "show_suggestions", isChecked);
         KeyboardTrace.onAttributeChangeEvent(6, Prefs.getBoolean(this.getContext(), "show_suggestions", true));
         break;
      case R.id.keyboard_menu_content_item_slide_input_switch:
         Prefs.putBoolean(this.getContext(), "gesture_input", isChecked);
         KeyboardTrace.onAttributeChangeEvent(8, PreferenceUtils.readGestureInputEnabled(PreferenceManager.getDefaultSharedPreferences(this.getContext())));
         // Same reload-and-resume step as the number row, without the extra layout request on the
         // panel.
         LatinIME.getInstance().reloadSettings();
         KeyboardSwitcher.getInstance().onResumeKeyboard();
         break;
      case R.id.keyboard_menu_content_item_sound_switch:
         // Sound and vibrate are only written here, with no trace event; the reload after the
         // switch is what applies them.
         Prefs.putBoolean(this.getContext(), "sound_on", isChecked);
         break;
      case R.id.keyboard_menu_content_item_vibrate_switch:
         Prefs.putBoolean(this.getContext(), "vibrate_on", isChecked);
      }

      // Runs for every switch. For sound, vibrate, suggestions and auto-correction it is the only
      // reload; for number row and slide input it follows the reload already done in their case.
      LatinIME.getInstance().reloadSettings();
   }

   @Override
   public void onClick(View view) {
      // Shared by the settings and theme cases, which differ only in the action string set on it.
      Intent intent;
      // Dispatches on the clicked view's id; an id with no case falls through and nothing happens.
      switch(view.getId()) {
      case R.id.keyboard_menu_content_item_language:
         // Calls open with this panel's own class before asking the IME to show its language
         // switcher; the adjust-size case makes the same open call first.
         StripController.getInstance().open(KeyboardMenuPanel.class);
         LatinIME.getInstance().showLanguageSwitcher();
         break;
      case R.id.keyboard_menu_content_item_selector:
         // Uses replace to move to the selector panel, unlike the language and adjust-size rows,
         // which call open.
         StripController.getInstance().replace(SelectorPanel.class);
         break;
      case R.id.keyboard_menu_content_item_settings:
         intent = new Intent(this.getContext(), MainActivity.class);
         intent.setAction("action_open_settings_fragment");
         // The panel's context is not an Activity, so starting one needs a new task.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.getContext().startActivity(intent);
         break;
      case R.id.keyboard_menu_content_item_theme:
         intent = new Intent(this.getContext(), MainActivity.class);
         // Same launch as the settings row, only with the theme action string.
         intent.setAction("action_open_theme_fragment");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.getContext().startActivity(intent);
         break;
      case R.id.keyboard_menu_content_item_adjust_size:
         StripController.getInstance().open(KeyboardMenuPanel.class);
         // The mode is read again at click time rather than relying on the visibility chosen in
         // onInflate, so the keyboard is re-enabled only if floating mode is still on.
         if(KeyboardSwitcher.getInstance().isFloatingKeyboardMode()) {
            KeyboardSwitcher.getInstance().onSetEnabled(true);
         }
         break;
      case R.id.keyboard_menu_top_close_btn:
         // Closes through the base panel's close, not through StripController directly.
         this.close();
         break;
      // The picker is the system chooser for switching input methods.
      case R.id.rl_keyboard_menu_content_item_switch_keyboard:
         ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
      }

   }

   @Override
   public void onHide() {
      // Gives the strip highlight back to the keyboard item before the base hide runs; onOpen does
      // the reverse, so the highlight follows whether this panel is showing.
      StripController.getInstance().selectStripItem(this.getContext(), "extra_strip_item_keyboard");
      super.onHide();
   }

   @Override
   public void onInflate(Intent intent) {
      // Must come first: every lookup below assumes the panel view already holds the keyboard_menu
      // layout.
      super.onInflate(intent);
      this.contentView = this.getPanelView().findViewById(R.id.keyboard_menu_content);
      this.scrollView = this.getPanelView().findViewById(R.id.keyboard_menu_content_scroll_view);
      // The scroll view's override stores this listener and calls it from onScrollChanged, which
      // is what keeps the scrolled flag current.
      this.scrollView.setOnScrollChangeListener(this);
      // The theme background goes on the inner content view, not on the panel root.
      KeyboardThemeManager.getInstance().applyBackground(this.contentView);
      this.accountButton = this.getPanelView().findViewById(R.id.keyboard_menu_top_account_btn);
      // The same colour argument, opaque black, is passed for every icon in this panel.
      KeyboardThemeManager.getInstance().applyTint(this.accountButton, Color.BLACK);
      this.accountButton.setOnClickListener(this);
      this.closeButton = this.getPanelView().findViewById(R.id.keyboard_menu_top_close_btn);
      KeyboardThemeManager.getInstance().applyTint(this.closeButton, Color.BLACK);
      this.closeButton.setOnClickListener(this);
      TextView titleTextView = this.getPanelView().findViewById(R.id.keyboard_menu_tv);
      KeyboardThemeManager.getInstance().applyTitleStyle(titleTextView);
      this.languageItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_language);
      ImageView languageImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_language_iv);
      KeyboardThemeManager.getInstance().applyTint(languageImageView, Color.BLACK);
      TextView languageTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_language_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(languageTextView);
      this.languageItem.setOnClickListener(this);
      this.themeItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_theme);
      ImageView themeImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_theme_iv);
      KeyboardThemeManager.getInstance().applyTint(themeImageView, Color.BLACK);
      TextView themeTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_theme_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(themeTextView);
      this.themeItem.setOnClickListener(this);
      this.settingsItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_settings);
      ImageView settingsImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_settings_iv);
      KeyboardThemeManager.getInstance().applyTint(settingsImageView, Color.BLACK);
      TextView settingsTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_settings_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(settingsTextView);
      this.settingsItem.setOnClickListener(this);
      this.switchKeyboardItem = this.getPanelView().findViewById(R.id.rl_keyboard_menu_content_item_switch_keyboard);
      // The switch-keyboard row uses lookups inline instead of locals, but gets the same text
      // style and tint as the other rows.
      KeyboardThemeManager.getInstance().applyTextStyle(this.getPanelView().findViewById(R.id.tv_keyboard_menu_content_item_switch_keyboard));
      KeyboardThemeManager.getInstance().applyTint(this.getPanelView().findViewById(R.id.iv_keyboard_menu_content_item_switch_keyboard), Color.BLACK);
      this.switchKeyboardItem.setOnClickListener(this);
      this.adjustSizeItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_adjust_size);
      KeyboardThemeManager.getInstance().applyTint(this.getPanelView().findViewById(R.id.keyboard_menu_content_item_adjust_size_iv), Color.BLACK);
      KeyboardThemeManager.getInstance().applyTextStyle(this.getPanelView().findViewById(R.id.keyboard_menu_content_item_adjust_size_tv));
      this.adjustSizeItem.setOnClickListener(this);
      View adjustSizeDivider = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_adjust_size_divider);
      // The adjust-size row and its divider show only in floating mode, checked once at
      // inflation.
      if(KeyboardSwitcher.getInstance().isFloatingKeyboardMode()) {
         this.adjustSizeItem.setVisibility(View.VISIBLE);
         adjustSizeDivider.setVisibility(View.VISIBLE);
      } else {
         this.adjustSizeItem.setVisibility(View.GONE);
         adjustSizeDivider.setVisibility(View.GONE);
      }

      this.backupItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_backup);
      ImageView backupImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_backup_iv);
      KeyboardThemeManager.getInstance().applyTint(backupImageView, Color.BLACK);
      TextView backupTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_backup_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(backupTextView);
      this.backupItem.setOnClickListener(this);
      this.backupItem.setVisibility(View.GONE);
      this.restoreItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_restore);
      ImageView restoreImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_restore_iv);
      KeyboardThemeManager.getInstance().applyTint(restoreImageView, Color.BLACK);
      TextView restoreTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_restore_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(restoreTextView);
      this.restoreItem.setOnClickListener(this);
      this.restoreItem.setVisibility(View.GONE);
      this.selectorItem = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_selector);
      ImageView selectorImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_selector_iv);
      KeyboardThemeManager.getInstance().applyTint(selectorImageView, Color.BLACK);
      TextView selectorTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_selector_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(selectorTextView);
      this.selectorItem.setOnClickListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_suggestions);
      this.showSuggestionsSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_suggestions_switch);
      ImageView showSuggestionsImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_suggestions_iv);
      KeyboardThemeManager.getInstance().applyTint(showSuggestionsImageView, Color.BLACK);
      TextView showSuggestionsTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_suggestions_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(showSuggestionsTextView);
      // show_suggestions defaults to true when unset, the same default used when the value is read
      // back for tracing in onCheckedChanged.
      this.showSuggestionsSwitch.setChecked(Prefs.getBoolean(this.getContext(), "show_suggestions", true));
      // The listener is attached only after setChecked, so seeding the initial state does not fire
      // onCheckedChanged and write the preference back or send a trace event; every switch below
      // keeps this order.
      this.showSuggestionsSwitch.setOnCheckedChangeListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_auto_correction);
      this.autoCorrectionSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_auto_correction_switch);
      ImageView autoCorrectionImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_auto_correction_iv);
      KeyboardThemeManager.getInstance().applyTint(autoCorrectionImageView, Color.BLACK);
      TextView autoCorrectionTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_auto_correction_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(autoCorrectionTextView);
      // Seeded through PreferenceUtils, while a toggle writes the pref_key_auto_correction key
      // through Prefs.
      this.autoCorrectionSwitch.setChecked(PreferenceUtils.readAutoCorrectionEnabled(PreferenceManager.getDefaultSharedPreferences(this.getContext()), this.getResources()));
      this.autoCorrectionSwitch.setOnCheckedChangeListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_slide_input);
      this.slideInputSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_slide_input_switch);
      ImageView slideInputImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_slide_input_iv);
      KeyboardThemeManager.getInstance().applyTint(slideInputImageView, Color.BLACK);
      TextView slideInputTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_slide_input_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(slideInputTextView);
      this.slideInputSwitch.setChecked(PreferenceUtils.readGestureInputEnabled(PreferenceManager.getDefaultSharedPreferences(this.getContext())));
      this.slideInputSwitch.setOnCheckedChangeListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_vibrate);
      this.vibrateSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_vibrate_switch);
      ImageView vibrateImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_vibrate_iv);
      KeyboardThemeManager.getInstance().applyTint(vibrateImageView, Color.BLACK);
      TextView vibrateTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_vibrate_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(vibrateTextView);
      // Seeded through PreferenceUtils; a toggle writes the vibrate_on key.
      this.vibrateSwitch.setChecked(PreferenceUtils.readVibrateEnabled(PreferenceManager.getDefaultSharedPreferences(this.getContext()), this.getResources()));
      this.vibrateSwitch.setOnCheckedChangeListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_sound);
      this.soundSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_sound_switch);
      ImageView soundImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_sound_iv);
      KeyboardThemeManager.getInstance().applyTint(soundImageView, Color.BLACK);
      TextView soundTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_sound_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(soundTextView);
      // Seeded through PreferenceUtils; a toggle writes the sound_on key.
      this.soundSwitch.setChecked(PreferenceUtils.isSoundOn(PreferenceManager.getDefaultSharedPreferences(this.getContext()), this.getResources()));
      this.soundSwitch.setOnCheckedChangeListener(this);
      this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_number_row);
      this.showNumberRowSwitch = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_number_row_switch);
      ImageView showNumberRowImageView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_number_row_iv);
      KeyboardThemeManager.getInstance().applyTint(showNumberRowImageView, Color.BLACK);
      TextView showNumberRowTextView = this.getPanelView().findViewById(R.id.keyboard_menu_content_item_show_number_row_tv);
      KeyboardThemeManager.getInstance().applyTextStyle(showNumberRowTextView);
      // Seeded from the same reader that onCheckedChanged uses to trace the number row value.
      this.showNumberRowSwitch.setChecked(PreferenceUtils.readNumberRowShown(PreferenceManager.getDefaultSharedPreferences(this.getContext())));
      this.showNumberRowSwitch.setOnCheckedChangeListener(this);
      // On phones the scroll view is made exactly as tall as the keyboard for the current floating
      // mode, so the menu takes the keyboard's space and longer content scrolls inside it; for
      // example, a keyboard height of 800 px gives an 800 px scroll view. Tablets keep the height
      // from the layout.
      if(!ScreenUtils.isTablet(this.getContext())) {
         ViewGroup.LayoutParams scrollViewLayoutParams = this.scrollView.getLayoutParams();
         scrollViewLayoutParams.height = KeyboardHeightUtils.getKeyboardHeight(this.getContext(), KeyboardSwitcher.getInstance().isFloatingKeyboardMode());
         this.scrollView.setLayoutParams(scrollViewLayoutParams);
      }
   }

   @Override
   public void onOpen(Intent intent) {
      super.onOpen(intent);
      // Highlights the menu item after the base open runs, mirroring onHide.
      StripController.getInstance().selectStripItem(this.getContext(), "extra_strip_item_menu");
   }

   @Override
   public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      // Any non-zero vertical offset counts as scrolled: scrollY 120 sets true, scrolling back to
      // 0 sets false. Horizontal offset is ignored.
      this.scrolled = scrollY != 0;
   }
}
