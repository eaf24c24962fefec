/*
 * Keeps ordinary links inside the competition-info WebView but sends links using the
 * open-external-browser scheme to another app, and swaps the page for the fragment's error text
 * when loading fails.
 */
package co.brivonix.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.brivonix.sdk.log.SdkLog;

class ExternalLinkWebViewClient extends WebViewClient {

    final AboutCompetitionFragment fragment;

    ExternalLinkWebViewClient(AboutCompetitionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SdkLog.debug(AboutCompetitionFragment.TAG, "shouldOverrideUrlLoading : " + url);

        boolean result = false;
        if (url.startsWith("open-external-browser://")) {
            Uri uri = Uri.parse(url);
            // The target is the decoded url query parameter of the custom link, which is then
            // opened with ACTION_VIEW.
            String reqUrl = uri.getQueryParameter("url");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl));
            fragment.startActivity(intent);

            result = true;
        }
        // Returning false lets the WebView load any other URL itself.
        return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.webView.setVisibility(View.GONE);
        fragment.errorText.setVisibility(View.VISIBLE);
    }
}
