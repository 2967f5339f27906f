/*
 * Screen that lists key sounds and toggles the key-press sound. onCreate wires the toolbar back
 * button, a sound switch that reads from the default shared preferences and writes through Prefs
 * under "sound_on", and a list fed by the view model's sounds LiveData, while its loading LiveData
 * shows or hides an overlay. Each onResume asks the view model for a fresh load. Row taps arrive
 * as KeySoundItem events on the EventBus and are passed to selectSound. The bus registration made
 * in onCreate is undone in onDestroy.
 */
package com.zennobex.function.keysound.ui;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ime.common.util.Prefs;
import keysound.repository.model.KeySoundItem;
import com.zennobex.inputmethod.latin.settings.PreferenceUtils;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class KeySoundActivity extends AppCompatActivity {

    private KeySoundAdapter keySoundAdapter;
    private KeySoundViewModel viewModel;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_sound);
        // Registered before any row exists, so onSoundChange can receive every tap event; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Kept so the switch listener can write preferences.
        context = this;

        findCachedViewById(R.id.iv_toolbar_key_sound_back_btn)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                KeySoundActivity.this.finish();
            }
        });
        ((TextView) findCachedViewById(R.id.tv_toolbar_key_sound_banner))
                .setText(this.getString(R.string.sound_on_keypress));
        ((SwitchCompat) findCachedViewById(R.id.sw_toolbar_key_sound)).setChecked(PreferenceUtils.isSoundOn(
                PreferenceManager.getDefaultSharedPreferences(this), this.getResources()));
        ((SwitchCompat) findCachedViewById(R.id.sw_toolbar_key_sound))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Each toggle is persisted at once, with no separate save step.
                Prefs.putBoolean(context, "sound_on", isChecked);
            }
        });

        keySoundAdapter = new KeySoundAdapter(this);
        ((RecyclerView) findCachedViewById(R.id.rv_sound_list))
                .setLayoutManager(new LinearLayoutManager(this));
        ((RecyclerView) findCachedViewById(R.id.rv_sound_list)).setAdapter(keySoundAdapter);

        // ViewModelProvider returns the instance scoped to this activity, which outlives
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(KeySoundViewModel.class);
        // Observed once here; onResume only starts a new load.
        viewModel.getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean isLoading) {
                KeySoundActivity.this.findCachedViewById(R.id.rl_key_sound_loading)
                        .setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.getSounds().observe(this, new Observer<List<KeySoundItem>>() {
            @Override
            public final void onChanged(List<KeySoundItem> list) {
                // selectSound re-posts whatever the LiveData holds, which is null before any load
                // has set it; in that case the adapter keeps its current rows.
                if (list != null)
                    keySoundAdapter.setItems(list);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. It comes after the observers attached in onCreate,
        // so its results reach the adapter.
        viewModel.loadSounds();
    }

    /**
     * MAIN delivery keeps the view model call on the main thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSoundChange(KeySoundItem keySoundItem) {
        viewModel.selectSound(keySoundItem);
    }

    /**
     * Views already looked up, keyed by resource id. The map is created on first use.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * The first call for an id goes to findViewById and stores the result; later calls return the
     * stored view. It must follow setContentView, or it would store null, and a stored null is
     * looked up again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }
}
