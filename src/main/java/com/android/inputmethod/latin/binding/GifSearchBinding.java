/*
 * Abstract binding for the GIF search layout. It exposes the search edit text, the search root
 * layout and the result container, plus a view model for a subclass to wire. The static inflate
 * methods inflate R.layout.gif_search with no parent and cast the resulting binding to this type,
 * and the one-argument form fills in the default binding component. Callers then hand a view model
 * to setViewModel, which the subclass implements.
 */
package com.android.inputmethod.latin.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.function.gifsending.search.GifSearchViewModel;
import com.zennobex.ui.VtImeEditText;

import io.megaapp.keyboard.ledrgb.pro.R;

public abstract class GifSearchBinding extends ViewDataBinding {
    public final VtImeEditText searchEditText;
    public final RelativeLayout searchLayout;
    public final RelativeLayout recyclerViewLayout;
    /**
     * Assigned by the subclass's setViewModel; it stays null until that is called.
     */
    protected GifSearchViewModel viewModel;

    protected GifSearchBinding(Object bindingComponent, View root, int localFieldCount
            , ImageView gifSearchBackground
            , ImageButton gifSearchBtn
            , RelativeLayout gifSearchBtnLayout
            , ImageView gifSearchClearBtn
            , RelativeLayout gifSearchClearLayout
            , VtImeEditText gifSearchEditText
            , RelativeLayout gifSearchEditTextLayout
            , ImageView gifSearchFailResultImageView
            , LinearLayout gifSearchFailResultLayout
            , TextView gifSearchFailResultTextView
            , RelativeLayout gifSearchLayout
            , ImageView gifSearchNoResultImageView
            , LinearLayout gifSearchNoResultLayout
            , TextView gifSearchNoResultTextView
            , RelativeLayout gifSearchProgressLayout
            , RelativeLayout gifSearchRecyclerViewLayout
            , RecyclerView gifSearchResultList
            , RelativeLayout gifSearchSuggestionsLayout
    ) {
        super(bindingComponent, root, localFieldCount);

        this.searchEditText = gifSearchEditText;
        this.searchLayout = gifSearchLayout;
        // recyclerViewLayout holds the gifSearchRecyclerViewLayout argument, which the subclass fills
        // from slot 2.
        this.recyclerViewLayout = gifSearchRecyclerViewLayout;
    }

    public static GifSearchBinding inflate(LayoutInflater inflater) {
        // Delegates with DataBindingUtil.getDefaultComponent(), which is null unless the app has
        // set one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static GifSearchBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // A null parent with attachToRoot false leaves the inflated root unattached, so the caller
        // adds getRoot() to a container itself.
        return (GifSearchBinding) ViewDataBinding.inflateInternal(inflater, R.layout.gif_search, null, false, bindingComponent);
    }

    /**
     * The implementation stores the model and schedules a rebind; text typed into the search field
     * is then forwarded to it.
     */
    public abstract void setViewModel(GifSearchViewModel viewModel);
}
