/*
 * Hosts LangDetectResultDialog inside its own activity so it can be opened from a non-activity
 * context. start packs the LocaleItem list into the intent under locale_items, and onCreate reads
 * it back and shows the dialog. The activity finishes once the dialog is dismissed.
 */
package com.zennobex.function.langdetect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zennobex.function.langdetect.domain.LocaleItem;

import io.megaapp.keyboard.ledrgb.pro.R;

import java.util.ArrayList;

public class LangDetectResultDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    public static void start(Context context, ArrayList<LocaleItem> localeItems) {
        Intent intent = new Intent(context.getApplicationContext(), LangDetectResultDialogActivity.class);
        intent.putParcelableArrayListExtra("locale_items", localeItems);
        // Starting an activity from the application context requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_detect_result_dialog);

        ArrayList<LocaleItem> localeItems = getIntent().getParcelableArrayListExtra("locale_items");
        // A missing extra closes the activity at once without showing anything.
        if (localeItems == null) {
            finish();
            return;
        }

        Dialog dialog = new LangDetectResultDialog(this, localeItems);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
