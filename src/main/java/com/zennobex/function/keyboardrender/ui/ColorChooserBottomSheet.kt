/*
 * Shows a bottom sheet with seven colour slots, where the user picks colours or erases them as
 * long as at least two are left. newInstance puts an int array into the fragment arguments.
 * onCreateDialog reads that array into a seven-entry list, uses android.R.color.transparent to
 * mark an empty slot, inflates the layout and makes the fragment the click listener of all
 * fourteen cards. A chooser card opens a colour picker, and an eraser card empties its slot. Both
 * paths go through the same helpers, which update the card pair, the slot icon and the list, then
 * post the whole list on the default EventBus as UserChosenColor. onCreateDialog must run before
 * onResume and dismissSheet, because it sets the behaviour that those two use.
 */
package com.zennobex.function.keyboardrender.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import io.megaapp.keyboard.ledrgb.pro.R
import org.greenrobot.eventbus.EventBus

/**
 * One click handler serves all fourteen cards. onClick tells chooser cards from eraser cards by
 * view id, and the helpers pair chooser card N with eraser card N through those same ids.
 */
class ColorChooserBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /* General */
    private lateinit var mContext : Context

    /* Colors */
    // The colors chosen from user
    private lateinit var colors : MutableList<Int>
    // The num of colors must be greater than 1
    private var usedColorCount : Int = 0

    /**
     * The inflated layout. Its parent is the bottom-sheet container, whose background is cleared
     * and whose behaviour is looked up in onCreateDialog.
     */
    private lateinit var contentView : View
    /**
     * Null until onCreateDialog runs. onResume dereferences it with !!, while dismissSheet checks
     * it for null first.
     */
    private var behavior : BottomSheetBehavior<*>? = null

    /* Color card */
    private lateinit var chooserCard1 : CardView
    private lateinit var chooserCard2 : CardView
    private lateinit var chooserCard3 : CardView
    private lateinit var chooserCard4 : CardView
    private lateinit var chooserCard5 : CardView
    private lateinit var chooserCard6 : CardView
    private lateinit var chooserCard7 : CardView

    /* Color chooser image */
    private lateinit var chooserImage1 : ImageView
    private lateinit var chooserImage2 : ImageView
    private lateinit var chooserImage3 : ImageView
    private lateinit var chooserImage4 : ImageView
    private lateinit var chooserImage5 : ImageView
    private lateinit var chooserImage6 : ImageView
    private lateinit var chooserImage7 : ImageView

    /* Eraser card */
    private lateinit var eraserCard1 : CardView
    private lateinit var eraserCard2 : CardView
    private lateinit var eraserCard3 : CardView
    private lateinit var eraserCard4 : CardView
    private lateinit var eraserCard5 : CardView
    private lateinit var eraserCard6 : CardView
    private lateinit var eraserCard7 : CardView

    /* Event bus object */
    data class UserChosenColor(val colors : MutableList<Int>)

    /**
     * An empty slot shows the chooser icon. A filled slot has its image replaced by the
     * transparent resource, so only the card colour shows.
     */
    private fun setChooserImage(imageView : ImageView, color : Int) {
        if (android.R.color.transparent == color) {
            imageView.setImageResource(R.drawable.ic_color_chooser)
        } else {
            imageView.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * With the empty marker, the card passed in is hidden. With a colour, the passed card is
     * treated as a chooser card and its eraser partner is shown.
     */
    private fun setCardVisibility(cardView : CardView, color : Int) {
        var setCardView : CardView = cardView

        // In onClick's eraser path, the card passed here is the tapped eraser card, so that card
        // hides itself.
        if (android.R.color.transparent == color) {
            setCardView.visibility = View.INVISIBLE
        } else {
            // A chooser card reveals its matching eraser card
            setCardView = when (cardView.id) {
                R.id.cv_dialog_fragment_choose_color -> eraserCard1
                R.id.cv_dialog_fragment_choose_color2 -> eraserCard2
                R.id.cv_dialog_fragment_choose_color3 -> eraserCard3
                R.id.cv_dialog_fragment_choose_color4 -> eraserCard4
                R.id.cv_dialog_fragment_choose_color5 -> eraserCard5
                R.id.cv_dialog_fragment_choose_color6 -> eraserCard6
                R.id.cv_dialog_fragment_choose_color7 -> eraserCard7
                else -> eraserCard1
            }
            setCardView.visibility = View.VISIBLE
        }
    }

    /**
     * Both paths end on a chooser card. A picked colour paints the tapped chooser card. The empty
     * marker, sent from an eraser card, is redirected to that eraser's chooser partner so the
     * slot's swatch is cleared. Views that are not a CardView are ignored.
     */
    private fun setCardColor(cardView : View, color : Int) {
        if (cardView is CardView) {
            var setCardView : CardView = cardView
            if (android.R.color.transparent == color) {
                // An eraser card clears its matching chooser card
                setCardView = when (cardView.id) {
                    R.id.cv_dialog_fragment_eraser_color -> chooserCard1
                    R.id.cv_dialog_fragment_eraser_color2 -> chooserCard2
                    R.id.cv_dialog_fragment_eraser_color3 -> chooserCard3
                    R.id.cv_dialog_fragment_eraser_color4 -> chooserCard4
                    R.id.cv_dialog_fragment_eraser_color5 -> chooserCard5
                    R.id.cv_dialog_fragment_eraser_color6 -> chooserCard6
                    R.id.cv_dialog_fragment_eraser_color7 -> chooserCard7
                    else -> chooserCard1
                }
            }
            setCardView.setCardBackgroundColor(color)
        }
    }

    /**
     * The chooser id and eraser id of a slot map to the same index, so the entry changes whichever
     * card of the pair was tapped. An id outside the fourteen cards yields -1, and the assignment
     * then throws IndexOutOfBoundsException.
     */
    private fun recordColor(cardId : Int, color : Int) {
        val colorNum : Int = when (cardId) {
            R.id.cv_dialog_fragment_choose_color -> 0
            R.id.cv_dialog_fragment_eraser_color -> 0
            R.id.cv_dialog_fragment_choose_color2 -> 1
            R.id.cv_dialog_fragment_eraser_color2 -> 1
            R.id.cv_dialog_fragment_choose_color3 -> 2
            R.id.cv_dialog_fragment_eraser_color3 -> 2
            R.id.cv_dialog_fragment_choose_color4 -> 3
            R.id.cv_dialog_fragment_eraser_color4 -> 3
            R.id.cv_dialog_fragment_choose_color5 -> 4
            R.id.cv_dialog_fragment_eraser_color5 -> 4
            R.id.cv_dialog_fragment_choose_color6 -> 5
            R.id.cv_dialog_fragment_eraser_color6 -> 5
            R.id.cv_dialog_fragment_choose_color7 -> 6
            R.id.cv_dialog_fragment_eraser_color7 -> 6
            else -> -1
        }
        colors[colorNum] = color

        // Posts the fragment's own list, not a copy, so a subscriber that keeps the list sees
        // later picks and erases. Each change posts all seven entries, with empty slots holding
        // the marker.
        EventBus.getDefault().post(
            UserChosenColor(
                colors
            )
        )
    }

    /**
     * Makes the same icon switch as setChooserImage, but finds the image from either card id of
     * the slot, so both click paths can pass the tapped card's id.
     */
    private fun updateChooserImage(cardId : Int, color : Int) {
        val chooserImage : ImageView = when (cardId) {
            R.id.cv_dialog_fragment_choose_color -> chooserImage1
            R.id.cv_dialog_fragment_eraser_color -> chooserImage1
            R.id.cv_dialog_fragment_choose_color2 -> chooserImage2
            R.id.cv_dialog_fragment_eraser_color2 -> chooserImage2
            R.id.cv_dialog_fragment_choose_color3 -> chooserImage3
            R.id.cv_dialog_fragment_eraser_color3 -> chooserImage3
            R.id.cv_dialog_fragment_choose_color4 -> chooserImage4
            R.id.cv_dialog_fragment_eraser_color4 -> chooserImage4
            R.id.cv_dialog_fragment_choose_color5 -> chooserImage5
            R.id.cv_dialog_fragment_eraser_color5 -> chooserImage5
            R.id.cv_dialog_fragment_choose_color6 -> chooserImage6
            R.id.cv_dialog_fragment_eraser_color6 -> chooserImage6
            R.id.cv_dialog_fragment_choose_color7 -> chooserImage7
            R.id.cv_dialog_fragment_eraser_color7 -> chooserImage7
            else -> chooserImage1
        }

        if (color == android.R.color.transparent) {
            chooserImage.setImageResource(R.drawable.ic_color_chooser)
        } else {
            chooserImage.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * Expands the sheet fully.
     */
    override fun onResume() {
        super.onResume()

        // Expands the sheet each time the fragment resumes. The behaviour was set in
        // onCreateDialog, which runs before the fragment resumes.
        behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Keeps the context the fragment is attached to.
     */
    override fun onAttach(context : Context) {
        super.onAttach(context)
        // Used by onCreateDialog for the container's background colour and by onClick for the
        // picker builder. Both run after attach.
        mContext = context
    }

    /**
     * Shows the bottom sheet.
     */
    override fun show(manager : FragmentManager, tag : String?) {
        // Removes this fragment in a committed transaction before super.show adds it again. An
        // exception from either step, such as committing after state is saved, is printed and
        // swallowed, and the sheet then does not appear.
        try {
            val transaction = manager.beginTransaction()
            transaction.remove(this)
            transaction.commit()
            super.show(manager, tag)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the bottom sheet.
     *
     * @param hide flag to determine if we want to actually dismiss or just hide
     */
    fun dismissSheet(hide : Boolean) {
        // Hiding works because onCreateDialog made the behaviour hideable. If the dialog has not
        // been created yet, behavior is null and nothing happens.
        if (hide) {
            val behavior : BottomSheetBehavior<*>? = behavior
            if (behavior != null) {
                behavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            val context : Activity? = activity
            // The fragment is only really dismissed when there is an activity, it is not finishing
            // and the fragment is added. dismissAllowingStateLoss does not throw when the
            // activity's state has already been saved.
            if (context != null && !context.isFinishing) {
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Overrides the default dialog and creates Dialog for
     * Choose Color Bottom Sheet.
     */
    override fun onCreateDialog(savedInstanceState : Bundle?) : Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Without a "colors" argument, a six-element default array is used, and the loop below
        // fills the seventh slot with the marker.
        val colorsInt = arguments?.getIntArray("colors") ?: IntArray(6)

        colors = ArrayList()
        // Builds exactly seven entries, since 0..6 is inclusive. Input entries past the seventh
        // are dropped, and missing ones are padded with the empty marker. For example, a
        // three-colour array gives three colours followed by four markers.
        for (i in 0..6) {
            if (i < colorsInt.size) {
                colors.add(colorsInt[i])
            } else {
                colors.add(android.R.color.transparent)
            }
        }
        // Counts the filled slots, so three colours and four markers give 3. The counter adds to
        // its current value and is not reset here.
        for (color in colors) {
            if (color != android.R.color.transparent) {
                usedColorCount++
            }
        }

        contentView = View.inflate(context, R.layout.dialog_fragment_keyboard_render_choose_color_bottom_sheet, null)
        // Setting the content places contentView inside the sheet container. That gives it the
        // parent whose background is cleared below and whose behaviour is looked up at the end of
        // this method.
        dialog.setContentView(contentView)
        (contentView.parent as View).setBackgroundColor(
            ContextCompat.getColor(
                mContext
                , android.R.color.transparent))

        // Initialize colorChooser card
        chooserCard1 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color)
        chooserCard2 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color2)
        chooserCard3 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color3)
        chooserCard4 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color4)
        chooserCard5 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color5)
        chooserCard6 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color6)
        chooserCard7 = contentView.findViewById(R.id.cv_dialog_fragment_choose_color7)
        // Each chooser card is painted with its slot's stored value and sends its clicks to
        // onClick.
        chooserCard1.setCardBackgroundColor(colors[0])
        chooserCard1.setOnClickListener(this)
        chooserCard2.setCardBackgroundColor(colors[1])
        chooserCard2.setOnClickListener(this)
        chooserCard3.setCardBackgroundColor(colors[2])
        chooserCard3.setOnClickListener(this)
        chooserCard4.setCardBackgroundColor(colors[3])
        chooserCard4.setOnClickListener(this)
        chooserCard5.setCardBackgroundColor(colors[4])
        chooserCard5.setOnClickListener(this)
        chooserCard6.setCardBackgroundColor(colors[5])
        chooserCard6.setOnClickListener(this)
        chooserCard7.setCardBackgroundColor(colors[6])
        chooserCard7.setOnClickListener(this)

        // Initialize chooser image
        chooserImage1 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color)
        chooserImage2 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color2)
        chooserImage3 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color3)
        chooserImage4 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color4)
        chooserImage5 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color5)
        chooserImage6 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color6)
        chooserImage7 = contentView.findViewById(R.id.iv_dialog_fragment_choose_color7)
        // The slot icons follow the same stored values: an empty slot gets the chooser icon and a
        // filled one gets none.
        setChooserImage(chooserImage1, colors[0])
        setChooserImage(chooserImage2, colors[1])
        setChooserImage(chooserImage3, colors[2])
        setChooserImage(chooserImage4, colors[3])
        setChooserImage(chooserImage5, colors[4])
        setChooserImage(chooserImage6, colors[5])
        setChooserImage(chooserImage7, colors[6])

        // Initialize eraser card
        eraserCard1 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color)
        eraserCard2 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color2)
        eraserCard3 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color3)
        eraserCard4 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color4)
        eraserCard5 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color5)
        eraserCard6 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color6)
        eraserCard7 = contentView.findViewById(R.id.cv_dialog_fragment_eraser_color7)
        setCardVisibility(eraserCard1, colors[0])
        setCardVisibility(eraserCard2, colors[1])
        setCardVisibility(eraserCard3, colors[2])
        setCardVisibility(eraserCard4, colors[3])
        setCardVisibility(eraserCard5, colors[4])
        setCardVisibility(eraserCard6, colors[5])
        setCardVisibility(eraserCard7, colors[6])

        eraserCard1.setOnClickListener(this)
        eraserCard2.setOnClickListener(this)
        eraserCard3.setOnClickListener(this)
        eraserCard4.setOnClickListener(this)
        eraserCard5.setOnClickListener(this)
        eraserCard6.setOnClickListener(this)
        eraserCard7.setOnClickListener(this)

        // BottomSheetBehavior.from needs the view to carry that behaviour, and the
        // BottomSheetDialog's container does. Setting it hideable allows the STATE_HIDDEN that
        // dismissSheet uses.
        behavior = BottomSheetBehavior.from(contentView.parent as View)
        behavior!!.isHideable = true

        return dialog
    }

    /**
     * buttonView is dereferenced with !!. An id that is not one of the fourteen cards matches
     * neither branch and does nothing.
     */
    override fun onClick(buttonView: View?) {
        when (buttonView!!.id) {
            R.id.cv_dialog_fragment_choose_color,
            R.id.cv_dialog_fragment_choose_color2,
            R.id.cv_dialog_fragment_choose_color3,
            R.id.cv_dialog_fragment_choose_color4,
            R.id.cv_dialog_fragment_choose_color5,
            R.id.cv_dialog_fragment_choose_color6,
            R.id.cv_dialog_fragment_choose_color7 -> {
                // Builds a picker with a brightness bar and no alpha bar. The slot only changes
                // when the user confirms, and cancel just closes the picker through
                // DismissClickListener.
                val builder = com.skydoves.colorpickerview.ColorPickerDialog.Builder(mContext, 2)
                builder.setTitle("Color Picker")
                builder.setPositiveButton(getString(R.string.keyboard_selector_select)
                    , ColorEnvelopeListener { envelope, _ ->
                        val cardView = buttonView as CardView

                        // The steps run in order: show the eraser partner, drop the icon, paint
                        // the chooser card, then record and post. The count is then taken again
                        // from the list rather than incremented, because recolouring a filled slot
                        // keeps it the same. With three filled slots, recolouring slot 1 leaves 3,
                        // and filling slot 5 gives 4.
                        setCardVisibility(cardView, envelope.color)
                        updateChooserImage(cardView.id, envelope.color)
                        setCardColor(buttonView, envelope.color)
                        recordColor(cardView.id, envelope.color)

                        // Update since the number of used color is changed
                        usedColorCount = colors.count { it != android.R.color.transparent }
                    })
                builder.setNegativeButton(getString(R.string.cancel), DismissClickListener)
                builder.attachAlphaSlideBar(false)
                builder.attachBrightnessSlideBar(true)
                builder.show()
            }
            R.id.cv_dialog_fragment_eraser_color,
            R.id.cv_dialog_fragment_eraser_color2,
            R.id.cv_dialog_fragment_eraser_color3,
            R.id.cv_dialog_fragment_eraser_color4,
            R.id.cv_dialog_fragment_eraser_color5,
            R.id.cv_dialog_fragment_eraser_color6,
            R.id.cv_dialog_fragment_eraser_color7 -> {
                // Erasing needs at least three filled slots, so two always remain afterwards. With
                // 3 filled, one erase leaves 2, and the next erase shows the toast and returns
                // without any change.
                if (usedColorCount <= 2) {
                    Toast.makeText(context, "Must have at least two colors!", Toast.LENGTH_SHORT).show()
                    return
                }

                val cardView = buttonView as CardView

                // The same helpers run with the empty marker: they hide this eraser card, restore
                // the icon, clear the partner chooser card, then store and post the marker.
                // Because the tapped eraser card is now hidden, the same slot cannot be erased
                // again, so the plain decrement below keeps the count right.
                setCardVisibility(cardView, android.R.color.transparent)
                updateChooserImage(cardView.id, android.R.color.transparent)
                setCardColor(buttonView, android.R.color.transparent)
                recordColor(cardView.id, android.R.color.transparent)

                // Update since the number of used color is changed
                usedColorCount--
            }
        }
    }

    companion object {
        /**
         * Creates a new instance of this fragment,
         * and attaches data to the fragment.
         */
        fun newInstance(colors : IntArray) : ColorChooserBottomSheet {
            val fragment = ColorChooserBottomSheet()
            val bundle = Bundle()
            // The key must match the one read in onCreateDialog. Fragment arguments are kept when
            // the system recreates the fragment, so the colours survive recreation.
            bundle.putIntArray("colors", colors)
            fragment.arguments = bundle

            return fragment
        }
    }
}
