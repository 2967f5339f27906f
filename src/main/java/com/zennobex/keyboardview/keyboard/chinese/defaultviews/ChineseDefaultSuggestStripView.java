package com.zennobex.keyboardview.keyboard.chinese.defaultviews;

import android.content.Context;
import android.util.AttributeSet;

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic;
import com.zennobex.keyboardview.keyboard.composing.ChineseSuggestStripListener;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;

import java.util.List;

/**
 * The default Chinese strip: rows of candidates as many as fit, the more page's rows too.
 */
public class ChineseDefaultSuggestStripView extends SuggestStripView {

    public ChineseDefaultSuggestStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    @Override
    public void setSuggestions(List<String> list, boolean isPrediction) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    @Override
    public void setChineseSuggestStripViewListener(ChineseSuggestStripListener listener) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void setChineseDefaultSuggestStripViewListener(ChineseDefaultSuggestStripListener listener) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void setDecInfo(ChineseInputLogic.DecodingInfo info, boolean isPrediction) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void setExtraPadding(int padding) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public boolean hasRow(int row) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void prepareRow(int row) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void showRow(int row, int highlight, boolean animate) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public int getActiveSuggestionIndex() {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }

    public void setDurationAnim(boolean animate) {
        throw new UnsupportedOperationException(ChineseInputLogic.NOT_YET);
    }
}
