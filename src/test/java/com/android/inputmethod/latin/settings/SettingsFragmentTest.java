/*
 * Checks under Robolectric that the settings fragment, added to a plain activity through the
 * platform fragment manager, lists the keyboard preference keys. It also checks that its
 * key-border switch reads and writes the same default shared preferences that
 * Settings.readKeyBorderEnabled reads, and that clicking the sound row starts KeySoundActivity.
 * The host only queues the fragment in onCreate, so the main looper is idled before the fragment
 * is looked up.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennobex.function.keysound.ui.KeySoundActivity;
import com.zennobex.inputmethod.latin.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Shows the settings tab as the main screen does, through the platform fragment manager. */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commit() only schedules the transaction, so the fragment is not in the manager until
            // the main looper runs it.
            getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Test
    public void showsTheKeyboardPreferencesAndOpensKeySounds() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Runs the queued add; without it findFragmentById may find nothing and the cast and
        // lookups below would fail.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{"pref_key_sound", "vibrate_on", "show_suggestions", "pref_key_auto_correction",
                "gesture_input", "additional_number_row_shown", "pref_enable_lang_detect", "pref_key_border",
                "pref_floating_keyboard"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // the switches show, and write, what the keyboard's readers see
        SwitchPreference border = (SwitchPreference) settings.findPreference("pref_key_border");
        // Compares against whatever the reader returns for the stored value, not a fixed default,
        // so the check holds whichever default the preference declares.
        assertEquals(Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(host)), border.isChecked());
        assertTrue(((SwitchPreference) settings.findPreference("show_suggestions")).isChecked());
        // setChecked persists through the preference's shared preferences, so the reader sees true
        // straight after, with no looper idle needed.
        border.setChecked(true);
        assertTrue(Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(host)));

        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // The row of pref_key_sound is searched for because its list position depends on
        // preference order; performItemClick at that position goes through the preference's click
        // handling, and the shadow records the activity it starts.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("pref_key_sound".equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(KeySoundActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
