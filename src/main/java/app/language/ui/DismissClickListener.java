/*
 * Closes the dialog given at construction when clicked; the fragment uses it for the multi-typing
 * dialog's button.
 */
package app.language.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DismissClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    DismissClickListener(LanguageListFragment languageListFragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
