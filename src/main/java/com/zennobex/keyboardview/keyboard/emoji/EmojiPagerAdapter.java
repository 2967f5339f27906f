/*
 * Creates one EmojiKeyboard per shown category. The recent page draws from the recents palette
 * passed in; the rest come from EmojiPalettes. The adapter keeps the recent page while it exists,
 * so adding a recent emoji can rebind it. addRecentKey either applies the key at once or queues
 * it, and flushRecentKeys applies the queue.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zennobex.keyboardview.keyboard.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of emoji keys a category; collects the recent emoji. While the recent emoji are shown,
 * the emoji typed there wait, so the keys under the finger stay in place, until flushRecentKeys.
 */
public final class EmojiPagerAdapter extends PagerAdapter {
    private final EmojiPalettes palettes;
    private final EmojiKeyboard.OnKeyEventListener listener;
    private final EmojiPalette recents;
    private final List<Key> pendingRecentKeys = new ArrayList<>();
    private EmojiKeyboard recentsPage;

    public EmojiPagerAdapter(EmojiPalettes palettes, EmojiKeyboard.OnKeyEventListener listener, EmojiPalette recents) {
        this.palettes = palettes;
        this.listener = listener;
        this.recents = recents;
    }

    @Override
    public int getCount() {
        return palettes.getShownCategories().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is itself the object instantiateItem returns.
        return view == object;
    }

    /** The page carries its position as its tag. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int categoryId = palettes.getCategoryIdFromPageId(position);
        EmojiKeyboard page = new EmojiKeyboard(container.getContext(), palettes,
                categoryId == 0 ? recents : palettes.getPalette(categoryId, 0), listener);
        page.setTag(Integer.valueOf(position));
        if (categoryId == 0) {
            // Kept so refreshRecentsPage can rebind it; destroyItem drops it when the pager
            // discards the page.
            recentsPage = page;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == recentsPage) {
            recentsPage = null;
        }
        container.removeView((View) object);
    }

    public void addRecentKey(Key key, boolean pressed) {
        // Category 0 holds the recent emoji; a key typed there waits in pendingRecentKeys.
        if (palettes.getCurrentCategoryId() == 0) {
            pendingRecentKeys.add(key);
        } else {
            recents.addKeyFirst(key);
            refreshRecentsPage();
        }
    }

    public void flushRecentKeys() {
        // Each key is put first in turn, so the last one queued ends up first. Queuing a then b
        // gives b, a, then the older ones.
        for (Key key : pendingRecentKeys) {
            recents.addKeyFirst(key);
        }
        pendingRecentKeys.clear();
        refreshRecentsPage();
    }

    private void refreshRecentsPage() {
        // With no recent page alive there is nothing to rebind; the next instantiateItem reads the
        // updated palette.
        if (recentsPage != null) {
            recentsPage.getAdapter().notifyDataSetChanged();
        }
    }
}
