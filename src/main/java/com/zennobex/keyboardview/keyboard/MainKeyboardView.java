/*
 * A View that draws one Keyboard and handles touch for one key at a time. Touch down finds the key
 * under the point, marks it pressed, reports onPressKey, shows a preview and, for code -5,
 * schedules a repeat. Touch up, or another finger's down, releases the key: it sends the key's
 * text or code unless repeats already sent it, then onReleaseKey, and schedules the preview's
 * dismissal. The held key's state (key, pointer, coordinates, repeat count) is shared by the touch
 * handler, the repeat Runnable and release. Pinyin logic, when set, gets each typed or repeated
 * non-text key before the listener.
 */
package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;
import com.zennobex.keyboardview.keyboard.internal.KeyDrawParams;
import com.zennobex.keyboardview.keyboard.internal.KeyboardAppearance;
import com.zennobex.keyboardview.keyboard.render.KeyboardRender;
import com.zennobex.keyboardview.keyboard.render.background.KeyBackground;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Draws a keyboard in the theme's key style through the theme's KeyboardRender (each key's
 * background and label, the space bar with the language's name; an LED theme's effect animates
 * frame by frame) and turns touches into key presses for its KeyboardInputListener: the press on
 * touch down, the code (or a text key's text) and the release on touch up. Held, the delete key
 * repeats. A pressed key typing text shows its preview label in a popup right above it.
 */
public class MainKeyboardView extends View {
    private final Drawable keyBackground;
    private final Drawable functionalKeyBackground;
    private final KeyDrawParams drawParams = new KeyDrawParams();
    /**
     * Null until setKeyStyle builds it from the two style drawables.
     */
    private KeyBackground keyBackgrounds;
    /**
     * Replaced by applyKeyboardTheme when the layout changes. The default renderer draws until
     * then.
     */
    private KeyboardRender render = new KeyboardRender();
    /**
     * Main-looper handler that runs both the key repeat and the preview dismissal. press,
     * showPreview and release post or remove them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay before the first repeat. Later repeats use keyRepeatInterval.
     */
    private final int repeatStartTimeout;
    private Keyboard keyboard;
    private KeyboardInputListener listener = KeyboardInputListener.EMPTY_LISTENER;
    /** Kept for pinyin input, which takes its keys from this view. */
    private ChineseInputLogic chineseInputLogic;
    /**
     * Both timings stay 0 until setKeyPreviewTiming is called.
     */
    private int keyRepeatInterval;
    private int keyPreviewDuration;
    private final TextView preview;
    private final PopupWindow previewPopup;
    private final Runnable dismissPreview;
    /**
     * The one held key, or null when none is held. isBusy, cancelInput and the touch handler all
     * test it.
     */
    private Key pressedKey;
    /**
     * Pointer id of the finger holding pressedKey. Only that finger's lift releases the key.
     */
    private int pressedPointer;
    /**
     * The press point, replaced by the lift point on a normal release. It is sent with
     * onCodeInput.
     */
    private int pressedX;
    private int pressedY;
    /**
     * Repeats already sent for the held key. Nonzero means release sends no further code.
     */
    private int repeatCount;

    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            // Counts before sending, so a release after even one repeat knows the code already
            // went out.
            repeatCount++;
            if (!sentToPinyin(pressedKey, true)) {
                listener.onCodeInput(pressedKey.getCode(), pressedX, pressedY, true);
            }
            // Reposts itself every keyRepeatInterval until release removes it.
            handler.postDelayed(this, keyRepeatInterval);
        }
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the theme's key style (keyboardViewStyle), else the plain one
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, R.attr.keyboardViewStyle,
                R.style.KeyboardView);
        // Either drawable is null when the style does not set it.
        keyBackground = a.getDrawable(R.styleable.KeyboardView_keyBackground);
        functionalKeyBackground = a.getDrawable(R.styleable.KeyboardView_functionalKeyBackground);
        drawParams.textColor = a.getColor(R.styleable.KeyboardView_android_textColor, Color.BLACK);
        a.recycle();
        repeatStartTimeout = getResources().getInteger(R.integer.config_key_repeat_start_timeout);
        preview = new TextView(context);
        preview.setGravity(Gravity.CENTER);
        preview.setTextColor(getResources().getColor(R.color.key_preview_text));
        preview.setBackgroundResource(R.color.key_preview_background);
        previewPopup = new PopupWindow(preview);
        // The popup takes no touches and may extend past the window's bounds. This lets a top-row
        // key's preview sit above the keyboard.
        previewPopup.setTouchable(false);
        previewPopup.setClippingEnabled(false);
        // Kept as one Runnable so that removeCallbacks cancels the very instance that was posted.
        dismissPreview = previewPopup::dismiss;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /** A key held while the keyboard changes (shift, the page keys) still sends its code. */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        // onMeasure sizes the view to the keyboard, so a new keyboard needs a fresh layout pass as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    /** previewMs: how long a key's preview stays after its release; repeatMs paces the delete's repeat. */
    public void setKeyPreviewTiming(int previewMs, int repeatMs) {
        keyPreviewDuration = previewMs;
        keyRepeatInterval = repeatMs;
    }

    /** The gaps between key backgrounds and the label size; keys draw labels only, without shadow. */
    public void setKeyStyle(float keyHeight, int keyPaddingX, int keyPaddingY, float labelSize, int iconPadding,
                            float shadowRadius, float shadowOffset) {
        // The same padding goes on every side as negative values: paddings 4 and 6 give Rect(-4,
        // -6, -4, -6).
        keyBackgrounds = new KeyBackground(keyBackground, functionalKeyBackground,
                new Rect(-keyPaddingX, -keyPaddingY, -keyPaddingX, -keyPaddingY));
        // labels longer than one character (?123, the language's name) are drawn smaller
        drawParams.labelledTextSize = Math.round(labelSize);
        // A labelSize of 40 gives 40 px for labelled text and 24 px for unlabelled text.
        drawParams.unlabelledTextSize = Math.round(labelSize * 0.6f);
        invalidate();
    }

    /** The plain drawing reads no layout setting. */
    public void setLayoutSettings(Settings settings) {
    }

    /**
     * spacebarLabel: the language's name, drawn on the space bar. A new layout (the view's first
     * keyboard included) takes the renderer of the switcher's theme.
     */
    public void applyKeyboardTheme(boolean layoutChanged, String spacebarLabel, Settings settings) {
        drawParams.spacebarLabel = spacebarLabel;
        if (layoutChanged) {
            // The new renderer comes from the theme manager for the singleton switcher's current
            // theme. Without a layout change the renderer in use stays, and only the space bar
            // label changes.
            render = KeyboardThemeManager.getInstance().createKeyboardRender(
                    KeyboardSwitcher.getInstance().getKeyboardTheme());
        }
        invalidate();
    }

    /** No popup of this view that takes touches reaches above the keyboard. */
    public boolean isKeyboardAboveBottom() {
        return false;
    }

    public void refresh() {
        invalidate();
    }

    public void closing() {
        // Lets go of a held key without typing it.
        cancelInput();
    }

    /** The view holds no caches to free. */
    public void deallocateMemory() {
    }

    /** The keys' look, for the emoji panel's keys. */
    public KeyboardAppearance getKeyVisualAttribute() {
        // Built fresh on every call from the style's key background, the text color and the
        // labelled size.
        return new KeyboardAppearance(keyBackground, drawParams.textColor, drawParams.labelledTextSize);
    }

    /** A key is held. */
    public boolean isBusy() {
        return pressedKey != null;
    }

    public void closePopups() {
        // Any dismissal already posted by release stays queued. Dismissing a popup that is not
        // showing does nothing.
        previewPopup.dismiss();
    }

    /** The held key is let go without sending its code. */
    public void cancelInput() {
        if (pressedKey != null) {
            // release(false) still reports onReleaseKey and schedules the preview's dismissal, but
            // sends no code or text.
            release(false);
        }
    }

    /** No sliding input trail is drawn. */
    public void setSlidingKeyInputPreviewEnabled(boolean enabled) {
    }

    /** Keys are typed one by one; gestures are not decoded yet. */
    public void setGestureConfig(boolean enabled, int minDistance, int timeoutMs) {
    }

    public void release() {
        cancelInput();
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        // Passing false leaves whatever layer type was set before.
        if (enabled) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setKeyboardActionListener(KeyboardInputListener listener) {
        // Every later callback goes to this listener, replacing EMPTY_LISTENER.
        this.listener = listener;
    }

    public void setPinyinKeyboardActionListener(ChineseInputLogic chineseInputLogic) {
        this.chineseInputLogic = chineseInputLogic;
    }

    /** Pinyin input takes the key first (letters compose); false: the key is typed as it is. */
    private boolean sentToPinyin(Key key, boolean isRepeat) {
        // With no pinyin logic, every key goes straight to the listener.
        return chineseInputLogic != null && chineseInputLogic.sendKey(key, key.getCode(), isRepeat);
    }

    /** A view x as an x on the keyboard. */
    public int getKeyX(int x) {
        // Keys are placed from the keyboard's origin, and onDraw translates by the same padding,
        // so touch and drawing agree.
        return x - getPaddingLeft();
    }

    public int getKeyY(int y) {
        return y - getPaddingTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The width is the keyboard plus padding, limited by the parent's spec. The height ignores
        // the spec, so the view is always exactly the keyboard's height plus padding.
        setMeasuredDimension(resolveSize(keyboard.getWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        // the keyboard's background is its parent's (KeyboardBackgroundLayout): an effect shades this layer only
        render.drawBackground(canvas, null);
        canvas.save();
        // Moves the origin to the padding corner, the same shift getKeyX and getKeyY remove from
        // touches.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        render.drawKeyboard(0, keyboard, drawParams, keyBackgrounds, canvas);
        canvas.restore();
        // an animated renderer draws the next frame; a hidden or detached view is not drawn, so it stops
        if (render.isAnimated()) {
            postInvalidateOnAnimation();
        }
    }

    /** One key at a time: a second finger's touch sends the key held by the first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            return false;
        }
        // The coordinates of the pointer that changed. For moves this is pointer 0, but moves are
        // ignored anyway.
        int index = event.getActionIndex();
        int x = getKeyX((int) event.getX(index));
        int y = getKeyY((int) event.getY(index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pressedKey != null) {
                    // The held key is sent with its original press point, because pressedX and
                    // pressedY are not updated before this release.
                    release(true);
                }
                // A touch between keys or off the keys presses nothing, though the event is still
                // consumed.
                Key key = keyboard.getKeyAt(x, y);
                if (key != null) {
                    pressedPointer = event.getPointerId(index);
                    press(key, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifts of other fingers are ignored. The lift point replaces the press point for
                // onCodeInput.
                if (pressedKey != null && event.getPointerId(index) == pressedPointer) {
                    pressedX = x;
                    pressedY = y;
                    release(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelInput();
                break;
            default:
        }
        // Returns true for every event once a keyboard is set, so the view keeps receiving the
        // rest of each gesture.
        return true;
    }

    private void press(Key key, int x, int y) {
        pressedKey = key;
        // Marks the key pressed so the renderer draws it that way on the invalidate below.
        key.flags.pressed = true;
        pressedX = x;
        pressedY = y;
        repeatCount = 0;
        listener.onPressKey(key.getCode(), 0, true);
        // Only code -5 repeats. It first fires after repeatStartTimeout, then every
        // keyRepeatInterval.
        if (key.getCode() == -5) {
            handler.postDelayed(repeatKey, repeatStartTimeout);
        }
        // Codes above the space character (33 and up) and text keys get a preview. Space, control
        // codes and negative codes other than CODE_OUTPUT_TEXT get none.
        if (key.getCode() > ' ' || key.getCode() == KeyCodes.CODE_OUTPUT_TEXT) {
            showPreview(key);
        }
        invalidate();
    }

    /** The key's preview label in a popup as big as the key, right above it. */
    private void showPreview(Key key) {
        // Cancels the pending dismissal from the last release, so it cannot close this new
        // preview.
        handler.removeCallbacks(dismissPreview);
        previewPopup.dismiss();
        preview.setText(key.getPreviewLabel());
        preview.setTextSize(TypedValue.COMPLEX_UNIT_PX, drawParams.labelledTextSize);
        previewPopup.setWidth(key.getWidth());
        previewPopup.setHeight(key.getHeight());
        int[] location = new int[2];
        // Window coordinates of the view, plus padding, plus the key's position. Subtracting one
        // key height puts the popup's bottom at the key's top: a key at y 0 with height 150 opens
        // 150 px above the view.
        getLocationInWindow(location);
        previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + getPaddingLeft() + key.getX(),
                location[1] + getPaddingTop() + key.getY() - key.getHeight());
    }

    /** A repeated key has sent its codes while held; send: whether the key's code is typed. */
    private void release(boolean send) {
        Key key = pressedKey;
        // Stops the repeat before anything is sent, so no repeat can run after the release.
        handler.removeCallbacks(repeatKey);
        pressedKey = null;
        key.flags.pressed = false;
        // A key that repeated sends nothing more, since its codes went out while it was held. Text
        // keys send their output text and skip pinyin. Other keys go to pinyin first and reach the
        // listener only if pinyin declines.
        if (send && repeatCount == 0 && key.getCode() == KeyCodes.CODE_OUTPUT_TEXT) {
            listener.onTextInput(key.getOutputText());
        } else if (send && repeatCount == 0 && !sentToPinyin(key, false)) {
            listener.onCodeInput(key.getCode(), pressedX, pressedY, false);
        }
        // Reported for every release, whether the key was typed or cancelled.
        listener.onReleaseKey(key.getCode(), false);
        // The preview stays keyPreviewDuration ms after the release. A new press cancels this
        // dismissal before showing its own preview.
        handler.postDelayed(dismissPreview, keyPreviewDuration);
        invalidate();
    }
}
