package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {
    private ServiceController<LatinIME> controller;
    private LatinIME ime;
    private LinearLayout window;
    private EditText field;

    @Before
    public void setUp() {
        RxJavaPlugins.setSingleSchedulerHandler(scheduler -> Schedulers.trampoline());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        window.addView(field);
        activity.setContentView(window);
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        window.addView(ime.onCreateInputView());
    }

    @After
    public void tearDown() {
        controller.destroy();
        RxJavaPlugins.reset();
    }

    /** Connects the field as the system does and starts the keyboard on it. */
    private void startInput(int inputType) {
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainKeyboardView keyboardView() {
        return KeyboardSwitcher.getInstance().getMainKeyboardView();
    }

    /** Touches the key sending the code, where it is drawn. */
    private static void tap(int code) {
        MainKeyboardView view = keyboardView();
        Key key = view.getKeyboard().getKey(code);
        float x = view.getPaddingLeft() + key.getX() + key.getWidth() / 2f;
        float y = view.getPaddingTop() + key.getY() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void type(String text) {
        text.codePoints().forEach(LatinIMETest::tap);
    }

    @Test
    public void typesIntoTheFieldWithShiftSymbolsAndDelete() {
        startInput(InputType.TYPE_CLASS_TEXT);
        tap(-1);
        type("Hello worlx");
        tap(-5);
        type("d");
        tap(-3);
        assertEquals(5, keyboardView().getKeyboard().mId.mode);
        type(".");
        tap(-3);

        assertEquals("Hello world.", field.getText().toString());
        assertEquals(0, keyboardView().getKeyboard().mId.mode);
    }
}
