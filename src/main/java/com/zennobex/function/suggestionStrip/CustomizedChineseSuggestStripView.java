/*
 * Pages word suggestions three at a time in a ViewPager and reports which one is tapped.
 * setSuggestions works out how many pages are needed, hands them to the adapter and jumps back to
 * the first page. Each page is inflated fresh with a text color from the styled attributes kept at
 * construction, passed through ColorHelper. A tap on a filled slot sends that suggestion's
 * position in the full list to the listener set through setChineseSuggestStripViewListener.
 */
package com.zennobex.function.suggestionStrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zennobex.keyboardview.keyboard.ColorHelper;
import com.zennobex.keyboardview.keyboard.composing.ChineseSuggestStripListener;
import com.zennobex.keyboardview.keyboard.composing.SuggestStripView;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

public class CustomizedChineseSuggestStripView extends SuggestStripView implements View.OnClickListener {

    private TextView rightButton;
    private ViewPager viewPager;
    private SuggestionPagerAdapter pagerAdapter;

    private ChineseSuggestStripListener listener;
    private int pageCount;
    /**
     * Kept for instantiateItem, which styles every page from it; the one-argument constructor
     * leaves it null.
     */
    private AttributeSet attrs;
    private ColorHelper colorHelper;

    public CustomizedChineseSuggestStripView(Context context) {
        super(context);
        colorHelper = new ColorHelper();
    }

    public CustomizedChineseSuggestStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        colorHelper = new ColorHelper();
        // Only this constructor runs the existing background through the color helper.
        setBackground(colorHelper.getDrawable(11, getBackground()));
    }

    public CustomizedChineseSuggestStripView(Context context, AttributeSet attrs, int defStyleId) {
        super(context, attrs, defStyleId);
        this.attrs = attrs;
        colorHelper = new ColorHelper();
    }

    private void refresh() {

    }

    @Override
    public void setSuggestions(List<String> list, boolean isPrediction) {
        // The count below is read after this call, so the pages cover the list as it stands once
        // limitSuggestions has run.
        limitSuggestions(50);
        //pager adapter
        int itemsPerPage = 3;
        int suggestionCount = getSuggestionsList().size();
        // This is ceiling division: 7 suggestions give 7 / 3 = 2 with remainder 1, so 3 pages,
        // while 6 give 2 pages and 0 give none.
        pageCount = suggestionCount / itemsPerPage;
        if (suggestionCount % itemsPerPage != 0) {
            pageCount ++;
        }
        // pagerAdapter is created in onFinishInflate, so this method needs inflation to be
        // complete.
        pagerAdapter.setItems(getSuggestionsList(), pageCount);
        // Jumps without animation so each new set of suggestions opens on its first page.
        viewPager.setCurrentItem(0, false);

        refresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //initialize views
        rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(this);

        //initialize view pager
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new SuggestionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
    }

    /** viewpager adapter */
    private class SuggestionPagerAdapter extends PagerAdapter {
        private List<String> items;
        /**
         * Separate from the outer pageCount; setItems copies the value in.
         */
        private int pageCount;

        public void setItems(List<String> items, int pageCount) {
            this.items = items;
            this.pageCount = pageCount;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, so pages already on screen show the new suggestions.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.customized_chinesed_suggest_view_item,
                    container, false);
            // The styled attributes are read once per page and recycled right after the color is
            // taken.
            TypedArray mSuggestionStripOptions = container.getContext()
                    .obtainStyledAttributes(attrs,
                            R.styleable.SuggestionStripView, R.attr.suggestionStripViewStyle,
                            R.style.SuggestionStripView);
            int textColor = colorHelper.getThemeColor(29,
                    mSuggestionStripOptions.getColor(R.styleable.SuggestionStripView_android_textColor,
                            0), 0);
            mSuggestionStripOptions.recycle();

            for (int i = 0; i < 3; i++) {
                // Maps a slot to its place in the whole list, for example page 2, slot 1 gives 2 *
                // 3 + 1 = 7.
                final int index = position * 3 + i;
                final String suggestion;
                // On the last page, slots past the end show empty text; with 7 suggestions, page 2
                // fills only slot 0.
                if (index >= items.size()) {
                    suggestion = "";
                } else {
                    suggestion = items.get(index);
                }
                TextView suggestionTextView;
                if (i == 0) {
                    suggestionTextView = layout.findViewById(R.id.item1);
                } else if (i == 1) {
                    suggestionTextView = layout.findViewById(R.id.item2);
                } else {
                    suggestionTextView = layout.findViewById(R.id.item3);
                }
                suggestionTextView.setText(suggestion);
                suggestionTextView.setTextColor(textColor);

                suggestionTextView.setOnClickListener(view -> {
                    // Taps on empty slots are ignored, and a filled slot reports its overall index
                    // rather than its slot number.
                    if (!suggestion.equals("")) {
                        listener.selectSuggestion(index);
                    }
                });
            }
            // The page view is added to the pager and also returned as its key, which matches the
            // identity check in isViewFromObject.
            container.addView(layout);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void setChineseSuggestStripViewListener(ChineseSuggestStripListener listener) {
        this.listener = listener;
    }
}
