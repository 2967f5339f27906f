/*
 * Keeps the composing text and the last input status, so isComposing and isActive answer without
 * asking the subclass. Every text change goes through setCurrentComposingText, which stores the
 * text before it shows it.
 */
package com.zennobex.keyboardview.keyboard.composing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;

/**
 * Shows the pinyin being composed. The base keeps the text; a subclass shows it in
 * setComposingText.
 */
public abstract class ComposingTextBase extends LinearLayout {
    private String currentComposingText = "";
    /**
     * Starts idle, so isActive stays false until updateComposing reports another status.
     */
    private ChineseInputLogic.ComposingImeStatus status = ChineseInputLogic.ComposingImeStatus.IDLE;

    public ComposingTextBase(Context context) {
        super(context);
    }

    public ComposingTextBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposingTextBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setComposingText(String text);

    public void setCurrentComposingText(String text) {
        currentComposingText = text;
        setComposingText(text);
    }

    public String getCurrentComposingText() {
        return currentComposingText;
    }

    public boolean isComposing() {
        // Empty text, which is the start state, means not composing.
        return !currentComposingText.isEmpty();
    }

    /** Composing, and the last update was other than idle. */
    public boolean isActive() {
        return isComposing() && status != ChineseInputLogic.ComposingImeStatus.IDLE;
    }

    public void updateComposing(ChineseInputLogic.DecodingInfo info, ChineseInputLogic.ComposingImeStatus status) {
        // The status is stored before the text, so isActive is already current when the subclass
        // shows the text.
        this.status = status;
        setCurrentComposingText(info.getComposingDisplay());
    }
}
