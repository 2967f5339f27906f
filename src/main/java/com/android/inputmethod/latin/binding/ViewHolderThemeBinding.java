/*
 * Abstract binding for a theme list row. It exposes the row's buttons, progress bar, title and
 * selection indicator, plus three variables (a listener, an item and a position) that a subclass
 * binds. The static inflate methods inflate R.layout.viewholder_theme into the given parent and
 * attach it only when attachToRoot is true.
 */
package com.android.inputmethod.latin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.theme.list.ThemeAdapter;
import app.theme.list.ThemeItem;

import io.megaapp.keyboard.ledrgb.pro.R;

public abstract class ViewHolderThemeBinding extends ViewDataBinding {
    public final ImageButton primaryButton;
    public final ProgressBar progressBar;
    public final TextView titleText;
    public final ImageButton secondaryButton;
    public final ImageView selectionIndicator;
    public final ImageButton tertiaryButton;
    protected ThemeAdapter.ThemeListener listener;
    protected ThemeItem item;
    protected int position;

    /**
     * Eight views come in but six are kept; the row container and the image view are not stored.
     */
    protected ViewHolderThemeBinding(Object bindingComponent, View root, int localFieldCount
            , RelativeLayout viewholderTheme
            , ImageButton viewholderThemeAddBtn
            , ProgressBar viewholderThemeLoadingBar
            , ImageView viewholderThemeIv
            , TextView viewholderThemeTv
            , ImageButton viewholderThemeRemoveBtn
            , ImageView viewholderThemeSelectionIndicator
            , ImageButton viewholderThemeSettingsBtn
    ) {
        super(bindingComponent, root, localFieldCount);

        // The add button argument is kept as primaryButton, the remove button as secondaryButton
        // and the settings button as tertiaryButton.
        this.primaryButton = viewholderThemeAddBtn;
        this.progressBar = viewholderThemeLoadingBar;
        this.titleText = viewholderThemeTv;
        this.secondaryButton = viewholderThemeRemoveBtn;
        // selectionIndicator holds the viewholderThemeSelectionIndicator argument (slot 6). This is the
        // view the subclass attaches the click listener to.
        this.selectionIndicator = viewholderThemeSelectionIndicator;
        this.tertiaryButton = viewholderThemeSettingsBtn;
    }

    public static ViewHolderThemeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ViewHolderThemeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // Passing a parent lets LayoutInflater derive layout params from it even when attachToRoot
        // is false.
        return (ViewHolderThemeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.viewholder_theme, root, attachToRoot, bindingComponent);
    }

    /**
     * Each setter in the subclass stores its value, marks its own dirty bit and schedules a
     * rebind.
     */
    public abstract void setListener(ThemeAdapter.ThemeListener listener);

    public abstract void setItem(ThemeItem item);

    public abstract void setPosition(int position);
}
