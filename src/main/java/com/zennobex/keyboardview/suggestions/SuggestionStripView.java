/*
 * Shows up to three suggestion words in three child TextViews found after inflation and reports
 * which one is tapped. setSuggestions fills the places in order and disables the empty ones, and
 * the click handlers read the listener at tap time, so setListener may be called before or after
 * inflation.
 */
package com.zennobex.keyboardview.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

/**
 * Shows up to three word suggestions above the keys; a tap on one tells the listener its index.
 */
public class SuggestionStripView extends LinearLayout {

    public interface Listener {
        void pickSuggestion(int index);
    }

    /**
     * Index i holds the view for suggestion i, in the order of the ids bound in onFinishInflate.
     */
    private final TextView[] words = new TextView[3];
    private Listener listener;

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int[] ids = {R.id.suggestion_1, R.id.suggestion_2, R.id.suggestion_3};
        for (int i = 0; i < words.length; i++) {
            // A final copy of the loop index is captured, so each handler reports its own place:
            // 0, 1 or 2.
            final int index = i;
            words[i] = findViewById(ids[i]);
            words[i].setOnClickListener(v -> {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.pickSuggestion(index);
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The first three words; empty places show nothing and take no tap. */
    public void setSuggestions(List<String> suggestions) {
        for (int i = 0; i < words.length; i++) {
            // Words past the third are ignored; with an empty list all three places are blanked.
            boolean shown = i < suggestions.size();
            words[i].setText(shown ? suggestions.get(i) : "");
            words[i].setEnabled(shown);
        }
    }
}
