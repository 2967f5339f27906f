/*
 * Starts the configured application class under Robolectric and prints what it shows to standard
 * output instead of asserting. It prints the application's class and package, then the fragment
 * MainActivity puts in its frame container along with every visible text in its window. It then
 * prints the keys LatinIME shows on a text field and what tapping "hi keys" types there. The
 * single test runs the two halves in order: texts walks the view tree, and the typing half builds
 * its own activity and service.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.LEDKeyboardApplication;
import com.android.inputmethod.latin.LatinIME;
import com.zennobex.function.main.MainActivity;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.MainKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Starts the app in its host, Robolectric, and prints what it shows. Run by the README's start
 * command (mvn test -Dtest=AppLauncher); the name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LEDKeyboardApplication.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");

        // ACTION_MAIN starts MainActivity as a launcher would. The idle then runs the work posted
        // during setup, so the fragment is in place before findFragmentById reads the frame
        // container.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MainActivity shows " + main.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container).getClass().getSimpleName() + ": " + texts(main.getWindow().getDecorView()));
        typeOnTheKeyboard();
    }

    /** Starts the keyboard service on a text field as the system does, taps keys, prints what they typed. */
    private static void typeOnTheKeyboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout window = new LinearLayout(activity);
        window.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(activity);
        // Sentence capitalization makes the keyboard start on capitals, which the tap loop below
        // allows for.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        LatinIME ime = Robolectric.buildService(LatinIME.class).create().get();
        window.addView(field);
        window.addView(ime.onCreateInputView());
        activity.setContentView(window);
        EditorInfo info = new EditorInfo();
        // The field's connection goes into the service's mStartedInputConnection by reflection,
        // and onCreateInputConnection fills info before the same object reaches onStartInputView.
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(info));
        ime.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();

        MainKeyboardView view = KeyboardSwitcher.getInstance().getMainKeyboardView();
        StringBuilder keys = new StringBuilder();
        // Keys come out in the keyboard's sorted order. The space key is printed as "space"
        // instead of its label.
        for (Key key : view.getKeyboard().getSortedKeys()) {
            keys.append(key.getCode() == ' ' ? "space" : key.getLabel()).append(' ');
        }
        System.out.println("The keyboard (LatinIME) shows on a text field: " + keys.toString().trim());
        "hi keys".codePoints().forEach(code -> {
            // at the sentence start the keyboard shows capitals
            Key key = view.getKeyboard().getKey(code) != null ? view.getKeyboard().getKey(code)
                    : view.getKeyboard().getKey(Character.toUpperCase(code));
            // A key missing in lowercase is looked up by the code point's uppercase, because the
            // shifted layout shows capitals.
            long now = SystemClock.uptimeMillis();
            // A DOWN and an UP at the key's centre, sharing one timestamp, make a single tap.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.getX() + key.getWidth() / 2f,
                        key.getY() + key.getHeight() / 2f, 0));
            }
        });
        // The field's text shows what the taps committed.
        System.out.println("Tapping h i space k e y s typed: \"" + field.getText() + "\"");
    }

    /**
     * Collects texts depth first. An invisible view hides its whole subtree, empty texts are
     * skipped, and children are visited in order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
