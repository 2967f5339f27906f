/*
 * Routes the keyboard's key presses: activate makes the running LatinIME write into this field,
 * deactivate sends the keys back, and leaving the window always deactivates.
 */
package com.zennobex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.inputmethod.latin.LatinIME;

/**
 * A text field inside the keyboard (a page's search field). While active, the keyboard's own keys
 * type into it instead of the app's editor, and its action key runs the field's editor action.
 */
public final class VtImeEditText extends EditText {

    public VtImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A one-line field that never asks for a soft keyboard: the keyboard around it types. */
    public void setup() {
        setShowSoftInputOnFocus(false);
        setSingleLine();
        setFocusableInTouchMode(true);
    }

    /** The keys type here from now on. */
    public void activate() {
        // Focus comes first, so the cursor is already in the field when keys start arriving.
        requestFocus();
        LatinIME ime = LatinIME.getInstance();
        // With no running LatinIME instance, the field only takes focus and the keys keep going to
        // the app.
        if (ime != null) {
            ime.setInternalEditor(this);
        }
    }

    /** The keys type into the app's editor again. */
    public void deactivate() {
        LatinIME ime = LatinIME.getInstance();
        if (ime != null) {
            ime.clearInternalEditor(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing input before detaching means keys never keep going to a field that is no
        // longer on screen.
        deactivate();
        super.onDetachedFromWindow();
    }
}
