/*
 * Exercises the theme list tab inside a bare FragmentActivity host, served by the test
 * ThemeServer, covering built-in, downloadable and external themes, the preview panel, and
 * applying or deleting a theme. Setup starts the server, registers free space for the files
 * directory, and listens for the theme broadcast. start() builds the host and blocks in waitFor
 * until a broadcast without the download status extra marks the list as fetched. The cell, shows
 * and tap helpers find a row by its title text, test a badge's visibility, and click the row's
 * selection indicator and then idle the main looper.
 */
package app.theme.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.ThemeServer.waitFor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennobex.common.api.ApiServiceManager;
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadManager;
import com.zennobex.keyboardview.theme.download.ThemeDownloadTask;
import com.zennobex.keyboardview.theme.external.ExternalTheme;
import com.zennobex.keyboardview.theme.external.ExternalThemeDb;
import com.zennobex.keyboardview.theme.external.ExternalThemeDbItem;
import com.zennobex.keyboardview.theme.external.ExternalThemeKeyboard;
import com.zennobex.keyboardview.theme.external.ExternalThemeManager;

import app.ime.common.util.Prefs;
import app.keyboard.preview.KeyboardPreviewSwitcher;

import io.megaapp.keyboard.ledrgb.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.ImeWindow;
import testing.ThemeServer;

