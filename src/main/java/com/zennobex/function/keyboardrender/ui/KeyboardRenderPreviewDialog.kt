/*
 * Shows one keyboard theme as a live preview in a bottom sheet, with a key-border switch and a
 * create button whose result goes out over EventBus. onCreateDialog reads the theme id, inflates
 * the sheet and keeps the preview container and sheet behavior. onResume then expands the sheet
 * and rebuilds the preview in that container. onDismiss posts a not-created event unless create
 * was pressed, then releases the preview. Build instances with newInstance, because onCreateDialog
 * reads the theme id from arguments with !!.
 */
package com.zennobex.function.keyboardrender.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zennobex.inputmethod.latin.settings.Settings
import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher
import io.megaapp.keyboard.ledrgb.pro.R
import org.greenrobot.eventbus.EventBus
import sdk.core.Agent
import app.keyboard.preview.KeyboardPreviewSwitcher

class KeyboardRenderPreviewDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var mContext: Context
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private lateinit var mInputViewContainer: RelativeLayout
    private var themeId = 0
    private var created = false
    /**
     * Keyboard width for the current floating mode, minus the vertical preview margin on both
     * sides. For example, 1080 px with a 24 px margin gives 1032 px.
     */
    private val previewWidth: Int
        get() {
            val keyboardSwitcher = KeyboardSwitcher.getInstance()
            return KeyboardHeightUtils.getKeyboardWidth(context, keyboardSwitcher.isFloatingKeyboardMode()) - resources.getDimensionPixelSize(R.dimen.theme_manage_preview_margin_vertical) * 2
        }

    override fun onResume() {
        super.onResume()
        // Depends on bottomSheetBehavior, which onCreateDialog sets before the fragment resumes.
        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        // Clears the container so each resume holds one fresh preview and they don't pile up.
        mInputViewContainer.removeAllViews()
        // Inflating with the themed context makes the layout resolve attributes from the previewed
        // theme.
        val themedContext = Agent.getInstance().getThemeContext(context, themeId)
        val view = LayoutInflater.from(themedContext).inflate(R.layout.fragment_theme_manage_preview_input_view, null)
        val container = view.findViewById<ViewGroup>(R.id.kb_container)
        Agent.getInstance().showKeyboardPreview(container, themeId)
        mInputViewContainer.addView(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the color lookup in onCreateDialog.
        mContext = context
    }

    // Hides the sheet, or dismisses the dialog while the activity is still alive.
    fun setSheetHidden(hidden: Boolean) {
        if (hidden) {
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            // Skips dismissal when the fragment is detached or its activity is finishing. Allowing
            // state loss lets it run even after state was saved.
            if (activity != null && (!activity!!.isFinishing && isAdded)) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Once create is pressed, onClick has already posted true, so a later dismiss posts
        // nothing more.
        if (!created) {
            EventBus.getDefault().post(UserCreatedKeyBoard(created))
        }
        Agent.getInstance().releaseKeyboardPreview()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        themeId = arguments!!.getInt(THEME_ID)
        val contentView = View.inflate(context, R.layout.dialog_fragment_keyboard_render_preview_bottom_sheet, null)
        dialog.setContentView(contentView)
        val parent = contentView.parent as View
        // Makes the sheet's parent transparent so only the content layout's own background shows.
        parent.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))

        val keyBorderSwitch = contentView.findViewById<Switch>(R.id.switch_dialog_fragment_keyboard_render_preview_key_border)
        keyBorderSwitch.isChecked = Settings.readKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(context))
        // Saves the choice to default preferences and applies it to the showing preview at once.
        keyBorderSwitch.setOnCheckedChangeListener { _, isChecked ->
            Settings.writeKeyBorderEnabled(PreferenceManager.getDefaultSharedPreferences(context), isChecked)
            KeyboardPreviewSwitcher.getInstance().setKeyBorderEnabled(isChecked)
        }
        val createButton = contentView.findViewById<View>(R.id.btn_create_dialog_fragment_keyboard_render_preview)
        createButton.setOnClickListener(this)

        mInputViewContainer = contentView.findViewById<View>(R.id.rl_dialog_fragment_keyboard_render_preview_container) as RelativeLayout
        mInputViewContainer.layoutParams.width = previewWidth
        // The behavior belongs to the content view's parent. Making it hideable lets
        // setSheetHidden(true) move it to STATE_HIDDEN.
        bottomSheetBehavior = BottomSheetBehavior.from(contentView.parent as View)
        bottomSheetBehavior!!.isHideable = true
        return dialog
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.btn_create_dialog_fragment_keyboard_render_preview) {
            created = true
            EventBus.getDefault().post(UserCreatedKeyBoard(created))
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val fragmentTransaction = manager.beginTransaction()
            // Removes this instance in its own transaction before showing, so a repeat show
            // doesn't add it twice. Any exception here is printed and swallowed.
            fragmentTransaction.remove(this)
            fragmentTransaction.commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Carries true when the create button is pressed and false when the sheet is dismissed without
     * it.
     */
    data class UserCreatedKeyBoard(val isCreate: Boolean)

    companion object {
        private const val THEME_ID = "theme_id"
        /**
         * Puts the theme id in the arguments bundle, where onCreateDialog reads it back.
         */
        fun newInstance(themeId: Int): KeyboardRenderPreviewDialog {
            val keyboardRenderPreviewDialog = KeyboardRenderPreviewDialog()
            val bundle = Bundle()
            bundle.putInt(THEME_ID, themeId)
            keyboardRenderPreviewDialog.arguments = bundle
            return keyboardRenderPreviewDialog
        }
    }
}
