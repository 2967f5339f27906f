/*
 * Drives the FloatingKeyboard frame through its layout parameters. place sets the width, gravity
 * and margins, clamped to the docked width and the screen height. show and hide switch between the
 * floating and docked looks. onTouch records where a handle drag starts on ACTION_DOWN, moves or
 * resizes from that start on each ACTION_MOVE, and stores the result on ACTION_UP. adjusting is
 * shared by setEnabled, the background chosen in show, and onTouch, and it is cleared when a
 * resize drag ends.
 */
package com.zennobex.keyboardview.floatingkeyboard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

import app.ime.common.util.Prefs;
import app.util.ScreenUtils;
import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Moves the keyboard between its docked place and the floating one. Docked (hidden floating), the
 * board spans the bottom at full size. Floating (the floating preference on), the board is as wide
 * as its width scale makes it, at its place from the left and from the bottom of the window, with a
 * handle on top: dragging the handle moves it, and in adjust-size mode it resizes it (the keyboard
 * is then built anew at the new width). Place and scale are kept in the preferences.
 */
public final class FloatingKeyboardController implements View.OnTouchListener {
    /**
     * The left margin of the floating board in pixels, written on ACTION_UP.
     */
    private static final String PREF_X = "pref_floating_x";
    /**
     * The bottom margin in pixels, measured up from the bottom of the window.
     */
    private static final String PREF_Y = "pref_floating_y";
    /** The width scale in percent of the docked width. */
    private static final String PREF_SCALE = "pref_floating_scale";
    /**
     * A resize cannot go below this percent of the docked width; a docked width of 1080 gives at
     * least 540.
     */
    private static final int MIN_SCALE = 50;

    private final FloatingKeyboard floatingKeyboard;
    private final Context context;
    /**
     * Set by setEnabled, read by show and onTouch, and cleared when a resize drag ends.
     */
    private boolean adjusting;
    /**
     * The raw screen position of the finger at ACTION_DOWN; each move is measured from here, not
     * from the previous move.
     */
    private float downX;
    private float downY;
    /**
     * The margins and width at ACTION_DOWN, which each move's offset is added to.
     */
    private int startX;
    private int startY;
    private int startWidth;

    public FloatingKeyboardController(FloatingKeyboard floatingKeyboard) {
        this.floatingKeyboard = floatingKeyboard;
        context = floatingKeyboard.getContext();
    }

    public FloatingKeyboard getFloatingKeyboard() {
        return floatingKeyboard;
    }

