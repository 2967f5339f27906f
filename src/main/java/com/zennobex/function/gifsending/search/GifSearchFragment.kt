/*
 * Runs a full-screen GIF search page on the keyboard strip: a search field, a two-column staggered
 * grid of results, and progress, no-result and failure panels sized from the strip height. A query
 * starts from the IME search action or the clear button and goes to GifSearchViewModel.search,
 * which posts LOADING and invalidates the paged data source. Each new paged list is handed to the
 * adapter by GifSearchObserver, which derives a state; the state observer then shows one panel and
 * hides the rest. onCreateView must run before onCreate, because onCreate reads views through
 * getView() and the binding, and it builds the adapter before setupViewModel observes into it.
 * Glide requests on result children are cleared as they detach and, for those still attached, in
 * onDestroy.
 */
package com.zennobex.function.gifsending.search

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.keyboard.common.util.ClickFeedback
import app.util.ScreenUtils
import app.keyboard.feature.gif.sender.GifSender
import keyboard.strip.StripController
import keyboard.strip.StripPage
import com.zennobex.keyboardview.theme.KeyboardThemeManager
import com.android.inputmethod.latin.binding.GifSearchBinding
import com.zennobex.function.gifsending.dataclass.GifItem
import com.zennobex.ui.GridSpacingDecoration
import com.zennobex.ui.VtImeEditText
import com.bumptech.glide.Glide
import io.megaapp.keyboard.ledrgb.pro.R
import java.util.ArrayList

