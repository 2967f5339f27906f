/*
 * Base activity that sets its content from getLayoutResId, finds the view with id toolbar and
 * installs it as the action bar. It then shows or hides the up button according to
 * isHomeAsUpEnabled.
 */
package com.zennobex.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.megaapp.keyboard.ledrgb.pro.R;

public abstract class BaseToolbarActivity extends AppCompatActivity {
    private Toolbar toolbar;

    protected abstract int getLayoutResId();

    protected final void setupToolbar(final Toolbar toolbar) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Runs even when no toolbar was found, so an action bar supplied by the theme still gets
        // the up setting; with no action bar, nothing happens.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    /**
     * Subclasses return false to hide the up button.
     */
    public boolean isHomeAsUpEnabled() {
        return true;
    }
}
