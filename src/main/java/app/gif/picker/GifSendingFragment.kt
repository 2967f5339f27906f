/*
 * Builds a keyboard panel that shows a GIF page, with a notice at the top when the device is
 * offline. onIntent must run before the view is built: it records the GIF strip item and creates
 * the GifViewModel, which createView then hands to the GifPage through initViews. onCreateView
 * makes the panel view from the base class scrollable. onDestroy records the keyboard strip item
 * again and releases the view model's disposables, leaving gifSource null until the next onIntent.
 */
package app.gif.picker

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.inputmethod.LEDKeyboardApplication
import com.zennobex.function.gifsending.send.gif.GifPage
import io.megaapp.keyboard.ledrgb.pro.R
import app.core.common.util.NetworkUtils
import com.zennobex.keyboardview.theme.KeyboardThemeManager
import keyboard.strip.StripController
import keyboard.strip.panel.KeyboardPanel
import keyboard.strip.panel.KeyboardPanelView

class GifSendingFragment : KeyboardPanel(), GifPage.Listener, View.OnClickListener {

    /**
     * Set in onIntent and cleared in onDestroy, and initViews asserts it is non-null, so
     * createView must not run before onIntent or after onDestroy.
     */
    private var gifSource: GifViewModel? = null

    private lateinit var networkUnavailableView: RelativeLayout

    private val iconTint: Int = -0x1000000

    override fun isAvailable(context: Context?): Boolean = true

    override fun onReset() {}

    private fun initViews(view: View) {
        KeyboardThemeManager.getInstance().applyBackground(view)

        KeyboardThemeManager.getInstance().applyBackground(view.findViewById<TextView>(R.id.title))

        val container = view.findViewById<RelativeLayout>(R.id.gif_sending_main)
        // Inflated with a null parent, so the layout's own root params are not applied; the params
        // set below align the page to the top of the container.
        val gifPage = LayoutInflater.from(container.context).inflate(R.layout.gif_sending_gif_page, null) as GifPage
        gifPage.setup(this, this, gifSource!!, getPanelState())

        container.addView(gifPage)

        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        gifPage.layoutParams = layoutParams

        networkUnavailableView = view.findViewById(R.id.network_unavailable)

        val networkUnavailableIcon = view.findViewById<ImageView>(R.id.network_unavailable_icon)
        KeyboardThemeManager.getInstance().applyTint(networkUnavailableIcon, iconTint)
        KeyboardThemeManager.getInstance().applyBackground(networkUnavailableView)

        // the offline notice fills the strip area above the GIF tabs
        val stripHeight = StripController.getInstance().getStripHeight(view.context)
        val tabHeight = view.context.resources.getDimensionPixelSize(R.dimen.gif_send_tab_height)
        // The notice is the strip height minus the GIF tab row, so a 200 px strip with 48 px tabs
        // gives a 152 px tall notice.
        val networkUnavailableLayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stripHeight - tabHeight)
        networkUnavailableLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        networkUnavailableView.layoutParams = networkUnavailableLayoutParams
        // Visibility comes from connectivity at the moment the view is built.
        networkUnavailableView.visibility = if (NetworkUtils.isConnected(view.context)) View.GONE else View.VISIBLE

    }

    override fun getThemeRes(): Int = R.style.AppTheme

    override fun hasSearchBar(): Boolean = false

    override fun onClick(view: View?) {
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): KeyboardPanelView {
        val view = super.onCreateView(inflater, container)
        view.setScrollable(true)
        return view
    }

    override fun createView(inflater: LayoutInflater?): View {
        val view = inflater!!.inflate(R.layout.gif_sending_main, null)
        initViews(view)
        return view
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)

        StripController.getInstance().recordItem(getPanelName(), "extra_strip_item_gif")

        val application = LEDKeyboardApplication.getInstance()
        gifSource = GifViewModel(application)
    }

    override fun onDestroy() {
        // Recording the keyboard item here pairs with the GIF item recorded in onIntent, and
        // happens before the base class tears down.
        StripController.getInstance().recordItem(getPanelName(), "extra_strip_item_keyboard")

        super.onDestroy()
        gifSource?.clearDisposables()
        gifSource = null
    }

    companion object {

    }
}
