package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard service as the system shows it: its input view in an activity's window, under a
 * field it types into.
 */
public final class ImeWindow {
    public final Activity activity;
    public final EditText field;
    public final ServiceController<LatinIME> controller;
    public final LatinIME ime;
    public final View inputView;

    public ImeWindow() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        window.addView(field, new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(window);
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        inputView = ime.onCreateInputView();
        window.addView(inputView);
    }

    /** Connects the field as the system does and starts the keyboard on it. */
    public void startInput(int inputType) {
        field.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MotionEvent touch(int action, int code) {
        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        Key key = view.getKeyboard().getKey(code);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, view.getPaddingLeft() + key.getX() + key.getWidth() / 2f,
                view.getPaddingTop() + key.getY() + key.getHeight() / 2f, 0);
    }

    /** Touches the key sending the code, where it is drawn. */
    public static void tap(int code) {
        MotionEvent up = touch(MotionEvent.ACTION_UP, code);
        KeyboardSwitcher.getInstance().getMainKeyboardView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, code));
        KeyboardSwitcher.getInstance().getMainKeyboardView().dispatchTouchEvent(up);
    }

    public static void type(String text) {
        text.codePoints().forEach(ImeWindow::tap);
    }
}
