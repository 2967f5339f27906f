/*
 * Hosts a bottom navigation bar with theme, language and settings tabs, and swaps the matching
 * fragment into one container. The settings screen is a platform fragment and the other two are
 * AndroidX fragments, so two fragment managers share the same container. Each swap helper first
 * removes whatever the other manager holds there, then replaces the content through its own
 * manager. onCreate picks the first tab from the launch intent's action before it registers the
 * tab listener, and Back closes the activity.
 */
package com.zennobex.function.main;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.inputmethod.latin.settings.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.language.ui.LanguageListFragment;
import app.theme.list.ThemeFragment;

import io.megaapp.keyboard.ledrgb.pro.R;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private void replaceFragment(Fragment fragment) {
        // The platform manager's replace removes only its own fragments, so an AndroidX fragment
        // left in the container would stay on screen under the new one.
        androidx.fragment.app.Fragment old = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (old != null) getSupportFragmentManager().beginTransaction().remove(old).commit();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    private void replaceSupportFragment(androidx.fragment.app.Fragment fragment) {
        // This mirrors replaceFragment: a platform fragment such as the settings screen must be
        // removed here, or it stays in the container.
        Fragment old = getFragmentManager().findFragmentById(R.id.frame_container);
        if (old != null) getFragmentManager().beginTransaction().remove(old).commit();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigationView = findViewById(R.id.bnv_main);
        // A null tint list lets the tab icons show their own colors instead of one shared tint.
        navigationView.setItemIconTintList(null);

        // The theme tab is the default only on a fresh launch with no action or the launcher's MAIN.
        // On recreation the fragment managers restore what was shown.
        if (savedInstanceState == null && (getIntent().getAction() == null || Intent.ACTION_MAIN.equals(getIntent().getAction()))) {
            // The listener is not registered until the end of onCreate, so this only highlights
            // the tab, and the fragment is added explicitly on the next line.
            navigationView.setSelectedItemId(R.id.bottom_nav_theme);
            replaceSupportFragment(new ThemeFragment());
        }

        // This check does not test savedInstanceState, so a recreated activity opened with one of
        // these actions loads that tab again. Any other action that is not MAIN adds no fragment
        // here.
        if (getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case "action_open_language_fragment":
                    navigationView.setSelectedItemId(R.id.bottom_nav_language);
                    replaceSupportFragment(new LanguageListFragment());
                    break;
                case "action_open_theme_fragment":
                    navigationView.setSelectedItemId(R.id.bottom_nav_theme);
                    replaceSupportFragment(new ThemeFragment());
                    break;
                case "action_open_settings_fragment":
                    navigationView.setSelectedItemId(R.id.bottom_nav_settings);
                    replaceFragment(new SettingsFragment());
                    break;
            }
        }
        // Registered last so the setSelectedItemId calls above do not also run
        // onNavigationItemSelected and build a second fragment.
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected, while false leaves the highlight where
        // it was.
        switch (item.getItemId()) {
            case R.id.bottom_nav_theme:
                replaceSupportFragment(new ThemeFragment());
                return true;
            case R.id.bottom_nav_language:
                replaceSupportFragment(new LanguageListFragment());
                return true;
            // SettingsFragment is passed to replaceFragment, so it goes through the platform fragment manager.
            case R.id.bottom_nav_settings:
                replaceFragment(new SettingsFragment());
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity outright. None of the swaps use the back stack, so there is no
        // earlier tab to return to.
        finish();
    }
}
