package app.language.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.function.languagesetting.langswitch.SubtypeSwitchListener;

/**
 * Base for language list rows. The listeners are set after construction and may be null, because
 * setting them is optional.
 */
public abstract class BaseLanguageViewHolder<E> extends RecyclerView.ViewHolder {

    protected SubtypeSwitchListener switchCallback;
    protected LanguageItemListener itemListener;

    public BaseLanguageViewHolder(View itemView) {
        super(itemView);
    }

    public void setSwitchCallback(SubtypeSwitchListener callback) {
        this.switchCallback = callback;
    }

    public void setItemListener(LanguageItemListener listener) {
        this.itemListener = listener;
    }

    /**
     *
     * @param data  The data object of the recyclerview item
     * @param itemCount The number of items in the list
     */
    public abstract void bind(E data, int itemCount);
}