/**
 * The tall screen qualifier lets the RecyclerView lay out every row at once. This matters because
 * cell only looks at attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ThemeFragmentTest {

    /** Shows the theme tab as the main screen does. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment synchronously, so its views exist as soon as setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ThemeFragment()).commitNow();
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by the receiver and polled by waitFor. Because of the |= it stays true once set,
     * whatever broadcasts follow.
     */
    private boolean listSynced;

    @Before
    public void serveThemes() throws Exception {
        ThemeServer.start();
        // Registers 1000 blocks, all free and available, for the files directory, so StatFs on it
        // reports room instead of nothing.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        // the broadcast without extras: the theme list has been fetched
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a broadcast lacking download_theme_status sets the flag; broadcasts
                // carrying it never clear it.
                listSynced |= !intent.hasExtra("download_theme_status");
            }
        }, new IntentFilter("com.zennobex.keyboardview.DownloadThemeReceiver"), Context.RECEIVER_NOT_EXPORTED);
    }

    private Host start() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Waits for the list broadcast before returning, so no test reads rows too early.
        waitFor(() -> listSynced);
        return host;
    }

    private static View cell(Host host, String name) {
        RecyclerView list = host.findViewById(R.id.theme_list);
        // Scans only the list's attached children by their title text and returns null when no row
        // has that name. A row that is off screen or not yet bound therefore counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.viewholder_theme_tv)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    private static boolean shows(Host host, String name, int badge) {
        View cell = cell(host, name);
        // A missing row counts as not showing, which lets waitFor poll before the row appears
        // without a NullPointerException.
        return cell != null && cell.findViewById(badge).getVisibility() == View.VISIBLE;
    }

    private static void tap(Host host, String name) {
        // Throws a NullPointerException when the row is absent. The idle then runs what the click
        // posted, such as opening the preview panel.
        cell(host, name).findViewById(R.id.viewholder_theme_selection_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheBuiltInThemesAndTheListedOnes() {
        Host host = start();
        // The server's listed themes arrive asynchronously, so Neon's add badge is awaited first.
        // The checks after it read the already bound rows: settings badges on the built-ins and a
        // remove badge on Ocean Pro.
        waitFor(() -> shows(host, "Neon", R.id.viewholder_theme_add_btn));
        assertTrue(shows(host, "Light", R.id.viewholder_theme_settings_btn));
        assertTrue(shows(host, "Dark", R.id.viewholder_theme_settings_btn));
        assertTrue(shows(host, "Ocean Pro", R.id.viewholder_theme_remove_btn));
    }

    @Test
    public void applyingAThemeOrItsOtherVariantMakesItCurrent() {
        Host host = start();
        tap(host, "Dark");
        // Flips the panel to the theme's other variant. After applying, the stored pref is "1" and
        // Light, not Dark, is the selected row.
        host.<android.widget.Switch>findViewById(R.id.fragment_theme_manage_preview_dark_mode_switch).performClick();
        // touched where it shows, as a finger would (its right end lies where the Create LED theme button is)
        View apply = host.findViewById(R.id.fragment_theme_manage_preview_apply_button);
        int[] at = new int[2];
        apply.getLocationInWindow(at);
        // Sends one DOWN and one UP at the same time and point, 20 px in from the button's right
        // edge and halfway down. Dispatching through the decor view makes the hit test pick
        // whatever is drawn on top there.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            host.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + apply.getWidth() - 20, at[1] + apply.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The applied theme's id is stored as a string under this preference key.
        assertEquals("1", Prefs.getString(app, "pref_keyboard_theme_20140509", null));
        assertTrue(cell(host, "Light").findViewById(R.id.viewholder_theme_top_visual).isSelected());
        assertFalse(cell(host, "Dark").findViewById(R.id.viewholder_theme_top_visual).isSelected());
    }

    @Test
    public void aDownloadedThemeIsInstalledThenRemoved() {
        Host host = start();
        waitFor(() -> shows(host, "Neon", R.id.viewholder_theme_add_btn));
        tap(host, "Neon");
        waitFor(() -> shows(host, "Neon", R.id.viewholder_theme_settings_btn));
        // Each download task named Neon should have left a background.png in a folder named after
        // its id under the download directory. Two such tasks are expected.
        List<File> folders = new ArrayList<>();
        for (ThemeDownloadTask task : ThemeDownloadManager.getInstance().getTasks(app)) {
            if (task.getThemeName().equals("Neon")) {
                folders.add(new File(ThemeDownloadTask.getDownloadDir(app), task.getId() + "/background.png"));
            }
        }
        assertEquals(2, folders.size());
        assertTrue(folders.get(0).exists() && folders.get(1).exists());

        // Each tap opens the panel again: first to apply Neon so it becomes the current theme,
        // then to delete it.
        tap(host, "Neon");
        host.findViewById(R.id.fragment_theme_manage_preview_apply_button).performClick();
        tap(host, "Neon");
        host.findViewById(R.id.fragment_theme_manage_preview_delete_button).performClick();
        waitFor(() -> shows(host, "Neon", R.id.viewholder_theme_add_btn));
        // Deletion removes each task's whole folder, not only the image inside it.
        assertFalse(folders.get(0).getParentFile().exists() || folders.get(1).getParentFile().exists());
        // the theme in use is gone: the keyboard is back on the default theme
        assertEquals(0, KeyboardThemeManager.getInstance().getCurrentTheme(app).getId());
    }

    @Test
    public void thePanelShowsTheThemesKeyboardUntilItCloses() {
        Host host = start();
        // Tapping a row opens the preview panel, whose container hosts the
        // KeyboardPreviewSwitcher's own keyboard view with a keyboard already built.
        tap(host, "Dark");
        KeyboardPreviewSwitcher preview = KeyboardPreviewSwitcher.getInstance();
        View container = host.findViewById(R.id.fragment_theme_manage_preview_container);
        assertSame(preview.getMainKeyboardView(), container.findViewById(R.id.keyboard_view));
        assertNotNull(preview.getMainKeyboardView().getKeyboard());
        // drawn in the dark theme, not the current (default, light) one
        View background = container.findViewById(R.id.keyboard_background_layout);
        assertEquals(0xFF263238, ((ColorDrawable) background.getBackground()).getColor());

        host.findViewById(R.id.fragment_theme_manage_preview_close_button).performClick();
        // Closing the panel puts a switcher other than the preview one back as KeyboardSwitcher's
        // instance.
        assertFalse(KeyboardSwitcher.getInstance() instanceof KeyboardPreviewSwitcher);
    }

    @Test
    public void leavingTheTabWithThePanelOpenGivesTheKeyboardBack() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        waitFor(() -> listSynced);
        tap(controller.get(), "Dark");
        // The host is paused and stopped with the panel still open. A fresh input window
        // afterwards must get a real switcher, and typing must reach its field.
        controller.pause().stop();

        ImeWindow window = new ImeWindow();
        window.startInput(InputType.TYPE_CLASS_TEXT);
        assertFalse(KeyboardSwitcher.getInstance() instanceof KeyboardPreviewSwitcher);
        ImeWindow.type("ok");
        assertEquals("ok", window.field.getText().toString());
        // Destroyed here because this test builds its own window, which no teardown covers.
        window.controller.destroy();
    }

    @Test
    public void anExternalThemeShowsAndKeepsItsId() {
        // The nanoTime suffix gives each run a fresh external id, so rows from other tests are
        // unlikely to match it.
        ExternalTheme theme = new ExternalTheme("led-" + System.nanoTime(), "Glow", 1, R.drawable.img_keyboard_theme_dark);
        ExternalThemeManager.getInstance().addThemes(app, theme);
        Host host = start();
        assertTrue(cell(host, "Glow") != null);

        // Removing and re-adding the same theme must give back its earlier id, and the database
        // row for its external id must hold that id.
        int id = idOf(theme);
        ExternalThemeManager.getInstance().removeThemes(app, theme);
        ExternalThemeManager.getInstance().addThemes(app, theme);
        assertEquals(id, idOf(theme));
        boolean stored = false;
        for (ExternalThemeDbItem item : ApiServiceManager.getInstance().create(ExternalThemeDb.class).getExternalThemeDao().getAll()) {
            stored |= item.externalId.equals(theme.getExternalId()) && item.themeId == id;
        }
        assertTrue(stored);
    }

    private int idOf(ExternalTheme theme) {
        for (ExternalThemeKeyboard keyboard : ExternalThemeManager.getInstance().getTasks(app)) {
            // Matches by identity: the keyboard entry whose host is this very theme object.
            if (keyboard.getHost() == theme) {
                return keyboard.getId();
            }
        }
        // Fails the test instead of returning a default id when the theme is not listed.
        throw new AssertionError(theme.getThemeName() + " is not listed");
    }
}
