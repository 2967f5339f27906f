package com.zennobex.function.keyboardrender.ui

import android.content.DialogInterface

/* Closes the dialog it is attached to */
internal object DismissClickListener : DialogInterface.OnClickListener {
    /**
     * Holds no state, so this one shared object can serve every dialog.
     */
    override fun onClick(dialog : DialogInterface, which : Int) {
        dialog.dismiss()
    }
}
