/*
 * A single shared instance keeps the current keyboard view's panel container and strip, at most
 * one KeyboardPanel and a stack of StripPages. Every opening goes through show, which builds the
 * page by reflection and runs its hooks around attaching its view. Every closing goes through
 * hide. Without a container, show builds nothing.
 */
package keyboard.strip;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;

import com.zennobex.function.keyboardmenu.KeyboardMenuPanel;
import app.gif.picker.GifSendingFragment;
import app.search.SearchFragment;
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;

import io.megaapp.keyboard.ledrgb.pro.R;
import keyboard.strip.panel.KeyboardPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows panels and pages above the keyboard, in the keyboard view's panel container, making each
 * by its class: one panel at a time, pages on top of it. Marks the strip item of what shows.
 */
public final class StripController {
    private static final StripController INSTANCE = new StripController();

    /**
     * Null until the first onStartInputView; it is compared by identity to spot a new keyboard
     * view.
     */
    private ViewGroup container;
    private ViewGroup strip;
    /**
     * Remembered apart from the strip, so a strip built later can be marked again.
     */
    private String selectedItem = "extra_strip_item_keyboard";
    private KeyboardPanel panel;
    /**
     * Pages in opening order, the last being the top one; the same class may be open twice.
     */
    private final List<StripPage> pages = new ArrayList<>();

    private StripController() {
    }

    public static StripController getInstance() {
        return INSTANCE;
    }

    /**
     * The keyboard starts on a field, in the input view given. A new keyboard view (the first, or
     * one rebuilt in another theme) closes what showed in the old one and wires its strip; the
     * open panel learns whether the field is the same (restarting) or another.
     */
    public void onStartInputView(View inputView, boolean restarting) {
        ViewGroup newContainer = inputView.findViewById(R.id.keyboard_panel_container);
        if (newContainer != container) {
            // Closing before container is replaced means hide removes the old views from the
            // container they were added to.
            closeAll();
            container = newContainer;
            strip = inputView.findViewById(R.id.suggestion_strip_view_zegine);
            strip.findViewWithTag("extra_strip_item_menu").setOnClickListener(v -> open(KeyboardMenuPanel.class));
            strip.findViewWithTag("extra_strip_item_gif").setOnClickListener(v -> open(GifSendingFragment.class));
            strip.findViewWithTag("extra_strip_item_search").setOnClickListener(v -> openPage(SearchFragment.class));
            selectStripItem(null, selectedItem);
        } else if (panel != null && restarting) {
            panel.onResume();
        } else if (panel != null) {
            panel.onReset();
        }
    }

    /** Opens the panel, or closes it when it is the one showing. */
    public void open(Class<? extends KeyboardPanel> panelClass) {
        // The class must match exactly; a subclass of the open panel replaces it instead of
        // closing it.
        if (panel != null && panel.getClass() == panelClass) {
            closeAll();
        } else {
            replace(panelClass);
        }
    }

    /** Shows the panel in place of what shows. */
    public void replace(Class<? extends KeyboardPanel> panelClass) {
        closeAll();
        // Stays null when show builds nothing (no container, or the panel is unavailable), so the
        // previous panel is closed either way.
        panel = show(panelClass);
    }

    public void close(KeyboardPanel panel) {
        // A panel that is no longer the current one is ignored, so a late close from an old panel
        // leaves the new one open.
        if (panel == this.panel) {
            this.panel = null;
            hide(panel);
        }
    }

    public void openPage(Class<? extends StripPage> pageClass) {
        StripPage page = show(pageClass);
        if (page != null) {
            pages.add(page);
        }
    }

    public void closePage(Class<? extends StripPage> pageClass) {
        // The oldest matching page closes; returning right after the removal keeps the loop from
        // iterating a changed list.
        for (StripPage page : pages) {
            if (page.getClass() == pageClass) {
                pages.remove(page);
                hide(page);
                return;
            }
        }
    }

    /** Back to the keyboard: the pages close, then the panel. */
    public void closeAll() {
        while (!pages.isEmpty()) {
            hide(pages.remove(pages.size() - 1));
        }
        if (panel != null) {
            close(panel);
        }
    }

    private <T extends StripPage> T show(Class<T> pageClass) {
        if (container == null) {
            return null;
        }
        T page;
        try {
            // Needs a public no-argument constructor; a class without one fails with
            // IllegalArgumentException.
            page = pageClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        // One empty Intent is passed to every hook of this opening.
        Intent intent = new Intent();
        page.context = container.getContext();
        if (page instanceof KeyboardPanel) {
            KeyboardPanel panel = (KeyboardPanel) page;
            if (panel.getThemeRes() != 0) {
                page.context = new ContextThemeWrapper(page.context, panel.getThemeRes());
            }
            // Checked before any view is built, so an unavailable panel leaves no trace.
            if (!panel.isAvailable(page.context)) {
                return null;
            }
            panel.onIntent(intent);
        }
        // The view is built in the possibly theme-wrapped context, and onCreate runs before the
        // view is in the container.
        page.view = page.onCreateView(LayoutInflater.from(page.context), container);
        page.onCreate(intent);
        container.addView(page.view);
        // The lifecycle goes straight to RESUMED, so observers get the create, start and resume
        // events here.
        page.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        page.onShown();
        return page;
    }

    private void hide(StripPage page) {
        // onHide runs while the view is still attached; onDestroy runs after the lifecycle is
        // destroyed.
        page.onHide();
        container.removeView(page.view);
        page.lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        page.onDestroy();
    }

    /** The panel of this name shows what the strip item of this key stands for. */
    public void recordItem(String panelName, String key) {
        selectStripItem(null, key);
    }

    /** The back key: closes the top page when it takes the key; false when nothing took it. */
    public boolean onBackPressed() {
        // A page that does not take the back key stays open, and so does everything under it.
        if (pages.isEmpty() || !pages.get(pages.size() - 1).handlesBack()) {
            return false;
        }
        hide(pages.remove(pages.size() - 1));
        return true;
    }

    /** Marks the strip item of this key (extra_strip_item_...) as the one showing. */
    public void selectStripItem(Context context, String key) {
        selectedItem = key;
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(key.equals(strip.getChildAt(i).getTag()));
        }
    }

    /** The height of the keyboard with its strip: the area panels and pages take. */
    public int getStripHeight(Context context) {
        return KeyboardHeightUtils.getKeyboardHeight(context, KeyboardSwitcher.getInstance().isFloatingKeyboardMode())
                + getTopBarHeight(context);
    }

    /** The strip's height, above the keys. */
    public int getTopBarHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
    }
}
