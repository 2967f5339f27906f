/*
 * Base binding type exposing the tabbed GIF layout's view pager, root layout and tab layout as
 * final fields. Each is assigned once by the constructor from arguments a subclass pulls out of
 * its slot array.
 */
package com.android.inputmethod.latin.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public abstract class GifTabsBindingBase extends ViewDataBinding {
    public final ViewPager gifViewPager;
    public final RelativeLayout rootLayout;
    public final TabLayout tabLayout;

    protected GifTabsBindingBase(Object bindingComponent, View root, int localFieldCount
            , ViewPager gifViewPager
            , RelativeLayout rootLayout
            , TabLayout tabLayout
    ) {
        super(bindingComponent, root, localFieldCount);

        this.gifViewPager = gifViewPager;
        this.rootLayout = rootLayout;
        this.tabLayout = tabLayout;
    }
}
