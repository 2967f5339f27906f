/*
 * Dialog listing the languages of one group, each with a remove icon. A click removes that
 * language from the list passed to setLocales and redraws the list. It then reports the language
 * to the LocaleRemoveListener and closes the dialog once the list is empty. Call setLocales and
 * setListener before showing the dialog, because onCreateDialog reads the list when it builds the
 * view.
 */
package app.language.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.language.Language;
import app.util.ScreenUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.List;

public class LocaleRemoveDialog extends DialogFragment {
    /**
     * Captured in onCreate, which runs before onCreateDialog uses it to inflate views.
     */
    protected Activity activity;
    private LocaleRemoveListener listener;
    private LocaleAdapter adapter;
    private List<Language> locales;
    protected AlertDialog dialog;

    public static LocaleRemoveDialog newInstance() {
        return new LocaleRemoveDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the window background so the inflated layout's own shape is what shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Fixed width of 290dp, with the height following the content.
        params.width = ScreenUtils.dpToPx(getActivity(), 290);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    public void setListener(LocaleRemoveListener listener) {
        this.listener = listener;
    }

    public void setLocales(List<Language> locales) {
        this.locales = locales;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialogfg_multi_locale_remove,
                null, false);

        TextView title = view.findViewById(R.id.title);
        
        // The title is the first language's description; with a null list it keeps the layout's
        // text.
        if (locales != null && locales.get(0) != null) {
            title.setText(locales.get(0).getDescription());
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // Closes the dialog once the last locale has been removed
        adapter = new LocaleAdapter(locales, (locale) -> {
            // Runs on an icon click, after the adapter field has been assigned. The caller's list
            // object shrinks too, since the same reference is kept.
            locales.remove(locale);
            adapter.setLocales(locales);

            if (listener != null) {
                listener.onLocaleRemoved(locale);
            }

            // Example: a group of two languages needs two clicks; the second leaves size 0 and the
            // dialog closes.
            if (locales.size() == 0) {
                dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false));

        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);

        dialog = builder.create();
        return dialog;
    }

    /**
     * Links each row's remove icon to the handler built in onCreateDialog.
     */
    private interface LocaleRemoveCallback {
        void onRemove(Language language);
    }

    private class LocaleAdapter extends RecyclerView.Adapter<LocaleViewHolder> {
        List<Language> locales;
        LocaleRemoveCallback callback;

        private LocaleAdapter(List<Language> locales, LocaleRemoveCallback callback) {
            this.locales = locales;
            this.callback = callback;
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return locales == null ? 0 : locales.size();
        }

        @Override
        public void onBindViewHolder(LocaleViewHolder holder, int position) {
            holder.bind(locales.get(position));
        }

        /**
         * Receives the same list object after each removal, so a full refresh redraws the
         * shortened list.
         */
        public void setLocales(List<Language> locales) {
            this.locales = locales;
            notifyDataSetChanged();
        }

        @Override
        public LocaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.viewholder_multi_locale_remove_dialogfg_item, parent, false);
            return new LocaleViewHolder(v, callback);
        }
    }

    private class LocaleViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView removeIcon;
        LocaleRemoveCallback callback;

        LocaleViewHolder(final View itemView, final LocaleRemoveCallback callback) {
            super(itemView);

            nameView = itemView.findViewById(R.id.displayName);
            removeIcon = itemView.findViewById(R.id.remove_icon);

            this.callback = callback;
        }

        void bind(Language language) {
            nameView.setText(language.getDisplayName());

            // Reset on every bind so the click reports the language this recycled row now shows.
            removeIcon.setOnClickListener(v -> callback.onRemove(language));
        }
    }

    /**
     * Implemented by LanguageListFragment, which removes the language and its dictionary locale
     * each time.
     */
    public interface LocaleRemoveListener {
        void onLocaleRemoved(Language language);
    }
}
