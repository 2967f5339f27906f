/*
 * STAND-IN for the data-binding adapters (androidx.databinding.adapters), which no registry serves:
 * the TextView adapter members the app's bindings call.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    private TextViewBindingAdapter() {
    }

    /** Sets the text only when it differs, so the cursor and spans of unchanged text stay. */
    public static void setText(TextView view, CharSequence text) {
        if (TextUtils.equals(text == null ? "" : text, view.getText())) {
            return;
        }
        view.setText(text);
    }
}
