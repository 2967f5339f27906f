/*
 * Launches the main activity and switches between the bottom navigation's tabs, checking which
 * fragment occupies the shared frame_container each time. The settings screen is a platform
 * Fragment, while the theme and language screens are support fragments. Each switch must therefore
 * clear the other manager's fragment, which is why both managers are checked. A second launch with
 * the custom settings action must open directly on settings, with that tab selected.
 */
package com.zennobex.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.inputmethod.latin.settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.language.ui.LanguageListFragment;
import app.theme.list.ThemeFragment;

import io.megaapp.keyboard.ledrgb.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsThemesAndTabsSwitch() throws Exception {
        LocalServer.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Fragment transactions commit on the main looper, so the looper is idled after each
        // launch and tab change.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView nav = main.findViewById(R.id.bnv_main);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ThemeFragment);
        nav.setSelectedItemId(R.id.bottom_nav_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // Settings lives in the platform fragment manager.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
        // The support manager must have given up the container when settings was shown.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));
        nav.setSelectedItemId(R.id.bottom_nav_language);
        shadowOf(Looper.getMainLooper()).idle();
        // Going to languages has to remove the platform settings fragment.
        assertNull(main.getFragmentManager().findFragmentById(R.id.frame_container));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LanguageListFragment);
        nav.setSelectedItemId(R.id.bottom_nav_theme);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ThemeFragment);

        // A second activity, started with the action that opens settings instead of ACTION_MAIN.
        MainActivity settings = Robolectric.buildActivity(MainActivity.class, new Intent("action_open_settings_fragment")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SettingsFragment);
        // The tab follows the opened screen, so the bar stays in step with the content.
        assertEquals(R.id.bottom_nav_settings, ((BottomNavigationView) settings.findViewById(R.id.bnv_main)).getSelectedItemId());
    }
}
