/*
 * Screen that lists the added languages and lets the user reorder, remove and add them and switch
 * grouping or layout sets. Rows flow from LanguageViewModel's LiveData into LanguageAdapter. Row
 * taps and drags come back through LanguageItemListener, which this fragment implements and hands
 * to the adapter. Each change to the language set goes to the view model first and then to
 * DictionaryManager, so the download request reads the updated language string from
 * LanguageManager. LayoutSetDialog reports a chosen layout set here, and LocaleRemoveDialog
 * reports each language removed from a group.
 */
package app.language.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.AppServices;
import app.dictionary.DictionaryManager;
import app.ime.language.Language;
import app.ime.language.LanguageManager;
import app.ime.language.LanguageRow;
import app.language.list.LanguageAdapter;
import app.language.list.LanguageItemListener;
import app.language.list.LanguageViewModel;
import app.util.ScreenUtils;

import com.android.inputmethod.latin.binding.LanguageFragmentBinding;
import com.zennobex.function.languagesetting.langchooser.LanguageChooserActivity;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageListFragment extends Fragment
        implements LanguageItemListener,
        LayoutSetDialog.OnLayoutSetSelectedListener,
        LocaleRemoveDialog.LocaleRemoveListener {
    /**
     * Set in onAttach; used for the layout manager, the divider, the dialogs and the intent.
     */
    private Context context;

    private LanguageAdapter languageAdapter;

    private LanguageViewModel viewModel;
    private LanguageFragmentBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_language_added, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated has created the view model. It reloads so the list matches
        // LanguageManager again each time the screen becomes visible, including on return from the
        // chooser activity.
        viewModel.refresh();
    }

    @Override
    public void onItemMoved(int fromPos, int toPos) {
        viewModel.moveItem(fromPos, toPos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(LanguageViewModel.class);
        // Observers use the view lifecycle, so they stop when the view is destroyed and are added
        // again with the next view.
        viewModel.getRows().observe(getViewLifecycleOwner(), this::submitRows);
        viewModel.getGrouped().observe(getViewLifecycleOwner(), this::setGroupedChecked);

        languageAdapter = new LanguageAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        binding.recyclerView.setAdapter(languageAdapter);

        // The drag callback moves rows in the adapter, and the adapter forwards the final move to
        // onItemMoved.
        LanguageDragCallback dragCallback = new LanguageDragCallback(languageAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(binding.recyclerView);
        // The checkbox's checked state is not set here; it follows the grouped LiveData through
        // setGroupedChecked.
        binding.resetCheckBox.setOnClickListener(v -> {
            viewModel.resetLanguages();
            DictionaryManager.getInstance().downloadDictionary(LanguageManager.getInstance().getLanguageString());
        });

        binding.addSingleButton.setOnClickListener(v -> startActivity(new Intent(context, LanguageChooserActivity.class)));
        binding.addMultiButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final AlertDialog dialog = builder.create();
            View dialogView = View.inflate(context, R.layout.language_multitype_dialog, null);
            dialogView.findViewById(R.id.multi_btn).setOnClickListener(new DismissClickListener(LanguageListFragment.this, dialog));

            dialog.setView(dialogView, ScreenUtils.dpToPx(context, 40), 0, ScreenUtils.dpToPx(context, 40), 0);
            dialog.show();

            // Makes the window background transparent so only the inflated layout's own background
            // is drawn; the 40dp side spacing comes from setView.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        });
    }

    private void setGroupedChecked(Boolean checked) {
        binding.resetCheckBox.setChecked(checked);
    }

    private void submitRows(List<LanguageRow> rows) {
        languageAdapter.setItems(rows);
    }

    @Override
    public void onItemSelected(LanguageRow row) {
        // Adds the language, drops any dictionary stored for its locale, then requests
        // dictionaries for the updated language string.
        viewModel.addLanguage(row.getLanguage());
        DictionaryManager.getInstance()
                .removeDictionary(row.getLanguage().getLocale());
        DictionaryManager.getInstance()
                .downloadDictionary(LanguageManager.getInstance().getLanguageString());
    }

    @Override
    public void onLocaleRemoved(Language language) {
        // Called by LocaleRemoveDialog once for each language removed from a group.
        viewModel.removeLanguage(language);
        DictionaryManager.getInstance()
                .removeLocale(language.getLocale());
        DictionaryManager.getInstance()
                .downloadDictionary(LanguageManager.getInstance().getLanguageString());
    }

    @Override
    public void onLayoutSetSelected(Language language, String layoutSetName) {
        // Stores the chosen layout set, then refreshes so the rows pick up the language's new
        // layout-set name and, in grouped mode, its new group.
        AppServices.getInstance().setLayoutSet(language, layoutSetName);
        viewModel.refresh();
    }

    @Override
    public void onLayoutSetRequested(Language language) {
        // Does nothing when the language is null or has no layout sets, so no empty dialog is
        // shown.
        if (language == null) return;

        List<String> layoutSetNames = AppServices.getInstance().getLayoutSets(language);

        if (layoutSetNames != null && layoutSetNames.size() > 0) {

            // For dialog display
            String layoutSetName = language.getLayoutSetName();
            String localName = language.getLocalName();

            // The language's current layout set is passed as the preselected layout-set name.
            showLayoutSetDialog(language, localName, layoutSetName, layoutSetNames);
        }
    }

    @Override
    public void onRowAction(LanguageRow row) {
        // Group rows with several languages let the user pick which ones to remove
        if (row.getType() == 1) {
            List<Language> locales = row.getLanguageGroup().getLanguages();
            if (locales.size() > 1) {
                showRemoveDialog(locales);

            } else {
                // A group with one language is removed directly. Its locales are collected into a
                // set so all their dictionaries go in one call before the row is removed.
                Set<String> removedLocales = new HashSet<>();
                for (Language lang : locales) {
                    removedLocales.add(lang.getLocale());
                }

                DictionaryManager.getInstance()
                        .removeDictionaries(removedLocales);

                viewModel.removeRow(row);
            }
            
        } else {
            // Single-language rows: the view model removes the language first, then its dictionary
            // locale is dropped.
            viewModel.removeRow(row);

            DictionaryManager.getInstance()
                    .removeLocale(row.getLanguage().getLocale());
        }

        // Runs in every branch, including when the remove dialog has only been opened and nothing
        // has changed yet.
        DictionaryManager.getInstance()
                .downloadDictionary(LanguageManager.getInstance().getLanguageString());
    }

    private void showRemoveDialog(List<Language> locales) {
        LocaleRemoveDialog removeDialog = LocaleRemoveDialog.newInstance();
        removeDialog.setLocales(locales);

        removeDialog.setListener(this);

        // The dialog is shown only while a fragment manager is available; otherwise the call is
        // skipped.
        if (getFragmentManager() != null) {
            removeDialog.show(getFragmentManager(), "multi_locale_remove_dialog_fragment");
        }
    }

    private void showLayoutSetDialog(Language language, String localName, String layoutSetName, List<String> layoutSetNames) {
        LayoutSetDialog fragment = LayoutSetDialog.newInstance();
        fragment.onNameChanged(localName);
        fragment.setSelectedName(layoutSetName);
        fragment.setLayoutSets(layoutSetNames);

        fragment.setOnLayoutSetSelectedListener(this);

        fragment.setSelectedItem(language);
        
        if (getFragmentManager() != null) {
            fragment.show(getFragmentManager(), "select_layoutset_dialog_fragment");
        }
    }
}
