/*
 * Frame placed around every panel's content: it paints the current keyboard background and
 * swallows stray touches.
 */
package keyboard.strip.panel;

import android.content.Context;
import android.widget.FrameLayout;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;

/**
 * A panel's frame: the keyboard theme's background, and it takes the touches that fall beside the
 * panel's content, so the keys it covers get none.
 */
public class KeyboardPanelView extends FrameLayout {
    public KeyboardPanelView(Context context) {
        super(context);
        // Being clickable makes the frame consume the touches its children leave, so none pass to
        // the keys beneath.
        setClickable(true);
        KeyboardThemeManager.getInstance().applyBackground(this);
    }

    /** The content always scrolls: the frame leaves the drags to it. */
    public void setScrollable(boolean scrollable) {
    }
}