class GifSearchFragment : StripPage(),View.OnClickListener,
        GifSearchAdapter.GifClickListener, TextView.OnEditorActionListener {
    /**
     * Set only in onCreateView; setupViewModel dereferences it with !!, so it throws if onCreate
     * runs first.
     */
    private var binding: GifSearchBinding? = null
    private var  gifSearchViewModel: GifSearchViewModel? = null
    private var gifSearchAdapter : GifSearchAdapter? = null
    /**
     * Holds the grid children that are attached now; the listener below adds and removes entries,
     * and onDestroy clears whatever is left.
     */
    private val attachedViews = ArrayList<View>()

    /**
     * Tracks the list's attached children. A detached child's image is cleared at once, and the
     * views still attached are handled in onDestroy.
     */
    private val attachStateListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(v:View)  {
            attachedViews.add(v)
        }

        // On every detach, this cancels that child's Glide request and also empties Glide's whole
        // memory cache, not only this view's entry.
        override fun onChildViewDetachedFromWindow(v:View)  {
            Glide
                    .with(getContext())
                    .clear(v)
            Glide.get(getContext()).clearMemory()
            attachedViews.remove(v)
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup?): View {
        // A null inflater throws here, because of the !!.
        binding = GifSearchBinding.inflate(inflater!!)
        return binding!!.root
    }

    /**
     * Plays the click feedback before the chosen item goes to the shared GifSender; the position
     * is not used.
     */
    override fun onGifClick(v: View, gifItem: GifItem, position: Int) {
        ClickFeedback.play(v)
        GifSender.getInstance().send(gifItem)
    }

    override fun onCreate(savedInstanceState: Intent?) {
        super.onCreate(savedInstanceState)

        val stripHeight = StripController.getInstance().getStripHeight(getContext())
        val gif_search_edit_text_container_height = StripController.getInstance().getTopBarHeight(getContext())

        getView().findViewById<View>(R.id.gif_search_clear_layout).setOnClickListener(this)
        getView().findViewById<View>(R.id.gif_search_background).setOnClickListener(this)

        getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).imeOptions = IME_ACTION_SEARCH
        getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).setOnEditorActionListener(this)

        // setup keyboard theme
        KeyboardThemeManager.getInstance().applyBackground(getView().findViewById<RecyclerView>(R.id.gif_search_result_list))
        KeyboardThemeManager.getInstance().applyBackground(getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout))
        KeyboardThemeManager.getInstance().applyBackground(getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout))
        KeyboardThemeManager.getInstance().applyBackground(getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout))

        // layout suggestion viewer
        val suggestionsLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, gif_search_edit_text_container_height)
        suggestionsLayoutParams.addRule(RelativeLayout.ABOVE, R.id.gif_search_result_list)
        getView().findViewById<RelativeLayout>(R.id.gif_search_suggestions_layout).layoutParams = suggestionsLayoutParams

        // layout gif search result
        val resultListHeight = stripHeight - gif_search_edit_text_container_height
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, resultListHeight)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        getView().findViewById<RecyclerView>(R.id.gif_search_result_list).layoutParams = layoutParams


        // There are two columns, and GridSpacingDecoration gets a 6 dp gap converted to pixels for
        // this screen.
        val embeddedSpanCount = 2
        val padding = ScreenUtils.dpToPx(getContext(), 6f)

        val resultList = getView().findViewById<RecyclerView>(R.id.gif_search_result_list)
        resultList.layoutManager = StaggeredGridLayoutManager(embeddedSpanCount, StaggeredGridLayoutManager.VERTICAL)
        resultList.setHasFixedSize(true)
        resultList.addItemDecoration(GridSpacingDecoration(embeddedSpanCount, padding))

        gifSearchAdapter = GifSearchAdapter(getContext(), this)
        resultList.adapter = gifSearchAdapter

        resultList.addOnChildAttachStateChangeListener(attachStateListener)
        // The grid stays hidden until the state observer sees LOADED.
        resultList.visibility = View.INVISIBLE

        // layout progress viewer
        val progressLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, resultListHeight)
        progressLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        getView().findViewById<RelativeLayout>(R.id.gif_search_progress_sub_layout).layoutParams = progressLayoutParams

        // Opaque black in ARGB; toInt keeps the bit pattern as a negative Int.
        val iconTint = 0xFF000000.toInt()
        KeyboardThemeManager.getInstance().applyTint(
                getView().findViewById<ImageView>(R.id.gif_search_no_result_image_view), iconTint)
        KeyboardThemeManager.getInstance().applyTint(
                getView().findViewById<ImageView>(R.id.gif_search_fail_result_image_view), iconTint)

        // This must come after the adapter exists, because GifSearchObserver takes
        // gifSearchAdapter with !!.
        setupViewModel()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.gif_search_background -> {
                StripController.getInstance().closePage(GifSearchFragment::class.java)
            }
            // With the field already empty, the first tap closes the page. Either way the text is
            // cleared, the grid is emptied and search("") runs, which posts LOADING and reloads
            // with an empty keyword; if that list comes back empty, the observer maps it to NONE
            // rather than NO_RESULTS.
            R.id.gif_search_clear_layout -> {
                var text = getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).text
                if((text).toString()=="") {
                    StripController.getInstance().closePage(GifSearchFragment::class.java)
                }
                getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).setText("")

                // Emptying the adapter first keeps stale GIFs from showing while the reloaded list
                // is pending.
                gifSearchAdapter!!.submitList(null)
                gifSearchViewModel!!.search("")
            }
        }
    }

    /**
     * Returns true only for the search action, so the event is consumed; any other action returns
     * false and is left to default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        if (actionId == IME_ACTION_SEARCH) {
           performSearch()
            return true
        }
        return false
    }

    private fun performSearch() {
        val cacheLayoutView = getView()
        val textView = cacheLayoutView.findViewById<VtImeEditText>(R.id.gif_search_edit_text)
        val strQuery = textView
            .text.toString()
        // An empty query does nothing: no LOADING state is posted, and the current list and
        // keyword stay as they are.
        if (strQuery == "") {
            return
        }

        gifSearchAdapter!!.submitList(null)
        gifSearchViewModel!!.search(strQuery)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The detach callback only covered children already removed, so the ones still attached
        // are cleared here before the memory cache is emptied once more.
        val it = attachedViews.iterator()
        while (it.hasNext()) {
            val v = it.next()
            Glide
                    .with(v)
                    .clear(v)
        }
        attachedViews.clear()
        Glide.get(getContext()).clearMemory()
    }

    override fun onShown() {
        super.onShown()
        // This runs on every showing of the page, not only the first, so the search field is
        // activated again each time.
        getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).activate()
    }

    private fun setupViewModel() {
        // The view model is built directly on the application context. Its paged list LiveData is
        // created lazily in getGifItems with a page size of 10, so the first observe call here
        // triggers the first load.
        gifSearchViewModel = GifSearchViewModel(getContext()
                .getApplicationContext() as Application)
        gifSearchViewModel!!.getGifItems().observe(this, GifSearchObserver(gifSearchViewModel!!, gifSearchAdapter!!))
        // Each handled state leaves at most one panel visible: NONE and USER_INPUT show none,
        // LOADING shows progress, LOADED shows the grid, NO_RESULTS shows the empty panel and
        // NO_NETWORK shows the failure panel. The grid uses INVISIBLE rather than GONE, so it
        // keeps its space for the suggestions bar laid out ABOVE it. Any other value leaves
        // visibility unchanged.
        gifSearchViewModel!!.getSearchState().observe(this, Observer<Int?> {
            when(it){
                DataLoadState.NONE, DataLoadState.USER_INPUT ->        {
                    getView().findViewById<RecyclerView>(R.id.gif_search_result_list).visibility = View.INVISIBLE
                    getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout).visibility = View.GONE
                }
                DataLoadState.LOADING ->       {
                    getView().findViewById<RecyclerView>(R.id.gif_search_result_list).visibility = View.INVISIBLE
                    getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout).visibility = View.VISIBLE
                    getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout).visibility = View.GONE
                }
                DataLoadState.LOADED ->       {
                    getView().findViewById<RecyclerView>(R.id.gif_search_result_list).visibility = View.VISIBLE
                    getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout).visibility = View.GONE
                }
                DataLoadState.NO_RESULTS ->       {
                    getView().findViewById<RecyclerView>(R.id.gif_search_result_list).visibility = View.INVISIBLE
                    getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout).visibility = View.VISIBLE
                    getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout).visibility = View.GONE
                }
                DataLoadState.NO_NETWORK ->        {
                    getView().findViewById<RecyclerView>(R.id.gif_search_result_list).visibility = View.INVISIBLE
                    getView().findViewById<RelativeLayout>(R.id.gif_search_progress_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_no_result_layout).visibility = View.GONE
                    getView().findViewById<LinearLayout>(R.id.gif_search_fail_result_layout).visibility = View.VISIBLE
                }
            }

        })
        // Hands the view model to the data-binding layout so its expressions can reach it; the
        // edit text is set up only after that.
        binding!!.setViewModel(gifSearchViewModel)

        getView().findViewById<VtImeEditText>(R.id.gif_search_edit_text).setup()
    }

    /**
     * Turns each delivered paged list into a state as well as adapter content. For example, 0
     * items with keyword "cats" gives NO_RESULTS, but setState drops that if the current state is
     * NO_NETWORK, so a network failure stays on screen; 0 items with an empty keyword gives NONE,
     * and any items give LOADED.
     */
    class GifSearchObserver(private val viewModel : GifSearchViewModel, private val adapter :  GifSearchAdapter) : Observer<PagedList<GifItem>> {
        private val handler = Handler()
        override fun onChanged(gifItems: PagedList<GifItem>?) {
            adapter.submitList(gifItems)

            // A null list throws here; the size is that of the list as delivered, and the keyword
            // is read back from the data source factory.
            val state : Int = if(gifItems!!.size > 0) DataLoadState.LOADED else { if(viewModel.getKeyword() == "") DataLoadState.NONE else DataLoadState.NO_RESULTS}

            viewModel.setState(state)
        }
    }
}
