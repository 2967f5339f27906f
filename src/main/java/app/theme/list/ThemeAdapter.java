/*
 * Supplies two-column theme cards to a RecyclerView. The constructor computes one cell size from
 * the screen width. onCreateViewHolder inflates the card binding and hands that size to each new
 * holder, and onBindViewHolder passes the item, the shared listener and the position to the
 * holder. The list starts empty, so nothing is shown until setThemes supplies items and forces a
 * full rebind.
 */
package app.theme.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.binding.ViewHolderThemeBinding;

import app.util.ScreenUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ThemeAdapter extends RecyclerView.Adapter<ThemeManageViewHolder> {

    static {
        // Creates a Companion instance when the class loads and discards it, since nothing keeps
        // the reference.
        new Companion(null);
    }

    /**
     * The list is held by reference, so whatever list was last passed to setThemes is what
     * getItemCount and onBindViewHolder read.
     */
    private List<ThemeItem> themes;
    private final Context context;
    private final ThemeListener listener;
    private int itemWidth;
    private int itemHeight;

    public ThemeAdapter(@NotNull Context context, @NotNull ThemeListener themeClickListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(themeClickListener, "listener");
        this.context = context;
        this.listener = themeClickListener;
        this.themes = new ArrayList<>();
        int spacing = this.context.getResources().getDimensionPixelSize(R.dimen.theme_manage_item_decoration_width);
        // Two columns with spacing on both sides and between them
        this.itemWidth = (ScreenUtils.getScreenWidth(this.context) - spacing * 3) / 2;
        this.itemHeight = (int) (this.itemWidth * 0.8F);
    }


    @Override
    public int getItemCount() {
        return this.themes.size();
    }


    @Override
    public void onBindViewHolder(@NotNull ThemeManageViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        ThemeItem theme = this.themes.get(position);
        holder.bind(theme, this.listener, position);
    }

    public final void setThemes(@NotNull List<ThemeItem> themes) {
        Intrinsics.checkParameterIsNotNull(themes, "themes");
        this.themes = themes;
        // Every row is rebound, because no difference is worked out between the old list and the
        // new one.
        this.notifyDataSetChanged();
    }


    @NotNull
    @Override
    public ThemeManageViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        ViewHolderThemeBinding binding = ViewHolderThemeBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(binding, "ViewholderThemeBinding.i…flater, viewGroup, false)");
        // Every holder gets the width and height fixed in the constructor, so a later change in
        // screen width does not resize the cards.
        return new ThemeManageViewHolder(binding, itemWidth, itemHeight);
    }


    /**
     * Callbacks that the holders forward to; they all reach the single listener passed to the
     * constructor.
     */
    public interface ThemeListener {
        void onThemeClick(@NotNull View view, @NotNull ThemeItem themeItem, int position);

        void onCheckedChanged(@NotNull CompoundButton compoundButton, boolean isChecked);

        void onToggleChanged(@NotNull CompoundButton compoundButton, boolean isChecked);

        void onItemClick(@NotNull View view, int position);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
