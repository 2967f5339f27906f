/*
 * STAND-IN for the mapper the data-binding compiler generates: the binding class of each of the
 * app's data-binding layouts. A layout not listed here has no binding (null).
 */
package androidx.databinding;

import android.view.View;

import com.android.inputmethod.latin.binding.ChildLanguageBinding;
import com.android.inputmethod.latin.binding.GifSearchBindingImpl;
import com.android.inputmethod.latin.binding.GoogleSearchBindingImpl;
import com.android.inputmethod.latin.binding.ItemKeySoundBindingImpl;
import com.android.inputmethod.latin.binding.LanguageFragmentBinding;
import com.android.inputmethod.latin.binding.LocaleItemBindingImpl;
import com.android.inputmethod.latin.binding.MultiLanguageBinding;
import com.android.inputmethod.latin.binding.SingleLanguageBinding;
import com.android.inputmethod.latin.binding.ThemeManageBinding;
import com.android.inputmethod.latin.binding.ViewHolderThemeBindingImpl;
import com.android.inputmethod.latin.databinding.ViewholderGifSearchBinding;

import io.megaapp.keyboard.ledrgb.pro.R;

final class DataBinderMapperImpl {

    private DataBinderMapperImpl() {
    }

    static ViewDataBinding getDataBinder(DataBindingComponent component, View root, int layoutId) {
        switch (layoutId) {
            case R.layout.viewholder_theme:
                return new ViewHolderThemeBindingImpl(component, root);
            case R.layout.fragment_theme_manage_preview:
                return new ThemeManageBinding(component, root);
            case R.layout.fragment_language_added:
                return new LanguageFragmentBinding(component, root);
            case R.layout.viewholder_added_single:
                return new SingleLanguageBinding(component, root);
            case R.layout.viewholder_added_multi:
                return new MultiLanguageBinding(component, root);
            case R.layout.viewholder_added_child:
                return new ChildLanguageBinding(component, root);
            case R.layout.viewholder_choose_single:
                return new LocaleItemBindingImpl(component, root);
            case R.layout.item_key_sound:
                return new ItemKeySoundBindingImpl(component, root);
            case R.layout.gif_search:
                return new GifSearchBindingImpl(component, root);
            case R.layout.google_search:
                return new GoogleSearchBindingImpl(component, root);
            case R.layout.viewholder_gif_search:
                return new ViewholderGifSearchBinding(component, root);
            default:
                return null;
        }
    }
}
