/*
 * Hosts the emoji keyboard: a tab host of categories and a ViewPager of emoji pages built from
 * EmojiPalettes, with delete and alphabet buttons and a popup that offers emoji variants. init
 * must run first. It reads the themed attributes, builds a KeyboardLayoutSet sized for the docked
 * or floating board, and then setupViews wires the tabs, pager, indicator and popup. Until init
 * has built palettes, most public methods do nothing. Tab changes and page swipes both lead to
 * selectCategory, which keeps the palettes, pager and tabs on the same page id. Key events from
 * pages, buttons and the variant popup go to the KeyboardInputListener, and chosen variants are
 * stored as text substitutions in the default shared preferences.
 */
package com.zennobex.keyboardview.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennobex.inputmethod.latin.settings.PreferenceUtils;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardtrace.KeyboardTrace;
import com.zennobex.keyboardview.keyboard.ColorHelper;
import com.zennobex.keyboardview.keyboard.Key;
import com.zennobex.keyboardview.keyboard.Keyboard;
import com.zennobex.keyboardview.keyboard.KeyboardInputListener;
import com.zennobex.keyboardview.keyboard.KeyboardLayoutSet;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.keyboard.internal.KeyboardAppearance;
import com.zennobex.keyboardview.keyboard.internal.KeyCodes;
import com.zennobex.keyboardview.keyboard.internal.KeyboardBuilder;
import com.zennobex.keyboardview.keyboard.internal.MoreKeySpec;
import com.zennobex.keyboardview.keyboard.internal.KeyboardIconsSet;

import app.util.ScreenUtils;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import io.megaapp.keyboard.ledrgb.pro.R;
import keyboard.engine.common.util.SerializationUtils;
import keyboard.engine.size.KeyboardSizes;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the listeners for its own tabs, pager, buttons, emoji keys and variant popup, so
 * every event from the child views comes back to this one object.
 */
