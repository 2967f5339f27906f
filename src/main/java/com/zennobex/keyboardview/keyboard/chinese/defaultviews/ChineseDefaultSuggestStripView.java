/*
 * Draws one row of Chinese candidates from the base's list and turns taps into selections or
 * more-page toggles. Row boundaries are never stored. rowStart and rowEnd rebuild them on every
 * draw, tap and hasRow by greedily packing measured cell widths into rowWidth, so a change to the
 * list, the paint, extraPadding or the keyboard width moves every row. The fields row and
 * highlight pick what onDraw shows: setSuggestions resets both, and showRow sets both. Taps on
 * cells go to the ChineseSuggestStripListener by whole-list index. Taps on the right-hand band go
 * to the ChineseDefaultSuggestStripListener, when one is set.
 */
package com.zennobex.keyboardview.keyboard.chinese.defaultviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.ColorHelper;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.composing.ChineseSuggestStripListener;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

/**
 * The default Chinese strip: one row of candidates, as many as fit, and at its right end the
 * control that opens and closes the more page. Row 0 is the strip's; the more page shows rows 1 on,
 * each holding the candidates after the rows before it. Rows fit the keyboard's width less the
 * extra padding (the more page's button column, or the strip's control), the same for the strip
 * and the more page's rows, laid out or not.
 */
public class ChineseDefaultSuggestStripView extends SuggestStripView {
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor;
    private final int cellPadding;
    private final int minCellWidth;
    private int extraPadding;
    private ChineseSuggestStripListener listener;
    private ChineseDefaultSuggestStripListener morePageListener;
    private boolean morePageShown;
    private boolean animating;
    private int row;
    /** The active candidate's index in the whole list. */
    private int highlight;

    public ChineseDefaultSuggestStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless this flag is cleared, and the candidates are drawn only
        // in onDraw.
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuggestionStripView,
                R.attr.suggestionStripViewStyle, R.style.SuggestionStripView);
        // The style's text colour, or black if the style leaves it unset, is the fallback handed
        // to getThemeColor.
        textColor = new ColorHelper().getThemeColor(29,
                a.getColor(R.styleable.SuggestionStripView_android_textColor, Color.BLACK), 0);
        a.recycle();
        // 18sp is converted to pixels for this display. cellWidth measures text at this size, so
        // changing it reflows the rows.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        // With centred text, drawText takes each cell's middle, hence x + width / 2 in onDraw.
        paint.setTextAlign(Paint.Align.CENTER);
        cellPadding = getResources().getDimensionPixelOffset(R.dimen.pinyin_mor_page_item_padding);
        minCellWidth = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // The default band for the control is the function width plus one cell padding on each
        // side. setExtraPadding replaces it. It is subtracted from the keyboard width in rowWidth
        // and marks the tap band in onTouchEvent.
        extraPadding = getResources().getDimensionPixelOffset(R.dimen.pinyin_mor_page_function_width) + 2 * cellPadding;
    }

    @Override
    public void setSuggestions(List<String> list, boolean isPrediction) {
        // A new list starts again at row 0, with its first candidate active.
        row = 0;
        highlight = 0;
        // An empty list clears the open flag, so the control is drawn closed. Only the flag
        // changes; no listener is called.
        morePageShown &= !list.isEmpty();
        invalidate();
    }

    @Override
    public void setChineseSuggestStripViewListener(ChineseSuggestStripListener listener) {
        this.listener = listener;
    }

    /** Makes this the strip, with the control that opens the more page. */
    public void setChineseDefaultSuggestStripViewListener(ChineseDefaultSuggestStripListener listener) {
        morePageListener = listener;
    }

    public void setDecInfo(ChineseInputLogic.DecodingInfo info, boolean isPrediction) {
        updateDecInfo(info, isPrediction);
    }

    public void setExtraPadding(int padding) {
        extraPadding = padding;
    }

    public boolean hasRow(int row) {
        // rowStart returns the list's size for a row past the end, so this is true only when the
        // row holds a candidate. E.g. with 5 candidates packed 3 then 2, rows 0 and 1 exist, and
        // rowStart(2) = 5 is not below 5.
        return rowStart(row, rowWidth()) < getSuggestionsList().size();
    }

    public void prepareRow(int row) {
        // Sets the row without invalidate; the next draw or tap uses it.
        this.row = row;
    }

    public void showRow(int row, int highlight, boolean animate) {
        this.row = row;
        this.highlight = highlight;
        invalidate();
    }

    public int getActiveSuggestionIndex() {
        return highlight;
    }

    /** While the more page slides, taps are ignored. */
    public void setDurationAnim(boolean animate) {
        animating = animate;
    }

    private float cellWidth(int index) {
        // Each cell is its text's measured width plus padding on both sides, but never narrower
        // than minCellWidth.
        return Math.max(minCellWidth, paint.measureText(getSuggestionsList().get(index)) + 2 * cellPadding);
    }

    /** The width a row of candidates fills. */
    private int rowWidth() {
        return KeyboardHeightUtils.getKeyboardWidth(getContext(),
                KeyboardSwitcher.getInstance().isFloatingKeyboardMode()) - extraPadding;
    }

    /** The index of the row's first candidate; the list's size for a row past the end. */
    private int rowStart(int row, int width) {
        int start = 0;
        // Walks the rows before the wanted one. Stopping at the list's end keeps the result at the
        // list's size for rows past it. Nothing is cached, so each call repacks every earlier row.
        for (int r = 0; r < row && start < getSuggestionsList().size(); r++) {
            start = rowEnd(start, width);
        }
        return start;
    }

    /** The index after the last candidate of the row starting at start; start itself past the list's end. */
    private int rowEnd(int start, int width) {
        int end = start;
        if (end < getSuggestionsList().size()) {
            // The first cell is always taken, even if it is wider than width. So every row holds
            // at least one candidate, and rowStart always advances.
            float used = cellWidth(end++);
            // Greedy fill: with width 300 and cells 120, 100 and 90, the running total goes 120,
            // then 220, and 310 > 300 stops it, so the row holds two.
            while (end < getSuggestionsList().size() && used + cellWidth(end) <= width) {
                used += cellWidth(end++);
            }
        }
        return end;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline that centres the text vertically. Ascent is negative, so height 100, ascent -40
        // and descent 10 give 50 + 15 = 65, and the text spans 25 to 75.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        float x = 0;
        int rowWidth = rowWidth();
        int start = rowStart(row, rowWidth);
        for (int i = start, end = rowEnd(start, rowWidth); i < end; i++) {
            float width = cellWidth(i);
            // highlight is a whole-list index, so it colours a cell only on the row that holds it.
            paint.setColor(i == highlight ? HIGHLIGHT_COLOR : textColor);
            canvas.drawText(getSuggestionsList().get(i), x + width / 2, y, paint);
            x += width;
        }
        if (morePageListener != null) {
            paint.setColor(textColor);
            // The control is centred in the right-hand extraPadding band, and morePageShown picks
            // its glyph.
            canvas.drawText(morePageShown ? "\u25B2" : "\u25BC", getWidth() - extraPadding / 2f, y, paint);
        }
    }

    /** A tap picks the candidate under it; the control at the right end opens or closes the more page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, DOWN included, keeps the gesture coming to this view.
        // Only the lifting acts, and not while the more page slides.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || animating) {
            return true;
        }
        // The control's band is the rightmost extraPadding pixels, the same band onDraw centres it
        // in.
        if (morePageListener != null && event.getX() >= getWidth() - extraPadding) {
            // The flag flips before the listener runs, and the redraw then shows the new state.
            morePageShown = !morePageShown;
            if (morePageShown) {
                morePageListener.showMorePage(true);
            } else {
                morePageListener.hideMorePage(true);
            }
            invalidate();
            return true;
        }
        float x = 0;
        int rowWidth = rowWidth();
        int start = rowStart(row, rowWidth);
        // Right edges accumulate from the row's start, and the first cell ending past the tap's x
        // is picked. A tap beyond the last cell but left of the control picks nothing.
        for (int i = start, end = rowEnd(start, rowWidth); i < end; i++) {
            x += cellWidth(i);
            if (event.getX() < x) {
                // listener must be set before a tap lands on a cell.
                listener.selectSuggestion(i);
                break;
            }
        }
        return true;
    }
}
