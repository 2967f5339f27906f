/*
 * Abstract binding for the Google search layout. Of the seventeen views its constructor receives,
 * it keeps only the root layout and the search layout as public fields. The static inflate methods
 * inflate R.layout.google_search without a parent, and the one-argument form fills in the default
 * binding component.
 */
package com.android.inputmethod.latin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zennobex.ui.VtImeEditText;

import io.megaapp.keyboard.ledrgb.pro.R;

public abstract class GoogleSearchBinding extends ViewDataBinding {
    public final RelativeLayout rootLayout;
    public final RelativeLayout searchLayout;

    protected GoogleSearchBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView googleSearchBackground
            , ImageButton googleSearchBtn
            , RelativeLayout googleSearchBtnLayout
            , ImageView googleSearchClearBtn
            , VtImeEditText googleSearchEditText
            , RelativeLayout googleSearchEditTextLayout
            , RelativeLayout googleSearchProgressLayout
            , ImageView googleSearchFailResultImageView
            , LinearLayout googleSearchFailResultLayout
            , TextView googleSearchFailResultTextView
            , RelativeLayout rootLayout
            , ImageView googleSearchNoResultImageView
            , LinearLayout googleSearchNoResultLayout
            , TextView googleSearchNoResultTextView
            , RelativeLayout googleSearchSuggestionsLayout
            , RelativeLayout searchLayout
            , WebView webView
    ) {
        super(bindingComponent, root, localFieldCount);

        this.rootLayout = rootLayout;
        this.searchLayout = searchLayout;
    }

    public static GoogleSearchBinding inflate(LayoutInflater inflater) {
        // Passes DataBindingUtil.getDefaultComponent(), which is null unless the app has set one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static GoogleSearchBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // With a null parent and attachToRoot false, the returned root is not attached. The cast
        // requires the binding registered for this layout to extend this class.
        return (GoogleSearchBinding) ViewDataBinding.inflateInternal(inflater, R.layout.google_search, null, false, bindingComponent);
    }
}
