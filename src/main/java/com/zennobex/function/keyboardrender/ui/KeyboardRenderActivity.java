/*
 * Holds the LED theme's settings in fields, starting from red, green and blue, a border of 1, a
 * radius of 8 and speed 0.3. It builds a UserCreateTheme from them whenever a preview or a save
 * needs one. Bottom sheets send their choices back as EventBus events, received only while the
 * activity is started. A preview installs the settings as a fresh draft and reloads the keyboard
 * themes before showing the dialog. The dialog's result removes the draft and, on Create, saves
 * the theme and closes the screen.
 */
package com.zennobex.function.keyboardrender.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;
import com.zennobex.ui.bannerrecycleview.BannerRecycleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.theme.model.LedExternalTheme;
import app.theme.model.UserCreateTheme;
import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The LED theme editor, opened from the theme tab: the effect kind (a banner), the name, the
 * colours, key style and speed sheets, and the preview, whose Create saves the theme and makes it
 * the keyboard's. The sheets report through the EventBus; the theme being made is previewed as an
 * external theme of its own, removed again when the preview closes.
 */
public class KeyboardRenderActivity extends AppCompatActivity {
    /**
     * Prefix of the draft ids: the preview counter is appended, giving led_draft1, led_draft2 and
     * so on.
     */
    private static final String DRAFT_ID = "led_draft";

    /**
     * Used until the colour sheet reports, and handed to that sheet so it opens on the current
     * set.
     */
    private int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
    private boolean fillBg;
    private float borderThickness = 1f;
    private float borderRadius = 8f;
    private float velocity = 0.3f;
    /**
     * Index of the banner picked, used both as the kind and as the index into
     * LedExternalTheme.KINDS; it stays 1 until a banner is tapped.
     */
    private int kind = 1;
    private EditText name;
    private LedExternalTheme draft;
    /** Previews so far: each draft gets its own id, so the preview keyboard takes each as a new theme. */
    private int drafts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_render);
        List<Integer> banners = new ArrayList<>();
        for (int banner : LedExternalTheme.BANNERS) {
            banners.add(banner);
        }
        BannerAdapter adapter = new BannerAdapter(this, banners);
        // The position is stored as it is and later indexes LedExternalTheme.KINDS, so BANNERS and
        // KINDS are read by the same index.
        adapter.setOnItemClickListener(position -> kind = position);
        ((BannerRecycleView) findViewById(R.id.led_banner)).setAdapter(adapter);
        name = findViewById(R.id.led_theme_name);
        // Each sheet gets the current values so it opens on them. Its choice comes back as an
        // EventBus event handled below, not as a return value.
        findViewById(R.id.led_colors).setOnClickListener(v -> ColorChooserBottomSheet.Companion
                .newInstance(colors).show(getSupportFragmentManager(), "colors"));
        findViewById(R.id.led_key_style).setOnClickListener(v -> KeyStyleBottomSheet.KeyStyleSheetCompanion
                .newInstance(fillBg, borderThickness, borderRadius).show(getSupportFragmentManager(), "key_style"));
        findViewById(R.id.led_speed).setOnClickListener(v -> VelocityBottomSheet.ColorEffectSheetCompanion
                .newInstance(velocity).show(getSupportFragmentManager(), "speed"));
        findViewById(R.id.led_preview).setOnClickListener(v -> preview());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a choice posted while the activity is
        // stopped is not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A draft still installed when the screen goes away is removed here, so it does not stay
        // among the external themes.
        removeDraft();
        super.onDestroy();
    }

    /** The theme as set: the name without commas (the saved form separates fields by them). */
    private UserCreateTheme theme() {
        // For example, a name typed as " Neon, Blue " becomes "Neon Blue". A name made only of
        // commas and spaces falls back to the default name.
        String themeName = name.getText().toString().replace(",", "").trim();
        return new UserCreateTheme(themeName.isEmpty() ? getString(R.string.led_theme_default_name) : themeName,
                colors, fillBg ? 1 : 0, borderThickness, velocity, borderRadius, 0, kind, LedExternalTheme.KINDS[kind]);
    }

    private void preview() {
        // Removing the previous draft first keeps at most one draft theme installed at a time.
        removeDraft();
        // The pre-increment makes the first preview's id led_draft1 and the second led_draft2.
        draft = new LedExternalTheme(DRAFT_ID + ++drafts, theme());
        ExternalThemeManager.getInstance().addThemes(this, draft);
        // Reloaded after adding, so the draft is among the loaded themes before the dialog
        // receives its theme id.
        KeyboardThemeManager.getInstance().reload(this);
        KeyboardRenderPreviewDialog.Companion.newInstance(LedExternalTheme.taskOf(this, draft).getId())
                .show(getSupportFragmentManager(), "preview");
    }

    /**
     * Does nothing without a draft, so onDestroy, preview and the dialog result can all call it.
     * The reload afterwards drops the removed draft from the loaded themes.
     */
    private void removeDraft() {
        if (draft != null) {
            ExternalThemeManager.getInstance().removeThemes(this, draft);
            draft = null;
            KeyboardThemeManager.getInstance().reload(this);
        }
    }

    /** Seven slots, the empty ones marked android.R.color.transparent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColorsChosen(ColorChooserBottomSheet.UserChosenColor event) {
        // For example, a choice with slots 1 and 3 filled keeps just those two colours, in slot
        // order; all seven slots empty leaves colors empty.
        colors = event.getColors().stream().filter(color -> color != android.R.color.transparent)
                .mapToInt(Integer::intValue).toArray();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyStyleChosen(KeyStyleBottomSheet.UserChosenKeyStyle event) {
        fillBg = event.isFillBg();
        borderThickness = event.getBorderThickness();
        borderRadius = event.getBorderRadius();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeedChosen(VelocityBottomSheet.UserChosenColorEffect event) {
        velocity = event.getVelocity();
    }

    /** The preview closed, or its Create was tapped: the theme is saved and becomes the keyboard's. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardCreated(KeyboardRenderPreviewDialog.UserCreatedKeyBoard event) {
        // The draft is removed on both outcomes. On Create the theme is rebuilt from the current
        // fields rather than taken from the draft, then saved before the screen closes.
        removeDraft();
        if (event.isCreate()) {
            LedExternalTheme.create(this, theme());
            finish();
        }
    }
}
