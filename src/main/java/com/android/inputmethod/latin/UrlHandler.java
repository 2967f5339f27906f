/*
 * Clears the screen for a link opened in another app. When asked, every strip panel and page is
 * closed through the shared strip controller, and then the input method asks its own window to
 * hide.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;

import keyboard.strip.StripController;

/**
 * Makes way for a link the keyboard opens (a web search result) in another app: the panels and
 * pages close and the keyboard hides; the caller starts the browser.
 */
public final class UrlHandler {
    private final InputMethodService ime;

    UrlHandler(InputMethodService ime) {
        this.ime = ime;
    }

    public void handleUrl(String url, boolean closePanels) {
        if (closePanels) {
            StripController.getInstance().closeAll();
        }
        ime.requestHideSelf(0);
    }
}
