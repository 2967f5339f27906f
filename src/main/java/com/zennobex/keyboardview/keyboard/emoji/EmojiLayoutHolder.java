/*
 * Computes the panel's heights once, from the keyboard height and dimension resources. The layout
 * methods then apply them to views, which must already have layout params. The pager gets what the
 * tab and function rows leave of the keyboard height, plus the strip's height.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.internal.KeyboardParams;

import app.util.ScreenUtils;
import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The emoji panel's sizes, as high as the keyboard it replaces: the tab row, the pages and the
 * function row share the keyboard's height; the pages also take the suggestion strip's band.
 */
public final class EmojiLayoutHolder {
    /** The look every emoji page draws its keys with; the panel sets it when it is shown. */
    private static final KeyboardParams KEYBOARD_PARAMS = new KeyboardParams();

    public int keyboardHeight;
    public int pagerHeight;
    public int categoryTabHeight;
    public int functionContainerHeight;
    private final int stripHeight;
    private final int lineHeight;

    public EmojiLayoutHolder(Context context) {
        Resources res = context.getResources();
        keyboardHeight = KeyboardHeightUtils.getKeyboardHeight(context,
                KeyboardSwitcher.getInstance().isFloatingKeyboardMode());
        categoryTabHeight = res.getDimensionPixelSize(R.dimen.emoji_category_tab_height);
        functionContainerHeight = res.getDimensionPixelSize(R.dimen.emoji_function_row_height);
        // E.g. keyboard 800, tabs 100 and function row 100 give 600, and layoutPager then sets 600
        // plus the strip height.
        pagerHeight = keyboardHeight - categoryTabHeight - functionContainerHeight;
        stripHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // One dp in pixels: separators take one, and the page indicator takes two.
        lineHeight = ScreenUtils.dpToPx(context, 1);
    }

    public void layoutPager(ViewPager pager) {
        setHeight(pager, pagerHeight + stripHeight);
    }

    public void layoutCategoryContainer(LinearLayout container) {
        setHeight(container, categoryTabHeight);
    }

    public void layoutPageIndicator(EmojiCategoryPageIndicatorView indicator) {
        setHeight(indicator, 2 * lineHeight);
    }

    public void layoutFunctionContainer(View container) {
        setHeight(container, functionContainerHeight);
    }

    public void layoutSeparator(View separator) {
        setHeight(separator, lineHeight);
    }

    public static KeyboardParams getKeyboardParams() {
        return KEYBOARD_PARAMS;
    }

    private static void setHeight(View view, int height) {
        // getLayoutParams must not be null, so the view has to be inflated or added with params.
        // setLayoutParams is called again so the new height triggers a layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
