/*
 * Shows Chinese suggestion candidates as vertical pages of four rows each, in a RecyclerView that
 * PagerSnapHelper snaps one page at a time. setDecInfo probes how many rows the decoding info
 * fills, resets to the first page and rebinds the adapter, whose holders fill their four strip
 * views with rows pageIndex*4+1 to pageIndex*4+4. The up and down buttons and the scroll-idle
 * callback keep mCurrentIndex and the button states in step. Holding backspace drives repeated
 * deletes through DeleteRepeatHandler messages, and each delete rebuilds the pages from the stored
 * decoding info. Both listeners must be set and onFinishInflate must have run before setDecInfo or
 * any delete, because those members are lateinit.
 */
package com.zennobex.keyboardview.keyboard.chinese.defaultviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.SnapHelper

import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic.DecodingInfo
import io.megaapp.keyboard.ledrgb.pro.R
import com.zennobex.keyboardview.keyboard.ColorHelper
import com.zennobex.keyboardview.keyboard.composing.ChineseSuggestStripListener

class ChineseDefaultSuggestMorePage(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs), View.OnClickListener {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mMorePageAdapter: MorePageAdapter
    /**
     * Index of the page at the top of the list, kept between 0 and pageCount - 1 by the buttons;
     * onFinishInflate and setDecInfo reset it to 0.
     */
    private var mCurrentIndex: Int = 0
    /**
     * The last decoding info passed to setDecInfo, reused to rebuild the pages after each delete.
     */
    private lateinit var mDecInfo: DecodingInfo
    private val mDeleteRepeatHandler: DeleteRepeatHandler = DeleteRepeatHandler()
    private lateinit var mUpBtn: ImageView
    private lateinit var mDownBtn: ImageView
    private lateinit var mMorePageListener: MorePageListener
    private lateinit var mChineseSuggestStripViewListener: ChineseSuggestStripListener
    private val mUpEnableDrawable: Drawable
    private val mUpDisableDrawable: Drawable
    private val mDownEnableDrawable: Drawable
    private val mDownDisableDrawable: Drawable
    private val mDeleteDrawable: Drawable
    private val mResetDrawable: Drawable