public final class EmojiViewContainer extends RelativeLayout
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnTouchListener,
        EmojiKeyboard.OnKeyEventListener, EmojiMoreKeysContainer.EmojiMoreKeysContainerListener {
    /**
     * Popup that shows emoji variants. It is created in setupViews, its content is
     * moreKeysContainer, and dismissing it empties that container.
     */
    private PopupWindow moreKeysPopup;
    /**
     * Measures the popup and shows it above the long-pressed key on a later pass of the message
     * loop.
     */
    private EmojiViewContainer.MoreKeysPopupPositioner popupPositioner = new EmojiViewContainer.MoreKeysPopupPositioner();

    private LinearLayout categoryContainer;
    private TabHost categoryTabHost;
    private ViewPager keyboardPager;
    private EmojiPagerAdapter pagerAdapter;
    private EmojiPalettes palettes;
    /**
     * Palette for page 0, shared with the pager adapter. reloadKeyboard carries its keys over to a
     * rebuilt palette.
     */
    private EmojiPalette currentPalette;
    private EmojiCategoryPageIndicatorView categoryPageIndicator;
    private EmojiMoreKeysContainer moreKeysContainer;
    /**
     * Supplies sizes and layout for the pager, tabs, indicator, function row and separators. It is
     * recreated by reloadKeyboard and read by onMeasure.
     */
    private EmojiLayoutHolder layoutHolder;
    private View emojiSeparator1, emojiSeparator2;
    private View functionContainer;
    private ImageButton deleteButton, alphabetButton;

    private int categoryIndicatorDrawable;
    private int categoryIndicatorBackground;

    private EmojiViewContainer.DeleteKeyTouchListener deleteTouchListener;

    /**
     * Color of the category page indicator.
     */
    private int categoryPageIndicatorColor;

    /**
     * Background color of the category page indicator.
     */
    private int categoryPageIndicatorBackground;

    /**
     * Color of the emoji separators.
     */
    private int separatorColor;

    /**
     * Last page selected in the pager. applyKeyboard restores it and getKeyboard reads it.
     */
    private int currentPage = 0;

    /**
     * Background of category tab icons.
     */
    private int categoryIconBackground;

    /**
     * Background of function container.
     */
    private int functionContainerBackground;

    /**
     * When true, the tab widget draws a strip using categoryIndicatorDrawable and
     * categoryIndicatorBackground.
     */
    private boolean categoryIndicatorEnabled;


    /**
     * Starts as EMPTY_LISTENER, so calls made before setKeyboardActionListener reach an object
     * instead of a null reference.
     */
    private KeyboardInputListener keyboardActionListener = KeyboardInputListener.EMPTY_LISTENER;
    /**
     * Maps a base emoji to its chosen variant. loadTextSubstitutions replaces it from preferences,
     * and the whole map is written back after each change.
     */
    private HashMap<Object, Object> textSubstitutions = new HashMap<>();
    /**
     * Kept from the constructor so that init can read the styled attributes later. init sets it to
     * null once it finishes.
     */
    private AttributeSet attributeSet;
    private int defStyleAttr;
    /**
     * Set only after setupViews completes. It stays false if init returned early during a theme
     * change.
     */
    private boolean initialized;

    public EmojiViewContainer(final Context context, final AttributeSet attrs) {
        // Uses the emojiPalettesViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The constructor only records the attributes. Child views are looked up and wired later,
        // in init.
        this.attributeSet = attrs;
        this.defStyleAttr = defStyle;

        // Created here, not in init, so that setKeyboardActionListener can pass the listener to it
        // before init runs.
        deleteTouchListener = new EmojiViewContainer.DeleteKeyTouchListener();
    }

    /**
     * Returns the board width from KeyboardHeightUtils. In floating mode that width is also passed
     * through the switcher's translateX. init, reloadKeyboard, onMeasure and the popup positioner
     * all use this width.
     */
    private int getKeyboardWidth(boolean isBoardFloat){
        int keyboardWidth = KeyboardHeightUtils.getKeyboardWidth(getContext(), isBoardFloat);
        if (isBoardFloat) {
            keyboardWidth = KeyboardSwitcher.getInstance().translateX(keyboardWidth);
        }
        return keyboardWidth;
    }

    public void init() {
        final Context context = getContext();
        AttributeSet attrs = this.attributeSet;
        int defStyle = this.defStyleAttr;
        // During a theme change init returns before building anything. That leaves palettes null
        // and initialized false, so the null-guarded methods remain no-ops.
        if (KeyboardThemeManager.getInstance().isThemeChanging()) {
            return;
        }
        // Get keyboard attributes such as key background drawables.
        final TypedArray keyboardAttr = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView,
                defStyle, R.style.KeyboardView);
        final int keyBackground = keyboardAttr.getResourceId(R.styleable.KeyboardView_keyBackground, 0);
        keyboardAttr.getResourceId(R.styleable.KeyboardView_functionalKeyBackground, keyBackground);
        // The TypedArray is recycled as soon as its values are read.
        keyboardAttr.recycle();

        // Build the keyboard layout set for the emoji palettes.
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, null /* params */);
        final Resources res = context.getResources();

        // Created before the layout set, because its keyboardHeight sets the height of that set.
        layoutHolder = new EmojiLayoutHolder(context);

        final int keyWidth = KeyboardSizes.getKeyWidth();
        builder.setKeyWidth(keyWidth);
        boolean isBoardFloat = KeyboardSwitcher.getInstance().isFloatingKeyboardMode();
        final int keyboardWidth = getKeyboardWidth(isBoardFloat);
        int leftPadding = KeyboardHeightUtils.getLeftPadding(isBoardFloat);
        int rightPadding = KeyboardHeightUtils.getRightPadding(isBoardFloat);

        // The height is passed as 0 here; the real height is set from layoutHolder right after
        // build.
        builder.setKeyboardSize(keyboardWidth, 0);
        builder.setHorizontalPadding(leftPadding, rightPadding);
        final KeyboardLayoutSet layoutSet = builder.build();
        layoutSet.setKeyboardHeight(layoutHolder.keyboardHeight);

        // Get emoji palettes view attributes.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiViewContainer,
                defStyle, R.style.EmojiPalettesView);

        final ColorHelper helper = new ColorHelper();
        // EmojiPalettes receives the TypedArray a, so it has to be built before a.recycle below.
        palettes = new EmojiPalettes(PreferenceManager.getDefaultSharedPreferences(context), res, layoutSet, a);
        categoryIndicatorEnabled = a.getBoolean(R.styleable.EmojiViewContainer_categoryIndicatorEnabled, false);
        categoryIndicatorDrawable = a.getResourceId(R.styleable.EmojiViewContainer_categoryIndicatorDrawable, 0);
        categoryIndicatorBackground = a.getResourceId(R.styleable.EmojiViewContainer_categoryIndicatorBackground, 0);
        categoryPageIndicatorColor = helper.getThemeColor(35, a.getColor(R.styleable.EmojiViewContainer_categoryPageIndicatorColor, 0), 0);
        categoryPageIndicatorBackground = helper.getThemeColor(17, a.getColor(R.styleable.EmojiViewContainer_categoryPageIndicatorBackground, 0), 0);
        separatorColor = helper.getThemeColor(34, a.getColor(R.styleable.EmojiViewContainer_categoryPageIndicatorBackground, 0), 0);
        categoryIconBackground = helper.getThemeColor(32, a.getColor(R.styleable.EmojiViewContainer_categoryIconBackground, 0), 0);
        functionContainerBackground = helper.getThemeColor(33, a.getColor(R.styleable.EmojiViewContainer_functionContainerBackground, 0), 0);
        // Every read of a must come before this line.
        a.recycle();

        // setupViews reads the fields set above, so it must run after them.
        setupViews();
        initialized = true;

        attributeSet = null;
    }

    /**
     * Finds the child views and wires them in order: tabs first, then the adapter and pager, then
     * the indicator. selectCategory needs both the pager and the tab host, so it runs after them.
     * The function row, buttons and variant popup follow.
     */
    private void setupViews() {
        // Setup tabs content.
        categoryTabHost = findViewById(R.id.emoji_category_tabhost);
        // TabHost.setup must be called before tabs are added when the host is found by id.
        categoryTabHost.setup();
        // Tabs are added in the order that getShownCategories returns them.
        for (EmojiPalettes.CategoryProperties category : palettes.getShownCategories()) {
            addCategoryTab(categoryTabHost, category.categoryId);
        }
        categoryTabHost.setOnTabChangedListener(this);
        final TabWidget tabWidget = categoryTabHost.getTabWidget();
        tabWidget.setStripEnabled(categoryIndicatorEnabled);
        if (categoryIndicatorEnabled) {
            tabWidget.setBackgroundResource(categoryIndicatorDrawable);
            tabWidget.setLeftStripDrawable(categoryIndicatorBackground);
            tabWidget.setRightStripDrawable(categoryIndicatorBackground);
        }

        // The palette at (0, 0) is handed to the adapter as its current palette and kept here for
        // reloadKeyboard.
        currentPalette = palettes.getPalette(0, 0);
        pagerAdapter = new EmojiPagerAdapter(palettes, this, this.currentPalette);

        // Setup emoji category page contents.
        keyboardPager = findViewById(R.id.emoji_keyboard_pager);
        keyboardPager.setAdapter(pagerAdapter);
        keyboardPager.setOnPageChangeListener(this);
        keyboardPager.setOffscreenPageLimit(0);
        keyboardPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        layoutHolder.layoutPager(keyboardPager);

        categoryContainer = findViewById(R.id.emoji_category_container);
        layoutHolder.layoutCategoryContainer(categoryContainer);
        categoryPageIndicator = findViewById(R.id.emoji_category_page_id_view);
        // Setup emoji category page indicator.
        categoryPageIndicator.setColors(categoryPageIndicatorColor, categoryPageIndicatorBackground);
        // The indicator's size is the number of shown categories, which is the same list the tabs
        // were built from.
        categoryPageIndicator.setCategoryPageSize(palettes.getShownCategories().size());
        layoutHolder.layoutPageIndicator(categoryPageIndicator);

        // force makes selectCategory set the pager and tab even when the stored category is
        // already current, so the views start in step with the saved category.
        selectCategory(this.palettes.getCurrentCategoryId(), true /* force */);
        functionContainer = findViewById(R.id.emoji_function_container);
        functionContainer.setBackgroundColor(functionContainerBackground);
        layoutHolder.layoutFunctionContainer(functionContainer);
        // Setup separators.
        emojiSeparator1 = findViewById(R.id.emoji_separator1);
        emojiSeparator1.setBackgroundColor(separatorColor);
        layoutHolder.layoutSeparator(emojiSeparator1);
        emojiSeparator2 = findViewById(R.id.emoji_separator2);
        emojiSeparator2.setBackgroundColor(separatorColor);
        layoutHolder.layoutSeparator(emojiSeparator2);

        deleteButton = findViewById(R.id.emoji_keyboard_delete);
        deleteButton.setTag(-5);
        deleteButton.setOnTouchListener(deleteTouchListener);

        alphabetButton = findViewById(R.id.emoji_keyboard_alphabet_left);
        // onTouch sends this tag as a press on ACTION_DOWN, and onClick sends it as code input
        // followed by a release. Both skip a view whose tag is not an Integer.
        alphabetButton.setTag(-14);
        alphabetButton.setOnTouchListener(this);
        alphabetButton.setOnClickListener(this);

        // Setup emoji more keys popup.
        moreKeysContainer = (EmojiMoreKeysContainer) LayoutInflater.from(getContext())
                .inflate(R.layout.emoji_morekeys_view_container, null );
        moreKeysContainer.setEmojiMoreKeysContainerListener(this);
        moreKeysPopup = new PopupWindow(this.getContext());
        // With clipping disabled the popup may extend past the screen edges, so the x computed in
        // the positioner is used as given.
        moreKeysPopup.setClippingEnabled(false);
        moreKeysPopup.setOutsideTouchable(true);
        // A focusable popup with a background drawable can be dismissed by touches outside it.
        moreKeysPopup.setFocusable(true);
        moreKeysPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreKeysPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        moreKeysPopup.setContentView(moreKeysContainer);
        // Any dismissal cancels pending positioning and removes the variant views.
        moreKeysPopup.setOnDismissListener(this::clearMoreKeys);

        // If the view is already gone, its resources are released at once. If it is visible, the
        // switcher is asked to show the emoji keyboard.
        if (getVisibility() == GONE)
            clearResources();
        else if (getVisibility() == VISIBLE)
            KeyboardSwitcher.getInstance().showEmojiKeyboard();
    }

    private void clearMoreKeys() {
        // Passing the positioner as the runnable cancels a showAnchored post that has not run yet.
        popupPositioner.removeCallbacks(popupPositioner);
        moreKeysContainer.removeAllViews();
    }

    /**
     * Sets the listener that receives the key events of this view.
     * @param listener the listener to be called.
     */
    public void setKeyboardActionListener(KeyboardInputListener listener) {
        keyboardActionListener = listener;
        // The delete listener holds its own reference to the listener, so both must be updated
        // together.
        deleteTouchListener.setKeyboardActionListener(listener);
    }

    /**
     * Rebuilds the sizes after a width or mode change without recreating the tabs. It clears
     * cached keyboards, builds a new layout set and holder, moves the keys of the old page-0
     * palette into a fresh one, and lays out the child views again. It does nothing before init.
     */
    public void reloadKeyboard() {
        if(palettes==null)return;
        Context context = getContext();
        palettes.clearKeyboardCache();

        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(context, null /* params */);
        final Resources res = this.getResources();

        layoutHolder = new EmojiLayoutHolder(context);

        final int keyWidth = KeyboardSizes.getKeyWidth();
        builder.setKeyWidth(keyWidth);
        boolean isBoardFloat = KeyboardSwitcher.getInstance().isFloatingKeyboardMode();
        final int keyboardWidth = getKeyboardWidth(isBoardFloat);
        int leftPadding = KeyboardHeightUtils.getLeftPadding(isBoardFloat);
        int rightPadding = KeyboardHeightUtils.getRightPadding(isBoardFloat);

        builder.setKeyboardSize(keyboardWidth, 0);
        builder.setHorizontalPadding(leftPadding, rightPadding);
        final KeyboardLayoutSet layoutSet = builder.build();
        layoutSet.setKeyboardHeight(layoutHolder.keyboardHeight);

        palettes.setKeyboardLayoutSet(layoutSet);
        // Keys are read before currentPalette is replaced, so the keys of the page-0 palette
        // survive the rebuild.
        List<Key> keys= currentPalette.getSortedKeys();
        currentPalette = palettes.getPalette(0, 0);
        for (Key key:keys ) {
            currentPalette.addKey(key);
        }

        // A new adapter is built because the old one was given the replaced palette.
        pagerAdapter = new EmojiPagerAdapter(palettes, this, this.currentPalette);

        layoutHolder.layoutCategoryContainer(categoryContainer);
        layoutHolder.layoutPageIndicator(categoryPageIndicator);
        keyboardPager.setAdapter(pagerAdapter);
        layoutHolder.layoutPager(keyboardPager);
        layoutHolder.layoutFunctionContainer(functionContainer);
        layoutHolder.layoutSeparator(emojiSeparator1);
        layoutHolder.layoutSeparator(emojiSeparator2);
        return;
    }

    /**
     * Makes categoryId current and moves the pager and tab to its page. Without force, selecting
     * the current category does nothing. When the category being left is 0, the adapter's recent
     * keys are flushed first. The pager and tab are set only when they differ, because
     * setCurrentItem fires onPageSelected and setCurrentTab fires onTabChanged, and both call back
     * here. For example, tapping category 3 moves the pager, and onPageSelected maps the page back
     * to 3, which is now current, so that call returns.
     */
    private void selectCategory(final int categoryId, boolean force) {
        final int oldCategoryId = palettes.getCurrentCategoryId();
        if (oldCategoryId == categoryId && !force) {
            return;
        }

        if (oldCategoryId == 0) {
            pagerAdapter.flushRecentKeys();
        }
        palettes.setCurrentCategoryId(categoryId);
        final int newPageId = palettes.getPageIdFromCategoryId(categoryId);

        if (force || keyboardPager.getCurrentItem() != newPageId) {
            keyboardPager.setCurrentItem(newPageId, false /* smoothScroll */);
        }

        if (force || categoryTabHost.getCurrentTab() != newPageId) {
            categoryTabHost.setCurrentTab(newPageId);
        }

        refreshLayout();
    }

    /**
     * Every tab shares the dummy content view, because pages are shown by the pager and not by the
     * tab host. Each tab's tag comes from getCategoryTag, and onTabChanged maps it back with
     * getCategoryIdFromTag.
     */
    private void addCategoryTab(final TabHost host, final int categoryId) {
        final TabHost.TabSpec tspec = host.newTabSpec(EmojiPalettes.getCategoryTag(categoryId,0 ));
        tspec.setContent(R.id.emoji_keyboard_dummy);
        final ImageView iconView = (ImageView)LayoutInflater.from(getContext())
                .inflate(R.layout.emoji_keyboard_tab_icon, null);
        iconView.setBackgroundColor(categoryIconBackground);
        iconView.setImageResource(palettes.getCategoryTabIcon(categoryId));
        iconView.setContentDescription(palettes.getCategoryDescription(categoryId));
        // Vertical padding is 12 dp on tablets and 9 dp otherwise.
        int padding=ScreenUtils.isTablet(getContext())?ScreenUtils.dpToPx(getContext(),12):
                ScreenUtils.dpToPx(getContext(),9);
        iconView.setPadding(0,padding,0,padding);
        KeyboardThemeManager.getInstance().applyBackground(iconView);
        tspec.setIndicator(iconView);
        host.addTab(tspec);
    }

    /**
     * If deserializeMap returns null, an empty map is used instead, so later get and put calls
     * always have a map.
     */
    private void loadTextSubstitutions() {
        final String serialized = PreferenceUtils.readEmojiSubstitutions(
                PreferenceManager.getDefaultSharedPreferences(getContext()));

        textSubstitutions = SerializationUtils.deserializeMap(serialized);
        if (textSubstitutions == null) {
            textSubstitutions = new HashMap<Object, Object>();
        }
    }

    /**
     * Serializes and stores the whole map on every change, not only the edited entry.
     */
    private void saveTextSubstitutions() {
        String serialized = SerializationUtils.serializeMap(textSubstitutions);
        PreferenceUtils.writeEmojiSubstitutions(
                PreferenceManager.getDefaultSharedPreferences(getContext()), serialized);
    }

    /**
     * Choosing the base emoji itself removes its entry, so the base shows again. Any other choice
     * is stored under the base. For example, choosing variant X for E stores E to X, and later
     * choosing E removes that entry.
     */
    private void updateTextSubstitution(String textReplacedBy, String textReplaceWith) {
        if (textReplacedBy.equals(textReplaceWith)) {
            textSubstitutions.remove(textReplacedBy);
        }
        else {
            textSubstitutions.put(textReplacedBy, textReplaceWith);
        }
        saveTextSubstitutions();
    }

    /** The variant stored for the emoji: textSubstitutions, loaded by applyKeyboard before a page shows. */
    @Override
    public String getChosenVariant(String emoji) {
        Object variant = textSubstitutions.get(emoji);
        return variant == null ? null : variant.toString();
    }

    /**
     * Returns false before init.
     */
    public boolean containsEmoji(CharSequence text) {
        return palettes != null && palettes.containsEmoji(text);
    }

    /**
     * Reloads the substitutions so pages show the stored variants, themes the delete and alphabet
     * buttons, and applies the appearance to the holder's keyboard params. It then sets the
     * adapter again so the pages rebind. It does nothing before init.
     */
    public void applyKeyboard(String alphabetKeyLabel, KeyboardAppearance keyboardAppearance,KeyboardIconsSet iconsSet) {
        if (palettes==null) {
            return;
        }
        this.loadTextSubstitutions();
        ColorHelper colorHelper = new ColorHelper();
        Resources res = getResources();
        Drawable deleteIcon = colorHelper.getThemeDrawable("delete_key",
                res.getDrawable(R.drawable.ic_emoji_delete));
        deleteButton.setImageDrawable(deleteIcon);
        KeyboardThemeManager.getInstance().applyBackground(deleteButton);
        KeyboardBuilder keyboardBuilder=new KeyboardBuilder();
        keyboardBuilder.applyAppearance(layoutHolder.getKeyboardParams(),
                keyboardAppearance);
        KeyboardThemeManager.getInstance().applyBackground(alphabetButton);;
        // Setting the adapter again rebuilds the pages, and setCurrentItem then returns to the
        // last selected page.
        keyboardPager.setAdapter(pagerAdapter);
        keyboardPager.setCurrentItem(currentPage);
    }

    /**
     * Releases memory while the view is hidden. It flushes recent keys while the adapter is still
     * attached, detaches the adapter, recycles every cached emoji bitmap, empties the shared cache
     * and releases the variant container. It does nothing before init.
     */
    public void clearResources() {
        if (palettes==null) return;

        pagerAdapter.flushRecentKeys();
        keyboardPager.setAdapter(null);

        // Null entries and bitmaps that are already recycled are skipped.
        for (Bitmap cachedIcon : EmojiBitmapCache.bitmapCache)
            if (cachedIcon != null) {
                if (!cachedIcon.isRecycled()) cachedIcon.recycle();
            }
        EmojiBitmapCache.bitmapCache.clear();
        moreKeysContainer.release();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    /**
     * Called when a key is long pressed. Shows the emoji more keys of the key, if it has any.
     */
    @Override
    public void onKeyLongPressed(Key key, View keyView) {
        final MoreKeySpec[] moreKeys = key.getEmojiMoreKeys();
        if (moreKeys == null) {
            return; // No more keys, just bail out.
        }
        moreKeysContainer.setMoreKeys(key, moreKeys);
        // The container is filled first so that the positioner can measure its size.
        popupPositioner.showAnchored(keyView);
    }

    /**
     * Keyboard for the last selected page, or null before init.
     */
    public Keyboard getKeyboard() {
        if (palettes==null)
            return null;
        return palettes.getKeyboardFromPageId(currentPage);
    }

    /**
     * Only enabling is handled; passing false leaves the layer type unchanged.
     */
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        if (!enabled) return;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHolder == null) {
            return;
        }

        final Resources res = getContext().getResources();

        boolean isBoardFloat = KeyboardSwitcher.getInstance().isFloatingKeyboardMode();
        final int keyboardWidth = getKeyboardWidth(isBoardFloat);

        final int stripHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        setMeasuredDimension(keyboardWidth,
                layoutHolder.pagerHeight + layoutHolder.categoryTabHeight + layoutHolder.functionContainerHeight + stripHeight
                + getPaddingTop() + getPaddingBottom());
    }

    public boolean isInitialized() {
        return initialized;
    }

    // TabHost.OnTabChangeListener
    @Override
    public void onTabChanged(String tabId) {
        // Maps the tab tag back to a category, selects it without force, and then moves the page
        // indicator to the current tab.
        final int categoryId = palettes.getCategoryIdFromTag(tabId);
        selectCategory(categoryId, false /* force */);
        updateCategoryPage();
    }

    private void updateCategoryPage() {
        // The indicator is null only before setupViews has found it.
        if (categoryPageIndicator == null) {
            return;
        }
        categoryPageIndicator.setCategoryPageId(categoryTabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        this.selectCategory(palettes.getCategoryIdFromPageId(position), false /* force */);
        updateCategoryPage();
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void refreshLayout(){

    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }

        final int code = (Integer)tag;
        keyboardActionListener.onCodeInput(code, -1, -1, false /* isKeyRepeat */);
        keyboardActionListener.onReleaseKey(code, false);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                final Object tag = v.getTag();
                if (!(tag instanceof Integer)) {
                    break;
                }
                final int code = (Integer)tag;
                keyboardActionListener.onPressKey(code, 0/* repeatCount */, true /* isSinglePointer */);
                break;
        }
        return false;
    }

    @Override
    public void onKeyPressed(Key key) {
        // Forwards the key's code as a single-pointer press.
        int code = key.getCode();
        keyboardActionListener.onPressKey(code, 0/* repeatCount */, true /* isSinglePointer */);
    }

    @Override
    public void onKeyReleased(final Key key, final boolean pressed) {
        final int code = key.getEmojiCode();
        // do nothing instantly when morekeys menu is displayed.
        if (!moreKeysPopup.isShowing()){
            pagerAdapter.addRecentKey(key,pressed);
            palettes.onEmojiTyped();
            if (code==KeyCodes.CODE_OUTPUT_TEXT)
                keyboardActionListener.onTextInput(key.getEmojiOutputText());
            else {
                KeyboardTrace.onEmojiKeyEntrance();
                keyboardActionListener.onCodeInput(
                        key.getEmojiCode(), -1, -1, /* isKeyRepeat */false);
            }
        }

        keyboardActionListener.onReleaseKey(code, false);
    }

    @Override
    public void onMoreKeySelected(Key key, String textReplacedBy, String textReplaceWith, int code) {
        keyboardActionListener.onTextInput(textReplaceWith);
        keyboardActionListener.onReleaseKey(code, false);
        int currentPage = keyboardPager.getCurrentItem();
        RecyclerView rv=keyboardPager.findViewWithTag(currentPage);
        if (rv.getAdapter()!=null)
            rv.getAdapter().notifyDataSetChanged();
        popupPositioner.dismissIfShowing();
        updateTextSubstitution(textReplacedBy, textReplaceWith);
        pagerAdapter.addRecentKey(key,false);
    }

    /**
     * Handler that posts itself as a Runnable. showAnchored sets the popup size right away and
     * leaves placement to run, which reads the key's position in the window.
     */
    private class MoreKeysPopupPositioner extends Handler implements Runnable {

        private final int[] anchorPos = new int[2];
        private View keyView;
        void dismissIfShowing() {
            if(moreKeysPopup!=null && moreKeysPopup.isShowing()) {
                moreKeysPopup.dismiss();
            }
        }

        void showAnchored(View keyView) {
            this.keyView = keyView;
            moreKeysContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup takes the container's measured width and height, and run uses these sizes
            // to place it.
            moreKeysPopup.setWidth(moreKeysContainer.getMeasuredWidth());
            moreKeysPopup.setHeight(moreKeysContainer.getMeasuredHeight());
            // Posting defers placement until the current event has been handled.
            post(this);
        }

        @Override
        public void run() {
            if (moreKeysPopup == null)
                return;

            keyView.getLocationInWindow(anchorPos);

            boolean isBoardFloat = KeyboardSwitcher.getInstance().isFloatingKeyboardMode();
            // The floating board's left edge is truncated to int and used as the left bound in floating mode.
            int floatingLeft = (int) KeyboardSwitcher.getInstance().getFloatingKeyboardLeft();
            int keyboardWidth = getKeyboardWidth(isBoardFloat);
            // In floating mode the bounds are the floating board's left and right edges; when
            // docked they are the board width minus its side padding.
            int minX = isBoardFloat ? floatingLeft : KeyboardHeightUtils.getLeftPadding(isBoardFloat);
            int maxX = isBoardFloat ? floatingLeft + keyboardWidth : keyboardWidth - KeyboardHeightUtils.getRightPadding(isBoardFloat);

            // Example: key at x 100, key width 80, popup width 200: x = 100 - (200 - 80) / 2 = 40,
            // then clamped to [minX, maxX - 200].
            float x = anchorPos[0];
            // A popup no wider than the key is centered over it with no clamping. For example, a
            // key 120 wide at x 100 and a popup 80 wide give x = 100 + 20 = 120.
            if (keyView.getWidth() >= moreKeysPopup.getWidth()) {
                x += (keyView.getWidth() - moreKeysPopup.getWidth()) / 2;
            }
            else {
                x -= (moreKeysPopup.getWidth() - keyView.getWidth()) / 2;
                if (x < minX) x = minX;
                else if (x + moreKeysPopup.getWidth() > maxX) x = maxX - moreKeysPopup.getWidth();
            }
            // The popup's bottom edge sits at the key's top edge.
            float y = anchorPos[1] - moreKeysPopup.getHeight();
            // A popup that is already showing is not moved.
            if (!moreKeysPopup.isShowing()) {
                moreKeysPopup.showAtLocation(keyView, Gravity.TOP | Gravity.START, (int) x, (int) y);
            }
        }
    }

    /**
     * A press sends a press for -5, and after the button is held 300 ms it repeats code -5 as
     * input every 50 ms. Up or cancel sends one final input and a release and stops repeating. For
     * example, holding for 420 ms repeats at 300, 350 and 400 ms, then sends one more input on
     * release.
     */
    private static class DeleteKeyTouchListener implements View.OnTouchListener {

        private KeyboardInputListener keyboardActionListener = KeyboardInputListener.EMPTY_LISTENER;
        private Handler handler;
        private RepeatDeleteRunnable repeatRunnable;
        private DeleteKeyTouchListener() {
            // The handler is bound to the looper of the thread that builds this listener.
            handler = new Handler();
            repeatRunnable = new RepeatDeleteRunnable();
        };

        private class RepeatDeleteRunnable implements Runnable {
            @Override
            public void run() {
                KeyboardTrace.onEmojiDeleteEntrance();
                keyboardActionListener.onCodeInput(-5, -1, -1, true);
                handler.postDelayed(this, 50);
            }
        }

        private void startRepeat() {
            // Removes any earlier pending repeat so that only one chain runs at a time.
            handler.removeCallbacks(repeatRunnable);
            handler.postDelayed(repeatRunnable, 300);
        }

        private void stopRepeat() {
            handler.removeCallbacks(repeatRunnable);
        }

        private void onDeletePressed(View v) {
            KeyboardTrace.onEmojiDeleteEntrance();
            keyboardActionListener.onPressKey(-5,0 /* repeatCount */, true);
            v.setPressed(true);
            startRepeat();
        }

        private void onDeleteReleased(View v) {
            KeyboardTrace.onEmojiDeleteEntrance();
            // A release always sends one input, even after repeats have run.
            keyboardActionListener.onCodeInput(-5, -1, -1, false);
            keyboardActionListener.onReleaseKey(-5, false);
            // Ensure the delete button does not have pressed state
            v.setPressed(false);
            stopRepeat();
        }

        private void onTouchExit(View v) {
            // Leaving the button clears its background and stops repeating. The final input and
            // release still arrive with ACTION_UP or ACTION_CANCEL.
            v.setBackgroundColor(Color.TRANSPARENT);
            stopRepeat();
        }

        public void setKeyboardActionListener(KeyboardInputListener listener) {
            keyboardActionListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Returns true for down, up, cancel and move so that this listener receives the whole
            // gesture. Any other action returns false.
            final int action = e.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onDeletePressed(v);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onDeleteReleased(v);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float x = e.getX();
                    final float y = e.getY();
                    // Coordinates are relative to the button, so anything outside 0 to width or 0
                    // to height means the finger has left it.
                    if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y) {
                        onTouchExit(v);
                    }
                    return true;
            }
            return false;
        }
    }
}