    /** The board's area in the window, a new Rect each call. */
    public Rect getRect() {
        // getLocationInWindow gives the frame's top-left corner, so the rectangle includes the
        // handle padding.
        int[] location = new int[2];
        floatingKeyboard.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + floatingKeyboard.getWidth(),
                location[1] + floatingKeyboard.getHeight());
    }

    public void setTouchableRegion(Region region) {
        // The whole frame, handle included, becomes the touchable area, replacing whatever the
        // region held before.
        region.set(getRect());
    }

    /** Docks the board: full width at the bottom, no handle. */
    public void hide() {
        // Without the listener, handle drags stop while the board is docked.
        floatingKeyboard.setOnTouchListener(null);
        floatingKeyboard.setPadding(0, 0, 0, 0);
        floatingKeyboard.setBackground(null);
        // MATCH_PARENT is -1 as a width, so the clamp in place allows up to dockedWidth() + 1, and
        // x 0 keeps the left margin at 0.
        place(FrameLayout.LayoutParams.MATCH_PARENT, 0, 0);
    }

    /** Floats the board at its stored place and width, with its handle. */
    public void show() {
        floatingKeyboard.setOnTouchListener(this);
        // The top padding reserves the handle strip above the keys; onTouch counts a touch above
        // this padding as a touch on the handle.
        floatingKeyboard.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.floating_keyboard_handle_height),
                0, 0);
        floatingKeyboard.setBackgroundResource(adjusting ? R.color.floating_keyboard_handle_adjusting
                : R.color.floating_keyboard_handle);
        // While floating, the width is the docked width scaled by the stored percent: 1080 pixels
        // at 80 give 864. Margins that were never saved default to 0, the bottom-left corner.
        place(translateX(dockedWidth()), Prefs.getInt(context, PREF_X, 0), Prefs.getInt(context, PREF_Y, 0));
    }

    /**
     * Adjust-size mode of the floating board: dragging its handle resizes it instead of moving it,
     * until that drag ends or the keyboard hides.
     */
    public void setEnabled(boolean enabled) {
        adjusting = enabled;
        // show runs again so the background switches to or from the adjusting colour at once.
        show();
    }

    /** The floating board's left edge in pixels. */
    public float getLeft() {
        return getRect().left;
    }

    /** A docked size or x as the floating board's: scaled while floating. */
    public int translateX(int x) {
        // The result is rounded after scaling: 333 at a scale of 75 gives 249.75, which rounds to
        // 250. With floating off, the value passes through unchanged.
        return floating() ? Math.round(x * scale() / 100f) : x;
    }

    public int translateY(int y) {
        // Uses the same scale as the width, so heights and y positions shrink in proportion.
        return floating() ? Math.round(y * scale() / 100f) : y;
    }

    /** The board is let go of: docked, its handle off. */
    public void release() {
        hide();
    }

    /** Touches on the handle (those the keyboard's views leave to the board). */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // This is the same LayoutParams object that place writes, so on ACTION_UP it already holds
        // the last move's margins and width.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingKeyboard.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.leftMargin;
                startY = params.bottomMargin;
                startWidth = floatingKeyboard.getWidth();
                // Only a down in the handle strip is claimed. Returning false for a touch lower
                // down leaves the rest of that gesture to other views.
                return event.getY() < floatingKeyboard.getPaddingTop();
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (adjusting) {
                    // The width follows the horizontal offset, clamped between MIN_SCALE percent
                    // and the full docked width. With docked 1000, start 800 and dx -400, the
                    // result is 400, raised to 500. Vertical motion is ignored, and the margins
                    // stay at their start values.
                    int width = Math.round(Math.max(dockedWidth() * MIN_SCALE / 100f,
                            Math.min(dockedWidth(), startWidth + dx)));
                    place(width, startX, startY);
                } else {
                    // When moving, x follows the finger. y subtracts the vertical offset because
                    // the bottom margin grows as the finger rises, while raw y grows downward.
                    place(params.width, Math.round(startX + dx), Math.round(startY - (event.getRawY() - downY)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Margins are saved after both move and resize drags, so show later puts the board
                // back in the same place.
                Prefs.putInt(context, PREF_X, params.leftMargin);
                Prefs.putInt(context, PREF_Y, params.bottomMargin);
                if (adjusting) {
                    // The percent is rounded: a width of 864 out of 1080 stores 80.
                    Prefs.putInt(context, PREF_SCALE, Math.round(params.width * 100f / dockedWidth()));
                    adjusting = false;
                    // the keyboard is built again at the board's new width
                    KeyboardSwitcher.getInstance().onResumeKeyboard();
                }
                return true;
            // Other actions, such as ACTION_CANCEL, are consumed without saving anything, and
            // adjusting stays set.
            default:
                return true;
        }
    }

    /** The board at width, x from the left and y from the bottom, kept on the screen. */
    private void place(int width, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingKeyboard.getLayoutParams();
        params.width = width;
        // Bottom-left gravity makes the margins count from the window's left and bottom edges.
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // Keeps the right edge within the docked width: with docked 1000, width 800 and x 300, the
        // margin becomes 200. A negative result becomes 0.
        params.leftMargin = Math.max(0, Math.min(x, dockedWidth() - width));
        // Uses the frame's current height, which is 0 before the first layout.
        params.bottomMargin = Math.max(0, Math.min(y, ScreenUtils.getScreenHeight(context) - floatingKeyboard.getHeight()));
        floatingKeyboard.setLayoutParams(params);
    }

    private int dockedWidth() {
        // Every clamp and percent in this class is relative to this width.
        return KeyboardHeightUtils.getKeyboardWidth(context, false);
    }

    private int scale() {
        // The scale is 100 percent when none has been saved.
        return Prefs.getInt(context, PREF_SCALE, 100);
    }

    private boolean floating() {
        // Read from the settings on each call, so translateX and translateY follow a change of the
        // preference at once.
        return PreferenceUtils.getInstance().getSettings().floatingEnabled;
    }
}
