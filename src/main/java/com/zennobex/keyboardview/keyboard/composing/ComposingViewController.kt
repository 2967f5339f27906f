/*
 * Connects a Chinese input engine to the keyboard's views: the suggestion strip, a more-candidates
 * page and a popup holding the composing text. attachToInputView installs the host's strip and
 * composing view, builds the popup and registers this controller as the engine's listener; the
 * lateinit view fields are filled there, so it must run before the other methods. The engine then
 * calls showDecInfo and setComposingState, whose DecodingInfo is cached in decInfo and passed to
 * the strip, the composing view and the more page. Strip and page events go back to the engine as
 * candidate selections, clears and key sends. The popup and the more page are placed using sizes
 * and margins from KeyboardHeightUtils, which depend on the floating-keyboard mode.
 */
package com.zennobex.keyboardview.keyboard.composing

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.zennobex.inputmethod.latin.utils.KeyboardHeightUtils
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputListener
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic.ComposingImeStatus
import com.zennobex.inputmethod.latin.ime.chinese.ChineseInputLogic.DecodingInfo
import com.zennobex.keyboardview.keyboard.KeyboardSwitcher
import com.zennobex.keyboardview.keyboard.chinese.defaultviews.ChineseDefaultSuggestMorePage
import com.zennobex.keyboardview.keyboard.chinese.defaultviews.ChineseDefaultSuggestStripListener
import com.zennobex.keyboardview.keyboard.chinese.defaultviews.ChineseDefaultSuggestStripView
import com.zennobex.keyboardview.keyboard.Key
import io.megaapp.keyboard.ledrgb.pro.R
import app.ime.language.LanguageManager

