/*
 * Holds the thirteen views of the theme preview panel as public final fields, which a generated
 * subclass fills from its mapped layout. The static inflate builds the panel from
 * fragment_theme_manage_preview with the default binding component. It returns whichever binding
 * the data binding registry creates for that layout.
 */
package com.android.inputmethod.latin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * The views of the theme preview panel: the preview card, the key-border and dark-mode switches,
 * delete, apply and close.
 */
public abstract class ThemeManageBindingBase extends ViewDataBinding {
    public final RelativeLayout cardViewContainer;
    public final Button applyButton;
    public final ImageButton closeButton;
    public final RelativeLayout previewContainer;
    public final Switch darkModeSwitch;
    public final RelativeLayout darkModeSwitchLayout;
    public final TextView darkModeTv;
    public final ImageButton deleteButton;
    public final RelativeLayout deleteButtonLayout;
    public final Switch keyBorderShownSwitch;
    public final RelativeLayout showKeyBoardLayout;
    public final TextView showKeyBoardTv;
    public final ImageView previewStroke;

    /**
     * The views arrive by position. The five RelativeLayouts, two ImageButtons, two Switches and
     * two TextViews can each be swapped among themselves without a compile error, so a subclass
     * must pass them in exactly this order.
     */
    protected ThemeManageBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , RelativeLayout cardViewContainer
            , Button applyButton
            , ImageButton closeButton
            , RelativeLayout previewContainer
            , Switch darkModeSwitch
            , RelativeLayout darkModeSwitchLayout
            , TextView darkModeTv
            , ImageButton deleteButton
            , RelativeLayout deleteButtonLayout
            , Switch keyBorderShownSwitch
            , RelativeLayout showKeyBoardLayout
            , TextView showKeyBoardTv
            , ImageView previewStroke
    ) {
        // localFieldCount is the number of observable fields the subclass will watch.
        super(bindingComponent, root, localFieldCount);
        this.cardViewContainer = cardViewContainer;
        this.applyButton = applyButton;
        this.closeButton = closeButton;
        this.previewContainer = previewContainer;
        this.darkModeSwitch = darkModeSwitch;
        this.darkModeSwitchLayout = darkModeSwitchLayout;
        this.darkModeTv = darkModeTv;
        this.deleteButton = deleteButton;
        this.deleteButtonLayout = deleteButtonLayout;
        this.keyBorderShownSwitch = keyBorderShownSwitch;
        this.showKeyBoardLayout = showKeyBoardLayout;
        this.showKeyBoardTv = showKeyBoardTv;
        this.previewStroke = previewStroke;
    }

    public static ThemeManageBindingBase inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The generic result of inflateInternal is taken as this type. If the layout is bound to
        // any other type, the call fails here with a ClassCastException.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_theme_manage_preview, root,
                attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
