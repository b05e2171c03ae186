/*
 * Builds its view in code rather than from a layout: a FrameLayout that holds either a centred
 * login hint, when the url is empty, or a WebView that loads the url at once. Once the page
 * exists, a refresh from the base class reloads it. The fragment's pause and resume are forwarded
 * to the WebView, and onDestroyView takes it out and destroys it. In the hint case webView stays
 * null, so every later method skips it.
 */
package app.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

/**
 * A page that shows one web page (a brokerage-services or content page, its url with the login
 * token) inside the app. Built with an empty url it stands in for a page that needs a login and
 * only says so.
 */
public class PlaceholderFragment extends RefreshContentFragment {

    private static final String ARG_URL = "url";

    private WebView webView;

    /**
     * The url goes into the arguments Bundle, which Android keeps when it re-creates the fragment,
     * so the page can be rebuilt with the same url.
     */
    public static PlaceholderFragment newInstance(String url) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    private String getUrl() {
        Bundle args = getArguments();
        // No arguments or no url key both give "", which onCreateView treats as the login-hint
        // case.
        return args == null ? "" : args.getString(ARG_URL, "");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        String url = getUrl();
        // TextUtils.isEmpty is true for null as well as "".
        if (TextUtils.isEmpty(url)) {
            TextView hint = new TextView(inflater.getContext());
            hint.setGravity(Gravity.CENTER);
            hint.setText(R.string.com_talrotia_login);
            root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Setting a WebViewClient keeps link taps loading inside this WebView instead of
            // opening an outside browser.
            webView.setWebViewClient(new WebViewClient());
            root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * A refresh reloads the page.
     */
    @Override
    public void sendRequest(boolean isRefresh) {
        // The first request (isRefresh false) does nothing, because onCreateView has already
        // loaded the url; with no WebView a refresh is ignored.
        if (webView != null && isRefresh) {
            webView.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pausing the WebView with the fragment lets the page stop its work while it is
            // hidden.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Detached from its parent first, then destroyed, and the field cleared so pause,
            // resume and refresh skip it once the view is gone.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
