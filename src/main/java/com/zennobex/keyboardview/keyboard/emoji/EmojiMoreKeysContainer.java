package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;

/**
 * The variants of a long-pressed emoji.
 */
public class EmojiMoreKeysContainer extends LinearLayout {

    public interface EmojiMoreKeysContainerListener {
        void onMoreKeySelected(Key key, String textReplacedBy, String textReplaceWith, int code);
    }

    public EmojiMoreKeysContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setEmojiMoreKeysContainerListener(EmojiMoreKeysContainerListener listener) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void setMoreKeys(Key key, MoreKeySpec[] moreKeys) {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }

    public void release() {
        throw new UnsupportedOperationException("not yet: Emoji panel");
    }
}
