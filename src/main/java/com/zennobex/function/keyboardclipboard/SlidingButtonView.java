/*
 * Horizontal scroll view for a clipboard row that settles either closed, at scroll 0, or open, at
 * a scroll equal to the delete icon's width. The icon and background children are looked up once,
 * during the first measure. Each layout that reports a change reads the icon width, and every
 * layout recomputes the offsets from it. When the finger lifts or the touch is cancelled, the row
 * snaps to one end. The optional listener is told when the row settles open and on every down and
 * move event.
 */
package com.zennobex.function.keyboardclipboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * Custom view for a clipboard item.
 * <p>
 * When user slides to the left, it shows a button that can be used to delete current item
 */

public final class SlidingButtonView extends HorizontalScrollView {
    
    /**
     * The open and close offsets and the open threshold are scroll positions in pixels, recomputed
     * on every layout from the icon width.
     */
    private boolean isMenuOpen;
    private int openOffset;
    private int closeOffset;
    private int openThreshold;
    
    private boolean viewsFound;
    private ImageView deleteIcon;
    private int buttonWidth;
    private View deleteBackground;
    
    private SlidingButtonListener listener;
    
    /**
     * Callbacks for the row's owner: one after settling open, one on each down or move touch
     * event.
     */
    public interface SlidingButtonListener {
        void onMenuOpened(View view);
        void onTouchDown(SlidingButtonView view);
    }public SlidingButtonView(Context context, AttributeSet attributeSet, int defStyleAttr) {super(context, attributeSet, defStyleAttr);
    
        // Turns off the over-scroll effect, so dragging past either end shows nothing beyond the
        // row.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }public SlidingButtonView(Context context) {this(context, null, 0);}public SlidingButtonView(Context context, AttributeSet attributeSet) {this(context, attributeSet, 0);}
    
    private void settleScroll() {
        // Snap open once scrolled past half the button width, otherwise snap closed
        if (getScrollX() >= openThreshold) {
            smoothScrollTo(openOffset, 0);
            isMenuOpen = true;
            // This fires on every settle into the open state, even when the row was already open.
            if (listener != null) {
                listener.onMenuOpened(this);
            }
        } else {
            smoothScrollTo(closeOffset, 0);
            isMenuOpen = false;
        }
    }
    
    public final void closeMenu() {
        // When the row is already closed, it returns without starting a scroll.
        if (!isMenuOpen) return;
        smoothScrollTo(closeOffset, 0);
        isMenuOpen = false;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            this.scrollTo(0, 0);
            // Without a delete icon the width is 0, so the threshold is also 0 and any release
            // counts as open at offset 0.
            buttonWidth = (deleteIcon != null) ? deleteIcon.getWidth() : 0;
            if (deleteBackground != null) {
                deleteBackground.setTop(0);
            }
            if (deleteBackground != null) {
               // Stretches the delete background to the full height of this row.
               deleteBackground.setBottom(this.getHeight());
            }
        }
        this.openOffset = buttonWidth;
        this.closeOffset = 0;
        this.openThreshold = buttonWidth / 2;
        // Every layout pass puts the scroll back at the closed position.
        this.setScrollX(0);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The children exist by the first measure, so they are found once and the cached
        // references are used after that.
        if (!this.viewsFound) {
            deleteIcon = findViewById(R.id.delete_icon);
            viewsFound = true;
            deleteBackground = findViewById(R.id.delete_background);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The release is consumed here and the row snaps to an end instead of being passed
                // on to the scroll view.
                settleScroll();
                return true;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                // fall through
            default:
                // Down, move and any other action still reach the scroll view, which does the
                // actual dragging.
                return super.onTouchEvent(ev);
        }
    }
    
    public final void setSlidingButtonListener(SlidingButtonListener listener) {
        this.listener = listener;
    }
}
