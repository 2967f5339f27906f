/*
 * Shows a bottom sheet with one seek bar for a velocity value, starting from the value passed to
 * newInstance through the fragment arguments. onCreateDialog reads that value, inflates the
 * layout, sets the bar and its label, and takes the sheet behavior, which onResume then uses to
 * expand the sheet. Releasing the bar stores the new velocity and posts it as a
 * UserChosenColorEffect on the default EventBus. hideSheet either hides the sheet through the
 * behavior or dismisses the fragment.
 */
package com.zennobex.function.keyboardrender.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.megaapp.keyboard.ledrgb.pro.R
import org.greenrobot.eventbus.EventBus

class VelocityBottomSheet : BottomSheetDialogFragment() {
	private var behavior: BottomSheetBehavior<*>? = null
	private lateinit var mContentView: View
	private lateinit var mTvVelocityProgress: TextView
	private lateinit var mSbVelocity: SeekBar

	private var velocity = 0f

	private lateinit var mContext: Context

	companion object ColorEffectSheetCompanion {
		fun newInstance(velocity: Float): VelocityBottomSheet {
			val fragment = VelocityBottomSheet()
			val bundle = Bundle().apply {
				putFloat("velocity", velocity)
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
		// Depends on onCreateDialog having assigned behavior first.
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
	 * true hides the sheet through the behavior; false dismisses it only while it is added and its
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
		velocity = arguments?.getFloat("velocity") ?: 0f

		mContentView = View.inflate(
			context,
			R.layout.dialog_fragment_keyboard_render_color_effect_bottom_sheet, null
		)
		bottomSheetDialog.setContentView(mContentView)
		(mContentView.parent as View).setBackgroundColor(
			ContextCompat.getColor(
				mContext,
				android.R.color.transparent
			)
		)

		mTvVelocityProgress =
			mContentView.findViewById(R.id.tv_render_keyboard_velocity_progress)
		mSbVelocity = mContentView.findViewById(R.id.sb_render_keyboard_velocity)

		// Progress is in tenths of the velocity: 0.35 becomes progress 3, because the fraction is
		// truncated.
		mTvVelocityProgress.text = (velocity * 10).toInt().toString()
		mSbVelocity.progress = (velocity * 10).toInt()
		mSbVelocity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
				// Only the label follows the drag; no event is posted until release.
				mTvVelocityProgress.text = (seekBar!!.progress).toString()
			}

			override fun onStartTrackingTouch(seekBar: SeekBar?) {
			}

			override fun onStopTrackingTouch(seekBar: SeekBar?) {
				// Converts back from tenths, so releasing at 3 stores 0.3.
				velocity = seekBar!!.progress / 10f
				EventBus.getDefault().post(UserChosenColorEffect(velocity))
			}
		})

		// Making the sheet hideable lets hideSheet move it to STATE_HIDDEN.
		behavior = BottomSheetBehavior.from(mContentView.parent as View).apply {
			this.isHideable = true
		}
		return bottomSheetDialog
	}

	data class UserChosenColorEffect(val velocity: Float)
}