/** Drives the Chinese suggestion strip, the more-candidates page and the composing-text popup. */
class ComposingViewController(context: Context, chineseInputLogic: ChineseInputLogic, host: ComposingHost) : ChineseSuggestStripListener,
        ChineseInputListener,
        ChineseDefaultSuggestStripListener,
        ChineseDefaultSuggestMorePage.MorePageListener  {
    private val context: Context
    private val host: ComposingHost
    private lateinit var suggestStripView: SuggestStripView
    private lateinit var composingViewContainer:LinearLayout
    private val popupHandler = PopupPositionHandler()
    private lateinit var composingPopupWindow: PopupWindow
    private val chineseInputLogic: ChineseInputLogic
    /**
     * Latest decoding result from the engine, set by showDecInfo or setComposingState.
     * showMorePage reads it, so calling showMorePage before either callback throws an
     * uninitialized-property error.
     */
    private lateinit var decInfo: DecodingInfo
    /**
     * The key whose label override is an apostrophe while nothing is composed, and null (its
     * normal label) while composing.
     */
    private var key: Key? = null
    /**
     * Keyboard height taken at attach time. The more page slides between minus this value and 0.
     */
    private var stripOffset = 0
    private lateinit var composingTextView: ComposingTextBase
    /**
     * Stays -1 until setCandidateIndex is called.
     */
    private var candidateIndex = -1
    /**
     * Inflated only when the strip is a ChineseDefaultSuggestStripView, so every more-page method
     * assumes that type of strip.
     */
    private lateinit var morePage: ChineseDefaultSuggestMorePage
    /**
     * Removes the first SuggestStripView child found. If there is none, the container is left
     * unchanged.
     */
    private fun removeSuggestStripView(parent: FrameLayout) {
        val childCount = parent.childCount
        var child: View? = null
        for (i in 0..childCount) {
            if (parent.getChildAt(i) is SuggestStripView) {
                child = parent.getChildAt(i)
                break
            }
        }
        if (child != null) {
            parent.removeView(child)
        }
    }



    override fun onReset() {
        chineseInputLogic.clearComposing()
    }

    /**
     * Negative indexes are ignored. After the engine takes the candidate, an open more page is
     * given the cached decInfo so its list is redrawn.
     */
    override fun selectSuggestion(suggestionIndex: Int) {
        if (suggestionIndex >= 0) {
            chineseInputLogic.selectCandidate(suggestionIndex)
            if (suggestStripView is ChineseDefaultSuggestStripView && morePage.isShown()) {
                morePage.setDecInfo(decInfo)
            }
            return
        }
    }
    
    fun attachToInputView(currentInputView: View) {
        // Read once per attach, so a switch into or out of floating mode only changes the offset
        // at the next attach.
        stripOffset = KeyboardHeightUtils.getKeyboardHeight(context,  KeyboardSwitcher.getInstance().isFloatingKeyboardMode())
        suggestStripView = host.getSuggestStripView()
        composingTextView = host.getComposingTextBase()
        val parent = currentInputView.findViewById<View>(R.id.main_keyboard_strip_container) as FrameLayout
        // Clearing any earlier strip first keeps repeated attaches from stacking strips in the
        // container.
        removeSuggestStripView(parent)
        parent.addView(this.suggestStripView)
        suggestStripView.setChineseSuggestStripViewListener(this)
        suggestStripView.setVisibility(View.GONE)
        if (suggestStripView is ChineseDefaultSuggestStripView) {
            (suggestStripView as ChineseDefaultSuggestStripView).setChineseDefaultSuggestStripViewListener(this)

            // Inflated without a parent. showMorePage adds it to the host and hideMorePage removes
            // it.
            morePage = LayoutInflater.from(context).inflate(R.layout.chinese_default_more_page, null) as ChineseDefaultSuggestMorePage
            morePage.setPinyinMorePageListener(this)
        }

        composingViewContainer = LayoutInflater.from(context).inflate(R.layout.chinese_composing_view_container, null) as LinearLayout
        // The inflated container's own children are dropped, so it holds only the host's composing
        // view.
        composingViewContainer.removeAllViews()
        composingViewContainer.addView(composingTextView)
        this.composingPopupWindow = PopupWindow(context)
        // With clipping off, the popup may be placed partly outside the screen bounds, because run
        // puts it directly above the keyboard frame.
        this.composingPopupWindow.setClippingEnabled(false)
        this.composingPopupWindow.setBackgroundDrawable(null)
        this.composingPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
        this.composingPopupWindow.setContentView(this.composingViewContainer)
        // Registered last, so engine callbacks only arrive once the strip and composing views are
        // in place.
        this.chineseInputLogic.setChineseInputListener(this)
    }


    override fun showDecInfo(decInfo: DecodingInfo, isPrediction: Boolean) {
        this.decInfo = decInfo
        suggestStripView.updateDecInfo(this.decInfo, isPrediction)

    }

    /**
     * Uses the same label rule as setComposingState, so a newly set key matches the current
     * composing state.
     */
    fun setKey(key: Key?) {
        this.key = key
        key?.setForceKeyDisplayLabel(if (isComposing()) null else "'")
    }

    /**
     * Hiding clears the text, hides the view and dismisses the popup. Showing refreshes the text
     * and shows the popup. The strip is told the new state in both cases.
     */
    override fun setComposingState(visible: Boolean, decInfo: DecodingInfo, imeStatus: ComposingImeStatus) {
        this.decInfo = decInfo
        if (!visible) {
            if (key != null) {
                key!!.setForceKeyDisplayLabel("'")
            }
            composingTextView.setCurrentComposingText("")
            composingTextView.visibility = View.INVISIBLE
            popupHandler.dismissPopup()
        } else {
            key?.setForceKeyDisplayLabel(null)
            // Updated before showPopup so the measured popup size fits the new text.
            composingTextView.updateComposing(decInfo, imeStatus)
            composingTextView.visibility = View.VISIBLE
            popupHandler.showPopup()
        }
        suggestStripView.setComposing(visible)
    }

    override fun onDelete() {
        // Forwards a fixed code to the engine's sendKey with no key attached.
        chineseInputLogic.sendKey(null, -5, false)
    }

    fun onPathSelected(path: String){
        chineseInputLogic.setDictionaryPath(path)
    }

    fun setCandidateIndex(candidateIndex: Int) {
        this.candidateIndex = candidateIndex
    }

    override fun hideSuggestStrip() {
        suggestStripView.visibility = View.GONE
        suggestStripView.hide()
    }

    /**
     * Pending delete repeats on the page are cleared before hiding starts. Animated, the page
     * slides up by stripOffset over 150 ms. On end or cancel it is removed from the host and its
     * translation is reset to 0, so the next show starts from a known position. The strip's
     * duration-animation flag is on only while the slide runs. Not animated, the page is removed
     * at once.
     */
    override fun hideMorePage(animated: Boolean) {
        morePage.clearPendingDeleteRepeat()
        if (animated) {
            morePage.animate()
                    .translationY((-this.stripOffset).toFloat())
                    .setDuration(150)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(true)
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            morePage.setTranslationY(0f)
                            host.removeFromZengine(morePage)
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
                        }

                        // Cancel does the same cleanup as end, so an interrupted slide never
                        // leaves the page attached.
                        override fun onAnimationCancel(animation: Animator) {
                            morePage.setTranslationY(0f)
                            host.removeFromZengine(morePage)
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
            return
        }
        host.removeFromZengine(morePage)
        (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
    }

    /**
     * Composing state is read from the composing view, not asked of the engine.
     */
    override fun isComposing(): Boolean {
        return composingTextView.isComposing
    }

    override fun showSuggestStrip() {
        suggestStripView.visibility = View.VISIBLE
        suggestStripView.show()
    }



    /**
     * Strips other than the default strip always report 0.
     */
    override fun getActiveSuggestionIndex(): Int {
        return if (suggestStripView is ChineseDefaultSuggestStripView) {
            (suggestStripView as ChineseDefaultSuggestStripView).activeSuggestionIndex
        } else 0
    }

    override fun isCandidateSelectable(): Boolean {
        // True only for indexes 0 through 4; for example, 5 or the initial -1 give false.
        return this.candidateIndex == 0 || this.candidateIndex == 1 || this.candidateIndex == 2 || this.candidateIndex == 3 || this.candidateIndex == 4
    }



    override fun isComposingActive(): Boolean {
        return this.composingTextView.isActive
    }

    override fun getComposingText(): String {
        return this.composingTextView.currentComposingText
    }


    /**
     * The page is reused, so each show gives it the cached decInfo and this controller as its
     * listener again.
     */
    override fun showMorePage(animated: Boolean) {
        var lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        morePage.setDecInfo(this.decInfo)
        morePage.setPinyinCandidateViewListener(this)
        if (animated) {
            // Added first so the host assigns layout params. The floating-mode left and right
            // margins are then written into those params.
            host.addToZengine(morePage, lp)
            lp = morePage.getLayoutParams() as RelativeLayout.LayoutParams
            lp.leftMargin = KeyboardHeightUtils.getLeftMargin(KeyboardSwitcher.getInstance().isFloatingKeyboardMode())
            lp.rightMargin = KeyboardHeightUtils.getRightMargin(KeyboardSwitcher.getInstance().isFloatingKeyboardMode())
            morePage.setLayoutParams(lp)
            // Starts stripOffset above its place; with an offset of 600 it moves from -600 to 0 in
            // 150 ms.
            morePage.setTranslationY((-this.stripOffset).toFloat())
            morePage.animate()
                    .translationY(0f)
                    .setDuration(150)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(true)
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
                        }

                        override fun onAnimationRepeat(animation: Animator) {

                        }
                    })
            return
        }
        // Without animation the page is added with the fresh MATCH_PARENT params, and no margins
        // are set here.
        host.addToZengine(morePage, lp)
        // 禁用 duration animation
        (suggestStripView as ChineseDefaultSuggestStripView).setDurationAnim(false)
    }

    override fun refreshSuggestStrip() {
        this.suggestStripView.reset()
    }

    fun clearComposingIfNeeded() {
        // Composing is cleared only while Chinese is the current language.
        if (LanguageManager.getInstance().isChineseCurrent()) {
            chineseInputLogic.clearComposing()
        }
    }


    // Shows, moves and hides the composing-text popup above the anchor view.
    private inner class PopupPositionHandler : Handler(), Runnable {
        /**
         * Reused buffer for the keyboard frame's window coordinates.
         */
        private val location = IntArray(2)
        /**
         * Also removes a queued run, so a show that is still waiting on this handler cannot reopen
         * the popup after dismissal.
         */
        fun dismissPopup() {
            if (composingPopupWindow.isShowing) {
                composingPopupWindow.dismiss()
            }
            removeCallbacks(this)
        }

        fun showPopup() {
            composingViewContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The popup window takes the container's measured size, so run can offset it by its
            // own height.
            composingPopupWindow.width = composingViewContainer.measuredWidth
            composingPopupWindow.height = composingViewContainer.measuredHeight
            // Positioning is deferred to this handler's queue instead of happening during the
            // caller's work.
            post(this)
        }

        /**
         * The popup's top-left corner is the frame's window x plus the floating left margin, and
         * the frame's y minus the popup height, so its bottom edge meets the frame's top. For
         * example, a frame at (0, 900) with margin 0 and height 60 puts it at (0, 840). A first
         * show is posted to the frame view; a popup that is already showing is only moved and
         * resized.
         */
        override fun run() {
            val containerView = host.getMainKeyboardFrame()
            containerView.getLocationInWindow(location)
            val floatingOffset = KeyboardHeightUtils.getLeftMargin(KeyboardSwitcher.getInstance().isFloatingKeyboardMode())
            if (!composingPopupWindow.isShowing) {
                containerView.post {
                    // Composing may have ended while this waited; the popup then stays dismissed.
                    if (!isComposing()) return@post
                    try {
                        composingPopupWindow.showAtLocation(containerView, Gravity.TOP or Gravity.LEFT, location[0] + floatingOffset, location[1] - composingPopupWindow.height)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }
            composingPopupWindow.update(location[0] + floatingOffset, location[1] - composingPopupWindow.height, composingPopupWindow.width, composingPopupWindow.height)
        }
    }

    /**
     * Only the constructor arguments are stored here; the view fields wait for attachToInputView.
     */
    init {
        this.context = context
        this.chineseInputLogic = chineseInputLogic
        this.host = host
    }
}