    init {
        isClickable = true

        // Uses the SuggestionStripView styleable with the light default style, so a theme or XML
        // attribute can override each button image.
        val styleAttrs = context.obtainStyledAttributes(
            attrs, R.styleable.SuggestionStripView, 0, R.style.SuggestionStripView_LXX_Light
        )
        val colorHelper = ColorHelper()
        // Each button drawable is read from its style attribute and handed to
        // ColorHelper.getDrawable together with its own numeric key.
        mUpEnableDrawable = colorHelper.getDrawable(
            16,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageUpEnableButton)
        )
        mUpDisableDrawable = colorHelper.getDrawable(
            17,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageUpDisableButton)
        )
        mDownEnableDrawable = colorHelper.getDrawable(
            18,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageDownEnableButton)
        )
        mDownDisableDrawable = colorHelper.getDrawable(
            19,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageDownDisableButton)
        )
        mDeleteDrawable = colorHelper.getDrawable(
            20,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageDeleteButton)
        )
        mResetDrawable = colorHelper.getDrawable(
            21,
            styleAttrs.getDrawable(R.styleable.SuggestionStripView_chineseMorePageResetButton)
        )
        // Must come after the last getDrawable, since a recycled TypedArray can no longer be read.
        styleAttrs.recycle()
        // The panel background also goes through ColorHelper, starting from plain white.
        background = colorHelper.getDrawable(22, ColorDrawable(Color.WHITE))
    }

    /**
     * Probes how many rows fit and returns the number of pages of four rows;
     * falls back to 50 when every probed row fits.
     */
    private fun calculatePageCount(chineseSuggestionInfo: DecodingInfo): Int {
        val functionWidth = context.resources.getDimensionPixelOffset(R.dimen.pinyin_mor_page_function_width)
        val itemPaddingTotal = 2 * context.resources.getDimensionPixelOffset(R.dimen.pinyin_mor_page_item_padding)
        // i counts the rows already known to fit, and position is the 1-based row probed next.
        var i = 0
        while (true) {
            val position = i + 1
            // A throwaway strip view with the same extra padding as the page holders, so a probed
            // row breaks where a shown row would.
            val pinyinCandidateView = ChineseDefaultSuggestStripView(context, null)
            pinyinCandidateView.setDecInfo(chineseSuggestionInfo, false)
            pinyinCandidateView.setExtraPadding(functionWidth + itemPaddingTotal)
            val available = pinyinCandidateView.hasRow(position)
            pinyinCandidateView.prepareRow(position)
            // Example: if rows 1 to 9 fit and row 10 does not, i is 9, so 9 / 4 = 2 with a
            // remainder of 1, giving 3 pages; with i = 8 the answer is exactly 2.
            if (!available) {
                val page = i / 4
                return if (i % 4 != 0) {
                    page + 1
                } else {
                    page
                }
            }
            // At i = 200, row 201 has just been probed and fit, so the loop ends and the method
            // returns 50.
            if (i == 200) {
                break
            }
            i = position
        }
        return 50
    }

    /**
     * Lets outside code stop a running backspace repeat; only messages tied to this page are
     * removed.
     */
    fun clearPendingDeleteRepeat() {
        removePendingDeleteRepeat()
    }

    private fun removePendingDeleteRepeat() {
        mDeleteRepeatHandler.cancelMessages(this)
    }

    // The first repeat waits longer than the following ones.
    private fun sendDeleteRepeat(repeatCount: Int) {
        // ACTION_DOWN sends count 1 and every later repeat sends count + 1, so only the first step
        // waits 400 ms; holding for one second gives deletes at about 400, 450, 500 ms and so on.
        val milliseconds = if (repeatCount == 1) 400L else 50L
        mDeleteRepeatHandler.sendDeleteRepeatDelayed(this, repeatCount, milliseconds.toInt())
    }

    private fun updateDownButton() {
        // Disabled only on the last page; for example, with 3 pages it turns off at index 2.
        val enabled = mCurrentIndex != mMorePageAdapter.pageCount - 1
        mDownBtn.setImageDrawable(if (enabled) mDownEnableDrawable else mDownDisableDrawable)
        mDownBtn.isEnabled = enabled
    }

    private fun updateUpButton() {
        val enabled = mCurrentIndex != 0
        mUpBtn.setImageDrawable(if (enabled) mUpEnableDrawable else mUpDisableDrawable)
        mUpBtn.isEnabled = enabled
    }

    /**
     * Called by DeleteRepeatHandler. It queues the next repeat before deleting, so the chain keeps
     * running until removePendingDeleteRepeat cancels it. A rebuild while shown also returns the
     * view to the first page.
     */
    fun onDeleteRepeat(count: Int) {
        sendDeleteRepeat(count + 1)
        mMorePageListener.onDelete()
        if (isShown) {
            setDecInfo(mDecInfo)
        }
    }

    /**
     * Page moves are posted to the RecyclerView, and the bounds checks run inside the posted
     * block, so repeated taps cannot go past either end.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_up -> mRecyclerView.post {
                if (mCurrentIndex > 0) {
                    mCurrentIndex--
                    updateUpButton()
                    updateDownButton()
                    mRecyclerView.scrollToPosition(mCurrentIndex)
                }
            }
            R.id.btn_down -> mRecyclerView.post {
                if (mCurrentIndex < mMorePageAdapter.pageCount - 1) {
                    mCurrentIndex++
                    updateUpButton()
                    updateDownButton()
                    mRecyclerView.scrollToPosition(mCurrentIndex)
                }
            }
            R.id.btn_reset -> mMorePageListener.onReset()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        mCurrentIndex = 0
        mMorePageAdapter = MorePageAdapter(context)
        // A placeholder count until setDecInfo supplies the real one.
        mMorePageAdapter.pageCount = 50

        mRecyclerView = findViewById(R.id.recyclerview)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mMorePageAdapter
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once a drag or snap settles, the first visible item becomes the current page, so
                // the buttons also follow manual scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mCurrentIndex = layoutManager.findFirstVisibleItemPosition()
                    updateUpButton()
                    updateDownButton()
                }
            }
        })
        val pagerSnapHelper: SnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(mRecyclerView)

        mUpBtn = findViewById(R.id.btn_up)
        mUpBtn.setOnClickListener(this)
        mDownBtn = findViewById(R.id.btn_down)
        mDownBtn.setOnClickListener(this)

        val deleteButton = findViewById<ImageView>(R.id.btn_backspace)
        deleteButton.setImageDrawable(mDeleteDrawable)
        deleteButton.setOnClickListener(this)
        deleteButton.setOnTouchListener(object : OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when(event?.action) {
                    // Pressing starts the repeat timer; nothing is deleted until the first message
                    // fires 400 ms later or the finger lifts.
                    MotionEvent.ACTION_DOWN -> sendDeleteRepeat(1)
                    // Release cancels the pending repeat and deletes once more, so a tap shorter
                    // than 400 ms deletes exactly once.
                    MotionEvent.ACTION_UP -> {
                        removePendingDeleteRepeat()
                        mMorePageListener.onDelete()
                        if (isShown) {
                            setDecInfo(mDecInfo)
                        }
                    }
                    // A press taken back ends the repeat and deletes nothing more.
                    MotionEvent.ACTION_CANCEL -> removePendingDeleteRepeat()
                }
                // Returning true takes every event in the press, so this listener alone sees the
                // whole gesture.
                return true
            }
        })
        val resetButton = findViewById<ImageView>(R.id.btn_reset)
        resetButton.setImageDrawable(mResetDrawable)
        resetButton.setOnClickListener(this)
    }

    /**
     * The page count is probed before any state changes. Assigning the adapter again makes the
     * RecyclerView lay out the pages afresh with the new count and data.
     */
    fun setDecInfo(chineseSuggestionInfo: DecodingInfo) {
        val pageCount = calculatePageCount(chineseSuggestionInfo)
        mCurrentIndex = 0
        mDecInfo = chineseSuggestionInfo
        mMorePageAdapter.chineseSuggestionInfo = chineseSuggestionInfo
        mMorePageAdapter.pageCount = pageCount
        mRecyclerView.adapter = mMorePageAdapter
        updateUpButton()
        updateDownButton()
    }

    fun setPinyinCandidateViewListener(listener: ChineseSuggestStripListener) {
        mChineseSuggestStripViewListener = listener
    }

    fun setPinyinMorePageListener(listener: MorePageListener) {
        mMorePageListener = listener
    }

    /**
     * An inner class so that new holders can reach the strip listener stored on the outer view; it
     * has one item per page.
     */
    private inner class MorePageAdapter(private val context: Context) : RecyclerView.Adapter<SuggestRowHolder>() {

        var pageCount: Int = 0
        lateinit var chineseSuggestionInfo: DecodingInfo

        override fun getItemCount(): Int {
            return pageCount
        }

        override fun onBindViewHolder(holder: SuggestRowHolder, position: Int) {
            holder.bindPage(position, chineseSuggestionInfo)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestRowHolder {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.chinese_default_more_page_item_layout, parent, false)
            return SuggestRowHolder(itemView, mChineseSuggestStripViewListener)
        }
    }

    /**
     * onDelete fires on every delete step, both on release and on each repeat; onReset fires from
     * the reset button.
     */
    interface MorePageListener {
        fun onReset()
        fun onDelete()
    }

    /**
     * Holds the four strip views of one page layout, looked up once at creation and refilled each
     * time the holder is bound to another page.
     */
    private class SuggestRowHolder(itemView: View, listener: ChineseSuggestStripListener) : RecyclerView.ViewHolder(itemView) {

        private val pinyinCandidateViews: ArrayList<ChineseDefaultSuggestStripView> = arrayListOf()
        private val functionWidth: Int = itemView.context.resources.getDimensionPixelOffset(R.dimen.pinyin_mor_page_function_width)
        private val itemPaddingTotal: Int = 2 * itemView.context.resources.getDimensionPixelOffset(R.dimen.pinyin_mor_page_item_padding)
        private val listener = listener
        /**
         * Page n shows rows 4n+1 to 4n+4; for example, page 2 shows rows 9 to 12. A null decoding
         * leaves the views showing whatever they held before.
         */
        fun bindPage(pageIndex: Int, decoding: DecodingInfo?) {
            if (decoding == null) return
            var i = 1
            val len = pinyinCandidateViews.size
            if ( i <= len) {
                do {
                    val pinyinCandidateView = pinyinCandidateViews[i - 1]
                    val position = (pageIndex * 4) + i
                    pinyinCandidateView.setExtraPadding(functionWidth + itemPaddingTotal)
                    pinyinCandidateView.setBackgroundColor(Color.TRANSPARENT)
                    pinyinCandidateView.setChineseSuggestStripViewListener(listener)
                    pinyinCandidateView.setDecInfo(decoding, false)
                    pinyinCandidateView.prepareRow(position)
                    pinyinCandidateView.showRow(position, 0, false)
                } while (i++ != len)
            }
        }

        init {
            pinyinCandidateViews.add(itemView.findViewById<ChineseDefaultSuggestStripView>(R.id.pinyin_candidate_view_1))
            pinyinCandidateViews.add(itemView.findViewById<ChineseDefaultSuggestStripView>(R.id.pinyin_candidate_view_2))
            pinyinCandidateViews.add(itemView.findViewById<ChineseDefaultSuggestStripView>(R.id.pinyin_candidate_view_3))
            pinyinCandidateViews.add(itemView.findViewById<ChineseDefaultSuggestStripView>(R.id.pinyin_candidate_view_4))
        }
    }

    /**
     * Created while the view is constructed, so its messages run on the Looper of that thread.
     */
    private class DeleteRepeatHandler : Handler() {

        companion object {
            /**
             * Delete-repeat messages are recognised by this what value, combined with the page
             * stored in obj.
             */
            const val MSG_DELETE_REPEAT = 12345
        }

        fun cancelMessages(page: ChineseDefaultSuggestMorePage) {
            removeMessages(MSG_DELETE_REPEAT, page)
        }

        fun sendDeleteRepeatDelayed(page: ChineseDefaultSuggestMorePage, repeatCount: Int, delay: Int) {
            // arg1 carries the repeat count back to onDeleteRepeat, and obj lets cancelMessages
            // target this page only.
            sendMessageDelayed(obtainMessage(MSG_DELETE_REPEAT, repeatCount, 0, page), delay.toLong())
        }

        /**
         * arg1 holds the count of the step that just fired, and onDeleteRepeat queues the step
         * with count + 1.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == MSG_DELETE_REPEAT) {
                val page = msg.obj as ChineseDefaultSuggestMorePage
                page.onDeleteRepeat(msg.arg1)
            }
        }
    }

    companion object
}
