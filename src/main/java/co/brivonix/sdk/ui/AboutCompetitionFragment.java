/*
 * Shows a web page inside a fragment. The address comes from the fragment arguments under
 * EXTRA_URL_STRING. A WebView is built in code and placed into a frame from the inflated layout,
 * and loading starts in onActivityCreated, once onCreate has read the URL and onCreateView has
 * built the view. Navigation and taps on the hidden error text go to helper objects that receive
 * this fragment. onDestroy stops, detaches and destroys the WebView, then clears the field.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.ui.image.ResourceIds;

public class AboutCompetitionFragment extends Fragment {

    static final String TAG = AboutCompetitionFragment.class.getSimpleName();

    WebView webView;

    private FrameLayout container;

    TextView errorText;

    String url;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate reads the URL back only from getArguments(), not from this saved bundle.
        outState.putString("EXTRA_URL_STRING", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Arguments must be set before the fragment is created; a missing key leaves url null.
        url = args.getString("EXTRA_URL_STRING");
    }

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View root = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_about_competition_fragment"), null, false);

        this.container = (FrameLayout) root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_about_competition_fragment_webview_container"));
        Trace.assertFalse("R.id.rankers_sdk_about_competition_fragment_webview_container not found", this.container == null);

        // The application context keeps the WebView from holding a reference to the activity.
        webView = new WebView(getContext().getApplicationContext());
        // API level 21 renders this WebView in software
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // If the container id is missing, Trace only asserts it and this line throws.
        this.container.addView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Page navigation goes through ExternalLinkWebViewClient, which is given this fragment.
        webView.setWebViewClient(new ExternalLinkWebViewClient(this));

        errorText = (TextView) root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_about_competition_fragment_error_text"));
        Trace.assertFalse("R.id.rankers_sdk_about_competition_fragment_error_text not found", errorText == null);

        // The error text starts hidden; a tap on it runs WebViewOpenClickListener with this
        // fragment.
        errorText.setOnClickListener(new WebViewOpenClickListener(this));
        errorText.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Loading is stopped and both clients are dropped before the view is detached and
        // destroyed, so no callback reaches this fragment during teardown.
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        container.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView = null;

        super.onDestroy();
    }
}
