/*
 * setMoreKeys rebuilds the row from scratch on each long press, making one square, key-wide
 * TextView per variant. Each click reports the long-pressed key, its base text, the clicked
 * variant's text and the key's code to the listener.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

import keyboard.engine.size.KeyboardSizes;

/**
 * The variants of a long-pressed emoji, one key each, the emoji itself first. A pick reports the
 * emoji, the variant and the pressed key's code.
 */
public class EmojiMoreKeysContainer extends LinearLayout {

    public interface EmojiMoreKeysContainerListener {
        void onMoreKeySelected(Key key, String textReplacedBy, String textReplaceWith, int code);
    }

    private EmojiMoreKeysContainerListener listener;

    public EmojiMoreKeysContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiMoreKeysContainerListener(EmojiMoreKeysContainerListener listener) {
        this.listener = listener;
    }

    public void setMoreKeys(Key key, MoreKeySpec[] moreKeys) {
        // The old variant keys are removed first, so the row never mixes two emoji's variants.
        removeAllViews();
        KeyboardParams params = EmojiLayoutHolder.getKeyboardParams();
        int size = KeyboardSizes.getKeyWidth();
        for (MoreKeySpec moreKey : moreKeys) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(moreKey.mOutputText);
            if (params.labelSize > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.labelSize);
            }
            // moreKeys[0] is the base emoji whichever variant is clicked. The listener is read at
            // click time, so it must be set by then.
            view.setOnClickListener(v -> listener.onMoreKeySelected(key, moreKeys[0].mOutputText,
                    moreKey.mOutputText, key.getEmojiCode()));
            // Square cells, the key width on each side.
            addView(view, new LayoutParams(size, size));
        }
    }

    /** Drops the keys; the listener stays for the next long press. */
    public void release() {
        removeAllViews();
    }
}
