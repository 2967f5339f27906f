/*
 * Runs a web search page inside the keyboard strip, with a query field, search and clear buttons,
 * a tappable background and a WebView for results. onCreateView inflates the layout through the
 * binding, and onCreate wires listeners, themes the panels, sizes the result and progress panels
 * and installs SearchWebViewClient. Both the search button and the keyboard's search action go
 * through performSearch. The web view client swaps the progress, failure and result panels as
 * pages load. It sends any link that is not a search or redirect URL out of the page: it closes
 * the page, passes the link to the URL handler and opens an external activity.
 */
package app.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.LEDKeyboardApplication;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.binding.GoogleSearchBinding;
import com.zennobex.ui.VtImeEditText;

import app.core.common.util.NetworkUtils;
import app.util.ScreenUtils;
import keyboard.strip.StripPage;
import keyboard.strip.StripController;
import com.zennobex.keyboardview.theme.KeyboardThemeManager;

import io.megaapp.keyboard.ledrgb.pro.R;

/**
 * One object is both click listener and editor-action listener, so onClick and onEditorAction
 * route every control of the page.
 */
public final class SearchFragment extends StripPage implements
        View.OnClickListener, TextView.OnEditorActionListener {
    public SearchFragment() {
    }

    /**
     * Set in onCreateView; only its root view is used, and all later lookups go through getView by
     * id.
     */
    private GoogleSearchBinding binding;

    /**
     * Reads the field text and loads the search URL with the query percent-encoded, so "cats &
     * dogs" becomes q=cats%20%26%20dogs.
     */
    private void performSearch() {
        String query = ((EditText) getView()
                .findViewById(R.id.gg_search_edit_text)).getText().toString();
        // Only the exact empty string is skipped; a query of spaces is still encoded and searched.
        if (query.equals(""))
            return;
        ((WebView) getView()
                .findViewById(R.id.gg_search_result_web))
                .loadUrl(
                        "https://www.google.com/search?q="
                                + Uri.encode(query));
    }

    /**
     * Calls deactivate on the custom field; onShown calls activate, so the two bracket the time
     * the page is visible.
     */
    private void hideKeyboard() {
        ((VtImeEditText) getView()
                .findViewById(R.id.gg_search_edit_text)).deactivate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // A null inflater fails here, before a binding is created.
        if (inflater == null) {
            throw new NullPointerException();
        }
        binding = GoogleSearchBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onCreate(Intent intent) {
        super.onCreate(intent);
        getView().startAnimation(
                AnimationUtils.loadAnimation(getContext(),
                        android.R.anim.fade_in));
        // The field row starts 30 dp below its laid-out place and slides up to it over 300 ms.
        float value = ScreenUtils.dpToPx(getContext(),
                30.0F);
        TranslateAnimation anim = new TranslateAnimation(0, 0, value,
                0);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The row is set visible only when the slide ends, whatever visibility the layout
                // gave it.
                getView()
                        .findViewById(
                                R.id.gg_search_edit_text_layout)
                        .setVisibility(View.VISIBLE);
            }
        });
        getView()
                .findViewById(R.id.gg_search_edit_text_layout)
                .startAnimation(anim);

        getView()
                .findViewById(R.id.gg_search_btn)
                .setOnClickListener(this);
        // Both heights are read once and used for the web view and the progress sub-layout below.
        int stripHeight = StripController.getInstance()
                .getStripHeight(getContext());
        int topBarHeight = StripController.getInstance()
                .getTopBarHeight(getContext());
        getView()
                .findViewById(R.id.gg_search_btn)
                .setOnClickListener(this);
        getView()
                .findViewById(R.id.gg_search_clear_btn)
                .setOnClickListener(this);
        // A tap on the background outside the panels closes the page through onClick.
        getView()
                .findViewById(R.id.gg_search_background)
                .setOnClickListener(this);

        ((EditText) getView()
                .findViewById(R.id.gg_search_edit_text))
                .setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ((EditText) getView()
                .findViewById(R.id.gg_search_edit_text))
                .setOnEditorActionListener(this);

        // A tap on the field runs the reset branch of onClick, which hides the progress, failure
        // and result panels.
        getView()
                .findViewById(R.id.gg_search_edit_text)
                .setOnClickListener(this);

        /*
         * apply the theme background to the search result panels.
         */
        KeyboardThemeManager.getInstance().applyBackground(
                getView()
                        .findViewById(R.id.gg_search_result_web));
        KeyboardThemeManager
                .getInstance()
                .applyBackground(
                        getView()
                                .findViewById(R.id.gg_search_no_result_layout));
        KeyboardThemeManager
                .getInstance()
                .applyBackground(
                        getView()
                                .findViewById(
                                        R.id.gg_search_fail_result_layout));

        KeyboardThemeManager
                .getInstance()
                .applyBackground(
                        getView()
                                .findViewById(
                                        R.id.gg_search_progress_layout));

        /*
         * size the web view and the progress layout to the container height
         * minus the strip height, aligned to the bottom.
         */
        int web_width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Panel height is the container minus the strip, for example 300 - 40 = 260 px. Bottom
        // alignment keeps the panel below the strip.
        int web_height = stripHeight - topBarHeight;
        // With stripHeight 500 and topBarHeight 48 the panel is 452 px tall. A difference of -1 or
        // -2 would be read as MATCH_PARENT or WRAP_CONTENT. The web view is then hidden until
        // SearchWebViewClient.onPageFinished shows it.
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                web_width, web_height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ((WebView) getView()
                .findViewById(R.id.gg_search_result_web))
                .setLayoutParams(params);
        ((WebView) getView()
                .findViewById(R.id.gg_search_result_web)).setVisibility(View.INVISIBLE);
        ((WebView) getView()
                .findViewById(R.id.gg_search_result_web)).setWebViewClient(new SearchWebViewClient(getView()));

        web_width = ViewGroup.LayoutParams.MATCH_PARENT;
        web_height = stripHeight - topBarHeight;
        // A new params object is built so the progress sub-layout does not share the web view's
        // instance.
        params = new RelativeLayout.LayoutParams(web_width, web_height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        getView()
                .findViewById(
                        R.id.gg_search_progress_sub_layout)
                .setLayoutParams(params);

        // 0xff000000 is opaque black in ARGB, passed as the tint for the empty and failure icons.
        KeyboardThemeManager
                .getInstance()
                .applyTint(
                        getView()
                                .findViewById(
                                        R.id.gg_search_no_result_image_view),
                        0xff000000);

        KeyboardThemeManager
                .getInstance()
                .applyTint(
                        getView()
                                .findViewById(
                                        R.id.gg_search_fail_result_image_view),
                        0xff000000);

        // The field is left deactivated at the end of setup; onShown activates it when the page
        // appears.
        hideKeyboard();
    }

    @Override
    public boolean handlesBack() {
        // Returns true in every case.
        return true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Only the search action is consumed; for any other action false lets the field's default
        // handling run.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onShown() {
        super.onShown();

        ((VtImeEditText) getView()
                .findViewById(R.id.gg_search_edit_text))
                .activate();
    }

    @Override
    public void onHide() {
        // The keyboard strip item is selected before the base class hides the page.
        StripController.getInstance().selectStripItem(getContext(),
                "extra_strip_item_keyboard");
        super.onHide();
    }
    
    /**
     * Keeps the page root so page-load callbacks can switch the progress and failure panels that
     * sit beside the WebView.
     */
    private static final class SearchWebViewClient extends WebViewClient {
    	SearchWebViewClient(View root) {
			super();
			this.rootView = root;
		}

		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
			// Finishing a load hides progress and failure and shows the results.
			rootView.findViewById(R.id.gg_search_progress_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.gg_search_fail_result_layout).setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
			// Starting a load shows progress and hides the results, so the old page is not seen
			// during the load.
			rootView.findViewById(R.id.gg_search_progress_layout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.gg_search_fail_result_layout).setVisibility(View.GONE);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Search and redirect URLs go to the default, which returns false and lets the WebView
            // load them in place.
            if (url.contains("https://www.google.com/url?q=")
                    || url.contains("https://www.google.com/search?q=")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // Any other link closes the page first, then goes to the URL handler and to an
            // external ACTION_VIEW activity; returning true stops the WebView from loading it.
            StripController.getInstance().closePage(SearchFragment.class);
            LatinIME ime = LatinIME.getInstance();
            ime.getUrlHandler().handleUrl(url, true);
            // FLAG_ACTIVITY_NEW_TASK is needed when the view's context is not an Activity. Without
            // it, startActivity throws. A link no installed app opens is left.
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // This overload receives a WebResourceRequest on newer Android versions and applies
            // the same rule as the string version above.
            Uri url = request.getUrl();
            String orgUrl = url.toString();
            if (orgUrl.contains("https://www.google.com/url?q=")
                    || orgUrl.contains("https://www.google.com/search?q=")) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            StripController.getInstance().closePage(SearchFragment.class);
            LatinIME ime = LatinIME.getInstance();
            ime.getUrlHandler().handleUrl(url.toString(), true);
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, url)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
            }

            return true;
        }
        private final View rootView;

		}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gg_search_btn: {
			// When offline, the failure panel is shown and progress and results are hidden, and no
			// load is started.
			if (!NetworkUtils.isConnected(LEDKeyboardApplication
					.getInstance())) {
				getView()
						.findViewById(
								R.id.gg_search_progress_layout)
						.setVisibility(View.GONE);
				getView()
						.findViewById(
								R.id.gg_search_fail_result_layout)
						.setVisibility(View.VISIBLE);
				getView()
						.findViewById(R.id.gg_search_result_web)
						.setVisibility(View.INVISIBLE);
				return;
			}
			performSearch();
			break;
		}
		case R.id.gg_search_background: {
			StripController.getInstance().closePage(SearchFragment.class);
			break;
		}
		// If the field is already empty, clearing closes the page; either way the text is set to
		// empty.
		case R.id.gg_search_clear_btn: {
			String query = ((VtImeEditText) getView()
					.findViewById(R.id.gg_search_edit_text))
					.getText().toString();
			if (query.equals("")) {
				StripController.getInstance().closePage(SearchFragment.class);
			}
			((VtImeEditText) getView()
					.findViewById(R.id.gg_search_edit_text))
					.setText("");
		}
		// The clear case has no break and falls into this branch, so clearing also hides all three
		// panels; typing "abc" then clearing leaves an empty field and no results.
		case R.id.gg_search_edit_text: {
			getView()
					.findViewById(R.id.gg_search_progress_layout)
					.setVisibility(View.GONE);
			getView()
					.findViewById(R.id.gg_search_fail_result_layout)
					.setVisibility(View.GONE);
			getView()
					.findViewById(R.id.gg_search_result_web)
					.setVisibility(View.INVISIBLE);
			break;
		}
		// Clicks from any other view are ignored.
		default:
    }
	}
}
