/*
 * Shows the text being composed in a child TextView found by id once the layout has been inflated.
 * setComposingText only copies the given string into that child, so it needs inflation to have
 * finished first.
 */
package com.zennobex.function.suggestionStrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zennobex.keyboardview.keyboard.composing.ComposingTextBase;

import io.megaapp.keyboard.ledrgb.pro.R;

public class CustomizedChineseComposingTextView extends ComposingTextBase {

    private TextView composingText;

    public CustomizedChineseComposingTextView(Context context) {
        super(context);
    }

    public CustomizedChineseComposingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedChineseComposingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before setComposingText, which uses this field without a null check.
        composingText = findViewById(R.id.composing_tv);
    }

    @Override
    public void setComposingText(String text) {
        composingText.setText(text);
    }
}
