/*
 * Holds the one candidate list that subclasses draw from. updateDecInfo and reset refill it, then
 * call setSuggestions with that same list, so the argument and getSuggestionsList are one object.
 */
package com.zennobex.keyboardview.keyboard.composing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of Chinese candidates. The base keeps the list; a subclass shows it in setSuggestions.
 */
public abstract class SuggestStripView extends FrameLayout {
    /**
     * The only copy of the candidates; subclasses read and trim it but never replace it.
     */
    private final List<String> suggestions = new ArrayList<>();

    public SuggestStripView(Context context) {
        super(context);
    }

    public SuggestStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the list kept by the base (getSuggestionsList). */
    public abstract void setSuggestions(List<String> list, boolean isPrediction);

    public abstract void setChineseSuggestStripViewListener(ChineseSuggestStripListener listener);

    protected void limitSuggestions(int max) {
        // Drops candidates from the end, keeping the first max; a list already within max is left
        // as it is.
        while (suggestions.size() > max) {
            suggestions.remove(suggestions.size() - 1);
        }
    }

    protected List<String> getSuggestionsList() {
        return suggestions;
    }

    /** Shows the candidates of the decoding info. */
    public void updateDecInfo(ChineseInputLogic.DecodingInfo info, boolean isPrediction) {
        // Cleared first, so the new candidates replace the old ones rather than extend them.
        suggestions.clear();
        suggestions.addAll(info.getCandidates());
        setSuggestions(suggestions, isPrediction);
    }

    /** Whether pinyin is being composed; the strip shows nothing different while composing. */
    public void setComposing(boolean composing) {
    }

    /** Called as the strip is shown. */
    public void show() {
    }

    /** Called as the strip is hidden. */
    public void hide() {
    }

    public void reset() {
        suggestions.clear();
        // An empty list tells the subclass to show nothing, and it is not treated as a prediction.
        setSuggestions(suggestions, false);
    }
}
