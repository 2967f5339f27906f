/*
 * Hosts the theme grid and a reusable preview panel. A theme download sync starts when the
 * fragment is created. From onStart to onStop a receiver for the download broadcast is registered.
 * Each broadcast, like a start, a panel close or the key-border switch, calls refresh, which
 * reloads KeyboardThemeManager and then asks ThemeListLoader for items that arrive in
 * onThemesLoaded. The panel acts on panelTheme, which showPanel replaces, including when the
 * dark-mode switch brings in the other variant.
 */
package app.theme.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.binding.ThemeManageBindingBase;
import com.zennobex.function.keyboardrender.ui.KeyboardRenderActivity;
import com.zennobex.inputmethod.latin.settings.Settings;
import com.zennobex.keyboardview.theme.BaseThemeTask;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask;

import io.megaapp.keyboard.ledrgb.pro.R;

import sdk.core.Agent;

import java.util.ArrayList;

/**
 * The theme tab: every theme in a two-column grid. Tapping an installed theme opens its preview
 * panel (apply, dark-mode variant, key borders, delete a downloaded one); tapping a downloadable
 * one downloads it. The grid follows the theme download broadcasts.
 */
public class ThemeFragment extends Fragment implements ThemeAdapter.ThemeListener, ThemeListLoader.ThemeListListener {

    /**
     * Only broadcasts with this action reach the receiver, and each one reloads the whole grid.
     */
    private static final String ACTION_DOWNLOAD_THEME = "com.zennobex.keyboardview.DownloadThemeReceiver";

    private ThemeAdapter adapter;
    private FrameLayout panelContainer;
    private ThemeManageBindingBase panel;
    private BaseThemeTask panelTheme;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed so the sync is not tied to this fragment's activity.
        ThemeDownloadManager.getInstance().syncAsync(requireContext().getApplicationContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        RecyclerView list = view.findViewById(R.id.theme_list);
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        list.addItemDecoration(new SpacingDecoration(2,
                getResources().getDimensionPixelSize(R.dimen.theme_manage_item_decoration_width), true));
        adapter = new ThemeAdapter(requireContext(), this);
        list.setAdapter(adapter);
        panelContainer = view.findViewById(R.id.theme_preview_panel);
        view.findViewById(R.id.theme_create_led).setOnClickListener(
                v -> startActivity(new Intent(requireContext(), KeyboardRenderActivity.class)));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_THEME);
        // The export flag exists from Android 13 on; not exported limits delivery to this app and
        // the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(receiver, filter);
        }
        // Reloads on each start too, since broadcasts sent while stopped never reached the
        // receiver.
        refresh();
    }

    @Override
    public void onStop() {
        requireContext().unregisterReceiver(receiver);
        // the preview switcher stands in for the keyboard's until released
        if (panelContainer.getVisibility() == View.VISIBLE) {
            closePanel();
        }
        super.onStop();
    }

    private void refresh() {
        // The manager is reloaded first, so the loader reads the reloaded theme state.
        KeyboardThemeManager.getInstance().reload(requireContext());
        ThemeListLoader.Companion.getInstance().loadThemeItems(this);
    }

    @Override
    public void onThemesLoaded(@NonNull ArrayList<ThemeItem> themes) {
        adapter.setThemes(themes);
    }

    @Override
    public void onThemeClick(@NonNull View view, @NonNull ThemeItem themeItem, int position) {
        // Category 0 is an installed theme, fetched by its position in KeyboardThemeManager.
        // Categories 1 and 3 start a download, and any other category is ignored.
        switch (themeItem.getCategory()) {
            case 0:
                showPanel(KeyboardThemeManager.getInstance().getTheme(requireContext(), themeItem.getPosition()));
                break;
            case 1:
            case 3:
                ThemeDownloadManager.getInstance().downloadTheme(requireContext(), themeItem.getDownloadInfo());
                break;
            default:
                // downloading
                break;
        }
    }

    private void showPanel(BaseThemeTask theme) {
        panelTheme = theme;
        if (panel == null) {
            // Inflated for the first panel only and attached to the container. Its button handlers
            // read panelTheme when clicked, so they act on the theme shown last.
            panel = ThemeManageBindingBase.inflate(getLayoutInflater(), panelContainer, true);
            panel.applyButton.setOnClickListener(v -> {
                KeyboardThemeManager.getInstance().setCurrentTheme(requireContext(), panelTheme);
                closePanel();
            });
            panel.deleteButton.setOnClickListener(v -> {
                // The cast needs a ThemeDownloadTask; the delete button is visible only for themes
                // of type 2.
                ThemeDownloadManager.getInstance().removeTheme(requireContext(), (ThemeDownloadTask) panelTheme);
                closePanel();
            });
            panel.closeButton.setOnClickListener(v -> closePanel());
        }
        // Listeners are removed before setChecked so the programmatic state does not call
        // onCheckedChanged or onToggleChanged. Without this, showing a variant would fire the
        // toggle and swap themes again.
        panel.keyBorderShownSwitch.setOnCheckedChangeListener(null);
        panel.darkModeSwitch.setOnCheckedChangeListener(null);
        panel.keyBorderShownSwitch.setChecked(
                Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(requireContext())));
        // E.g. a theme with color mode 1 shows the switch on; turning it off calls
        // onToggleChanged, which shows the theme with the switched id.
        panel.darkModeSwitch.setChecked(theme.getColorMode() == 1);
        panel.keyBorderShownSwitch.setOnCheckedChangeListener(this::onCheckedChanged);
        panel.darkModeSwitch.setOnCheckedChangeListener(this::onToggleChanged);
        panel.darkModeSwitchLayout.setVisibility(theme.getSwitchedId() == -777 ? View.GONE : View.VISIBLE);
        panel.deleteButtonLayout.setVisibility(theme.getThemeType() == 2 ? View.VISIBLE : View.GONE);
        // The preview is drawn into the panel by theme id and holds on until released, which every
        // closePanel call does.
        Agent.getInstance().showKeyboardPreview(panel.previewContainer, theme.getId());
        panelContainer.setVisibility(View.VISIBLE);
    }

    private void closePanel() {
        Agent.getInstance().releaseKeyboardPreview();
        panelContainer.setVisibility(View.GONE);
        // Refreshes after every close, so an apply or a delete shows in the grid.
        refresh();
    }

    /** The key-border switch. */
    @Override
    public void onCheckedChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        Settings.writeKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(requireContext()), isChecked);
        refresh();
    }

    /** The dark-mode switch: the panel shows the theme's other variant. */
    @Override
    public void onToggleChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
        // A null variant leaves the current panel as it was, with the switch left in its new
        // position.
        BaseThemeTask other = KeyboardThemeManager.getInstance().getThemeById(requireContext(), panelTheme.getSwitchedId());
        if (other != null) {
            showPanel(other);
        }
    }

    /** The grid reports taps through onThemeClick only. */
    @Override
    public void onItemClick(@NonNull View view, int position) {
    }
}
