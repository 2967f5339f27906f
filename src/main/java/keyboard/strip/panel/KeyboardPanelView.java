package keyboard.strip.panel;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zennobex.keyboardview.theme.KeyboardThemeManager;

/**
 * A panel's frame: the keyboard theme's background, and it takes the touches that fall beside the
 * panel's content, so the keys it covers get none.
 */
public class KeyboardPanelView extends FrameLayout {
    private boolean scrollable = true;

    public KeyboardPanelView(Context context) {
        super(context);
        setClickable(true);
        KeyboardThemeManager.getInstance().applyBackground(this);
    }

    /** Whether the content scrolls; when not, the frame takes the drags. */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !scrollable && event.getActionMasked() == MotionEvent.ACTION_MOVE || super.onInterceptTouchEvent(event);
    }
}
