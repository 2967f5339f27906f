/*
 * Builds the GIF panel's tabbed pager, where page 0 shows recent GIFs and every later page
 * searches one trending category. Titles and search terms live in two parallel lists. The adapter
 * reads them, and the category observer appends to them before refreshing the pager and restoring
 * the saved tab. Every page shares one GIF tap handler, and the tab index is written to the
 * panel's Bundle on each page change.
 */
package com.zennobex.function.gifsending.send.gif;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.binding.GifTabsBindingImpl;
import com.zennobex.function.gifsending.search.GifSearchFragment;
import com.zennobex.function.gifsending.send.recent.RecentPage;

import java.util.ArrayList;
import java.util.List;

import app.gif.picker.GifClickListener;
import app.gif.picker.GifViewModel;
import app.keyboard.common.util.ClickFeedback;
import app.keyboard.feature.gif.sender.GifSender;
import io.megaapp.keyboard.ledrgb.pro.R;
import keyboard.strip.StripController;

/**
 * The GIF panel's tabs: the recent GIFs, then one page per trending category. A tapped GIF goes to
 * the editor and to the recent GIFs. The search button opens the GIF search.
 */
public final class GifPage extends RelativeLayout {
    /**
     * The Bundle key for the selected tab's index.
     */
    private static final String SELECTED_TAB = "selected_tab";

    /** The panel showing the page. */
    public interface Listener {
    }

    public GifPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Builds the tabs; the panel's state keeps the selected tab for the next opening. */
    public void setup(LifecycleOwner owner, Listener listener, GifViewModel viewModel, Bundle panelState) {
        GifTabsBindingImpl binding = new GifTabsBindingImpl(null, this);
        List<String> titles = new ArrayList<>();
        List<String> terms = new ArrayList<>();
        titles.add(getContext().getString(R.string.gif_tab_recent));
        // The recent page has no search term; null keeps the two lists aligned by index.
        terms.add(null);
        GifClickListener onGif = (view, gif) -> {
            ClickFeedback.play(view);
            GifSender.getInstance().send(gif);
            viewModel.addRecentGif(getContext(), gif);
        };
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return terms.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View page;
                // Position 0 is always the recent page, and position n uses terms.get(n); for
                // example, the first category sits at position 1.
                if (position == 0) {
                    page = inflater.inflate(R.layout.gif_sending_recent_page, container, false);
                    ((RecentPage) page).setup(owner, viewModel, onGif);
                } else {
                    page = inflater.inflate(R.layout.gif_sending_recycler_page, container, false);
                    ((GifRecyclerViewLayout) page).setup(owner, viewModel, terms.get(position), onGif);
                }
                // The adapter must add the page itself, because ViewPager only tracks the returned
                // object.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages outside the pager's offscreen range are removed here and rebuilt when they
                // are shown again.
                container.removeView((View) object);
            }
        };
        ViewPager pager = binding.gifViewPager;
        pager.setAdapter(adapter);
        binding.tabLayout.setupWithViewPager(pager);
        // Categories arrive later, so the tab is restored only once their pages exist; until then
        // the pager holds only the recent page. With no saved tab, getInt gives 0, which is the
        // recent page.
        viewModel.observeCategories().observe(owner, categories -> {
            for (GifCategoryItems.Tag tag : categories.getTags()) {
                titles.add(tag.getName());
                terms.add(tag.getSearchterm());
            }
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(panelState.getInt(SELECTED_TAB), false);
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each change is saved at once, so closing the panel at any time keeps the latest
                // tab.
                panelState.putInt(SELECTED_TAB, position);
            }
        });
        // Loading runs asynchronously through the same view model the recent page was given.
        viewModel.loadRecentGifsAsync(getContext());
        findViewById(R.id.gif_search_open).setOnClickListener(
                v -> StripController.getInstance().openPage(GifSearchFragment.class));
    }
}
