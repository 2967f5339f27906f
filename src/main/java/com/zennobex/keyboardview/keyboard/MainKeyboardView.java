package com.zennobex.keyboardview.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.keyboard.internal.KeyboardAppearance;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Draws a keyboard (each key's background and label, the space bar with the language's name) and
 * turns touches into key presses for its KeyboardInputListener: the press on touch down, the code
 * and the release on touch up. Held, the delete key repeats.
 */
public class MainKeyboardView extends View {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] NORMAL = {};

    private final Drawable keyBackground;
    private final Drawable functionalKeyBackground;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int repeatStartTimeout;
    private Keyboard keyboard;
    private KeyboardInputListener listener = KeyboardInputListener.EMPTY_LISTENER;
    /** Kept for pinyin input, which takes its keys from this view. */
    private ChineseInputLogic chineseInputLogic;
    private String spacebarLabel = "";
    private int keyPaddingX;
    private int keyPaddingY;
    private float labelSize;
    private int keyRepeatInterval;
    private Key pressedKey;
    private int pressedPointer;
    private int pressedX;
    private int pressedY;
    private int repeatCount;

    private final Runnable repeatKey = new Runnable() {
        @Override
        public void run() {
            repeatCount++;
            listener.onCodeInput(pressedKey.getCode(), pressedX, pressedY, true);
            handler.postDelayed(this, keyRepeatInterval);
        }
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, 0, R.style.KeyboardView);
        keyBackground = a.getDrawable(R.styleable.KeyboardView_keyBackground);
        functionalKeyBackground = a.getDrawable(R.styleable.KeyboardView_functionalKeyBackground);
        paint.setColor(a.getColor(R.styleable.KeyboardView_android_textColor, Color.BLACK));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        repeatStartTimeout = getResources().getInteger(R.integer.config_key_repeat_start_timeout);
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /** A key held while the keyboard changes (shift, the page keys) still sends its code. */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        requestLayout();
        invalidate();
    }

    /** No key previews are shown; repeatMs paces the delete key's repeat. */
    public void setKeyPreviewTiming(int previewMs, int repeatMs) {
        keyRepeatInterval = repeatMs;
    }

    /** The gaps between key backgrounds and the label size; keys draw labels only, without shadow. */
    public void setKeyStyle(float keyHeight, int keyPaddingX, int keyPaddingY, float labelSize, int iconPadding,
                            float shadowRadius, float shadowOffset) {
        this.keyPaddingX = keyPaddingX;
        this.keyPaddingY = keyPaddingY;
        this.labelSize = labelSize;
        invalidate();
    }

    /** The plain drawing reads no layout setting. */
    public void setLayoutSettings(Settings settings) {
    }

    /** spacebarLabel: the language's name, drawn on the space bar. */
    public void applyKeyboardTheme(boolean layoutChanged, String spacebarLabel, Settings settings) {
        this.spacebarLabel = spacebarLabel;
        invalidate();
    }

    /** No popup of this view reaches above the keyboard. */
    public boolean isKeyboardAboveBottom() {
        return false;
    }

    public void refresh() {
        invalidate();
    }

    public void closing() {
        cancelInput();
    }

    /** The view holds no caches to free. */
    public void deallocateMemory() {
    }

    /** The keys' look, for the emoji panel's keys. */
    public KeyboardAppearance getKeyVisualAttribute() {
        return new KeyboardAppearance(keyBackground, paint.getColor(), labelSize);
    }

    /** A key is held. */
    public boolean isBusy() {
        return pressedKey != null;
    }

    /** This view opens no popups. */
    public void closePopups() {
    }

    /** The held key is let go without sending its code. */
    public void cancelInput() {
        if (pressedKey != null) {
            release(false);
        }
    }

    /** Key previews are not shown. */
    public void setSlidingKeyInputPreviewEnabled(boolean enabled) {
    }

    /** Keys are typed one by one; gestures are not decoded yet. */
    public void setGestureConfig(boolean enabled, int minDistance, int timeoutMs) {
    }

    public void release() {
        cancelInput();
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        if (enabled) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public void setKeyboardActionListener(KeyboardInputListener listener) {
        this.listener = listener;
    }

    public void setPinyinKeyboardActionListener(ChineseInputLogic chineseInputLogic) {
        this.chineseInputLogic = chineseInputLogic;
    }

    /** A view x as an x on the keyboard. */
    public int getKeyX(int x) {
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
        setMeasuredDimension(resolveSize(keyboard.getWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        for (Key key : keyboard.getSortedKeys()) {
            int left = getPaddingLeft() + key.getX();
            int top = getPaddingTop() + key.getY();
            Drawable background = key.getCode() < 0 || key.getCode() == '\n' ? functionalKeyBackground : keyBackground;
            background.setState(key == pressedKey ? PRESSED : NORMAL);
            background.setBounds(left + keyPaddingX, top + keyPaddingY,
                    left + key.getWidth() - keyPaddingX, top + key.getHeight() - keyPaddingY);
            background.draw(canvas);
            String label = key.getForceKeyDisplayLabel() != null ? key.getForceKeyDisplayLabel()
                    : key.getCode() == ' ' ? spacebarLabel : key.getLabel();
            // labels longer than one character (?123, the language's name) are drawn smaller
            paint.setTextSize(label.codePointCount(0, label.length()) > 1 ? labelSize * 0.6f : labelSize);
            canvas.drawText(label, left + key.getWidth() / 2f,
                    top + key.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /** One key at a time: a second finger's touch sends the key held by the first. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            return false;
        }
        int index = event.getActionIndex();
        int x = getKeyX((int) event.getX(index));
        int y = getKeyY((int) event.getY(index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pressedKey != null) {
                    release(true);
                }
                Key key = keyboard.getKeyAt(x, y);
                if (key != null) {
                    pressedPointer = event.getPointerId(index);
                    press(key, x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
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
        return true;
    }

    private void press(Key key, int x, int y) {
        pressedKey = key;
        pressedX = x;
        pressedY = y;
        repeatCount = 0;
        listener.onPressKey(key.getCode(), 0, true);
        if (key.getCode() == -5) {
            handler.postDelayed(repeatKey, repeatStartTimeout);
        }
        invalidate();
    }

    /** A repeated key has sent its codes while held; send: whether the key's code is typed. */
    private void release(boolean send) {
        Key key = pressedKey;
        handler.removeCallbacks(repeatKey);
        pressedKey = null;
        if (send && repeatCount == 0) {
            listener.onCodeInput(key.getCode(), pressedX, pressedY, false);
        }
        listener.onReleaseKey(key.getCode(), false);
        invalidate();
    }
}
