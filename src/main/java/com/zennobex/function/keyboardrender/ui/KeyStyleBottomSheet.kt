/*
 * Shows a bottom sheet where the user chooses whether keys are drawn filled or as outlines, and
 * sets the outline thickness and corner radius. newInstance stores the starting values in the
 * fragment arguments. onCreateDialog reads them into the fields, inflates the layout, wires the
 * radio group and two seek bars, and takes the sheet behavior. Each committed change posts a
 * UserChosenKeyStyle with all three current values on the default EventBus. onResume expands the
 * sheet and hideSheet hides or dismisses it, and both depend on the behavior set in
 * onCreateDialog.
 */
package com.zennobex.function.keyboardrender.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.megaapp.keyboard.ledrgb.pro.R
import org.greenrobot.eventbus.EventBus

class KeyStyleBottomSheet : BottomSheetDialogFragment() {
	private var behavior: BottomSheetBehavior<*>? = null
	private lateinit var mContentView: View
	private lateinit var mRgKeyStyle: RadioGroup
	private lateinit var mTvBorderThicknessProgress: TextView
	private lateinit var mSbBorderThickness: SeekBar
	private lateinit var mTvBorderRadiusProgress: TextView
	private lateinit var mSbBorderRadius: SeekBar

	/**
	 * These fields hold the current choices. They are seeded from the arguments in onCreateDialog
	 * and updated by the listeners before each event is posted.
	 */
	private var fillBg = false
	private var borderThickness = 0f
	private var borderRadius = 0f

	/**
	 * Set in onAttach and used for the transparent colour lookup in onCreateDialog.
	 */
	private lateinit var mContext: Context

	companion object KeyStyleSheetCompanion {
		fun newInstance(
			fillBg: Boolean, borderThickness: Float, borderRadius: Float
		): KeyStyleBottomSheet {
			val fragment = KeyStyleBottomSheet()
			val bundle = Bundle().apply {
				putBoolean("type_bg", fillBg)
				putFloat("border_thickness", borderThickness)
				putFloat("border_radius", borderRadius)
			}
			fragment.arguments = bundle

			return fragment
		}
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		this.mContext = context
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		// Relies on onCreateDialog having already assigned behavior, and opens the sheet fully
		// instead of at its peek height.
		behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
	}

	override fun show(manager: FragmentManager, tag: String?) {
		try {
			// drop a previously attached instance before showing again
			manager.beginTransaction().let {
				it.remove(this)
				it.commit()
			}
			super.show(manager, tag)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/**
	 * With true, slides the sheet to hidden through the behavior, which does nothing if the
	 * behavior is still null. With false, dismisses the fragment only while it is added and its
	 * activity is not finishing.
	 */
	fun hideSheet(hideState: Boolean) {
		if (hideState) {
			behavior?.state = BottomSheetBehavior.STATE_HIDDEN
		} else {
			if (activity != null && !requireActivity().isFinishing && isAdded) {
				dismissAllowingStateLoss()
			}
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

		// 仅能传入可序列化的数据
		fillBg = arguments?.getBoolean("type_bg") ?: false
		borderThickness = arguments?.getFloat("border_thickness") ?: 0f
		borderRadius = arguments?.getFloat("border_radius") ?: 0f

		mContentView = View.inflate(
			context,
			R.layout.dialog_fragment_keyboard_render_key_style_bottom_sheet, null
		)
		bottomSheetDialog.setContentView(mContentView)
		(mContentView.parent as View).setBackgroundColor(
			ContextCompat.getColor(
				mContext,
				android.R.color.transparent
			)
		)

		mRgKeyStyle = mContentView.findViewById<RadioGroup>(R.id.rg_render_keyboard_key_style)
		// The starting selection is checked before the listener is attached, so opening the sheet
		// posts no event.
		mRgKeyStyle.check(
			if (fillBg) R.id.rb_render_keyboard_key_fill_bg
			else R.id.rb_render_keyboard_key_border
		)
		mRgKeyStyle.setOnCheckedChangeListener { _, id: Int ->
			fillBg = id == R.id.rb_render_keyboard_key_fill_bg
			// Fill mode has no outline, so both border seek bars are disabled while it is
			// selected.
			if (fillBg) {
				mSbBorderThickness.isEnabled = false
				mSbBorderRadius.isEnabled = false
			} else {
				mSbBorderThickness.isEnabled = true
				mSbBorderRadius.isEnabled = true

			}

			EventBus.getDefault()
				.post(UserChosenKeyStyle(fillBg, borderThickness, borderRadius))
		}

		mTvBorderThicknessProgress = mContentView.findViewById(R.id.tv_render_keyboard_border_thickness_progress)
		mSbBorderThickness = mContentView.findViewById(R.id.sb_render_keyboard_border_thickness)
		// Seek bar units are fifths of the thickness. 1.4 shows and sets progress 7, and releasing
		// at 7 stores 7 / 5f = 1.4. Anything smaller than a fifth is truncated.
		mTvBorderThicknessProgress.text = (borderThickness * 5).toInt().toString()
		mSbBorderThickness.progress = (borderThickness * 5).toInt()
		mSbBorderThickness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Dragging only updates the label; the event is posted once, when the touch ends.
				mTvBorderThicknessProgress.text = (seekBar!!.progress).toString()
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				borderThickness = seekBar!!.progress / 5f
				EventBus.getDefault()
					.post(UserChosenKeyStyle(fillBg, borderThickness, borderRadius))
			}
		})

		mTvBorderRadiusProgress = mContentView.findViewById(R.id.tv_render_keyboard_key_border_conner_radius_progress)
		mSbBorderRadius = mContentView.findViewById(R.id.sb_render_keyboard_key_border_conner_radius)
		// Radius maps one to one but is truncated, so 3.7 starts the bar at 3 and releasing there
		// stores 3.0.
		mTvBorderRadiusProgress.text = borderRadius.toInt().toString()
		mSbBorderRadius.progress = borderRadius.toInt()
		mSbBorderRadius.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				mTvBorderRadiusProgress.text = (seekBar!!.progress).toString()
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				borderRadius = seekBar!!.progress / 1f
				EventBus.getDefault()
					.post(UserChosenKeyStyle(fillBg, borderThickness, borderRadius))
			}
		})

		// Applies the same enabled state as the radio listener, for the starting style.
		if (fillBg) {
			mSbBorderThickness.isEnabled = false
			mSbBorderRadius.isEnabled = false
		} else {
			mSbBorderThickness.isEnabled = true
			mSbBorderRadius.isEnabled = true
		}

		// The behavior belongs to the sheet container that holds the inflated view. isHideable
		// must be true for STATE_HIDDEN in hideSheet to take effect.
		behavior = BottomSheetBehavior.from(mContentView.parent as View).apply {
			this.isHideable = true
		}
		return bottomSheetDialog
	}

	/**
	 * The event payload always carries the full current style, whichever control changed.
	 */
	data class UserChosenKeyStyle(
		val isFillBg: Boolean,
		val borderThickness: Float,
		val borderRadius: Float
	)

}
